/*
 * Shows the orders with order status 2 as a pull-to-refresh list that loads one page at a time
 * from the order query endpoint. onActivityCreated fetches page 1 and wires the gestures: pulling
 * down empties the shared list and reloads page 1, and pulling up asks for the next page. Each
 * successful response is appended to the one list the adapter reads, and the page counter is
 * rolled back when a later page fails or is rejected. Tapping a row opens the order detail screen
 * with that row's order id.
 */
package com.cyrotec.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

public class MyOrder_Outticket extends Fragment implements AdapterView.OnItemClickListener {
	private MyOrderAdapter adapter;
	private ArrayList<HashMap<String, String>> list;
	@ViewInject(R.id.lv_myorder)
	private PullToRefreshListView lv_myorder;
	/**
	 * JSON fields copied from each order object; each one becomes a key in the row map, and
	 * onItemClick later reads orderid from it.
	 */
	private String[] keys = { "orderid", "ordername", "num", "saleprice",
			"orderdate", "orderstatus" };
	/**
	 * Last page requested, starting at 1; pull-up raises it before the request, and a failed
	 * request lowers it again.
	 */
	private int page = 1;
	/**
	 * Fixed filter sent as the orderStatus query parameter on every request.
	 */
	private int orderStatus = 2;
	LoadingDialog dialog;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The cast requires the host activity to be a MyOrderActivity; any other host throws
		// ClassCastException here.
		dialog = ((MyOrderActivity)getActivity()).getDialog();
		View view = inflater.inflate(R.layout.fragment_order, container, false);
		ViewUtils.inject(this, view);
		list = new ArrayList<HashMap<String, String>>();
		// A view made again gets an adapter over its new list.
		adapter = null;
		return view;
	}



	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The literal 1 matches the starting value of page, so the first pull-up asks for page 2.
		getOrderList(Distributor.getInstance().getUserid(), 1, orderStatus);

		lv_myorder.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.BOTH);
		lv_myorder.setOnItemClickListener(this);
		lv_myorder.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Clearing before the reload keeps old rows from sitting above the new page 1, and
				// the notify tells the attached list that its data is now empty.
				if (list!=null&&list.size()>0) {
					list.clear();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				page=1;
				getOrderList(Distributor.getInstance().getUserid(), page, orderStatus);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The field is raised before the call, so a page of 3 requests page 4; a failed or
				// rejected response then puts it back to 3.
				getOrderList(Distributor.getInstance().getUserid(), ++page, orderStatus);
			}
		});
		
	}
	/**
	 * Sends one request without blocking and merges the result in the callback; the parameter page
	 * hides the field, so inside the callbacks page is the page asked for and the field is reached
	 * through MyOrder_Outticket.this.
	 */
	private void getOrderList(String userid, final int page, int orderStatus) {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userid", userid);
		params.addQueryStringParameter("page", page + "");
		params.addQueryStringParameter("orderStatus", orderStatus + "");
		// The current time in milliseconds makes each query string differ from the ones before it.
		params.addQueryStringParameter("t", System.currentTimeMillis() + "");
		http.send(HttpRequest.HttpMethod.GET, HttpUrls.ORDER_QUERY, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							JSONObject json = new JSONObject(arg0.result);
							// Only a result of 1 counts as data; any other value is handled like a
							// failure for paging.
							if (json.getInt("result") == 1) {
								JSONArray jsons = json.getJSONArray("orderlist");
								ArrayList<HashMap<String, String>> newList = MyApplication.turnJsonToList(jsons, keys);
								list.addAll(newList);
								// The first accepted response builds the adapter over this same
								// list, so every later page only needs a notify.
								if (adapter == null) {
									adapter = new MyOrderAdapter(list, getActivity());
									lv_myorder.setAdapter(adapter);
								}else {
									adapter.notifyDataSetChanged();
								}
							} else if (page > 1) {
								// Undoes the pull-up increment so the same page is asked for next
								// time; page 1 is never lowered.
								MyOrder_Outticket.this.page--;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(getActivity(), "网络请求失败...",
									Toast.LENGTH_SHORT).show();
							if (page > 1) {
								MyOrder_Outticket.this.page--;
							}
						}finally {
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
							MyOrder_Outticket.this.page--;
						}
						// A failed request stops the indicator as well, just as the finally block
						// does after a response.
						lv_myorder.onRefreshComplete();
					}

				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		HashMap<String, String> map =(HashMap<String, String>) parent.getItemAtPosition(position);
		String orderid = map.get("orderid");
		// A row without an orderid opens nothing.
		if (orderid!=null) {
			Intent intent = new Intent(getActivity(),MyOrderDetailActivity.class);
			intent.putExtra("orderid", orderid);
			startActivity(intent);
		}
	}

}
