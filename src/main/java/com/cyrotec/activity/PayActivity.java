/*
 * Shows a payment screen for a batch of orders whose ids, names and prices arrive as parallel
 * string lists in the intent. onCreate sums the prices into totalprice and caps the deduction
 * diyaprice at the smaller of the stored fangtecoin balance and that total. The checkbox then
 * switches payprice between the full total and the total minus diyaprice. Tapping the WeChat or
 * Alipay row routes on payprice: zero posts a JSON order list to PAY_FANGTE through getFangtePay,
 * and any other amount starts the matching SDK wrapper with the comma-joined order ids as trade
 * number. Alipay outcomes come back through mHandler, and onResume re-enables both rows.
 */
package com.cyrotec.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrotec.activity.wxapi.WeixinPay;
import com.cyrotec.adapter.Pay_OrderNameAdapter;
import com.cyrotec.alipay.PayResult;
import com.cyrotec.alipay.ZfbPay;
import com.cyrotec.bean.Distributor;
import com.cyrotec.bean.HttpUrls;
import com.cyrotec.utils.LoadingDialog;
import com.cyrotec.utils.MyHttpUtils;
import com.cyrotec.utils.ToastUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付界面
 */
public class PayActivity extends Activity implements View.OnClickListener {
	Context mContext;
	@ViewInject(R.id.tv_city)
	private TextView tv_city;
	@ViewInject(R.id.iv_back)
	private ImageView iv_back;
	@ViewInject(R.id.tv_dingdan)
	private TextView tv_dingdan;
	
	@ViewInject(R.id.lv_ordername)
	private ListView lv_ordername;
	@ViewInject(R.id.text_fangtecoin)
	private TextView text_fangtecoin;
	@ViewInject(R.id.text_fangtenum)
	private TextView text_fangtenum;
	@ViewInject(R.id.text_payprice)
	private TextView text_payprice;
	@ViewInject(R.id.text_totalprice)
	private TextView text_totalprice;
	@ViewInject(R.id.cb_fangte)
	private CheckBox cb_fangte;
	@ViewInject(R.id.layout_wx)
	private LinearLayout layout_wx;
	@ViewInject(R.id.layout_zfb)
	private LinearLayout layout_zfb;
	@ViewInject(R.id.layout_yl)
	private LinearLayout layout_yl;
	@ViewInject(R.id.layout_ft)
	private LinearLayout layout_ft;
	private LoadingDialog dialog;
	private double ftCoin;
	private double totalprice;
	private double payprice;
	private double diyaprice;
	
	/**
	 * When true, both SDK calls send a fixed minimal amount instead of the computed one; onCreate
	 * resets it to false.
	 */
	boolean iSTestPay = false;
	/**
	 * Product title sent to both SDKs; onCreate replaces it with the order name plus "门票" only
	 * when exactly one order is passed.
	 */
	String mGoodName = "方特公园门票";
	private String TAG = "PayActivity";
	//订单相关
	private ArrayList<String> orderids;
	private ArrayList<String> ordernames;
	private ArrayList<String> orderprices;
	//支付相关
	private IWXAPI api;//微信
	static final String KEY_ZFB_RESULT = "zhifubao";//支付宝
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initTitleBar must run before any field below is touched, because it performs the
		// @ViewInject binding and builds the loading dialog.
		mContext = PayActivity.this;
		setContentView(R.layout.activity_pay);
		MyApplication.getInstance().addActivity(this);
		
		initTitleBar();
		// The intent must carry all three lists; a missing ordernames or orderprices extra fails
		// at the size() calls below.
		orderids = getIntent().getStringArrayListExtra("orderids");
		ordernames = getIntent().getStringArrayListExtra("ordernames");
		orderprices = getIntent().getStringArrayListExtra("orderprices");
		if(ordernames.size()==1){
			mGoodName = ordernames.get(0)+"门票";
		}
		
		Pay_OrderNameAdapter adapter = new Pay_OrderNameAdapter(ordernames, PayActivity.this);
		lv_ordername.setAdapter(adapter);
		
		//计算总价
		getTotalPrice();
		text_totalprice.setText("￥ "+String.format("%.2f", totalprice));
		
		// Example: total 50 and balance 80 give diyaprice 50, so ticking the box makes payprice 0.
		// With balance 30, diyaprice is 30 and the row is hidden below, so the checkbox is out of
		// reach.
		ftCoin = Double.valueOf(Distributor.getInstance().getFangtecoin());
		diyaprice = ftCoin>=totalprice?totalprice:ftCoin;
		text_fangtenum.setText(String.format("%.2f", diyaprice));
		text_fangtecoin.setText("￥ "+String.format("%.2f", diyaprice));
		
		// payprice starts unticked at the full total and is only changed by the checkbox listener;
		// onClick reads it to choose the payment route.
		payprice = totalprice ;
		text_payprice.setText("￥"+String.format("%.2f", payprice));
		if (ftCoin<totalprice) {
			layout_ft.setVisibility(View.GONE);
		}
		
		cb_fangte.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				payprice = isChecked?totalprice-diyaprice:totalprice;
				text_payprice.setText(String.format("%.2f", payprice));
				
			}
		});
		
		initWeixinApi();
		iSTestPay = false;
	}

	/**
	 * Adds onto the field's current value, which starts at 0.0, so it gives the right sum only
	 * when called once. A non-numeric price throws NumberFormatException from Double.valueOf.
	 */
	private void getTotalPrice() {
		for(int i=0;i<orderprices.size();i++){
			totalprice += Double.valueOf(orderprices.get(i));
		}
	}

	private void initTitleBar(){
		ViewUtils.inject(this);
		initDialog();
		tv_dingdan.setVisibility(View.INVISIBLE);
		tv_city.setText("支付订单");
		iv_back.setOnClickListener(this);
		layout_wx.setOnClickListener(this);
		layout_zfb.setOnClickListener(this);
		layout_yl.setOnClickListener(this);
	}
	public void initDialog(){
		dialog = new LoadingDialog(this, "加载中...");
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
	}
	
	@Override
	public void onClick(View v) {
		//layout_wx layout_zfb layout_yl iv_back
		switch (v.getId()) {
		case R.id.layout_wx:
			// A zero amount means the balance covers everything, so no SDK is started and the
			// order list goes straight to the coin payment endpoint.
			if (payprice==0) {
				String json = getJsonString();
				getFangtePay(json);
				break;
			}
			// WeChat accepts at most 6 order ids here; unlike the Alipay branch, this row is not
			// disabled after the tap.
			if (orderids.size()>6) {
				MyHttpUtils.showToask(mContext, "不能一次支付超过6个订单");
				break;
			}
			// weixinPay runs only when the WeChat app is present and supports the API; otherwise
			// the helper has already shown a toast.
			if(isWXAppInstalledAndSupported(mContext, api)){
				weixinPay();
			}
			break;
		case R.id.layout_zfb:
			if (payprice==0) {
				String json = getJsonString();
				getFangtePay(json);
			}else{
				if (orderids.size()>9) {
					MyHttpUtils.showToask(mContext, "不能一次支付超过10个订单");
					break;
				}
				// This dialog stays up until mHandler receives message 3.
				dialog.show();
				zhifubaoPay(); 
			}
			// The Alipay button stays disabled after any tap that pays until onResume re-enables
			// it.
			this.setZhifubaoEnableFalse();
			break;
		case R.id.iv_back:
			// Leaves the order flow through the application object instead of a plain finish().
			MyApplication.getInstance().exitLoadOrder();
			break;
		default:
			break;
		}
	}
	private boolean isWXAppInstalledAndSupported(Context mContext, IWXAPI api) {
		// Both checks must pass; when either fails the user is told, and the caller skips the
		// payment.
		boolean sIsWXAppInstalledAndSupported = api.isWXAppInstalled()
				&& api.isWXAppSupportAPI();
		if (!sIsWXAppInstalledAndSupported) {
			Toast.makeText(mContext, "没有安装微信", Toast.LENGTH_SHORT).show();
		}

		return sIsWXAppInstalledAndSupported;
	}
	@Override
	protected void onResume() {
		// Re-enabling runs on each return to this screen, including after an SDK page closes, so
		// the rows can be tapped again.
		this.setWeixinEnable();
		this.setZhifubaoEnable();
		super.onResume();
	};
	
	 /**
	  * An enabled row uses the white background and a disabled row the blue one; the Alipay pair
	  * is driven by onClick and onResume.
	  */
	 public void setZhifubaoEnable(){
		 layout_zfb.setEnabled(true);
		 layout_zfb.setBackgroundResource(R.color.ftravel_btn_white);
		 
	 }
	 public void setZhifubaoEnableFalse(){
		 layout_zfb.setEnabled(false);
		 layout_zfb.setBackgroundResource(R.color.ftravel_btn_blue);
	 }
	 
	 public void setWeixinEnable(){
		 layout_wx.setEnabled(true);
		 layout_wx.setBackgroundResource(R.color.ftravel_btn_white);
	 }
	 public void setWeixinEnableFalse(){
		 layout_wx.setEnabled(false);
		 layout_wx.setBackgroundResource(R.color.ftravel_btn_blue);
	 }
	
	public void zhifubaoPay(){
		ZfbPay zfb = new ZfbPay(mHandler, this);
		// Alipay takes yuan as a two-decimal string, e.g. 39.5 becomes "39.50"; this reads
		// totalprice, not payprice.
		String totlePrice= String.format("%.2f", totalprice);
		if (iSTestPay) {
			totlePrice  =  "0.01";
		}
		
		String myouttradeno = getOutTradeNO(orderids);
		String payType = "1";
		String fangteCoin = "0";
		if(orderids!= null && orderids.size()>1){
			payType = "1";
		}
		// The prefix and the "|" separator go in front of the joined order ids to form the full
		// trade number passed to ZfbPay.
		String device_info = "BS"+payType+"AI"+"ANDJE"+fangteCoin+"|";
		myouttradeno = device_info+myouttradeno;
		Log.e(TAG, "myouttradeno"+myouttradeno);
		zfb.pay(mGoodName, "公园门票", totlePrice, myouttradeno);
		
		
	}
	public String doTotalPrice(){
		
		// WeChat takes the amount in fen, so yuan is multiplied by 100 and rounded to a whole
		// number of fen; e.g. 19.9 gives "1990".
		String totlePricewx  = String.valueOf(Math.round(payprice*100));
		if (totlePricewx.contains(".")) {
			int end = totlePricewx.indexOf(".");
			totlePricewx = totlePricewx.substring(0, end);
		}
		return totlePricewx;
	}
	public void weixinPay(){
		WeixinPay wx = new WeixinPay(mContext);
		
		String totlePricewx = doTotalPrice(); 
		// Stays empty unless test mode sets it to "0", so deviceInfo normally reads
		// "BS:1,JE:,AI:And".
		String fangteCoin  = "";
		if (iSTestPay) {
			totlePricewx  = "1";
			fangteCoin = "0";
		}
		
		String myouttradenoWx = getOutTradeNO(orderids);
		Log.e(TAG, "订单号"+myouttradenoWx);
		if (orderids.size()==1) {
		}
		String payType = "1";
		String deviceInfo = "BS:"+payType+",JE:"+fangteCoin+",AI:And";
		
		Log.e(TAG, "付款金额"+totlePricewx);
		Log.e(TAG, "deviceInfo"+deviceInfo);
		wx.pay(mGoodName, "detailgood", totlePricewx, "1555555",
				myouttradenoWx, deviceInfo);
	}
	/**
	 * Receives messages from the ZfbPay instance built in zhifubaoPay: 1 carries the raw pay
	 * result string, 2 a check result to toast, and 3 the signal to close the loading dialog.
	 */
	private Handler mHandler = new Handler() {
				
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				PayResult payResult = new PayResult((String) msg.obj);
				String resultInfo = payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					Log.e(TAG, "resultInfo"+resultInfo.toString());

					Intent vIntent = new Intent(mContext,
							PayResultZhifubao.class);
					// The PayResultZhifubao screen reads the result text under KEY_ZFB_RESULT.
					vIntent.putExtra(KEY_ZFB_RESULT, resultInfo);
					startActivity(vIntent);

				} else {
					// 判断resultStatus 为非"9000"则代表可能支付失败
					// "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(mContext, "支付结果确认中", Toast.LENGTH_SHORT)
								.show();
					} else {
						// 该笔订单真实的支付结果，需要依赖服务端的异步通知。
						Toast.makeText(mContext, "支付失败", Toast.LENGTH_SHORT)
								.show();
					}
				}
				break;
			}
			case 2: {
				Toast.makeText(mContext, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT)
						.show();
				break;
			}
			case 3:
				Log.e(TAG, "ZFB_SDK_PAY_DIALOG");
				closeDialog(dialog);
				break;
			default:
				break;
			}
		}
	};
		
	/**
	 * Guards null and not-showing dialogs, so message 3 can arrive at any time without error.
	 */
	private void closeDialog(LoadingDialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		MyApplication.getInstance().exitLoadOrder();
	}
	public void sendBroadCast(Context context) {
		// Any receiver registered for this action string is told that a payment finished, so it
		// can refresh.
		Intent mIntent = new Intent("pay.ok.to.fresh.ui");
		context.sendBroadcast(mIntent);
	}
	private void zfb_result_server(String userid, String json, String orderid){
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userid", userid);
		params.addBodyParameter("orderlist", json);
		params.addBodyParameter("outtradeno", orderid);
		http.send(HttpRequest.HttpMethod.POST, HttpUrls.PAY_RESULT_ALIPAY, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						ToastUtil.showShortToask(mContext, "提交服务器失败...");
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Log.e("--->payFangte", arg0.result);
						try {
							JSONObject ob = new JSONObject(arg0.result);
							if (ob.getInt("result")==1) {
								ToastUtil.showShortToask(mContext, "提交服务器成功...");
							}else {
								ToastUtil.showShortToask(mContext, "提交服务器异常...");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onStart() {
						super.onStart();
					}
				});
	}
	/**
	 * Joins the ids with commas and drops the trailing comma, e.g. ["a","b"] gives "a,b". At least
	 * one id is needed, since an empty list makes substring(0, -1) throw.
	 */
	public String getOutTradeNO(ArrayList<String> orderids){
		StringBuffer buffer = new StringBuffer();
		for(int i=0;i<orderids.size();i++){
			buffer.append(orderids.get(i));
			buffer.append(",");
		}
		
		String result = buffer.toString();
		result = result.substring(0, result.length()-1);
		
		return result;
	}
	/**
	 * Builds {"userid":..., "orderlist":[{"orderid":...}, ...]} in list order; if a JSONException
	 * occurs, whatever was built so far is returned.
	 */
	private String getJsonString(){
		JSONObject object = new JSONObject();
		JSONArray array = new JSONArray();
		try {
			object.put("userid", Distributor.getInstance().getUserid());
			for(int i=0;i<orderids.size();i++){
				JSONObject ob = new JSONObject();
				ob.put("orderid", orderids.get(i));
				array.put(i, ob);
			}
			object.put("orderlist", array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}
	public void initWeixinApi() {
		// api must exist before a WeChat tap reaches isWXAppInstalledAndSupported; onCreate calls
		// this near its end.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
	}
	private void getFangtePay(String json){
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("result", json);
		params.addBodyParameter("t", System.currentTimeMillis()+"");
		// The request is async; its callbacks run later, and onStart swaps the shared dialog field
		// for a new "订单支付中" dialog that the other callbacks dismiss.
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
					// Only result 1 counts as paid; the stored balance is then overwritten with
					// the server's value before the broadcast and exit.
					if (ob.getInt("result")==1) {
						Distributor.getInstance().setFangtecoin(ob.getString("fangtecoin"));
						ToastUtil.showShortToask(mContext, "支付成功...");
						sendBroadCast(mContext);
						MyApplication.getInstance().exitLoadOrder();
					}else {
						ToastUtil.showShortToask(mContext, "支付失败...");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showShortToask(mContext, "支付失败...");
				}
				dialog.dismiss();
			}
			@Override
			public void onStart() {
				super.onStart();
				dialog = new LoadingDialog(mContext, "订单支付中...");
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}
		});
		
	}
	
}
