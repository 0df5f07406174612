/*
 * Lists the user's orders, queried with orderStatus 0, in a pull-to-refresh list and lets the user
 * select rows and see their total. Loads go through getOrderList, which appends each page to list.
 * On result 1 it also takes the adapter's four selection maps (states, orderids, ordernames,
 * orderprices), all keyed by row index. The select-all checkbox fills or empties those maps and
 * writes the getTotalPrice total into tv_count. The adapter is built with this fragment and can
 * reach these views through the public getters, and a detail screen returning result code 469
 * removes its row and clears every selection.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cyrotec.activity.MyApplication;
import com.cyrotec.activity.MyOrderDetailActivity;
import com.cyrotec.activity.R;
import com.cyrotec.adapter.MyOrderAdapter_Notpay;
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

public class MyOrder_Notpay extends Fragment implements AdapterView.OnItemClickListener {
	@ViewInject(R.id.lv_myorder)
	private PullToRefreshListView lv_myorder;
	/**
	 * Field names copied from each orderlist element into a row map; orderid, ordername and
	 * saleprice are read back from it.
	 */
	private String[] keys = { "orderid", "ordername", "num", "saleprice",
			"orderdate", "orderstatus" };
	private ArrayList<HashMap<String, String>> list;
	private MyOrderAdapter_Notpay adapter;
	/**
	 * Last page requested. A pull-up increments it first, and a response without rows steps it
	 * back; for example, 3 returns to 2.
	 */
	private int page = 1;
	/**
	 * Position of the last tapped row, used by onActivityResult; it is -1 until a tap.
	 */
	private int currentIndex=-1;
	@ViewInject(R.id.layout_buttom)
	private LinearLayout layout_buttom;
	@ViewInject(R.id.checkbox)
	private CheckBox checkbox;
	@ViewInject(R.id.btn_accounts)
	private TextView btn_accounts;
	@ViewInject(R.id.tv_count)
	private TextView tv_count;
	/**
	 * The adapter is constructed with this fragment, so these getters let it reach the adapter,
	 * the select-all box, btn_accounts and the total label.
	 */
	public MyOrderAdapter_Notpay getAdapter() {
		return adapter;
	}

	public CheckBox getCheckbox() {
		return checkbox;
	}

	public TextView getBtn_accounts() {
		return btn_accounts;
	}

	public TextView getTv_count() {
		return tv_count;
	}

	// 存放数据
	private HashMap<Integer, String> orderids; // 存放订单id
	/**
	 * Like orderids, these hold per-row values keyed by row index. All four stay null until a
	 * result-1 response hands over the adapter's maps.
	 */
	private HashMap<Integer, String> ordernames;
	private HashMap<Integer, String> orderprices;
	/**
	 * getTotalPrice sums over the keys of this map only.
	 */
	private HashMap<Integer, Boolean> states; // 存放的是选中的那一项
	static final String TAG = "MyOrder_Notpay";
	public static final String ACTION_PAY_OK_TO_PAGE = "pay.ok.page";
	public static final String ACTION_PAY_OK_TO_FRESH = "pay.ok.to.fresh.ui";
	/**
	 * Reacts to the same action as the all-orders list. Here the reload uses orderStatus 0, and
	 * because adapter is null the next success rebuilds it and reads the maps from it again.
	 */
	BroadcastReceiver mBroadcastReceiverY = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.e(TAG, "action" + action);
			// 支付成功后重新加载数据
			if (intent.getAction().equals(ACTION_PAY_OK_TO_FRESH)) {
				page = 1;
				list.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				adapter = null;
				getOrderList(Distributor.getInstance().getUserid(), page, 0);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	// fragment生命周期的方法
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Uses the fragment_order layout; the bottom bar is shown here and hidden after any load
		// that leaves list empty.
		View view = inflater.inflate(R.layout.fragment_order, container, false);
		ViewUtils.inject(this, view);
		registerBoradcastReceiver(getActivity());
		list = new ArrayList<HashMap<String, String>>();
		// A view made again gets an adapter over its new list.
		adapter = null;
		layout_buttom.setVisibility(View.VISIBLE); // 默认显示底部
		return view;
	}

	@Override
	public void onDestroy() {
		unRegisterBroadcastReceiver(getActivity());
		super.onDestroy();
	}

	public void unRegisterBroadcastReceiver(Context context) {
		context.unregisterReceiver(mBroadcastReceiverY);
	}

	public void registerBoradcastReceiver(Context context) {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(ACTION_PAY_OK_TO_FRESH);
		context.registerReceiver(mBroadcastReceiverY, myIntentFilter);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// First load, page 1 with orderStatus 0, started before the listeners exist.
		getOrderList(Distributor.getInstance().getUserid(), 1, 0);
		lv_myorder.setMode(PullToRefreshBase.Mode.BOTH);
		lv_myorder.setOnItemClickListener(this);
		lv_myorder
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 刷新页面至最初的状态
						checkbox.setChecked(false);
						// The box was unchecked just above, which runs its listener only if it had
						// been checked. Then the rows go and adapter becomes null, so the next
						// success builds a new adapter and reads its selection maps again.
						list.clear();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
						adapter = null;
						page = 1;
						getOrderList(Distributor.getInstance().getUserid(),
								page, 0);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Unchecking clears the selection only when every row was selected (see
						// the listener); then the next page is appended to the same adapter.
						checkbox.setChecked(false);
						getOrderList(Distributor.getInstance().getUserid(),
								++page, 0);
					}
				});

		checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Select-all marks every index from 0 to getCount()-1 and copies its orderid,
				// ordername and saleprice from list. The adapter's count must not exceed the size
				// of list, and the maps must already exist.
				if (isChecked) {
					if (adapter != null) {
						for (int i = 0; i < adapter.getCount(); i++) {
							states.put(i, true);
							orderids.put(i, list.get(i).get("orderid"));
							ordernames.put(i, list.get(i).get("ordername"));
							orderprices.put(i, list.get(i).get("saleprice"));
						}
						adapter.setState(states);
						adapter.notifyDataSetChanged();
					}
				} else {
					// Removal runs only when states has one entry per row. With 5 rows and 3
					// selected, the sizes 3 and 5 differ and those 3 stay selected, so unchecking
					// after a partial selection keeps it.
					if (adapter != null && states.size() == list.size()) {
						for (int i = 0; i < adapter.getCount(); i++) {
							states.remove(i);
							orderids.remove(i);
							ordernames.remove(i);
							orderprices.remove(i);
						}
						adapter.notifyDataSetChanged();
					}
				}
				// Runs on both branches, so the label shows the total after the change, formatted
				// to two decimals such as ￥15.50.
				tv_count.setText("￥" + String.format("%.2f", getTotalPrice()));
			}
		});
	}

	/** 获取当前选择的相应项目的金额 */
	public double getTotalPrice() {
		double totalPrice = 0; // 计算当前金额
		if (states != null && states.size() > 0) {
			if (states.keySet().size() > 0) {
				// Every key in states counts, whatever its Boolean value; for example, keys 0 and
				// 2 with saleprice 12.50 and 3.00 give 15.5. Each key must be a valid index into
				// list, and a saleprice that doesn't parse throws NumberFormatException.
				for (int b : states.keySet()) {
					totalPrice += Double.parseDouble(list.get(b).get("saleprice"));
				}
				return totalPrice;
			}
		}
		// With no maps yet (before the first result-1 load) or an empty selection, the total is 0.
		return 0;
	}

	private void getOrderList(String userid, int page, int orderStatus) {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userid", userid);
		params.addQueryStringParameter("page", page + "");
		params.addQueryStringParameter("orderStatus", orderStatus + "");
		// t is the current time in milliseconds, so every request has a different query string.
		params.addQueryStringParameter("t", System.currentTimeMillis() + "");
		http.send(HttpRequest.HttpMethod.GET, HttpUrls.ORDER_QUERY, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							Log.e(TAG, arg0.result);
							JSONObject jsonObjectResult = new JSONObject(
									arg0.result);
							int result = jsonObjectResult.getInt("result");
							if (result == 1) {
								JSONArray jsonArray = jsonObjectResult
										.getJSONArray("orderlist");
								ArrayList<HashMap<String, String>> newList = MyApplication
										.turnJsonToList(jsonArray, keys);
								
								// A null or empty newList adds nothing, but the adapter and maps
								// are still set up below.
								if(newList!=null && newList.size()>0){
									list.addAll(newList);
								}
								
								if (adapter == null) {
									adapter = new MyOrderAdapter_Notpay(
											list, getActivity(),
											MyOrder_Notpay.this);
									lv_myorder.setAdapter(adapter);
								} else {
									adapter.notifyDataSetChanged();

								}
								// 获取相应的状态，状态记录了选中的或者没有选中的
								states = adapter.getState();
								orderids = adapter.getOrderids();
								ordernames = adapter.getOrdernames();
								orderprices = adapter.getOrderprices();
							} else if (result == 2) {
								// Result 2 sets a new adapter over the current list without
								// re-reading the selection maps, so the four fields keep whatever
								// maps they held before.
								adapter = new MyOrderAdapter_Notpay(
										list, getActivity(),
										MyOrder_Notpay.this);
								lv_myorder.setAdapter(adapter);
							}
							// Any result other than 1 steps a pull-up's page back; page here is
							// the requested page, which shadows the field.
							if (result != 1 && page > 1) {
								MyOrder_Notpay.this.page--;
							}
							
							if(list==null || list.size()==0){
								// Only onCreateView makes the bar visible, so once hidden it stays
								// hidden for this view even after later rows load.
								layout_buttom.setVisibility(View.GONE); // 不显示底部
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(getActivity(), "网络请求失败...", Toast.LENGTH_SHORT).show();
							if (page > 1) {
								MyOrder_Notpay.this.page--;
							}
						} finally {
							// Ends the spinner for every outcome of onSuccess; this fragment has
							// no loading dialog to close.
							lv_myorder.onRefreshComplete();
						}

					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// Failure keeps the current rows, steps a pull-up's page back and ends
						// the refresh indicator.
						Toast.makeText(getActivity(), "网络请求失败...", Toast.LENGTH_SHORT).show();
						if (page > 1) {
							MyOrder_Notpay.this.page--;
						}
						lv_myorder.onRefreshComplete();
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
		HashMap<String, String> map = (HashMap<String, String>) parent
				.getItemAtPosition(position);
		String orderid = map.get("orderid");
		if (orderid != null) {
			currentIndex = position ;
			Intent intent = new Intent(getActivity(), MyOrderDetailActivity.class);
			intent.putExtra("orderid", orderid);
			// Besides orderid, the tapped position goes to the detail screen. Request code 433 is
			// not checked on return.
			intent.putExtra("position", position);
			startActivityForResult(intent, 433);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 从跳转的页面回来会走这儿
		if (resultCode == 469 && currentIndex != -1) {
			// Removes list index currentIndex-1, one less than the tapped position; for example, a
			// tap at 3 removes list.get(2).
			list.remove(currentIndex-1); // 删除对应的项目
			// 行号变了, 按行号记下的选中项不再对应: 全部取消
			states.clear();
			orderids.clear();
			ordernames.clear();
			orderprices.clear();
			// Unchecking runs the listener only if the box was checked, and with the maps already
			// empty it removes nothing. The label is then set to zero directly for the case where
			// the listener didn't run.
			checkbox.setChecked(false);
			tv_count.setText("￥0.00");
			adapter.notifyDataSetChanged();
		}
	}
}
