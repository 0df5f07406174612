/*
 * Registers the app with the WeChat SDK under Constants.APP_ID whenever this receiver gets a
 * broadcast, building a new API object on each call.
 */
package com.cyrotec.activity.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		final IWXAPI msgWxApi = WXAPIFactory.createWXAPI(context, null);
		msgWxApi.registerApp(Constants.APP_ID);
	}
}
