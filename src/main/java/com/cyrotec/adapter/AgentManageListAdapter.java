/*
 * Lists agents with a level icon, level name, user name and a contract button, and sends renewal
 * requests for them. getView binds each AgentInfo row and wires its button to getContract.
 * getContract posts the current user's id with the row's user id and shows a loading dialog while
 * the request runs; on a result of 1 it marks the row as pending and restyles the button.
 * showDialog and closeDialog share the dialog field, so the callbacks close whichever dialog was
 * created last. VolleyContract posts the same two parameters through the application's Volley
 * queue.
 */
package com.cyrotec.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cyrotec.activity.MyApplication;
import com.cyrotec.activity.R;
import com.cyrotec.bean.AgentInfo;
import com.cyrotec.bean.HttpUrls;
import com.cyrotec.utils.LoadingDialog;
import com.cyrotec.utils.MyHttpUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AgentManageListAdapter extends BaseAdapter 
{
	static final String TAG = "CustomListAdapter";
	private LayoutInflater mInflater;
	/**
	 * Never null after construction, because a null argument is replaced by an empty list.
	 */
	public List<AgentInfo> mList;
	Context mContext;
	/**
	 * Set by showDialog each time a request starts and read by the callbacks when they close it;
	 * null until the first request.
	 */
	private LoadingDialog dialog;

	public AgentManageListAdapter(Context pContext, List<AgentInfo> pList) 
	{
		mInflater = LayoutInflater.from(pContext);
		mContext = pContext;
		if (pList != null) 
		{
			mList = pList;
		} 
		else 
		{
			mList = new ArrayList<AgentInfo>();
		}
	}

	@Override
	public int getCount() 
	{
		return mList.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		System.out.println("getItemId = " + position);
		return position;
	}
	
	
	public static class ViewHolder{
		private ImageView mLevelImage;
		private TextView mLoginName;
		private TextView mUserName;
		private Button mBtn;
	}
	
	@Override 
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// With no rows there is nothing to bind, so no view is returned.
		if(getCount() == 0)
			return null;
		final AgentInfo info = mList.get(position);
		final ViewHolder clickHolder;
		if(convertView == null)
		{
			convertView = mInflater.inflate(R.layout.agent_list_item, null);
			clickHolder = new ViewHolder();
			clickHolder.mLevelImage = (ImageView) convertView.findViewById(R.id.ivIcon);
			clickHolder.mLoginName = (TextView) convertView.findViewById(R.id.tvVer);
			clickHolder.mUserName = (TextView) convertView.findViewById(R.id.tvName);
			clickHolder.mBtn = (Button) convertView.findViewById(R.id.btnClick);
			// Starts hidden; both branches below make it visible again once the contract type is
			// known.
			clickHolder.mBtn.setVisibility(View.INVISIBLE);
			convertView.setTag(clickHolder);
		}
		else 
		{
			clickHolder = (ViewHolder) convertView.getTag();
		}
		// 每次绑定当前行的数据，避免复用的视图提交旧行的用户
		clickHolder.mBtn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Sends the signed-in user's id with the row's user id; info is the row captured
				// when this listener was set.
				getContract(MyHttpUtils.getUserId(), info.getPk_userid(), clickHolder.mBtn, info);
			}
		
		});
		setAgentPhoto(info.getLevelname(), clickHolder.mLevelImage);
		clickHolder.mLoginName.setText(info.getLevelname());
		clickHolder.mUserName.setText(info.getUsername());
		clickHolder.mBtn.setText(info.getContracttype());
		// Only the 申请续约 type gets an enabled solid blue button; every other type, including 续约申请中
		// set after a successful request, gets a disabled white one. A null contract type makes
		// equals throw here.
		if(info.getContracttype().equals("申请续约"))
		{
			clickHolder.mBtn.setVisibility(View.VISIBLE);
			clickHolder.mBtn.setEnabled(true);
			clickHolder.mBtn.setBackgroundResource(R.drawable.bg_blue_solid);
			
			clickHolder.mBtn.setTextColor(Color.WHITE);
			
		}
		else {
			
			clickHolder.mBtn.setVisibility(View.VISIBLE);
			clickHolder.mBtn.setEnabled(false);
			// The same look as a row whose renewal was just sent, whatever row this view showed before.
			clickHolder.mBtn.setBackgroundResource(R.drawable.bg_white_solid);
			clickHolder.mBtn.setTextColor(mContext.getResources().getColor(R.color.ftravel_blue));
		}
		return convertView;
	}

	
	/**
	 * Chooses the icon by name prefix: a name such as 金牌会员 starts with 金牌 and gets
	 * agent_photo_j_small, 银牌 gets agent_photo_yin_small, and anything else gets
	 * agent_photo_pu_small. levelName must not be null.
	 */
	public void setAgentPhoto(String levelName,ImageView mLevelImage)
	{
		if(levelName.startsWith("银牌"))
			mLevelImage.setImageResource(R.drawable.agent_photo_yin_small);
		else if(levelName.startsWith("金牌"))
			mLevelImage.setImageResource(R.drawable.agent_photo_j_small);
		else
			mLevelImage.setImageResource(R.drawable.agent_photo_pu_small);
	}
	
	/**
	 * Posts userid and opuserid as form fields through the application's shared Volley queue.
	 * Success only toasts and logs; an error closes the loading dialog, toasts, and logs any
	 * response body the server sent.
	 */
	public void VolleyContract(String url, final String userid,final String opuserid, final Button btn)
	{
		Log.e(TAG, "userid"+userid);
		Log.e(TAG, "opuserid"+opuserid);
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
	            new Response.Listener<String>() {
	                @Override
	                public void onResponse(String response) 
	                {
	                    MyHttpUtils.showToask(mContext, "续约成功");
	                    Log.e(TAG, "arg0"+response.toString());
	                }
	            },
	            new Response.ErrorListener() {
	                @Override
	                public void onErrorResponse(VolleyError error) 
	                {
	                	closeDialog(dialog);
	                	MyHttpUtils.showToask(mContext, "续约失败");
	                	Log.d(TAG, "error"+error.toString());
	                
	                    /*
	                     * show error log
	                     * */
	                  Log.e(TAG, error.getMessage(), error);
	                  // networkResponse is null when no HTTP response arrived, such as on a
	                  // timeout or with no connection, so the body is logged only when one exists.
	                  if (error.networkResponse != null) {
	                	  byte[] htmlBodyBytes = error.networkResponse.data;
	                	  Log.e(TAG, new String(htmlBodyBytes), error);
	                  }
	                }
	            }
	    ) {
	            // Volley calls this to build the form-encoded POST body.
	            @Override
	            protected Map<String, String> getParams() throws AuthFailureError
	            {
	                /*
	                 * post parameters
	                 * */
	                Map<String, String> params = new HashMap<String, String>();
	                params.put("userid", userid);
	                params.put("opuserid", opuserid);
	                return params;
	            }
	    };
	    MyApplication.getInstance().getRequestQueue().add(postRequest);
	}
	
	/**
	 * Posts userid and opuserid to HttpUrls.AGENT_CONTRACT with xUtils; onStart runs first, then
	 * onSuccess or onFailure. btn and info are the row's button and data, and they change only
	 * when the server reports success.
	 */
	private void getContract(String userid,String opuserid,final Button btn,final AgentInfo info)
	{
		RequestParams params = new RequestParams();
		params.addBodyParameter("userid", userid);
		params.addBodyParameter("opuserid", opuserid);
		Log.i(TAG, "opuserid="+opuserid);
		HttpUtils http = new HttpUtils();
		MyHttpUtils.setHttpParam(http);
		http.send(HttpRequest.HttpMethod.POST,
				HttpUrls.AGENT_CONTRACT, 
				params,
				new RequestCallBack<
				String>() {
					
					@Override
					public void onFailure(HttpException arg0,
							String arg1) {
						Log.e(TAG, "onFailurearg1"+arg1+arg0);
						closeDialog(dialog);
						MyHttpUtils.showToask(mContext, "续约失败");
					}

					@Override
					public void onSuccess(
							ResponseInfo<String> arg0) {
						Log.e(TAG, "arg0"+arg0.result.toString());
						try {
							JSONObject object = new JSONObject(arg0.result);
							Log.e("==LoginResult", arg0.result);
							// getInt throws JSONException when result is missing or not a number,
							// and the catch then counts it as a failure. Only 1 counts as success;
							// for example {"result":0} gives the failure toast.
							int result = object.getInt("result");
							if(result==1){
								MyHttpUtils.showToask(mContext, "续约成功");
								
								// The row keeps the new contract type, so a rebound row shows it too.
								info.setContracttype("续约申请中");
								btn.setText("续约申请中");
								btn.setEnabled(false);
								int c = mContext.getResources().getColor(R.color.ftravel_blue);
								btn.setTextColor(c);
								btn.setBackgroundResource(R.drawable.bg_white_solid);
							}else {
								MyHttpUtils.showToask(mContext, "续约失败");
							}
						} catch (JSONException e1) {
							MyHttpUtils.showToask(mContext, "续约失败");
							e1.printStackTrace();
						}finally{
							// Runs after either branch and after a parse error, so the dialog
							// closes whatever the parse outcome.
							closeDialog(dialog);
						}
						

					}

					@Override
					public void onStart() {
						super.onStart();
						
						// Shows the dialog before the request goes out; the success and failure
						// callbacks close it.
						showDialog();
					}

				});
	}
	/**
	 * 显示加载框
	 */
	public void showDialog() {
		// Replaces the field on every call, so only the latest dialog can be closed through it
		// later.
		dialog = new LoadingDialog(mContext, "正在加载...");
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	/**
	 * 关闭加载框
	 */
	private void closeDialog(LoadingDialog dialog) {
		// Skips the dismiss when no dialog was ever created or it is already hidden.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	

}
