/*
 * Holds the WeChat credentials; APP_ID is passed to the SDK by the registration receiver and the
 * payment screen.
 */
package com.cyrotec.activity.wxapi;

public class Constants {
	
	// APP_ID 替换为你的应用从官方网站申请到的合法appId
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    
    // 微信开放平台和商户约定的密钥
    public static final String API_KEY = "YOUR_WECHAT_API_KEY";
    
    // 微信支付分配的商户号
    public static final String MCH_ID = "YOUR_WECHAT_MCH_ID"; 
}
