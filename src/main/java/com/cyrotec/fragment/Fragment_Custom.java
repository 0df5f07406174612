/*
 * Shows the customer-service screen: a list of parks with address and phone, loaded over HTTP,
 * plus a phone number that opens the dialer when tapped. getCustom shows a new loading dialog when
 * the request starts, parses the JSON reply into string maps keyed by key, and sets a
 * CustomAdapter. On network failure it swaps the list for a failure layout whose button retries.
 * The view tree is inflated once and reused, and mContext, set in onCreate, backs the dialog.
 */
package com.cyrotec.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrotec.activity.MyApplication;
import com.cyrotec.activity.R;
import com.cyrotec.adapter.CustomAdapter;
import com.cyrotec.bean.HttpUrls;
import com.cyrotec.utils.LoadingDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Custom extends Fragment implements View.OnClickListener {
	@ViewInject(R.id.list_custom)
	private ListView lv_custom;
	private View rootView;
	public LoadingDialog dialog;
	static final String TAG = "Fragment_Custom";
    @ViewInject(R.id.tv_city)
    private TextView tv_city;
    @ViewInject(R.id.tv_dingdan)
    private TextView tv_dingdan;
    @ViewInject(R.id.iv_back)
    private ImageView iv_back;
    @ViewInject(R.id.unify_phone)
    private TextView unify_phone;
	@ViewInject(R.id.iv_phone)
	private ImageView iv_phone;
	@ViewInject(R.id.layout_fail)
	LinearLayout layout_fail;
	@ViewInject(R.id.buttonError)
	Button buttonError;
    /**
     * One map per park, built from the JSON with the keys in key; it is replaced on each
     * successful load.
     */
    private ArrayList<HashMap<String, String>> list;
    private String[] key={"parkID","parkName","address","phone"};
	@ViewInject(R.id.income_view)
	private LinearLayout mInComeView;
	Context mContext;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		} else {
			rootView = inflater.inflate(R.layout.fragment_custom, null);
			initCreateView(rootView);
		}
		// These listeners are set on every onCreateView, including when the kept view is reused;
		// setting the same listener again just replaces it.
		unify_phone.setOnClickListener(this);
		iv_phone.setOnClickListener(this);
		return rootView;
	}

	public void initCreateView(View view) {
		ViewUtils.inject(this, view);
		initWidget();
		Log.e(TAG, "onCreateView");
	  getCustom();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext=getActivity();
		Log.e(TAG, "onCreate");
	}

	private void initWidget() {
        iv_back.setVisibility(View.INVISIBLE);
        tv_city.setText("客服中心");
        tv_dingdan.setVisibility(View.INVISIBLE);
        layout_fail.setVisibility(View.GONE);
		buttonError.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The retry clears the old rows before requesting again; list is still null if no
				// load has succeeded yet.
				if(list!=null)
				list.clear();
				getCustom();
			}
		});

	}

	public void showDialog() {
		// A new dialog is built each time a request starts, and the field then points to it.
		// closeDialog dismisses it only when it exists and is showing.
		dialog = new LoadingDialog(mContext, "正在加载...");
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	private void closeDialog(LoadingDialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	}

	//请求后台客服中心所需要的数据并填充到listview中
	private void  getCustom(){
		HttpUtils http=new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET, HttpUrls.QUERY_CUSTOM_SERVICE, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					JSONObject object=new JSONObject(arg0.result);
					int result=object.getInt("result");
					// Only a result of 1 fills the list. Other results and unparsable JSON just
					// close the dialog, yet the list is still shown and the failure layout hidden
					// below, so any reply reaching onSuccess is treated as a reachable server.
					if(result==1){
						JSONArray parkList=object.getJSONArray("parkList");
						list=MyApplication.turnJsonToList(parkList,key);

						CustomAdapter adapter=new CustomAdapter(list,getActivity(),Fragment_Custom.this);
						lv_custom.setAdapter(adapter);
						closeDialog(dialog);
					} else {
						closeDialog(dialog);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					closeDialog(dialog);
				}
				layout_fail.setVisibility(View.GONE);
				lv_custom.setVisibility(View.VISIBLE);
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// Network or HTTP errors hide the list and show the failure layout, whose button
				// calls getCustom again.
				closeDialog(dialog);
				layout_fail.setVisibility(View.VISIBLE);
				lv_custom.setVisibility(View.GONE);

			}

	

			@Override
			public void onStart() {
				super.onStart();
				showDialog();

			}

		});
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// Every view using this listener, both the number text and the phone icon, dials the
		// number shown in unify_phone. ACTION_DIAL opens the dialer with the number filled in and
		// does not place the call itself.
		default:
			//当点击的时候调取拨打电话
			Intent call=new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+unify_phone.getText().toString()));
			getActivity().startActivity(call);
			break;
		}
	}

}
