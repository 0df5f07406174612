/*
 * Lists the parks for the current user. onCreate binds the views, then getBespokePark fetches the
 * park list by user id. Each JSON entry becomes a map of parkID, parkName and status, and the list
 * goes to SetParksAdapter. If no park has status "0", the select-all box is ticked. A loading
 * dialog is created when the request starts and dismissed on failure and after every response.
 * Public getters expose the select-all box and the confirm button.
 */
package com.cyrotec.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrotec.adapter.SetParksAdapter;
import com.cyrotec.bean.Distributor;
import com.cyrotec.bean.HttpUrls;
import com.cyrotec.utils.LoadingDialog;
import com.cyrotec.utils.ToastUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetParkActivity extends Activity {
	@ViewInject(R.id.iv_back)
	private ImageView iv_back; // 返回

	@ViewInject(R.id.tv_city)
	private TextView tv_city; // 标题栏

	@ViewInject(R.id.checkbox_all)
	private CheckBox checkbox_all; // 全选

	@ViewInject(R.id.tv_dingdan)
	private TextView tv_dingdan;

	@ViewInject(R.id.btn_comfirm)
	private Button btn_comfirm;

	@ViewInject(R.id.park_listview)
	private ListView park_listview;

	private SetParksAdapter adapter;

	private Context context;
	private LoadingDialog dialog;
	

	/**
	 * Fields copied from each parkList entry into a row map; isAllChoice reads the status field by
	 * this name.
	 */
	private String[] keys = new String[] { "parkID","parkName","status" };

	public CheckBox getCheckbox_all() {
		return checkbox_all;
	}

	public Button getBtn_comfirm() {
		return btn_comfirm;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setpark);
		context = this;
		initWidget();
		getBespokePark();
	}

	private void initWidget() {
		ViewUtils.inject(this);
		tv_city.setText("选择公园");
		tv_dingdan.setVisibility(View.INVISIBLE);
		iv_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
	}

	/**
	 * 获取公园列表
	 */
	private void getBespokePark() {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userid", Distributor.getInstance()
				.getUserid());
		// The "t" value is the current time, so each request URL differs from the last.
		params.addQueryStringParameter("t",
				System.currentTimeMillis()+"");
		http.send(HttpRequest.HttpMethod.GET, HttpUrls.SHOWBESPOKEPARK, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						error.printStackTrace();
						// dialog is the one created in this request's onStart.
						dialog.dismiss();
						ToastUtil.showCenterShort(context, "获取公园列表失败...");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.e("--->bespokrpark", responseInfo.result);
						try {
							JSONObject object = new JSONObject(
									responseInfo.result);
							int result = object.getInt("result");
							// Only result 1 counts as success, and any other value shows the
							// failure toast. A JSONException, such as a missing result or
							// parkList, is only printed, and finally still dismisses the dialog.
							if (result == 1) {
								JSONArray array = object
										.getJSONArray("parkList");
								ArrayList<HashMap<String, String>> list = MyApplication.getInstance()
										.turnJsonToList(array, keys);
								adapter = new SetParksAdapter(list,context);
								park_listview.setAdapter(adapter);
								// The box is only ever set to checked here, never cleared, when
								// some park is unchosen.
								if (isAllChoice(list)) {
									checkbox_all.setChecked(true);
								}
							} else {
								ToastUtil.showCenterShort(context, "获取公园列表失败...");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							dialog.dismiss();
						}

					}

					@Override
					public void onStart() {
						super.onStart();
						dialog = new LoadingDialog(context, "正在获取公园列表...");
						// Cancelable, so back can close the dialog; nothing here stops the request
						// when that happens.
						dialog.setCancelable(true);
						dialog.setCanceledOnTouchOutside(false);
						dialog.show();
					}

				});
	}

	/**
	 * 判断适配器中的数据是否全选
	 * @param list
	 * @return
	 */
	private boolean isAllChoice(ArrayList<HashMap<String, String>> list) {

		// Only the string "0" marks a park as not chosen. A status of "1", any other value or a
		// missing status counts as chosen, and an empty list returns true. For example, statuses
		// 1, 1, 0 return false at the third row.
		for (int i = 0; i < list.size(); i++) {
			if ("0".equals(list.get(i).get("status"))) {
				return false;
			}
		}
		return true;
	}
}
