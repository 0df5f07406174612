package com.cyrotec.activity.wxapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * 微信支付: 按订单信息组成统一下单参数, 再用预支付交易单调起微信, 结果由微信送到 WXPayEntryActivity。
 * 预支付交易单号 (prepay_id) 和签名要由微信支付服务器统一下单得到; 本工程没有这样的服务器
 * (Constants 里只有占位的 id 和密钥), 所以两者都留空, 不伪造。支付是否成功只由微信的回应决定。
 */
public class WeixinPay {
	private static final String TAG = "WeixinPay";

	private IWXAPI api;

	public WeixinPay(Context context) {
		api = WXAPIFactory.createWXAPI(context, Constants.APP_ID);
		api.registerApp(Constants.APP_ID);
	}

	/**
	 * @param body 商品描述
	 * @param detail 商品详情
	 * @param totalFee 金额, 分
	 * @param attach 附加数据 (调用方都传 "1555555")
	 * @param outTradeNo 商户订单号
	 * @param deviceInfo 设备号, 调用方用它标明支付类型
	 */
	public void pay(String body, String detail, String totalFee, String attach,
			String outTradeNo, String deviceInfo) {
		String nonceStr = UUID.randomUUID().toString().replace("-", "");

		// 统一下单参数
		Map<String, String> order = new TreeMap<String, String>();
		order.put("appid", Constants.APP_ID);
		order.put("mch_id", Constants.MCH_ID);
		order.put("nonce_str", nonceStr);
		order.put("body", body);
		order.put("detail", detail);
		order.put("attach", attach);
		order.put("out_trade_no", outTradeNo);
		order.put("total_fee", totalFee);
		order.put("device_info", deviceInfo);
		order.put("trade_type", "APP");
		Log.e(TAG, "统一下单参数" + order);

		PayReq req = new PayReq();
		req.appId = Constants.APP_ID;
		req.partnerId = Constants.MCH_ID;
		req.prepayId = null; // 需微信支付服务器统一下单
		req.nonceStr = nonceStr;
		req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		req.packageValue = "Sign=WXPay";
		req.sign = null; // 需商户密钥签名
		boolean sent = api.sendReq(req);
		Log.e(TAG, "sendReq " + sent);
	}
}
