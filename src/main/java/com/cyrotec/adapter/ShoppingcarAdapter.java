/*
 * Drives the cart list and the cart screen's controls together. The constructor takes the total
 * label, the delete text and the checkout button from the ShoppingcarActivity passed in as
 * context. It wires delete and checkout to send the selected rows' scids, as Gson JSON, to the
 * delete or the detail endpoint. Selection lives in state keyed by row position, and the total is
 * recomputed from the selected saleprice strings on every checkbox change and in
 * notifyDataSetChanged. A successful delete removes the rows highest position first and clears
 * state; a successful detail query opens CarconfirmActivity.
 */
package com.cyrotec.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cyrotec.activity.CarconfirmActivity;
import com.cyrotec.activity.R;
import com.cyrotec.activity.ShoppingcarActivity;
import com.cyrotec.bean.HttpUrls;
import com.cyrotec.bean.ShoppingCarId;
import com.cyrotec.bean.ShoppingcarLoad;
import com.cyrotec.utils.LoadingDialog;
import com.cyrotec.utils.ToastUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车列表：每行一个购物车项，可勾选。选中的行放在 state 中（位置 → true），购物车界面的全选也改这个 state。
 * 总价显示所选各项的 saleprice 之和；标题栏的"删除"删除所选的项，"结算"查询所选各项的详情后进入确认界面。
 */
public class ShoppingcarAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<HashMap<String, String>> list;
	private TextView tv_totalprice;
	private TextView tv_dingdan;
	private Button btn_accounts;
	private LoadingDialog dialog;

	// 选中的行的位置，没有的键表示没有选中
	private HashMap<Integer, Boolean> state = new HashMap<Integer, Boolean>();

	/**
	 * context 必须是 ShoppingcarActivity：它的总价、删除和结算按钮在这里设置
	 */
	public ShoppingcarAdapter(Context context, ArrayList<HashMap<String, String>> list) {
		this.context = context;
		this.list = list;
		// The cast throws ClassCastException for any other context. The three views are used at
		// once, for the first total and for the two click listeners.
		tv_totalprice = ((ShoppingcarActivity) context).getTv_totalprice();
		tv_dingdan = ((ShoppingcarActivity) context).getTv_dingdan();
		btn_accounts = ((ShoppingcarActivity) context).getBtn_accounts();
		tv_totalprice.setText("￥" + String.format("%.2f", getTotalPrice()));

		// 删除选中的项
		tv_dingdan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks with nothing selected are ignored, so no request is ever sent with an
				// empty sclist.
				if (state.size() > 0) {
					deleteCar(getCheckedJson());
				}
			}
		});
		// 结算选中的项
		btn_accounts.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (state.size() > 0) {
					toConfirm(getCheckedJson());
				}
			}
		});
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_shoptrolley, parent, false);
		}
		CheckBox checkBox_item = ViewHolder.get(convertView, R.id.checkBox_item);
		TextView text_carname = ViewHolder.get(convertView, R.id.text_carname);
		TextView text_num = ViewHolder.get(convertView, R.id.text_num);
		TextView text_saleprice = ViewHolder.get(convertView, R.id.text_saleprice);
		TextView text_plandate = ViewHolder.get(convertView, R.id.text_plandate);

		HashMap<String, String> map = list.get(position);
		text_carname.setText(map.get("carname"));
		text_num.setText("共  " + map.get("num") + " 张");
		text_saleprice.setText("￥ " + map.get("saleprice"));
		text_plandate.setText(map.get("plandate"));

		// 先换监听再恢复勾选状态，这样 setChecked 只会改这一行的位置
		checkBox_item.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// position is the final parameter captured for this binding. Because a new
					// listener replaces the old one on every getView, a recycled row view always
					// reports its current position.
					state.put(position, true);
				} else {
					state.remove(position);
				}
				tv_totalprice.setText("￥" + String.format("%.2f", getTotalPrice()));
			}
		});
		// setChecked calls the listener only when the checked value actually changes. It then only
		// re-puts or re-removes this row's own key, so rebinding a row leaves state as it was.
		checkBox_item.setChecked(state.get(position) != null);

		return convertView;
	}

	/**
	 * 列表变化（加载、全选、删除）后：去掉已经不存在的行的选中状态，再刷新总价
	 */
	@Override
	public void notifyDataSetChanged() {
		Iterator<Integer> iterator = state.keySet().iterator();
		while (iterator.hasNext()) {
			// Keys at or past the new size would make getTotalPrice call list.get out of range.
			// For example, with 5 rows and row 4 selected, shrinking the list to 3 rows drops key
			// 4.
			if (iterator.next() >= list.size()) {
				iterator.remove();
			}
		}
		tv_totalprice.setText("￥" + String.format("%.2f", getTotalPrice()));
		super.notifyDataSetChanged();
	}

	/**
	 * Returns the live map, not a copy, so the activity's select-all writes straight into this
	 * selection. The result shows on screen after notifyDataSetChanged.
	 */
	public HashMap<Integer, Boolean> getState() {
		return state;
	}

	/**
	 * 所选各项的价格之和，例如选中 "120" 和 "80.5" 得 200.5
	 */
	private double getTotalPrice() {
		double totalprice = 0d;
		for (int position : state.keySet()) {
			// parseDouble throws NumberFormatException for a saleprice that is not a number and
			// NullPointerException when the key is missing. Small floating-point errors in the sum
			// are hidden by the %.2f format.
			totalprice += Double.parseDouble(list.get(position).get("saleprice"));
		}
		return totalprice;
	}

	/** 选中的行的位置，从小到大 */
	private List<Integer> getCheckedPositions() {
		List<Integer> positions = new ArrayList<Integer>(state.keySet());
		// Sorting is needed because HashMap key order is unspecified: the JSON must follow row
		// order, and deleteCar removes rows from the end backwards.
		Collections.sort(positions);
		return positions;
	}

	/**
	 * {"userid":"...","sclist":[{"scid":"..."},...]}，按行的顺序放入选中的项
	 */
	private String getCheckedJson() {
		ArrayList<ShoppingCarId> ids = new ArrayList<ShoppingCarId>();
		for (int position : getCheckedPositions()) {
			ShoppingCarId id = new ShoppingCarId();
			id.setScid(list.get(position).get("scid"));
			ids.add(id);
		}
		ShoppingcarLoad load = new ShoppingcarLoad();
		load.setSclist(ids);
		return new Gson().toJson(load);
	}

	private void showDialog() {
		dialog = new LoadingDialog(context, "正在提交...");
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	private void closeDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * 删除选中的购物车项，成功后从列表中去掉这些行
	 */
	private void deleteCar(String json) {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		// The JSON travels in the result query parameter. t adds the current time, so each request
		// URL differs and a cached response for an identical URL is not reused.
		params.addQueryStringParameter("result", json);
		params.addQueryStringParameter("t", System.currentTimeMillis() + "");
		http.send(HttpRequest.HttpMethod.GET, HttpUrls.DELETE_SHOPPINGCAR, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				showDialog();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				closeDialog();
				ToastUtil.showShortToask(context, "网络请求失败...");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject object = new JSONObject(responseInfo.result);
					// If result is missing or not a number, getInt throws JSONException, which
					// skips both the removal and the toast. The finally block still closes the
					// dialog.
					if (object.getInt("result") == 1) {
						// 从后往前删，前面的位置不会变
						List<Integer> positions = getCheckedPositions();
						// Example: with rows 1 and 3 selected out of 5, removing 3 first leaves
						// row 1 where it was, whereas removing 1 first would shift the old row 3
						// to index 2. The (int) cast selects remove(int index) rather than
						// remove(Object).
						for (int i = positions.size() - 1; i >= 0; i--) {
							list.remove((int) positions.get(i));
						}
						// Clearing before notifyDataSetChanged makes it show a total of 0.00
						// instead of summing positions that now point at other rows.
						state.clear();
						notifyDataSetChanged();
					}
					ToastUtil.showShortToask(context, object.getString("message"));
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					closeDialog();
				}
			}
		});
	}

	/**
	 * 查询选中各项的详情，带着返回的数据（"result"）进入购物车确认界面
	 */
	private void toConfirm(String json) {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("result", json);
		params.addQueryStringParameter("t", System.currentTimeMillis() + "");
		http.send(HttpRequest.HttpMethod.GET, HttpUrls.DETAIL_SHOPPINGCARS, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				showDialog();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				closeDialog();
				ToastUtil.showShortToask(context, "网络请求失败...");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject object = new JSONObject(responseInfo.result);
					if (object.getInt("result") == 1) {
						Intent intent = new Intent(context, CarconfirmActivity.class);
						intent.putExtra("result", responseInfo.result);
						context.startActivity(intent);
					} else {
						ToastUtil.showShortToask(context, object.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					closeDialog();
				}
			}
		});
	}
}
