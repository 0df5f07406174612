/*
 * Shows the user's orders, queried with orderStatus -1, in a pull-to-refresh list that is fetched
 * a page at a time from HttpUrls.ORDER_QUERY. Every load goes through getOrderList. Its callback
 * appends rows to the shared list, creates the adapter on the first successful page and only
 * notifies it after that. The pull handlers, the broadcast receiver, onHiddenChanged and
 * onActivityResult all share page, list and adapter, and each reload sets page to 1 and empties
 * list before it fetches. Tapping a row opens the order detail screen, and a return with result
 * code 469 removes that row.
 */
package com.cyrotec.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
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
import com.cyrotec.activity.MyOrderActivity;
import com.cyrotec.activity.MyOrderDetailActivity;
import com.cyrotec.activity.R;
import com.cyrotec.adapter.MyOrderAdapter;
import com.cyrotec.bean.Distributor;
import com.cyrotec.bean.HttpUrls;
import com.cyrotec.utils.LoadingDialog;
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

public class MyOrder_All extends Fragment implements AdapterView.OnItemClickListener {
	@ViewInject(R.id.lv_myorder)
	private PullToRefreshListView lv_myorder;
	/**
	 * Field names copied from each element of the orderlist array into one row map; orderid is
	 * read back from that map on click.
	 */
	private String[] keys = { "orderid", "ordername", "num", "saleprice", "orderdate",
			"orderstatus" };
	private ArrayList<HashMap<String, String>> list;
	private MyOrderAdapter adapter;
	/**
	 * Last page requested. Pull-up increments it before the request, and the callback steps it
	 * back when that page adds no rows. For example, after page 2 has loaded, a pull-up asks for
	 * 3, and a result other than 1 returns the field to 2.
	 */
	private int page = 1;
	private AlertDialog dlg;
	/**
	 * Never reassigned in this class, so every query made from here sends orderStatus -1.
	 */
	private int orderStatus = -1;
	private String orderid;
	/**
	 * Position of the last tapped row, kept for onActivityResult; it is -1 until a row is tapped.
	 */
	private int currentIndex = -1;
	/**
	 * Loading dialog obtained from the host activity; this fragment only dismisses it, once a
	 * response or failure arrives.
	 */
	LoadingDialog dialog;
	/**
	 * On the pay.ok.to.fresh.ui broadcast it reloads from page 1. Setting adapter to null makes
	 * the next successful load build and set a new MyOrderAdapter.
	 */
	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 支付成功后重新加载数据
			if (intent.getAction().equals("pay.ok.to.fresh.ui")) {
				page = 1 ;
				list.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				adapter = null ;
				getOrderList(Distributor.getInstance().getUserid(), page, -1);
			}
		}
	};

	// fragment生命周期的方法
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The host must be a MyOrderActivity, or this cast throws.
		dialog=((MyOrderActivity)getActivity()).getDialog();
		View view = inflater.inflate(R.layout.fragment_order, container, false);
		ViewUtils.inject(this, view);
		// Registered with the activity here and unregistered with the same activity in onDestroy,
		// so broadcasts reach the fragment even while it is hidden.
		registerBoradcastReceiver(getActivity());
		// A fresh list for each new view. The adapter wraps this object, so later loads change it
		// in place and never replace it.
		list = new ArrayList<HashMap<String, String>>();
		// A view made again gets an adapter over its new list.
		adapter = null;
		return view;
	}

	@Override
	public void onDestroy() {
		unRegisterBroadcastReceiver(getActivity());
		super.onDestroy();
	}

	public void unRegisterBroadcastReceiver(Context context) {
		context.unregisterReceiver(mBroadcastReceiver);
	}

	public void registerBoradcastReceiver(Context context) {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("pay.ok.to.fresh.ui");
		context.registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// First load of page 1, started before the listeners are set; its callback creates the
		// adapter.
		getOrderList(Distributor.getInstance().getUserid(), 1, orderStatus);
		// BOTH enables pull-down, which reloads page 1, and pull-up, which fetches the next page.
		lv_myorder.setMode(PullToRefreshBase.Mode.BOTH);
		lv_myorder.setOnItemClickListener(this);
		lv_myorder
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						DateUtils
								.formatDateTime(getActivity().getApplicationContext(),
										System.currentTimeMillis(),
										DateUtils.FORMAT_SHOW_TIME
												| DateUtils.FORMAT_SHOW_DATE
												| DateUtils.FORMAT_ABBREV_ALL);
						// Unlike the broadcast path, this keeps the adapter, so page 1 is appended
						// to the emptied list and the existing adapter is notified.
						if (list != null && list.size() > 0) {
							list.clear();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
						page = 1;
						getOrderList(Distributor.getInstance().getUserid(), page,
								orderStatus);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						DateUtils
								.formatDateTime(getActivity().getApplicationContext(),
										System.currentTimeMillis(),
										DateUtils.FORMAT_SHOW_TIME
												| DateUtils.FORMAT_SHOW_DATE
												| DateUtils.FORMAT_ABBREV_ALL);
						// ++page advances the field before the request, so the callback's page
						// argument equals the new field value.
						getOrderList(Distributor.getInstance().getUserid(), ++page,
								orderStatus);
					}
				});
	}

	/**
	 * Fetches one page and appends it to list. Only result 1 adds rows. Any other result, an
	 * unparsable body or a failure adds nothing and steps a pull-up's page back, and the refresh
	 * indicator is stopped and the dialog closed.
	 */
	private void getOrderList(String userid, int page, int orderStatus) {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userid", userid);
		params.addQueryStringParameter("page", page + "");
		params.addQueryStringParameter("orderStatus", orderStatus + "");
		// t is the current time in milliseconds, so no two requests carry the same query string.
		params.addQueryStringParameter("t", System.currentTimeMillis() + "");
		http.send(HttpRequest.HttpMethod.GET, HttpUrls.ORDER_QUERY, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							JSONObject jsonObjectResult = new JSONObject(arg0.result);
							Log.e("===fragmentorder", arg0.result);
							Log.e("===page", MyOrder_All.this.page + "");
							int result = jsonObjectResult.getInt("result");
							if (result == 1) {
								JSONArray jsonArray = jsonObjectResult
										.getJSONArray("orderlist");
								ArrayList<HashMap<String, String>> newList = MyApplication
										.turnJsonToList(jsonArray, keys);
								list.addAll(newList);
								// The first successful page after a reset builds the adapter;
								// later pages reuse it because it wraps the same list.
								if (adapter == null) {
									adapter = new MyOrderAdapter(list,
											getActivity());
									lv_myorder.setAdapter(adapter);
								} else {
									adapter.notifyDataSetChanged();
								}
							} else if (page > 1) {
								// Inside the callback, page is the requested page and shadows the
								// field. Only a request beyond page 1 steps the field back, so a
								// reload that fails stays at page 1.
								MyOrder_All.this.page--;
							}

						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(getActivity(), "网络请求失败...", Toast.LENGTH_SHORT).show();
							if (page > 1) {
								MyOrder_All.this.page--;
							}
						} finally {
							lv_myorder.onRefreshComplete();
							closeDialog();
						}

					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// Failure must also end the pull-to-refresh state, or the indicator
						// keeps spinning.
						Toast.makeText(getActivity(), "网络请求失败...", Toast.LENGTH_SHORT).show();
						if (page > 1) {
							MyOrder_All.this.page--;
						}
						lv_myorder.onRefreshComplete();
						closeDialog();
					}

					@Override
					public void onStart() {
						super.onStart();
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// getItemAtPosition returns the row map from the adapter; a row without an orderid opens
		// nothing.
		HashMap<String, String> map = (HashMap<String, String>) parent
				.getItemAtPosition(position);
		String orderid = map.get("orderid");
		if (orderid != null) {
			currentIndex = position;
			Intent intent = new Intent(getActivity(), MyOrderDetailActivity.class);
			intent.putExtra("orderid", orderid);
			// Request code 434. onActivityResult does not compare it and acts on the result code
			// alone.
			startActivityForResult(intent, 434);
		}
	}
	
	
	private void closeDialog(){
		if(dialog!=null && dialog.isShowing()){
			dialog.dismiss();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Each time the fragment is shown again, the rows are dropped and page 1 is fetched into
		// the same adapter; hiding it only logs.
		super.onHiddenChanged(hidden);
		// 只有在显示当前fragment的时候才会请求数据
		if (!hidden) { // 显示当前fragment
			list.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			page = 1;
			getOrderList(Distributor.getInstance().getUserid(), 1,
					orderStatus);
		} else {
			Log.e("...", "ok");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 从跳转的页面回来会走这儿
		if (resultCode == 469 && currentIndex != -1) {
			// The row removed is list index currentIndex-1, one less than the tapped position; for
			// example, a tap at position 3 removes list.get(2).
			list.remove(currentIndex-1); // 删除对应的项目
			adapter.notifyDataSetChanged();
		}
	}

}
