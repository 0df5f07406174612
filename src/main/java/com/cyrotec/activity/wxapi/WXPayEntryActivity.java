/*
 * Shows the payment result screen and receives WeChat SDK callbacks for it. onCreate builds the
 * API with APP_ID and passes the starting intent to handleIntent, which calls back onReq or onResp
 * on this object. onNewIntent does the same for intents that arrive later. onResp acts only on pay
 * responses: it toasts the outcome, and on success it broadcasts the refresh and page-switch
 * actions.
 */
package com.cyrotec.activity.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.cyrotec.activity.MyApplication;
import com.cyrotec.activity.R;
import com.cyrotec.utils.MyHttpUtils;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	
    private IWXAPI api;
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.pay_result);
		MyApplication.getInstance().addActivity(this);
    	api = WXAPIFactory.createWXAPI(this, Constants.APP_ID);
		Log.e(TAG, "WXPayEntryActivity");
    	api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// Stored so later getIntent calls return this intent rather than the one that first
		// started the activity.
		setIntent(intent);
      api.handleIntent(intent, this);
	}
	
	
	@Override
	public void onReq(BaseReq req) {
	}

	
	/**
	 * 发送广播 刷新界面
	 */
	public void sendBroadCast(Context context){
		Intent mIntent = new Intent("pay.ok.to.fresh.ui");
		context.sendBroadcast(mIntent);
	}
	
	/**
	 * 发送广播 切换页面
	 */
	public void sendBroadCastPage(Context context){
		Intent mIntent = new Intent("pay.ok.page");
		mIntent.putExtra("page.one", 2);
		context.sendBroadcast(mIntent);
	}
	
	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);

		// Responses of any other command type pass through with no action.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			int resultCode = resp.errCode;
			// errCode 0 means success and leaves the screen open; any other code shows the failure
			// toast and closes it.
			if (resultCode == 0) {
				MyHttpUtils.showToask(this, "支付成功");
				MyApplication.getInstance().exitLoadOrder();
				
				// 刷新广播
				sendBroadCast(this);
				sendBroadCastPage(this);
				MyApplication.getInstance().exitLoadOrder();
				
			} else {
				MyHttpUtils.showToask(this, "支付失败");
				finish();
			}
			
		}
		
	}
	
}
