package com.cyrotec.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alipay.sdk.app.PayTask;

/**
 * 支付宝支付: 把订单信息组成支付宝订单串, 在子线程中交给支付宝 (PayTask.pay 会阻塞到支付结束),
 * 结果用 Handler 送回调用方:
 * what=3 支付宝开始处理, 调用方关闭加载框; what=1 的 obj 是支付宝的结果串 (用 PayResult 解析)。
 * 订单串本应用商户的 RSA 私钥签名, 本工程没有商户密钥, 所以不签名, 也不伪造签名;
 * 支付是否成功只由支付宝的结果决定。
 */
public class ZfbPay {
	private static final String TAG = "ZfbPay";

	// 商户PID (占位)
	private static final String PARTNER = "YOUR_ALIPAY_PARTNER";
	// 商户收款账号 (占位)
	private static final String SELLER = "YOUR_ALIPAY_SELLER";

	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_PAY_DIALOG = 3;

	private Handler mHandler;
	private Activity mActivity;

	public ZfbPay(Handler handler, Activity activity) {
		mHandler = handler;
		mActivity = activity;
	}

	/**
	 * @param subject 商品名称
	 * @param body 商品详情
	 * @param price 金额, 元, 两位小数
	 * @param outTradeNo 商户订单号
	 */
	public void pay(String subject, String body, String price, String outTradeNo) {
		final String payInfo = getOrderInfo(subject, body, price, outTradeNo);
		Log.e(TAG, "payInfo=" + payInfo);
		new Thread(new Runnable() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(SDK_PAY_DIALOG);
				PayTask alipay = new PayTask(mActivity);
				String result = alipay.pay(payInfo, true);
				Message msg = mHandler.obtainMessage(SDK_PAY_FLAG, result);
				mHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 订单串: key="value" 以 & 连接
	 */
	private String getOrderInfo(String subject, String body, String price, String outTradeNo) {
		StringBuilder sb = new StringBuilder();
		sb.append("partner=\"").append(PARTNER).append('"');
		sb.append("&seller_id=\"").append(SELLER).append('"');
		sb.append("&out_trade_no=\"").append(outTradeNo).append('"');
		sb.append("&subject=\"").append(subject).append('"');
		sb.append("&body=\"").append(body).append('"');
		sb.append("&total_fee=\"").append(price).append('"');
		sb.append("&service=\"mobile.securitypay.pay\"");
		sb.append("&payment_type=\"1\"");
		sb.append("&_input_charset=\"utf-8\"");
		return sb.toString();
	}
}
