/*
 * Lets the user pick a park from the list passed in under "key.park", with the row at "park.som"
 * (default 0) shown as selected. Tapping a row returns that park's id, name and position under
 * RESULT_OK and finishes. The back arrow finishes without setting a result, so the caller receives
 * RESULT_CANCELED.
 */
package com.cyrotec.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrotec.adapter.IncomePopupAdapter;
import com.cyrotec.bean.IncomeParkList;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

public class IncomeParkSelectActivity extends Activity {

	static final String TAG = "IncomeParkSelectActivity";
	static final int CODE = 9999;

	String mParkId;

	int mPos;
	
	@ViewInject(R.id.iv_back)
	private ImageView iv_back;
	@ViewInject(R.id.tv_city)
	private TextView tv_city;
	@ViewInject(R.id.tv_dingdan)
	private TextView tv_dingdan;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_income_park);
		ListView listview = (ListView) findViewById(R.id.park_listview);
		// initWidget below uses the injected title views, so injection must come first.
		ViewUtils.inject(this);
		initWidget();
		// Declared final because the click listener reads it to look up the tapped park.
		final ArrayList<IncomeParkList> mIncomeParkList = getIntent()
				.getParcelableArrayListExtra("key.park");
		mPos = getIntent().getIntExtra("park.som", 0);

		Log.e(TAG, "mIncomeParkList" + mIncomeParkList);
		IncomePopupAdapter adapter = new IncomePopupAdapter(mIncomeParkList,
				this);
		adapter.setSelect(mPos);
		listview.setAdapter(adapter);

		// 点击事件
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				// Kept in step with the tap, so "parkpos" hands back the row the caller can pass
				// again as "park.som".
				mPos = position;
				final String parkId = mIncomeParkList.get(position).getParkID();
				final String parkName = mIncomeParkList.get(position)
						.getParkName();
				Intent intent = new Intent();
				intent.putExtra("parkid", parkId);
				intent.putExtra("parkname", parkName);
				intent.putExtra("parkpos", mPos);
				setResult(RESULT_OK, intent);
				IncomeParkSelectActivity.this.finish();
			}
		});

	}

	/** 初始化控件 **/
	private void initWidget() {
		tv_city.setText("选择公园");
		tv_dingdan.setVisibility(View.INVISIBLE);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IncomeParkSelectActivity.this.finish();
			}
		});
	}

}
