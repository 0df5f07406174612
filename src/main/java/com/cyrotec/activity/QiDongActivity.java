/*
 * Shows the splash layout for DELAY_MILLIS (2 seconds), then opens LoginActivity and finishes, so
 * pressing back from login does not return here.
 */
package com.cyrotec.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

/**
 * 启动页：再次打开应用时显示，停留片刻后进入登录界面
 */
public class QiDongActivity extends Activity {

	/** 启动页停留时间 */
	static final int DELAY_MILLIS = 2000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qi_dong);
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				Intent intent = new Intent(QiDongActivity.this,
						LoginActivity.class);
				startActivity(intent);
				finish();
			}
		}, DELAY_MILLIS);
	}
}
