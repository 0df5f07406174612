/*
 * Shows the user's orders as four swipeable fragment pages in a ViewPager, with a row of radio
 * buttons kept in step with the current page. A button click moves the pager, and a page change
 * (by swipe or code) re-checks and recolours the matching button. A loading dialog is created and
 * shown during setup and exposed through getDialog. A receiver registered in setup and removed in
 * onDestroy listens for the "pay.ok.page" broadcast and jumps the pager to the page index carried
 * in that intent.
 */
package com.cyrotec.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cyrotec.adapter.PagerAdapter_MyOrder;
import com.cyrotec.fragment.MyOrder_All;
import com.cyrotec.fragment.MyOrder_Notpay;
import com.cyrotec.fragment.MyOrder_Outticket;
import com.cyrotec.fragment.MyOrder_Payed;
import com.cyrotec.utils.LoadingDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

/**
 * 我的订单界面
 */
public class MyOrderActivity extends FragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

	/**
	 * Created and shown in initTitleBar before any page loads; nothing in this class dismisses it,
	 * so getDialog is how other code reaches it to close it.
	 */
	private LoadingDialog dialog;

	@ViewInject(R.id.tv_dingdan)
	private TextView tv_dingdan;

	@ViewInject(R.id.tv_city)
	private TextView tv_city;

	@ViewInject(R.id.iv_back)
	private ImageView iv_back;

	@ViewInject(R.id.radio_all)
	private RadioButton radio_all;

	@ViewInject(R.id.radio_unpay)
	private RadioButton radio_unpay;

	@ViewInject(R.id.radio_payed)
	private RadioButton radio_payed;

	@ViewInject(R.id.radio_outticket)
	private RadioButton tv_outticket;

	@ViewInject(R.id.vp_myorder)
	private ViewPager vp_myorder;

	@ViewInject(R.id.radioGroup)
	private RadioGroup radioGroup;

	/**
	 * Index of the selected page, 0 to 3; written by both onClick and onPageSelected so the
	 * buttons and pager agree.
	 */
	private int currentIndex;

	private ArrayList<Fragment> ftList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order);
		initTitleBar();
		fillViewpager();
	}

	public LoadingDialog getDialog() {
		return dialog;
	}

	/**
	 * 初始化头布局
	 */
	private void initTitleBar() {
		// Injection must run first: every @ViewInject field is null until this call, and
		// fillViewpager, called after initTitleBar, also needs vp_myorder.
		ViewUtils.inject(this);
		tv_dingdan.setVisibility(View.INVISIBLE);
		tv_city.setText("我的订单");

		iv_back.setOnClickListener(this);
		radio_all.setOnClickListener(this);
		radio_unpay.setOnClickListener(this);
		radio_payed.setOnClickListener(this);
		tv_outticket.setOnClickListener(this);
		dialog = new LoadingDialog(this, "数据加载中...");
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		// Registered here and unregistered in onDestroy; the pair must stay matched, since
		// unregistering a receiver that was never registered throws IllegalArgumentException.
		registerBoradcastReceiver(this);
	}

	/**
	 * 填充Viewpager
	 */
	private void fillViewpager() {
		ftList = new ArrayList<Fragment>();
		MyOrder_All fragment1 = new MyOrder_All();
		MyOrder_Notpay fragment2 = new MyOrder_Notpay();
		MyOrder_Payed fragment3 = new MyOrder_Payed();
		MyOrder_Outticket fragment4 = new MyOrder_Outticket();

		// List order fixes each page index: MyOrder_All at 0, MyOrder_Notpay at 1, MyOrder_Payed
		// at 2 and MyOrder_Outticket at 3, matching the indices onClick assigns to the four radio
		// buttons.
		ftList.add(fragment1);
		ftList.add(fragment2);
		ftList.add(fragment3);
		ftList.add(fragment4);

		PagerAdapter_MyOrder pagerAdapter = new PagerAdapter_MyOrder(getSupportFragmentManager(), ftList);
		vp_myorder.setAdapter(pagerAdapter);
		vp_myorder.setOnPageChangeListener(this);
		vp_myorder.setCurrentItem(0);
		// A limit of 3 keeps the other three pages retained beside the current one, so all four
		// fragments stay alive instead of being destroyed when swiped away.
		vp_myorder.setOffscreenPageLimit(3);
	}

	@Override
	protected void onResume() {
		Log.e("MyOrder", "onResume");
		super.onResume();
	}

	@Override
	public void onDestroy() {
		unRegisterBroadcastReceiver(this);
		super.onDestroy();
	}

	/**
	 * 取消注册广播
	 */
	public void unRegisterBroadcastReceiver(Context context) {
		context.unregisterReceiver(mBroadcastReceiver);
	}

	/**
	 * 注册广播
	 */
	public void registerBoradcastReceiver(Context context) {

		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("pay.ok.page");
		// 注册广播
		context.registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(android.content.Context context, android.content.Intent intent) {
			Log.e("MyOrderActivity", "onReceive");
			String action = intent.getAction();
			if (action.equals("pay.ok.page")) {
				// With no "page.one" extra the pager goes to index 1, the MyOrder_Notpay page; if
				// this changes the page, onPageSelected then updates the radio buttons.
				int cur = intent.getIntExtra("page.one", 1);
				Log.e("MyOrderActivity", "cur" + cur);
				vp_myorder.setCurrentItem(cur);
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.radio_all:
				currentIndex = 0;
				break;
			case R.id.radio_unpay:
				currentIndex = 1;
				break;
			case R.id.radio_payed:
				currentIndex = 2;
				break;
			case R.id.radio_outticket:
				currentIndex = 3;
				break;
			case R.id.iv_back:
				finish();
				break;
			default:
				break;
		}
		// Runs for every click; for the back button or any other view currentIndex is unchanged,
		// so the pager stays on its current page.
		vp_myorder.setCurrentItem(currentIndex);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float offset, int offsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		currentIndex = position;
		// Assumes every child of the group is a RadioButton in page order; for position 2 the
		// third child is checked and coloured blue while the other three are set to white.
		for (int i = 0; i < radioGroup.getChildCount(); i++) {
			if (i == position) {
				((RadioButton) radioGroup.getChildAt(i)).setChecked(true);
				((RadioButton) radioGroup.getChildAt(i)).setTextColor(Color.parseColor("#27b2e1"));
			} else {
				((RadioButton) radioGroup.getChildAt(i)).setTextColor(Color.parseColor("#ffffff"));
			}
		}
	}
}
