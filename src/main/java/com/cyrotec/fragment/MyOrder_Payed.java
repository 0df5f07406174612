/*
 * Shows the orders with order status 1 as a pull-to-refresh list that loads one page at a time
 * from the order query endpoint, using the same paging and rollback as the status 2 tab. On top of
 * the pull gestures, a broadcast with action pay.ok.to.fresh.ui resets the tab by emptying the
 * list, dropping the adapter and reloading page 1. The receiver is registered on the host activity
 * when the view is created and unregistered in onDestroy. Rows also carry an ischange field, and
 * tapping one opens the order detail screen with its id.
 */
package com.cyrotec.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cyrotec.activity.MyApplication;
import com.cyrotec.activity.MyOrderDetailActivity;
import com.cyrotec.activity.R;
import com.cyrotec.adapter.MyOrderAdapter_Payed;
import com.cyrotec.bean.Distributor;
import com.cyrotec.bean.HttpUrls;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrder_Payed extends Fragment implements AdapterView.OnItemClickListener {
	private MyOrderAdapter_Payed adapter;
	private ArrayList<HashMap<String, String>> list;
	@ViewInject(R.id.lv_myorder)
	private PullToRefreshListView lv_myorder;
	/**
	 * The same fields as the other tab plus ischange, each copied from a JSON order object into
	 * the row map.
	 */
	private String[] keys = { "orderid", "ordername", "num", "saleprice","orderdate", "orderstatus","ischange" };
	/**
	 * Last page requested; pull-up raises it, and a failed or rejected request lowers it again.
	 */
	private int page = 1;
	private int orderStatus = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_order, container, false);
		ViewUtils.inject(this, view);
		// Registers with the activity as context; onDestroy unregisters through getActivity() as
		// well, so the fragment must still be attached at that point.
		registerBoradcastReceiver(getActivity());
		list = new ArrayList<HashMap<String, String>>();
		// A view made again gets an adapter over its new list.
		adapter = null;
		return view;
	}

	/**
	 * A receiver registered this way runs onReceive on the main thread, so it can change list and
	 * adapter directly.
	 */
	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e("paged", "onReceive");
			String action = intent.getAction();
			if (action.equals("pay.ok.to.fresh.ui")) {// 收到刷新界面的广播，进行页面刷新
				page = 1;
				list.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				// Dropping the adapter after the notify means the next accepted response builds a
				// new adapter and sets it on the list view, instead of only notifying the old one.
				adapter =null;
				// Status is passed as the literal 1, the same value orderStatus holds.
				getOrderList(Distributor.getInstance().getUserid(), page, 1);
			}
		}
	};

	public void unRegisterBroadcastReceiver(Context context) {
		context.unregisterReceiver(mBroadcastReceiver);
	}

	public void registerBoradcastReceiver(Context context) {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("pay.ok.to.fresh.ui");
		context.registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	@Override
	public void onDestroy() {
		unRegisterBroadcastReceiver(getActivity());
		super.onDestroy();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The literal 1 matches the starting value of page, so the first pull-up asks for page 2.
		getOrderList(Distributor.getInstance().getUserid(), 1, orderStatus);

		lv_myorder.setMode(PullToRefreshBase.Mode.BOTH);
		lv_myorder.setOnItemClickListener(this);
		lv_myorder.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Clearing before the reload keeps old rows from sitting above the new page 1.
				if (list != null && list.size() > 0) {
					list.clear();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				page = 1;
				getOrderList(Distributor.getInstance().getUserid(), page, orderStatus);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The field is raised before the call, so a page of 3 requests page 4; a failure
				// then puts it back to 3.
				getOrderList(Distributor.getInstance().getUserid(), ++page, orderStatus);
			}
		});
	}

	/**
	 * Sends one request without blocking; the parameter page hides the field, so inside the
	 * callbacks page is the page asked for and the field is reached through MyOrder_Payed.this.
	 */
	private void getOrderList(String userid, final int page, int orderStatus) {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userid", userid);
		params.addQueryStringParameter("page", page + "");
		params.addQueryStringParameter("orderStatus", orderStatus + "");
		// The current time in milliseconds makes each query string differ from the ones before it.
		params.addQueryStringParameter("t", System.currentTimeMillis() + "");
		http.send(HttpRequest.HttpMethod.GET, HttpUrls.ORDER_QUERY, params,new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							JSONObject json = new JSONObject(arg0.result);
							Log.e("---payed", arg0.result);
							// Only a result of 1 counts as data; any other value is handled like a
							// failure for paging.
							if (json.getInt("result") == 1) {
								JSONArray jsons = json.getJSONArray("orderlist");
								ArrayList<HashMap<String, String>> newList = MyApplication.turnJsonToList(jsons, keys);
								list.addAll(newList);
								// After a broadcast reset, adapter is null again, so this branch
								// also rebuilds the adapter over the same list.
								if (adapter == null) {
									adapter = new MyOrderAdapter_Payed(list, getActivity());
									lv_myorder.setAdapter(adapter);
								} else {
									adapter.notifyDataSetChanged();
								}
							} else if (page > 1) {
								// Undoes the pull-up increment so the same page is asked for next
								// time; page 1 is never lowered.
								MyOrder_Payed.this.page--;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(getActivity(), "网络请求失败...",
									Toast.LENGTH_SHORT).show();
							if (page > 1) {
								MyOrder_Payed.this.page--;
							}
						} finally {
							// Runs after the success and parse-error paths alike, so the pull
							// indicator stops either way.
							lv_myorder.onRefreshComplete();
						}

					}

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(getActivity(), "网络请求失败...",
								Toast.LENGTH_SHORT).show();
						if (page > 1) {
							MyOrder_Payed.this.page--;
						}
						// A failed request stops the indicator too, just as the finally block does
						// after a response.
						lv_myorder.onRefreshComplete();
					}

				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		HashMap<String, String> map = (HashMap<String, String>) parent.getItemAtPosition(position);
		String orderid = map.get("orderid");
		// A row without an orderid opens nothing.
		if (orderid != null) {
			Intent intent = new Intent(getActivity(), MyOrderDetailActivity.class);
			intent.putExtra("orderid", orderid);
			startActivity(intent);
		}
	}

}
