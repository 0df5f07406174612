/*
 * Shows the result of a completed payment. onCreate parses the "zhifubao" string extra with
 * getHashMap and fills the amount, item name and order number views from its total_fee, subject
 * and out_trade_no entries, with today's date beside them. initTitleBar binds the views, so it
 * must run before updateUI. Tapping the finish text sends two broadcasts, the second carrying page
 * number 2, and then calls exitLoadOrder on the application object. The back key also calls
 * exitLoadOrder.
 */
package com.cyrotec.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrotec.utils.LoadingDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class PayResultZhifubao extends Activity implements View.OnClickListener {

	private String TAG = "PayResultZhifubao";
	/**
	 * Extra key under which sendBroadCastPage puts the page number.
	 */
	public static final String KEY_CUR_PAGE = "page.one";
	@ViewInject(R.id.tv_city)
	private TextView tv_city; // 标题栏

	@ViewInject(R.id.iv_back)
	private ImageView iv_back; // 标题返回键

	@ViewInject(R.id.tv_dingdan)
	private TextView tv_dingdan; // 完成

	@ViewInject(R.id.pay_result_money)
	private TextView text_result_money; // 支付金额

	@ViewInject(R.id.pay_result_goodname)
	private TextView text_result_goodname; // 商品名称

	@ViewInject(R.id.pay_result_orderid)
	private TextView text_result_orderid; // 订单号

	@ViewInject(R.id.pay_result_time)
	private TextView text_result_time; // 时间

	private LoadingDialog dialog;

	private int year_c = 0;

	private int month_c = 0;

	private int day_c = 0;

	private String currentDate = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result_zhifubao);
		MyApplication.getInstance().addActivity(this);
		initTitleBar();

		// The extra must be present and in the key="value"&key="value" form, because getHashMap
		// splits it without checks.
		String result = getIntent().getStringExtra("zhifubao");
		HashMap<String, String> map = getHashMap(result);
		String money = map.get("total_fee");
		String good = map.get("subject");
		String orderid = map.get("out_trade_no");
		updateUI(money, good, orderid, getdate());

		Log.e(TAG, "支付结果" + result);
	}

	/**
	 * 解析 key="value"&key="value" 形式的支付结果,去掉值两端的引号
	 */
	public static HashMap<String, String> getHashMap(String result) {
		HashMap<String, String> map = new HashMap<String, String>();
		// Each "&" piece is one pair. For the piece total_fee="0.01" the key is total_fee and the
		// value is the text between the first and second "=" with its first and last characters,
		// the quotes, cut off, giving 0.01. A piece with no "=" or a value under two characters
		// throws. A value containing "=" is cut at it. A later duplicate key overwrites an earlier
		// one.
		String[] results = result.split("&");
		for (int i = 0; i < results.length; i++) {
			map.put(results[i].split("=")[0],
					results[i].split("=")[1].substring(1, results[i].split("=")[1].length() - 1));
		}
		return map;
	}

	public String getdate() {
		Date date = new Date();
		// M and d are not zero-padded, so single-digit months and days print as one digit; the
		// result is also kept in currentDate.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
		currentDate = sdf.format(date);
		return currentDate;
	}

	public void updateUI(String money, String good, String orderid, String date) {
		text_result_money.setText("￥" + money);
		text_result_goodname.setText(good);
		text_result_orderid.setText(orderid);
		text_result_time.setText(date);
	}

	private void initTitleBar() {
		ViewUtils.inject(this);
		tv_dingdan.setVisibility(View.VISIBLE);
		tv_dingdan.setText("完成");
		tv_dingdan.setOnClickListener(this);
		tv_city.setText("支付宝支付");
		iv_back.setOnClickListener(this);
		dialog = new LoadingDialog(this, "...");
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		case R.id.tv_dingdan:

			// Both broadcasts go out before exitLoadOrder runs.
			sendBroadCast(this);
			sendBroadCastPage(this);
			MyApplication.getInstance().exitLoadOrder();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 if(keyCode == KeyEvent.KEYCODE_BACK){
			 MyApplication.getInstance().exitLoadOrder();
		 }
		// Returning false reports the key as not consumed, for back and every other key alike.
		return false;
	}

	public void sendBroadCast(Context context) {
		Intent mIntent = new Intent("pay.ok.to.fresh.ui");
		context.sendBroadcast(mIntent);
	}

	public void sendBroadCastPage(Context context) {
		Intent mIntent = new Intent("pay.ok.page");
		mIntent.putExtra(KEY_CUR_PAGE, 2);
		context.sendBroadcast(mIntent);
		
	}

	
}
