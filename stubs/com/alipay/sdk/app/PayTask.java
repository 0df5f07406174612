/*
 * Stand-in for the Alipay SDK (not served by any registry; billing stand-in: nothing is ever
 * paid): pays an order in Alipay. The stand-in always answers as when the user cancels, in
 * Alipay's result string form: resultStatus 6001, no result.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public PayTask(Activity activity) {
	}

	/**
	 * Pays the signed order; blocks until Alipay answers, so it must not run on the main thread.
	 * Returns "resultStatus={..};memo={..};result={..}".
	 */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
