/*
 * Shows the cart items passed in the "tocarensure" extra as an expandable list with every group
 * opened, and sums their prices into the pay total. Tapping pay turns the items into a JSON order
 * payload and POSTs it. If the server returns result 1, the returned order ids, names and prices
 * go to PayActivity. The loading dialog is built once in initTitleBar and used by the request
 * callbacks, so initTitleBar must run before any request.
 */
package com.cyrotec.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.cyrotec.adapter.ExpandCarAdapter;
import com.cyrotec.bean.CarBean;
import com.cyrotec.bean.HttpUrls;
import com.cyrotec.bean.LoadInfoBean;
import com.cyrotec.utils.CarBean2Order;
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

public class CarEnsureActivity extends Activity implements View.OnClickListener {


	@ViewInject(R.id.iv_back)
	private ImageView iv_back;

	@ViewInject(R.id.tv_city)
	private TextView tv_city;

	@ViewInject(R.id.tv_dingdan)
	private TextView tv_dingdan;
	
	@ViewInject(R.id.tv_payprice)
	private TextView tv_payprice;
	
	@ViewInject(R.id.tv_topay)
	private TextView tv_topay;
	
	@ViewInject(R.id.expand_listview)
	private ExpandableListView expand_listview;
	
	private LoadingDialog dialog ;
	/**
	 * Cart items from the launching intent, read by the adapter, the price total and toJson; it is
	 * null if the extra is missing.
	 */
	private ArrayList<CarBean> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_car_ensure);

		// Injects the annotated views, so it must run before expand_listview or any text view
		// below is used.
		this.initTitleBar();

		expand_listview.setGroupIndicator(null);
		
		list = (ArrayList<CarBean>) getIntent().getSerializableExtra("tocarensure");
		
		ExpandCarAdapter adapter = new ExpandCarAdapter(list, this);
		expand_listview.setAdapter(adapter);
		// getCount on an ExpandableListView counts visible rows; with every group still collapsed
		// here, that equals the group count, so each group gets expanded.
		int groupCount = expand_listview.getCount();
		for(int i=0 ;i<groupCount ;i++){
			expand_listview.expandGroup(i);
		}
		
		// Shown to two decimals, e.g. num 2 at "3.5" plus num 1 at "10" gives 2*3.5+10 = 17.00.
		tv_payprice.setText(String.format("%.2f", getTotalPrice()));
	}

	private void initTitleBar() {
		ViewUtils.inject(this);

		tv_dingdan.setVisibility(View.INVISIBLE);
		tv_city.setText("订单信息确认");
		
		iv_back.setOnClickListener(this);
		tv_topay.setOnClickListener(this);
		
		dialog = new LoadingDialog(this, "正在生成订单...");
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * Sums num times the parsed saleprice over every item and returns 0 for a null or empty list.
	 * A saleprice that Double.valueOf cannot parse throws NumberFormatException.
	 */
	private double getTotalPrice() {
		double totalprice = 0d;
		if(list != null && list.size() > 0){
			for(int i=0 ;i<list.size() ;i++){
				totalprice += list.get(i).getNum()* Double.valueOf(list.get(i).getSaleprice());
			}
		}
		return totalprice;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.tv_topay:
			carToOrder(toJson());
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
		params.addBodyParameter("result", json);
		// A current-millisecond timestamp, so each request carries a different parameter value.
		params.addBodyParameter("t", System.currentTimeMillis()+"");
		http.send(HttpRequest.HttpMethod.POST, HttpUrls.LOAD_DATAS_SERVER, params , new RequestCallBack<String>() {
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// Shows the failure message string supplied by the HTTP library.
				Toast.makeText(CarEnsureActivity.this, arg1, Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				Log.e("--->result", arg0.result);
				
				try {
					JSONObject object = new JSONObject(arg0.result);
					// Only result 1 opens the pay screen; the server's message is toasted in
					// either case.
					if(object.getInt("result") == 1){
						JSONArray array = object.getJSONArray("orderlist");
						// Keeps only the orderid, ordername and saleprice fields of each order
						// entry, as string maps.
						ArrayList<HashMap<String , String>> list_result = MyApplication.turnJsonToList(array, new String[]{"orderid" , "ordername" ,"saleprice"});
						putIntent(list_result);
					}
					ToastUtil.showCenterLong(CarEnsureActivity.this, object.getString("message"));
				} catch (JSONException e) {
					e.printStackTrace();
				}finally{
					// Runs whether parsing succeeds or throws, so the dialog opened in onStart is
					// closed.
					dialog.dismiss();
				}
			}
			
			@Override
			public void onStart() {
				super.onStart();
				// Shows the dialog before the request goes out; both completion callbacks dismiss
				// it.
				dialog.show();
			}
		});
	}
	
	//改json
	private String toJson(){
		// Stays null if any step below throws, and that null is what carToOrder then sends.
		String json = null;
		// A local reference, so the reassignments below leave the field pointing at the original
		// list.
		ArrayList<CarBean> list = this.list;
		try {
			// The items pass through CarBean2Order's sortByDate, reload and change in that order,
			// and Gson serializes the resulting LoadInfoBean list.
			list =  CarBean2Order.sortByDate(list);
			list = CarBean2Order.reload(list);
			ArrayList<LoadInfoBean> infoList =  new  ArrayList<LoadInfoBean>();
			infoList = CarBean2Order.change(list);
			Gson gson = new Gson();
			json = gson.toJson(infoList);
			Log.e("---->json", json);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
	
	//带订单数据跳转到支付界面
	private void putIntent(ArrayList<HashMap<String , String>> list){
		ArrayList<String> orderids = new ArrayList<String>();
		ArrayList<String> ordernames = new ArrayList<String>();
		ArrayList<String> orderprices = new ArrayList<String>();
		for(int i=0 ;i<list.size() ;i++ ){
			orderids.add(list.get(i).get("orderid"));
			ordernames.add(list.get(i).get("ordername"));
			orderprices.add(list.get(i).get("saleprice"));
		}
		Intent intent = new Intent(this , PayActivity.class);
		intent.putStringArrayListExtra("orderids", orderids);
		intent.putStringArrayListExtra("ordernames", ordernames);
		intent.putStringArrayListExtra("orderprices", orderprices);
		startActivity(intent);
	}

}
