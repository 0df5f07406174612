/*
 * Shows one day's profit detail for one park or for all parks. onCreate reads the total profit,
 * date and park id from the intent, shows the total at once and posts a request for that day's
 * detail. The success callback parses the JSON into mIncomeDayBean and then calls getDetailProfit,
 * getDayProfit and doUI in that order, because each one reads the field the one before it set.
 * doUI picks an expandable list when the park id is "-1" and a flat list otherwise, then
 * getTicketCount sums ticket counts per goods name into one summary line. A loading dialog opens
 * when the request starts and closes on success or failure.
 */
package com.cyrotec.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cyrotec.adapter.IncomeExpandListViewAdapter;
import com.cyrotec.adapter.IncomeParkProfitAdapter;
import com.cyrotec.bean.HttpUrls;
import com.cyrotec.bean.IncomeDayBean;
import com.cyrotec.bean.IncomeDayDetailProfit;
import com.cyrotec.bean.IncomeDayProfit;
import com.cyrotec.utils.LoadingDialog;
import com.cyrotec.utils.MyHttpUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class IncomeDetailActivity extends Activity {

	static final String TAG = "IncomeDetailActivity";
	static final int TOTAL = 2;

	@ViewInject(R.id.day_income_child)
	private TextView mChildCount;
	@ViewInject(R.id.day_income_total)
	private TextView mDayProfitTV;
	@ViewInject(R.id.income_expand_listview)
	private ExpandableListView expand_listview;
	@ViewInject(R.id.income_list_view)
	private ListView mListView;

	@ViewInject(R.id.iv_back)
	private ImageView iv_back;
	@ViewInject(R.id.tv_city)
	private TextView tv_city;
	@ViewInject(R.id.tv_dingdan)
	private TextView tv_dingdan;

	private IncomeParkProfitAdapter mAdapter;
	private IncomeExpandListViewAdapter mExpandAdapter;

	Context mContext;

	/**
	 * Parsed response, set in the success callback; getDetailProfit needs it to be non-null.
	 */
	IncomeDayBean mIncomeDayBean;
	List<IncomeDayDetailProfit> profitdetailList;
	/**
	 * Set by getDayProfit from the first detail entry; it stays null when the detail list is
	 * empty.
	 */
	List<IncomeDayProfit> profits;
	private LoadingDialog dialog;

	String mDate;
	String mParkId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_income_detail);
		// Injection must run before initWidget and updateUI, which use the injected views.
		ViewUtils.inject(this);
		mContext = this;
		// 传递过来的总利润
		String totalProfit = getIntent().getStringExtra("total.profit");
		mDate = getIntent().getStringExtra("everydate");
		mParkId = getIntent().getStringExtra("parkid");
		initWidget();
		// The request is asynchronous, so updateUI below shows the passed-in total before any
		// detail arrives.
		requestDetailProfit(MyHttpUtils.getUserId(), mDate, mParkId);
		updateUI(totalProfit, mDate);
		expand_listview.setGroupIndicator(null);

	}

	/** 初始化控件 **/
	private void initWidget() {
		tv_city.setText(mDate + "详细利润统计");
		tv_dingdan.setVisibility(View.INVISIBLE);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IncomeDetailActivity.this.finish();
			}
		});
	}

	/**
	 * 刷新UI
	 * 
	 * @param totalProfit
	 * @param date
	 * 
	 */
	public void updateUI(String totalProfit, String date) {
		mDayProfitTV.setText("￥" + totalProfit);
	}

	/** 获取详细利润集合 **/
	public void getDetailProfit() {
		// Fills profitdetailList, which getDayProfit, doUI and getLastTotalOne all read
		// afterwards.
		profitdetailList = mIncomeDayBean.getProfitdetail();

		Log.e(TAG, "profitdetailList" + profitdetailList.toString());
	}

	/**
	 * Removes the last detail entry and counts tickets from its profits. With one entry the list
	 * is left empty, and on an empty list nothing happens.
	 */
	public void getLastTotalOne() {
		if (profitdetailList.size() >= 1) {
			IncomeDayDetailProfit total = profitdetailList.remove(profitdetailList.size() - 1);
			Log.e(TAG, "profitdetailList" + profitdetailList.size());
			List<IncomeDayProfit> profit = total.getProfits();
			getTicketCount(profit);
		}
	}

	/** 解析集合 获取公园 天利润 数据，公园id为 -1 时统计所有公园利润 **/
	public void doUI() {
		// isEmpty is checked first, so an empty id skips parseInt and takes the single-park
		// branch. A non-numeric id makes parseInt throw NumberFormatException.
		if (!mParkId.isEmpty() && Integer.parseInt(mParkId) == -1) {
			mExpandAdapter = new IncomeExpandListViewAdapter(profitdetailList, this);
			expand_listview.setAdapter(mExpandAdapter);
			mListView.setVisibility(View.INVISIBLE);
			expand_listview.setVisibility(View.VISIBLE);
			// Runs after the adapter is set, so the ticket summary comes from the entry this call
			// takes off the list.
			getLastTotalOne();
		} else {
			mAdapter = new IncomeParkProfitAdapter(IncomeDetailActivity.this, profits);
			mListView.setAdapter(mAdapter);
			mListView.setVisibility(View.VISIBLE);
			expand_listview.setVisibility(View.INVISIBLE);
			getTicketCount(profits);
		}
	}

	/**
	 * @param profits
	 *            获取各票种张数 拼接
	 **/
	@SuppressWarnings("unchecked")
	public void getTicketCount(List<IncomeDayProfit> profits) {
		// Both counters stay 0; they are only passed on to setVible.
		int peopleCount = 0;
		int oldCountg = 0;
		HashMap<String, Integer> map = new HashMap<String, Integer>();

		// Sums person counts per goods name. For example, (Adult,2), (Child,1) and (Adult,3) give
		// Adult=5 and Child=1. A non-numeric count makes parseInt throw.
		for (int i = 0; i < profits.size(); i++) {
			String goodName = profits.get(i).getGoodsname();
			String personCount = profits.get(i).getGetTicketPersons();
			int personcount = Integer.parseInt(personCount);
			int total = personcount;
			if (map.containsKey(goodName)) {
				int lastCount = map.get(goodName);
				total = personcount + lastCount;
			}
			map.put(goodName, total);
			Log.e(TAG, "map" + map.toString());
		}
		StringBuffer buf = new StringBuffer();

		// HashMap order is unspecified, so the order of names in the summary can vary. Totals of 0
		// or less are left out, so {Adult=5, Child=0} yields "Adult:5 " with a trailing space.
		Set set = map.keySet(); // 获得所有key
		for (Object key : set) { // 通过Key遍历
			int count = map.get(key);
			if (count > 0) {
				buf.append(key);
				buf.append(":");
				buf.append(count);
				buf.append(" ");
			}
		}

		mChildCount.setText(buf.toString());
		setVible(peopleCount, oldCountg);
	}

	public void setVible(int people, int oldCountg) {

	}

	/** 获取公园利润集合 **/
	public void getDayProfit() {
		// Only the first detail entry's profits feed the single-park list.
		if (profitdetailList.size() >= 1) {
			profits = profitdetailList.get(0).getProfits();
			Log.e(TAG, "profits" + profits);
		}
	}

	/**
	 * 展示ProgressDialog
	 */
	public void showDialog() {
		// Each call builds a new dialog and replaces the field; closeDialog only dismisses the one
		// held there.
		dialog = new LoadingDialog(mContext, "正在加载...");
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/** 关闭 Dialog **/
	private void closeDialog(LoadingDialog dialog) {
		// Guards against no dialog having been created and against dismissing one that is already
		// closed.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 *  请求每日详细利润
	 */
	private void requestDetailProfit(String userid, String date,
			String parkId) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userid", userid);
		params.addBodyParameter("profitDate", date);
		params.addBodyParameter("parkid", parkId);
		Log.e(TAG, "利润详情");
		Log.d(TAG, "userid" + userid);
		Log.d(TAG, "parkId" + parkId);
		Log.d(TAG, "date" + date);
		HttpUtils http = new HttpUtils();
		MyHttpUtils.setHttpParam(http);
		http.send(HttpRequest.HttpMethod.POST, HttpUrls.DAY_INCOME_DETAILE, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String arg1) {
						Log.e(TAG, "onFailure" + arg1);
						MyHttpUtils.showToask(mContext, "加载数据失败");
						closeDialog(dialog);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Log.d(TAG, "arg0" + arg0.result);
						// The dialog is closed before parsing, so it is gone even when the result
						// is not "1".
						closeDialog(dialog);
						Gson gson = new Gson();
						mIncomeDayBean = gson.fromJson(arg0.result,
								IncomeDayBean.class);
						// Only "1" counts as success. Any other value shows a toast and leaves
						// both lists unset, so doUI is not run.
						if (mIncomeDayBean.getResult().equals("1")) {
							getDetailProfit();
							getDayProfit();
							doUI();
						} else {
							MyHttpUtils.showToask(mContext, "加载数据失败");
						}
					}

					@Override
					public void onStart() {
						super.onStart();
						showDialog();
					}
				});
	}

}
