/*
 * Submits a coin payment as soon as the screen opens, using the JSON passed in the "json" intent
 * extra and posting it to PAY_FANGTE. A response that parses and carries fangtecoin updates the
 * stored balance, shows a toast and starts a three-second timer. The timer's message 0 on handler
 * broadcasts the refresh action and leaves the order flow. Unlike PayActivity, the response's
 * result field is not read here.
 */
package com.cyrotec.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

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

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class PayResultActivity extends Activity implements View.OnClickListener  {
	@ViewInject(R.id.tv_city)
	private TextView tv_city;
	@ViewInject(R.id.iv_back)
	private ImageView iv_back;
	private LoadingDialog dialog;
	@ViewInject(R.id.tv_dingdan)
	private TextView tv_dingdan;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_result);
		MyApplication.getInstance().addActivity(this);
		initTitleBar();
		// With no "json" extra this is null, and it is sent as the result body parameter
		// unchanged.
		String json = getIntent().getStringExtra("json");
		getFangtePay(json);
		
	}
	private void initTitleBar(){
		ViewUtils.inject(this);
		tv_dingdan.setVisibility(View.INVISIBLE);
		tv_city.setText("订单支付结果");
		iv_back.setOnClickListener(this);
		// This dialog is replaced by the one the request's onStart creates, so only the newer
		// dialog is ever shown.
		dialog = new LoadingDialog(this, "订单支付中...");
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			// Back closes only this screen, while the timer path exits the whole order flow.
			finish();
			break;

		default:
			break;
		}
	}
	public void sendBroadCast(Context context) {
		Intent mIntent = new Intent("pay.ok.to.fresh.ui");
		context.sendBroadcast(mIntent);
	}
	private void getFangtePay(String json){
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("result", json);
		params.addBodyParameter("t", System.currentTimeMillis()+"");
		http.send(HttpRequest.HttpMethod.POST , HttpUrls.PAY_FANGTE, params, new RequestCallBack<String>() {
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				dialog.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				Log.e("--->payFangte", arg0.result);
				try {
					JSONObject ob = new JSONObject(arg0.result);
					// If fangtecoin is missing, the JSONException skips the timer and toast, so
					// the screen stays open with the dialog dismissed.
					Distributor.getInstance().setFangtecoin(ob.getString("fangtecoin"));
					getTimer();
					ToastUtil.showShortToask(PayResultActivity.this, "支付成功,3秒后自动返回...");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				dialog.dismiss();
			}
			@Override
			public void onStart() {
				super.onStart();
				dialog = new LoadingDialog(PayResultActivity.this, "订单支付中...");
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}
		});
		
	}
	/**
	 * Runs on the main thread, so the broadcast and exit posted from the timer thread take place
	 * there.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				sendBroadCast(PayResultActivity.this);
				MyApplication.getInstance().exitLoadOrder();
				break;

			default:
				break;
			}
		};
	};
	/**
	 * Fires once after 3000 ms on a timer thread and posts message 0, so the broadcast and exit
	 * run on the main thread, matching the three-second toast. The timer's thread then ends.
	 */
	private void getTimer(){
		final Timer timer = new Timer();
		// 定时服务
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				handler.sendEmptyMessage(0);
				timer.cancel();
			}
		}, 1000*3);
	}
	
}
