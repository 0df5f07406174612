/*
 * Stand-in for the WeChat SDK, old com.tencent.mm.sdk package names (billing stand-in: WeChat is
 * never installed, nothing is ever paid): the app's handle on WeChat.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

	boolean isWXAppInstalled();

	boolean isWXAppSupportAPI();

	boolean registerApp(String appId);

	/** Hands a request or response that WeChat sent in the intent to the handler. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);

	/** Sends a request to WeChat; false when it could not be sent. */
	boolean sendReq(BaseReq req);
}
