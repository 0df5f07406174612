/*
 * Binds parks, each a map with parkName, parkID and a status of "1" or "0", to checkbox rows, and
 * drives the host SetParkActivity's select-all checkbox and confirm button. The state map holds
 * true for each selected position and drops deselected ones, so its size is the count of selected
 * parks, and the row and select-all listeners keep it and each map's status in step. Confirm joins
 * the selected parkIDs with commas, saves the string, and sends it with the user id in a GET
 * request; on a result of 1 it broadcasts and finishes the Activity.
 */
package com.cyrotec.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.cyrotec.activity.R;
import com.cyrotec.activity.SetParkActivity;
import com.cyrotec.bean.Distributor;
import com.cyrotec.bean.HttpUrls;
import com.cyrotec.utils.LoadingDialog;
import com.cyrotec.utils.SharedPreferencesUtils;
import com.cyrotec.utils.ToastUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SetParksAdapter extends BaseAdapter {

	private ArrayList<HashMap<String, String>> list;
	private Context mContext;
	private CheckBox checkbox_all;
	private Button btn_comfirm;
	private LoadingDialog dialog;

	public static final String KEY_SAVE_SET_PARK = "com.set.park";
	/**
	 * Keys are positions, only ever mapped to true; a missing key means not selected, which is why
	 * size() is compared with list.size() to detect all-selected.
	 */
	HashMap<Integer, Boolean> state = new HashMap<Integer, Boolean>();

	/**
	 * The context must be a SetParkActivity, since its select-all checkbox and confirm button are
	 * fetched by casting it.
	 */
	public SetParksAdapter(ArrayList<HashMap<String, String>> list,
			Context context) {
		this.list = list;
		this.mContext = context;
		// 服务器标为"1"的公园都算选中，不只是显示过的行
		for (int i = 0; i < list.size(); i++) {
			if ("1".equals(list.get(i).get("status"))) {
				state.put(i, true);
			}
		}
		checkbox_all = ((SetParkActivity) context).getCheckbox_all();
		btn_comfirm = ((SetParkActivity) context).getBtn_comfirm();

		checkbox_all
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							for (int i = 0; i < getCount(); i++) {
								state.put(i, true);
								list.get(i).put("status", "1");
							}
							notifyDataSetChanged();
						} else {// 变为不选
							// Clears only when every park was selected, so unticking select-all
							// clears everything, while a row listener setting it false after one
							// row is unticked leaves the others alone. Example: with 3 parks and 3
							// in state, unchecking empties state; with 2 in state, nothing
							// changes.
							if (state.size() == list.size()) {
								state.clear();
								for (int i = 0; i < getCount(); i++) {
									list.get(i).put("status", "0");
								}
							}
							notifyDataSetChanged();
						}
					}
				});
		btn_comfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty state means no park is ticked; getBespoke relies on this check, since
				// it needs at least one entry.
				if (state.size() == 0) {
					ToastUtil.showCenterShort(mContext,"至少需要选择一个公园...");
				} else {
					String reslut = getBespoke();
					// 把当前绑定的公园信息在点击确定后保存起来
					SharedPreferencesUtils.saveData(mContext, KEY_SAVE_SET_PARK, reslut);
					Log.e("yyy", "reslut" + reslut);
					bespokePark(reslut);
				}
			}
		});
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_setpark, parent, false);
		}
		TextView tv_parkname = ViewHolder.get(convertView, R.id.tv_parkname);
		 CheckBox park_checkbox = ViewHolder.get(convertView,
				 R.id.park_checkbox);
		 
		 tv_parkname.setText(list.get(position).get("parkName"));
		 
		// Re-adds status "1" rows on every bind, so state matches rows whose map was changed
		// elsewhere.
		if("1".equals(list.get(position).get("status"))){
			state.put(position, true);
		}
		 
			// This position's listener is attached before setChecked, so any change setChecked
			// makes fires this row's listener instead of the one left from the row's previous
			// position, which would edit that other park's state.
			park_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
								state.put(position, isChecked);
								list.get(position).put("status", "1");
							} else {
								list.get(position).put("status", "0");
								state.remove(position);
							}
							if (state.size() == list.size()) {
								checkbox_all.setChecked(true);
							} else {
								checkbox_all.setChecked(false);
							}
						}
					});
				// A missing key reads as unchecked.
				park_checkbox.setChecked(state.get(position)== null ? false :true);
		return convertView;
	}

	private void bespokePark(String bespokepark) {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
	
		params.addQueryStringParameter("userid", Distributor.getInstance().getUserid());
		params.addQueryStringParameter("bespokepark", bespokepark);
		// The current time in milliseconds as t makes each request URL differ.
		params.addQueryStringParameter("t", System.currentTimeMillis()+"");
		http.send(HttpRequest.HttpMethod.GET, HttpUrls.BESPOKEPARK, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				dialog = new LoadingDialog(mContext, "正在获取公园列表...");

				dialog.setCancelable(true);
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}

			@Override
			public void onFailure(HttpException exception, String message) {

				// A failed request only closes the loading dialog; no toast is shown and the
				// Activity stays open.
				dialog.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				try {
					JSONObject object = new JSONObject(responseInfo.result);
					// Only result 1 broadcasts and finishes the Activity; the server's message is
					// toasted either way, and the finally block dismisses the loading dialog even
					// if parsing fails.
					if (object.getInt("result") == 1) {
						sendBroadCast(mContext);
						  ((SetParkActivity)mContext).finish();
					}
						ToastUtil.showCenterShort(mContext, object.getString("message"));
						
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					dialog.dismiss();

				}
			}
		});
	
	}
	
  public void sendBroadCast(Context context){
	  // Receivers listening for this action learn that the park choice was saved.
	  Intent mIntent = new Intent("bespokepark.ok");
	  context.sendBroadcast(mIntent);
  }
  /**
   * Walks the HashMap's keys, whose order isn't guaranteed, appending each parkID and a comma.
   * Example: selected positions 0 and 2 with parkIDs 5 and 9 give "5,9,", and the substring drops
   * the last comma to give "5,9". Needs at least one selected park, which the confirm listener
   * checks first.
   */
  private String getBespoke(){
	  String bespoke="";
	   for(Integer index:state.keySet()){
		   bespoke+=list.get(index).get("parkID")+",";
	   }
	   return bespoke.substring(0, bespoke.length()-1);
  }
}
