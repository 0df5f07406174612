/*
 * Shows a cart confirmation built from a CarconfirmResult parsed from the "result" JSON extra,
 * listing its detail entries and their summed price. Pressing pay wraps each entry's scid into a
 * ShoppingcarLoad and sends it as JSON in a GET query. If the server returns result 1, PayActivity
 * opens with the server's comma-separated order ids. The names and prices passed along come from
 * the local detail list, not the response, so result must still hold the parsed data when the
 * request returns.
 */
package com.cyrotec.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.cyrotec.adapter.CarconfirmAdapter_Group;
import com.cyrotec.bean.CarconfirmData;
import com.cyrotec.bean.CarconfirmResult;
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

import org.json.JSONException;
import org.json.JSONObject;

public class CarconfirmActivity extends Activity implements View.OnClickListener {
	//标题
	@ViewInject(R.id.iv_back)
	private ImageView iv_back;
	
	@ViewInject(R.id.tv_city)
	private TextView tv_city;

	@ViewInject(R.id.tv_dingdan)
	private TextView tv_dingdan;
	
	//购物车分组listView
	@ViewInject(R.id.list_group)
	private ListView list_group;
	
	//付款按钮
	@ViewInject(R.id.btn_pay)
	private TextView btn_pay;
	
	@ViewInject(R.id.text_totalprice)
	private TextView text_totalprice;
	/**
	 * Created once in onCreate and used by the request's onStart, onFailure and onSuccess
	 * callbacks.
	 */
	private LoadingDialog dialog  ;
	
	
	private String json;
	/**
	 * Null when the intent has no "result" extra; onClick checks it before building an order.
	 */
	private CarconfirmResult result;
	private ShoppingcarLoad carToOrderLoad;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_carconfirm);
		
		dialog = new LoadingDialog(this, "正在生成订单...");
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		
		initTitleBar();
		json = getIntent().getStringExtra("result");
		
		// Without the extra, nothing is parsed, and the total text and list keep their layout
		// defaults.
		if(json != null){
			Gson gson = new Gson();
			result = gson.fromJson(json, CarconfirmResult.class);
			double totalprice = 0d;
			for(int i=0 ;i<result.getDetailList().size() ;i++){
				// Parses and sums each entry's carPrice, e.g. "12.5" and "7" give 19.50.
				totalprice+= Double.valueOf(result.getDetailList().get(i).getCarPrice());
			}
			text_totalprice.setText(String.format("%.2f", totalprice));
			CarconfirmAdapter_Group adapter = new CarconfirmAdapter_Group(result.getDetailList(), this);
			list_group.setAdapter(adapter);
		}
	}

	private void initTitleBar() {
		ViewUtils.inject(this);

		tv_dingdan.setVisibility(View.INVISIBLE);
		tv_city.setText("购物车确认");
		iv_back.setOnClickListener(this);
		btn_pay.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_pay:
			// Ignores the tap when nothing was parsed or the detail list is empty, so no empty
			// order is sent.
			if(result != null && result.getDetailList().size() > 0){
				initCarToLoad();
				Gson gson = new Gson();
				String json = gson.toJson(carToOrderLoad);
				carToOrder(json);
			}
			break;
		case R.id.iv_back:
			finish();
			break;
		}
	}
	
	//进行购物车下单
	private void carToOrder(String json){
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		// The JSON travels in the query string because this request uses GET.
		params.addQueryStringParameter("result", json);
		params.addQueryStringParameter("t", System.currentTimeMillis()+"");
		http.send(HttpRequest.HttpMethod.GET, HttpUrls.CAR_TO_ORDER , params ,new RequestCallBack<String>() {
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(CarconfirmActivity.this, "网络请求失败...", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				
				try {
					JSONObject object = new JSONObject(arg0.result);
					if(object.getInt("result") == 1){
						Intent intent = new Intent(CarconfirmActivity.this , PayActivity.class);
						
						// Splits the id string on commas, e.g. "a1,b2" becomes two ids; a string
						// with no comma gives one entry.
						String[] ordersids = object.getString("ordersid").split(",");
						ArrayList<String> list = new ArrayList<String>();
						for(int i = 0 ;i<ordersids.length ;i++){
							list.add(ordersids[i]);
						}
						putIntent(intent ,list);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}finally{
					// Dismisses whether or not the response parsed; a result other than 1 does
					// nothing else.
					dialog.dismiss();
				}
			}
			
			@Override
			public void onStart() {
				super.onStart();
				dialog.show();
			}
		});
	}
	
	//带订单数据跳转到支付界面
	private void putIntent(Intent intent , ArrayList<String> orderids){
		ArrayList<String> ordernames = new ArrayList<String>();
		ArrayList<String> orderprices = new ArrayList<String>();
		
		for(int i=0 ;i<result.getDetailList().size() ;i++){
			ordernames.add(result.getDetailList().get(i).getParkname());
			orderprices.add(result.getDetailList().get(i).getCarPrice());
		}
		
		
		// putExtra with an ArrayList stores it as a Serializable extra.
		intent.putExtra("orderids", orderids);
		intent.putExtra("ordernames", ordernames);
		intent.putExtra("orderprices", orderprices);
		startActivity(intent);
	}
	
	//对下单实体bean类进行封装
	private void initCarToLoad(){
		carToOrderLoad = new ShoppingcarLoad();
		ArrayList<ShoppingCarId> carIds = new ArrayList<ShoppingCarId>();
		for(int i=0 ; i<result.getDetailList().size() ;i++){
			ShoppingCarId id = new ShoppingCarId();
			id.setScid(result.getDetailList().get(i).getScid());
			carIds.add(id);
		}
		carToOrderLoad.setSclist(carIds);
	}
	

}
