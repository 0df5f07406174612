/*
 * Shows one message passed in the intent: the park name as the screen title, plus the message
 * title, input time and content. The content goes through Html.fromHtml, so markup in it becomes
 * styled text rather than showing as raw tags. The back arrow only finishes.
 */
package com.cyrotec.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class MessageDetailActivity extends Activity {

	static final String TAG = "AgentDetailActivity";

	@ViewInject(R.id.tv_msg_title_detail)
	private TextView mtvTitle;
	@ViewInject(R.id.tv_msg_date_detail)
	private TextView mtvDate;
	@ViewInject(R.id.tv_msg_content_detail)
	private TextView mtvContent;

	@ViewInject(R.id.iv_back)
	private ImageView iv_back;
	@ViewInject(R.id.tv_city)
	private TextView tv_city;
	@ViewInject(R.id.tv_dingdan)
	private TextView tv_dingdan;

	Context mContext;

	String title;
	String inputime;
	/**
	 * Holds the message body text from the "context" extra, not an Android Context.
	 */
	String context;
	String parkName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_item_message_detail);
		mContext = this;
		ViewUtils.inject(this);
		// parkName must be read before initWidget, which puts it in the title bar.
		parkName = getIntent().getStringExtra("parkname");
		inputime = getIntent().getStringExtra("inputtime");
		context = getIntent().getStringExtra("context");
		title = getIntent().getStringExtra("title");
		initWidget();
		updateSaleProfit(title, inputime, context);
	}

	/** 初始化控件 **/
	private void initWidget() {
		tv_city.setText(parkName);
		tv_dingdan.setVisibility(View.INVISIBLE);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MessageDetailActivity.this.finish();
			}
		});
	}

	/**
	 * 刷新UI
	 * 
	 * @param title
	 * @param date
	 * @param content
	 */
	public void updateSaleProfit(String title, String date, String content) {
		mtvTitle.setText(title);
		mtvDate.setText(date);
		mtvContent.setText(Html.fromHtml(content));
	}

}
