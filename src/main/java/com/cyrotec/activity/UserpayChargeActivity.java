/*
 * Lets a user top up an in-app coin balance. The user types an amount and taps confirm. The amount
 * is then posted to the server with the user id. When the response's result is 1, the returned
 * order id is stored and the Alipay and WeChat pay rows become visible. Tapping a row checks again
 * that the typed amount still matches the confirmed one, then passes the amount and order id to
 * ZfbPay or WeixinPay. Alipay results come back through mHandler, which finishes the activity with
 * RESULT_OK on success; the WeChat callbacks onReq and onResp do nothing here.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrotec.activity.wxapi.WeixinPay;
import com.cyrotec.alipay.PayResult;
import com.cyrotec.alipay.ZfbPay;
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
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人充值页面 的逻辑界面;
 * 
 */
public class UserpayChargeActivity extends Activity implements View.OnClickListener,
		IWXAPIEventHandler {

	/**
	 * These views are filled by ViewUtils.inject in initTitleBar and are null before that call.
	 */
	@ViewInject(R.id.iv_back)
	private ImageView iv_back;
	@ViewInject(R.id.tv_dingdan)
	private TextView tv_dingdan;
	@ViewInject(R.id.tv_city)
	private TextView tv_city;
	@ViewInject(R.id.layout_zfb)
	private LinearLayout layout_zfb;
	@ViewInject(R.id.layout_wx)
	private LinearLayout layout_wx;
	@ViewInject(R.id.text_payprice)
	private TextView tv_pay;
	@ViewInject(R.id.money_recharge)
	private EditText ed_pay;
	@ViewInject(R.id.tv_sure)
	private TextView sure;

	private IWXAPI api;

	private LoadingDialog dialog;

	/**
	 * Amount in yuan, parsed from the input when confirm is tapped; both payment paths read it.
	 */
	double payprice;
	String good = "方特币充值";
	/**
	 * Server order id, set only by a successful requestChargeOrder; both payment paths send it on.
	 */
	String orderid;

	Context mContext;

	boolean iSTestPay = false;

	private String TAG = "PayActivity";

	static final String KEY_ZFB_RESULT = "zhifubao";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); // 将该Activity添加到容器中
		MyApplication.getInstance().addActivity(this);
		mContext = this;
		setContentView(R.layout.activity_pay_recharge);
		// Must run after setContentView, because injection looks the views up in the inflated
		// layout.
		initTitleBar();
		initApi();// 微信支付

	}

	/**
	 * 初始化导航栏
	 */
	private void initTitleBar() {
		ViewUtils.inject(this);
		initDialog();// 加载中
		tv_dingdan.setVisibility(View.INVISIBLE);
		tv_city.setText("方特币充值");
		iv_back.setOnClickListener(this);
		sure.setOnClickListener(this);
		layout_zfb.setOnClickListener(this);
		layout_wx.setOnClickListener(this);

		// The pay rows stay hidden until the server creates an order, so a payment cannot start
		// before orderid is set.
		layout_zfb.setVisibility(View.INVISIBLE);
		layout_wx.setVisibility(View.INVISIBLE);
	}
	/**
	 *支付金额确认之后，显示支付布局，微信或者支付宝
	 */
	public void showZhifuLayout(){
		layout_zfb.setVisibility(View.VISIBLE);
		layout_wx.setVisibility(View.VISIBLE);
	}
	/**
	 * 初始化加载进度
	 */
	public void initDialog() {
		dialog = new LoadingDialog(this, "加载中...");
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * 初始化微信支付
	 */
	public void initApi() {
		api = WXAPIFactory.createWXAPI(this,
				"YOUR_WEIXIN_APP_ID");
		api.handleIntent(getIntent(), this);
	}

	// 微信支付===============================================================================
	public void weixinPay() {

		WeixinPay wx = new WeixinPay(mContext);

		// WeChat takes the amount in fen as a whole-number string: 12.34 yuan gives
		// Math.round(1233.99…) = 1234, sent as "1234".
		String totlePricewx;

		// Amounts above 100000 yuan are refused with a toast, and no payment is started.
		if (payprice > 100000) {
			MyHttpUtils.showToask(mContext, "不允许支付巨额现金");
		} else {
			// 金额换算为分
			totlePricewx = String.valueOf(Math.round(payprice * 100));

			if (totlePricewx.contains(".")) {

				int end = totlePricewx.indexOf(".");

				totlePricewx = totlePricewx.substring(0, end);
			}
		
			iSTestPay = false;
			Log.e(TAG, "付款金额" + totlePricewx);
			String device_info = "BS:2,JE:20,AI:And";
			String myoutTradeno = orderid;
		
			// The item name goes in as both title and body, with the amount in fen and the server
			// order id as the trade number.
			wx.pay(good, good, totlePricewx,
			"1555555",
			myoutTradeno,device_info);

		}
	}

	/**
	 * 支付宝支付，
	 */
	public void zhifubaoPay() {
		// ZfbPay receives mHandler, so its result comes back to handleMessage here. The amount
		// goes as yuan with two decimals (12.5 becomes "12.50"), and the trade number is the fixed
		// prefix followed by orderid.
		ZfbPay zfb = new ZfbPay(mHandler, this);
		// // 需要支付的金额
		String totlePrice = String.format("%.2f", payprice);
		// 交易号由固定前缀加订单号组成
		String device_info = "BS1AIANDJE0|";
		String myouttradeno = device_info + orderid;
		zfb.pay(good, "公园门票", totlePrice, myouttradeno);
	}

	/**
	 * 点击事件逻辑
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:// 返回上一页
			finish();
			break;
		case R.id.tv_sure:// 确定充值
			// Empty input does nothing. Non-numeric text makes parseDouble throw
			// NumberFormatException.
			String money = ed_pay.getText().toString();
			if (!money.isEmpty()) {
				payprice = Double.parseDouble(money);
				// Echoing the confirmed amount into tv_pay gives checkMoney the value it compares
				// against later.
				tv_pay.setText(money);
				// //设置支付布局显示
				requestChargeOrder(MyHttpUtils.getUserId(), money);// 申请充值订单服务器端
			}
			break;
		case R.id.layout_wx:// 微信支付
			if (!orderid.isEmpty()) {			
				// If the amount was edited after confirming, payment is blocked until confirm is
				// tapped again, which keeps the order and the amount in step.
				if (!checkMoney()) {
					MyHttpUtils.showToask(mContext, "请点击确定充值");
				} else {
					boolean isSuport=isWXAppInstalledAndSupported(mContext, api);
					if (isSuport) {
						weixinPay();
					}
				}
			}
			break;
		case R.id.layout_zfb:// 支付宝支付

			if (!orderid.isEmpty()) {
				if (!checkMoney()) {
					MyHttpUtils.showToask(mContext, "请点击确定充值");
				} else {
					// A zero amount starts nothing. Otherwise the dialog is shown before launch
					// and dismissed by handler message 3. The row is disabled against a second
					// tap, and onResume enables it again.
					if(payprice!=0){
						dialog.show();
						zhifubaoPay();
						setZhifubaoEnableFalse();
					}
					
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 判断输入的金额与已确认的金额是否相同
	 * 
	 * @return
	 */
	public boolean checkMoney() {
		// Plain string comparison: "10" and "10.0" count as different even though their values are
		// equal.
		String input = ed_pay.getText().toString();
		String out = tv_pay.getText().toString();
		Log.e(TAG, "input" + input);
		Log.e(TAG, "out" + out);
		if (input.equals(out)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 在onResume当中设置支付宝支付可用
	 */
	@Override
	protected void onResume() {
		// Coming back to this screen, for example after the Alipay page closes, makes the Alipay
		// row tappable again.
		setZhifubaoEnable();
		super.onResume();
	}

	/**
	 * 设置支付宝可用
	 */
	public void setZhifubaoEnable() {
		layout_zfb.setEnabled(true);
		layout_zfb.setBackgroundResource(R.color.ftravel_btn_white);

	}

	/**
	 * 支付宝支付按钮可用设置，使用在支付宝支付
	 */
	public void setZhifubaoEnableFalse() {
		layout_zfb.setEnabled(false);
		layout_zfb.setBackgroundResource(R.color.ftravel_btn_blue);

	}

	/**
	 * Check whether the device supports payment in the current version of the
	 * weixin.
	 * 
	 * @param context
	 *            The context of the application's activity.
	 * @param api
	 *            The instance of the interface {@code IWXAPI}.
	 * @return return true if supported, otherwise return false.
	 */
	private boolean isWXAppInstalledAndSupported(final Context context,
			final IWXAPI api) {
		boolean flag = false;
		// Needs WeChat to be both installed and supporting the API; if either check fails, one
		// toast is shown.
		if (api.isWXAppInstalled() && api.isWXAppSupportAPI()) {
			flag = true;
		}

		if (!flag)
			Toast.makeText(mContext, "没有安装微信", Toast.LENGTH_SHORT).show();
		return flag;
	}

	/**
	 * handleIntent in initApi routes WeChat requests and responses here, but both callbacks are
	 * empty.
	 */
	@Override
	public void onReq(BaseReq arg0) {
	}

	@Override
	public void onResp(BaseResp arg0) {
	}

	/**
	 * 在关闭窗体的时关闭指定的一个dialog窗口
	 * 
	 * @param dialog
	 *            要关闭的dialog窗口
	 */
	private void closeDialog(LoadingDialog dialog) {
		// A null dialog or one that is not showing is ignored, so this can be called from any
		// path.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * 服务器发送订单请求
	 */
	private void requestChargeOrder(String userid, String money) {

		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userid", userid);
		params.addBodyParameter("money", money);

		// The callbacks run after send returns; orderid stays unset until onSuccess parses a
		// result of 1.
		http.send(HttpRequest.HttpMethod.POST, HttpUrls.FANGTECOIN_CHARGE, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						closeDialog(dialog);
						ToastUtil.showShortToask(mContext, "提交服务器失败...");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						Log.e("--->payFangte", responseInfo.result);
						closeDialog(dialog);
						try {
							JSONObject object = new JSONObject(
									responseInfo.result);
							// getInt throws JSONException if "result" is missing. That is caught
							// below, so the layout does not change and no toast appears.
							int status = object.getInt("result");
							if (status == 1) {
								// //显示支付布局显示
								showZhifuLayout();
								ToastUtil.showShortToask(mContext, "生成订单成功...");
								orderid = object.getString("orderid");
							} else {
								ToastUtil.showShortToask(mContext, "生成订单异常...");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onStart() {
						super.onStart();
						// Replaces the dialog field with a fresh LoadingDialog without showing it.
						initDialog();
					}
				});
	}

	/**
	 * 多个订单的id获取
	 * 
	 * @param orderids
	 * @return
	 */
	public String getOutTradeNO(ArrayList<String> orderids) {
		// Joins the ids with commas and drops the trailing one: ["a","b"] builds "a,b," and
		// returns "a,b". An empty list gives a substring end of -1, which throws.
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < orderids.size(); i++) {
			buffer.append(orderids.get(i));
			buffer.append(",");
		}

		String result = buffer.toString();
		return result.substring(0, result.length() - 1);
	}

	/**
	 * 支付宝支付结果的异步处理-支付成功则返回结果并关闭页面
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 支付结果
				// Message 1 carries the raw Alipay result string in obj, which PayResult splits
				// into status and info.
				PayResult payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				String resultInfo = payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					Log.e(TAG, "resultInfo" + resultInfo.toString());
					Intent intent = new Intent();
					// RESULT_OK tells a caller that used startActivityForResult that the top-up
					// succeeded.
					setResult(Activity.RESULT_OK, intent);
					finish();
					Toast.makeText(mContext, "充值成功", Toast.LENGTH_SHORT).show();
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(mContext, "支付结果确认中", Toast.LENGTH_SHORT)
								.show();

					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						Toast.makeText(mContext, "支付失败", Toast.LENGTH_SHORT)
								.show();

					}
				}
				break;
			case 2: {// 检查结果
				Toast.makeText(mContext, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT)
						.show();
				break;
			}

			case 3: {// 关闭支付加载框
				Log.e(TAG, "ZFB_SDK_PAY_DIALOG");
				closeDialog(dialog);
				break;
			}
			default:
				break;
			}
		}
	};

}
