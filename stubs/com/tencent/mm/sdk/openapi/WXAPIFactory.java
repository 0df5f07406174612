/*
 * Stand-in for the WeChat SDK, old com.tencent.mm.sdk package names (billing stand-in: WeChat is
 * never installed, nothing is ever paid): makes the IWXAPI, which answers as on a device without
 * WeChat: not installed, not supported, nothing registered or sent, and no WeChat request or
 * response in any intent.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {

	private WXAPIFactory() {
	}

	/** appId may be null (registered later with registerApp). */
	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean isWXAppInstalled() {
				return false;
			}

			@Override
			public boolean isWXAppSupportAPI() {
				return false;
			}

			@Override
			public boolean registerApp(String appId) {
				return false;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				return false;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				return false;
			}
		};
	}
}
