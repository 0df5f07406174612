/*
 * Shows one shopping-cart entry, identified by the "scid" intent extra, and turns it into an order
 * for payment. onCreate binds the views, sends a GET for the entry's detail and builds the request
 * body load that holds that scid. The detail reply fills carResult and the expandable list.
 * Pressing pay serializes load to JSON and sends it to the cart-to-order endpoint. A result of 1
 * there opens PayActivity with the new order id plus the name and price kept in carResult, so
 * carResult is the state both requests share.
 */
package com.cyrotec.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.cyrotec.adapter.CarDetailAdapter;
import com.cyrotec.bean.CarResult;
import com.cyrotec.bean.Distributor;
import com.cyrotec.bean.HttpUrls;
import com.cyrotec.bean.ShoppingCarId;
import com.cyrotec.bean.ShoppingcarLoad;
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

public class ShoppingcarDetailActivity extends Activity implements View.OnClickListener{
	
	private String TAG = "ShoppingcarDetailActivity";
	
	@ViewInject(R.id.scroll_myorderdetail) private ScrollView scroll_myorderdetail;
	@ViewInject(R.id.tv_city) private TextView tv_city;
	@ViewInject(R.id.iv_back) private ImageView iv_back;
	@ViewInject(R.id.tv_dingdan) private TextView tv_dingdan;
	@ViewInject(R.id.expand_lv) private ExpandableListView expand_lv;
	@ViewInject(R.id.text_parkname) private TextView text_parkname;
	@ViewInject(R.id.text_plandate) private TextView text_plandate;
	@ViewInject(R.id.text_carprice) private TextView text_carprice;
	@ViewInject(R.id.text_currenttime) private TextView text_currenttime;
	@ViewInject(R.id.btn_pay) private Button btn_pay;
	
	private CarResult carResult;
	/**
	 * Cart entry id read from the "scid" extra; it goes both into the detail query and into load,
	 * and stays null if the extra is absent.
	 */
	private String scid;
	private LoadingDialog dialog;
	
	/**
	 * Request body for the cart-to-order call; initCarIds gives it a list with exactly one entry,
	 * so Gson serializes it with that single scid.
	 */
	private ShoppingcarLoad load = new ShoppingcarLoad();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shoppingcar_detail);
		// Created before the detail request starts, because that request's onStart shows this
		// dialog.
		dialog = new LoadingDialog(this, "数据加载中...");
		//标题
		initTitleBar();
		scid = getIntent().getStringExtra("scid");
		// Injected views are only set once initTitleBar has run ViewUtils.inject, so this and the
		// following view calls depend on it running first; null removes the default group arrow.
		expand_lv.setGroupIndicator(null);
		text_currenttime.setText(getTimeByCalendar());
		getShoppingDeatail(scid);
		// load needs scid, so this runs after scid is read; the pay button serializes load later.
		initCarIds();
		// Both calls put the ScrollView back at its top.
		scroll_myorderdetail.scrollTo(0, 0);
		scroll_myorderdetail.smoothScrollTo(0, 0);
		
	}
	
	private void initCarIds(){
		ShoppingCarId carId = new ShoppingCarId();
		carId.setScid(scid);
		ArrayList<ShoppingCarId> ids = new ArrayList<ShoppingCarId>();
		ids.add(carId);
		load.setSclist(ids);
	}
	
	private void initTitleBar(){
		// Binds every @ViewInject field of this activity; until this line they are all null.
		ViewUtils.inject(this);
		tv_dingdan.setVisibility(View.INVISIBLE);
		tv_city.setText("购物车");
		iv_back.setOnClickListener(this);
		btn_pay.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_pay: //支付
			// The order handed to PayActivity takes its name and price from the detail, so paying
			// waits until the detail has loaded.
			if (carResult == null || carResult.getResult() != 1) {
				break;
			}
			// load carries the single scid set in initCarIds; its JSON form becomes the "result"
			// query parameter in carToOrder.
			Gson gson = new Gson();
			String json = gson.toJson(load);
			carToOrder(json);
			break;
		default:
			break;
		}
		
	}
	
	//查看详情
	private void getShoppingDeatail(String scid){
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("scid", scid);
		params.addQueryStringParameter("userid", Distributor.getInstance().getUserid());
		http.send(HttpRequest.HttpMethod.GET, HttpUrls.DETAIL_SHOPPINGCAR, params, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				Gson gson = new Gson();
				// Views are filled only when result is 1; otherwise (also for an empty or non-JSON
				// body) the screen keeps its layout defaults.
				try {
					carResult = gson.fromJson(response.result, CarResult.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
				if(carResult != null && carResult.getResult() == 1){
					text_parkname.setText(carResult.getParkname());
					text_plandate.setText(carResult.getPlandate());
					text_carprice.setText("￥"+carResult.getCarPrice());
					CarDetailAdapter adapter = new CarDetailAdapter(carResult.getCardetail(), ShoppingcarDetailActivity.this);
					expand_lv.setAdapter(adapter);
				}
				// A freshly set adapter has every group collapsed, so getCount equals the group
				// count and each group gets expanded; with no adapter set the count is 0 and
				// nothing expands.
				int groupCount = expand_lv.getCount();
				for(int i=0;i<groupCount;i++){
					expand_lv.expandGroup(i);
				}
				dialog.dismiss();
				
			}
			
			@Override
			public void onStart() {
				super.onStart();
				dialog.show();
			}
			
			@Override
			public void onFailure(HttpException exception, String message) {
				// Failure only hides the dialog; if no detail has loaded yet, carResult stays null
				// and the pay button does nothing.
				dialog.dismiss();
				
			}
		});
		
	}
	
	/**
	 * 获取当前时间
	 * @return
	 */
	private String getTimeByCalendar(){
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);//获取年份   
		// Calendar.MONTH counts from 0, hence the +1.
		int month = cal.get(Calendar.MONTH)+1;//获取月份   
		int day = cal.get(Calendar.DATE);//获取日
		int hour = cal.get(Calendar.HOUR_OF_DAY);//小时   
		int minute = cal.get(Calendar.MINUTE);//分
		int second = cal.get(Calendar.SECOND);//秒
		// No field is zero-padded, so 9 h 5 min 3 s renders as "9:5:3".
		String date = year+"-"+month+"-"+day+" "+hour+":"+minute+":"+second;
		return date;
	}
	
	//多个订单跳转
	private void carToOrder(String json){
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		// The whole JSON body travels as a single query parameter named "result".
		params.addQueryStringParameter("result", json);
		// Current time in milliseconds, so each request URL differs from the previous one.
		params.addQueryStringParameter("t", System.currentTimeMillis()+"");
		http.send(HttpRequest.HttpMethod.GET, HttpUrls.CAR_TO_ORDER, params, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				JSONObject object;
				try {
					object = new JSONObject(response.result);
					int result = object.getInt("result");
					// Only result 1 opens PayActivity; any other result leaves the user on this
					// screen with no message, and unparseable JSON shows the failure toast.
					if(result == 1){
						Intent intent = new Intent(ShoppingcarDetailActivity.this, PayActivity.class);
						// A missing "ordersid" key throws JSONException and ends in the failure
						// toast below.
						putIntent(intent, object.getString("ordersid"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(ShoppingcarDetailActivity.this, "网络请求失败...", Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(ShoppingcarDetailActivity.this, "网络请求失败...", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Builds three parallel one-element lists, where index 0 in each describes the same order,
	 * then starts the activity. carResult is non-null here because onClick only sends the order
	 * after a detail with result 1.
	 */
	private void putIntent(Intent intent, String orderid){
		ArrayList<String> orderids = new ArrayList<String>();
		ArrayList<String> ordernames = new ArrayList<String>();
		ArrayList<String> orderprices = new ArrayList<String>();
		orderids.add(orderid);
		ordernames.add(carResult.getParkname());
		orderprices.add(carResult.getCarPrice());
		intent.putExtra("orderids", orderids);
		intent.putExtra("ordernames", ordernames);
		intent.putExtra("orderprices", orderprices);
		startActivity(intent);
	}
}
