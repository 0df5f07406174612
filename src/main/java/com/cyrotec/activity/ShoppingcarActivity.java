/*
 * Shows the user's shopping cart as a paged list. getShoppingCarList requests one page by user id
 * and appends its rows to list, which the single ShoppingcarAdapter displays. Pulling down, and
 * coming back to the activity, clear the list and reload page 1; pulling up requests the next
 * page. The select-all box writes row positions into states, the map taken from the adapter after
 * each successful load. Tapping a row opens ShoppingcarDetailActivity with that row's scid.
 */
package com.cyrotec.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cyrotec.adapter.ShoppingcarAdapter;
import com.cyrotec.bean.Distributor;
import com.cyrotec.bean.HttpUrls;
import com.cyrotec.utils.LoadingDialog;
import com.cyrotec.utils.ToastUtil;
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

public class ShoppingcarActivity extends Activity implements View.OnClickListener {
	@ViewInject(R.id.iv_back)
	private ImageView iv_back; // 返回

	@ViewInject(R.id.tv_city)
	private TextView tv_city; // 标题栏

	@ViewInject(R.id.checkbox)
	private CheckBox checkbox; // 全选

	@ViewInject(R.id.tv_count)
	private TextView tv_count; // 数量

	@ViewInject(R.id.tv_totalprice)
	private TextView tv_totalprice; // 应付价格

	@ViewInject(R.id.tv_dingdan)
	private TextView tv_dingdan;

	@ViewInject(R.id.btn_accounts)
	private Button btn_accounts;

	@ViewInject(R.id.lv_shopingcar)
	private PullToRefreshListView lv_shopingcar;

	/**
	 * Page number of the latest request; reset to 1 for a full reload.
	 */
	private int page = 1;

	private LoadingDialog dialog;

	private ShoppingcarAdapter adapter;

	/**
	 * Field names copied from each carlist entry into a row map; scid is what a row tap passes on.
	 */
	private String[] keys = new String[] { "scid", "carname", "num", "saleprice",
			"plandate" };

	private ArrayList<HashMap<String, String>> list;

	public TextView getTv_totalprice() {
		return tv_totalprice;
	}

	public TextView getTv_dingdan() {
		return tv_dingdan;
	}

	public Button getBtn_accounts() {
		return btn_accounts;
	}

	/**
	 * Assigned from adapter.getState() after every load whose result is 1; the select-all listener
	 * writes to it only while an adapter exists.
	 */
	private HashMap<Integer, Boolean> states;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shoppingcar);
		initTitleBar();

		// 全选按钮的监听
		checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Checking puts true for positions 0 to getCount()-1, while unchecking removes
				// those keys rather than storing false. The adapter is then told to redraw. With 3
				// rows, checking leaves keys 0, 1 and 2 all mapped to true.
				if (isChecked) {
					if (adapter != null) {
						for (int i = 0; i < adapter.getCount(); i++) {
							states.put(i, true);
						}
						adapter.notifyDataSetChanged();
					}
				} else {
					if (adapter != null) {
						for (int i = 0; i < adapter.getCount(); i++) {
							states.remove(i);
						}
						adapter.notifyDataSetChanged();
					}
				}
			}

		});

		// Shown once here for the first load; later loads call dismiss again, which has no effect
		// once it is hidden.
		dialog = new LoadingDialog(ShoppingcarActivity.this, "正在获取数据...");
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		// BOTH enables both pull-down and pull-up, handled by the listener below.
		lv_shopingcar.setMode(PullToRefreshBase.Mode.BOTH);
		getShoppingCarList(page);

		lv_shopingcar
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Label text for the last load time, formatted by the platform with date,
						// time and abbreviated names.
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel("最后加载时间:" + label);
						refreshView.getLoadingLayoutProxy().setRefreshingLabel(
								"正在刷新");
						refreshView.getLoadingLayoutProxy().setPullLabel(
								"下拉刷新");
						refreshView.getLoadingLayoutProxy().setReleaseLabel(
								"释放开始刷新");
						// Dropping the adapter makes the next successful load build a new one and
						// call setAdapter again; the old one is told of the clear first.
						list.clear();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
						adapter = null;
						page=1;
						getShoppingCarList(page);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setRefreshingLabel(
								"正在加载");
						refreshView.getLoadingLayoutProxy().setPullLabel(
								"上拉加载更多");
						refreshView.getLoadingLayoutProxy().setReleaseLabel(
								"释放开始加载");
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel("最后加载时间:" + label);
						// page advances before the request and steps back if the request fails.
						// From page 1 this requests page 2.
						getShoppingCarList(++page);
					}
				});

		lv_shopingcar
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						HashMap<String, String> map = (HashMap<String, String>) parent
								.getItemAtPosition(position);
						String scid = map.get("scid");
						Intent intent = new Intent(ShoppingcarActivity.this,
								ShoppingcarDetailActivity.class);
						intent.putExtra("scid", scid);
						startActivity(intent);
					}
				});
	}

	private void initTitleBar() {
		ViewUtils.inject(this);
		tv_dingdan.setText("删除");
		tv_city.setText("购物车");
		iv_back.setOnClickListener(this);
		// list is created here, before the first request in onCreate, because every successful
		// load appends to it and both reload paths clear it.
		list = new ArrayList<HashMap<String, String>>();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Clears before reloading so page 1 is not appended after the old rows. As on a pull-down,
		// the adapter is dropped, so the reloaded rows start with nothing ticked.
		list.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		adapter = null;
		page = 1;
		getShoppingCarList(page);
	}

	@Override
	public void onClick(View v) {

		// initTitleBar registers this listener only on the back icon, so that is the only case.
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		}
	}

	/**
	 * The page parameter shadows the field. The callbacks read it as the page this request asked
	 * for, and they change the field through ShoppingcarActivity.this.page.
	 */
	private void getShoppingCarList(int page) {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userid", Distributor.getInstance()
				.getUserid());
		// The "t" timestamp makes each request URL differ.
		params.addQueryStringParameter("page", String.valueOf(page));
		params.addQueryStringParameter("t", System.currentTimeMillis()+"");
		http.send(HttpRequest.HttpMethod.GET, HttpUrls.QUERY_SHOPPINGCAR, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(ShoppingcarActivity.this, "网络请求失败...",
								Toast.LENGTH_SHORT).show();
						// A failed pull-up (any page after the first) is asked for again next time.
						if (page > 1) {
							ShoppingcarActivity.this.page--;
						}
						lv_shopingcar.onRefreshComplete();
						dialog.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject object = new JSONObject(
									responseInfo.result);
							int result = object.getInt("result");
							if (result == 1) {
								JSONArray array = object
										.getJSONArray("carlist");
								ArrayList<HashMap<String, String>> newList = MyApplication
										.turnJsonToList(array, keys);
								if (newList != null) {
									// Rows are appended, so pages build up in request order. The
									// adapter is created once, with list, and later pages only
									// call notifyDataSetChanged. A null newList shows the
									// no-more-data toast and leaves page as it was advanced.
									list.addAll(newList);
									if (adapter == null) {
										adapter = new ShoppingcarAdapter(
												ShoppingcarActivity.this, list);
										lv_shopingcar.setAdapter(adapter);
									} else {
										adapter.notifyDataSetChanged();
									}
								} else {
									ToastUtil.showShortToask(ShoppingcarActivity.this, "没有更多数据...");
								}
								// Read again after each load so the select-all listener writes
								// into the adapter's current map.
								states = adapter.getState();
							} else if (page > 1) {
								ShoppingcarActivity.this.page--;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// A malformed response is handled like a failed request for paging
							// purposes.
							if (page > 1) {
								ShoppingcarActivity.this.page--;
							}
						} finally {
							// Ends the pull spinner after every response, including a non-1
							// result, which otherwise only steps a pull-up's page back.
							lv_shopingcar.onRefreshComplete();
							dialog.dismiss();
						}
					}

					@Override
					public void onStart() {
						super.onStart();
					}

				});
	}
}
