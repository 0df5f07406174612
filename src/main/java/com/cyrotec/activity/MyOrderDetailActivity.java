/*
 * Displays one order's details, fetched by order id and user id, and lets the user pay for it or
 * delete it. onCreate injects the views, reads the order id from the launching intent and starts a
 * GET request whose callbacks show and close a loading dialog. On a result of 1 the text fields,
 * an expandable list with every group expanded, and (for an unpaid order) the bottom action bar
 * are filled in. Paying forwards the order's id, park name and price to PayActivity as one-element
 * lists. Deleting asks for confirmation, posts a delete request, and on success returns result
 * code 469 and finishes.
 */
package com.cyrotec.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.cyrotec.adapter.MyOrderDetailAdapter;
import com.cyrotec.bean.Distributor;
import com.cyrotec.bean.HttpUrls;
import com.cyrotec.bean.MyOrderDetailResult;
import com.cyrotec.utils.LoadingDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单列表详情页面
 */
public class MyOrderDetailActivity extends Activity implements View.OnClickListener {

	@ViewInject(R.id.tv_city)
	private TextView tv_city;

	@ViewInject(R.id.tv_dingdan)
	private TextView tv_dingdan;

	@ViewInject(R.id.iv_back)
	private ImageView iv_back;

	@ViewInject(R.id.text_orderid)
	private TextView text_orderid;

	@ViewInject(R.id.text_parksname)
	private TextView text_parksname;

	@ViewInject(R.id.text_orderdate)
	private TextView text_orderdate;

	@ViewInject(R.id.text_plandate)
	private TextView text_plandate;

	@ViewInject(R.id.text_orderprice)
	private TextView text_orderprice;

	@ViewInject(R.id.text_status)
	private TextView text_status;

	@ViewInject(R.id.expand_lv)
	private ExpandableListView expand_lv;

	@ViewInject(R.id.text_currenttime)
	private TextView text_currenttime;

	@ViewInject(R.id.btn_cancel)
	private Button btn_cancel;

	@ViewInject(R.id.btn_pay)
	private Button btn_pay;

	@ViewInject(R.id.layout_bottom)
	private LinearLayout layout_bottom;

	@ViewInject(R.id.scroll_myorderdetail)
	private ScrollView scroll_myorderdetail;

	private LoadingDialog dialog;

	private String orderid;

	private MyOrderDetailResult myOrderDetailResult;

	public final static String TO_PAYACT = "orderdetail";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order_detail);
		MyApplication.getInstance().addActivity(this);

		initTitleBar();
		orderid = getIntent().getStringExtra("orderid");
		// The dialog must exist before getOrderDeatail runs, because that request's onStart
		// callback shows it.
		dialog = new LoadingDialog(this, "数据加载中...");

		expand_lv.setGroupIndicator(null);
		// 当前时间
		text_currenttime.setText(getTimeByCalendar());
		getOrderDeatail(orderid, Distributor.getInstance().getUserid());
		scroll_myorderdetail.scrollTo(0, 0);
		scroll_myorderdetail.smoothScrollTo(0, 0);
	}

	/**
	 * 初始化头布局
	 */
	private void initTitleBar() {
		ViewUtils.inject(this);
		tv_dingdan.setVisibility(View.INVISIBLE);
		tv_city.setText("订单信息");

		iv_back.setOnClickListener(this);
		btn_pay.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
	}

	/**
	 * 获取订单详情
	 */
	private void getOrderDeatail(String orderid, String userid) {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userid", userid);
		params.addQueryStringParameter("orderid", orderid);
		// The millisecond timestamp makes every request's query string distinct.
		params.addQueryStringParameter("t", "" + System.currentTimeMillis());
		http.send(HttpRequest.HttpMethod.GET, HttpUrls.ORDER_DETAIL, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String message) {
				Log.e("===myorderdetail", "error");
				closeDialog();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Gson gson = new Gson();
				// Assigned whatever the server's result code is, so any parsed response makes
				// myOrderDetailResult non-null, which is the only check the pay button makes.
				myOrderDetailResult = gson.fromJson(responseInfo.result, MyOrderDetailResult.class);
				// Only a result of 1 fills the views; any other value leaves them empty, but the
				// dialog is still closed below.
				if (myOrderDetailResult.getResult() == 1) {
					text_orderid.setText(myOrderDetailResult.getOrderid());
					text_parksname.setText(myOrderDetailResult.getParkname());
					text_orderdate.setText(myOrderDetailResult.getOrderdate());
					text_plandate.setText(myOrderDetailResult.getPlandate());
					text_orderprice.setText("￥ " + myOrderDetailResult.getOrderPrice());
					text_status.setText(myOrderDetailResult.getStatus());

					MyOrderDetailAdapter adapter = new MyOrderDetailAdapter(myOrderDetailResult, MyOrderDetailActivity.this);
					expand_lv.setAdapter(adapter);
					
					// The bottom layout is made visible only when the status text is exactly 未支付;
					// for any other status it keeps whatever visibility the layout gives it.
					if ("未支付".equals(myOrderDetailResult.getStatus())){
						layout_bottom.setVisibility(View.VISIBLE);
					}
					// Counted once before any group is expanded: with all groups collapsed the
					// list holds only group rows, so this equals the group count; re-reading it
					// inside the loop would include the child rows as they appear.
					int groupCount = expand_lv.getCount();
					for (int i = 0; i < groupCount; i++) {
						expand_lv.expandGroup(i);
					}
				}
				closeDialog();
			}

			@Override
			public void onStart() {
				super.onStart();
				dialog.show();
			}
		});
	}

	/**
	 * 关闭进度条
	 */
	private void closeDialog() {
		// Checking both conditions makes the call do nothing when the dialog was never shown or is
		// already closed.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_pay:
				if (myOrderDetailResult != null) {
					Intent intent = new Intent(MyOrderDetailActivity.this, PayActivity.class);
					putIntent(intent);
				}
				break;
			case R.id.btn_cancel:
				showDeleteAlert();
				break;
			case R.id.iv_back:
				finish();
				break;
		}
	}

	/**
	 * 去支付界面
	 */
	private void putIntent(Intent intent) {
		// PayActivity gets three parallel lists; here each has a single entry, and index 0 of each
		// describes this order.
		ArrayList<String> orderids = new ArrayList<String>();
		ArrayList<String> ordernames = new ArrayList<String>();
		ArrayList<String> orderprices = new ArrayList<String>();
		orderids.add(myOrderDetailResult.getOrderid());
		ordernames.add(myOrderDetailResult.getParkname());
		orderprices.add(myOrderDetailResult.getOrderPrice());
		intent.putExtra("orderids", orderids);
		intent.putExtra("ordernames", ordernames);
		intent.putExtra("orderprices", orderprices);
		startActivity(intent);
	}

	private void showDeleteAlert() {
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		// show() comes before setContentView on the window so the custom layout replaces the
		// content the dialog builds when it is first shown.
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_orderlistdelete);
		TextView text_quxiao = (TextView) window.findViewById(R.id.text_quxiao);
		TextView text_queding = (TextView) window.findViewById(R.id.text_queding);
		TextView tv_title = (TextView) window.findViewById(R.id.tv_title);
		tv_title.setText("确定删除该订单信息吗？");

		text_quxiao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		text_queding.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the orderid field read from the launching intent, not the id held in the
				// parsed detail.
				deleteOrder(Distributor.getInstance().getUserid(), orderid);
				dlg.dismiss();
			}
		});
	}

	/**
	 * 获取当前系统时间
	 */
	private String getTimeByCalendar() {
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR); // 获取年份
		// Calendar.MONTH counts from 0, so adding 1 gives 1 to 12.
		int month = cal.get(Calendar.MONTH) + 1; // 获取月份
		int day = cal.get(Calendar.DATE); // 获取日

		int hour = cal.get(Calendar.HOUR_OF_DAY);// 小时
		int minute = cal.get(Calendar.MINUTE);// 分
		int second = cal.get(Calendar.SECOND);// 秒
		// No field is zero-padded: 9 hours, 5 minutes and 3 seconds print as 9:5:3.
		String date = year + "-" + month + "-" + day + " " + hour + ":" + minute + ":" + second;
		return date;
	}

	/**
	 * 删除订单
	 */
	private void deleteOrder(String userid, String orderid) {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userid", userid);
		params.addBodyParameter("orderid", orderid);
		// As with the detail request, the timestamp makes each POST body differ.
		params.addBodyParameter("t", "" + System.currentTimeMillis());

		http.send(HttpRequest.HttpMethod.POST, HttpUrls.ORDER_DEL, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String message) {
				exception.printStackTrace();
				Toast.makeText(MyOrderDetailActivity.this, "服务器出现故障...", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject object = new JSONObject(responseInfo.result);
					// The server's message is shown for success and failure alike; if the
					// "message" or "result" key is missing, JSONException is thrown and only
					// logged, so the activity stays open.
					Toast.makeText(MyOrderDetailActivity.this, object.getString("message"), Toast.LENGTH_SHORT).show();
					if (object.getInt("result") == 1) {
						Intent intent = new Intent();
						// Result code 469 goes back to the launching activity before finish()
						// closes this screen.
						setResult(469, intent);
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
