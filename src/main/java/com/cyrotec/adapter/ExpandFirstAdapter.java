/*
 * Tracks a count per ticket in nums, sized in the constructor from the park list. nums is the
 * single source for each row's number, for the visibility of the fragment's tv_addcar, and for the
 * CarBean list that getCarBeans builds. Plus and minus taps change nums and refresh the button.
 * Tapping tv_addcar opens a dialog with the ticket count and total. From there the user either
 * opens CarActivity with the beans, or has addShoppingCar post them to the cart one at a time,
 * which resets every count once all of them succeed.
 */
package com.cyrotec.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.cyrotec.activity.CarActivity;
import com.cyrotec.activity.R;
import com.cyrotec.bean.CarBean;
import com.cyrotec.bean.Distributor;
import com.cyrotec.bean.GoodsList;
import com.cyrotec.bean.HttpUrls;
import com.cyrotec.bean.TicketResultBean;
import com.cyrotec.fragment.Fragment_Buy;
import com.cyrotec.utils.LoadingDialog;
import com.cyrotec.utils.MyAddEdit;
import com.cyrotec.utils.ToastUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购票首页的景点列表：每个景点一组，组内是它的门票，每种门票可选数量(0-10)。
 * 点击购票首页的tv_addcar后，选中的门票可立即购买（进入CarActivity）或加入购物车。
 */
public class ExpandFirstAdapter extends BaseExpandableListAdapter {

	private List<TicketResultBean.park> parkList;
	private Context context;
	private Fragment_Buy fragment;
	/** 每种门票选择的数量，nums[组][子项] */
	private int[][] nums;
	private LoadingDialog dialog;

	public ExpandFirstAdapter(List<TicketResultBean.park> parkList,
			Context context, Fragment_Buy fragment) {
		this.parkList = parkList;
		this.context = context;
		this.fragment = fragment;
		// With a null parkList, getGroupCount returns 0, so nums is empty and no ticket can be
		// chosen.
		nums = new int[getGroupCount()][];
		for (int i = 0; i < nums.length; i++) {
			nums[i] = new int[getChildrenCount(i)];
		}
		// 和CarActivity的tv_topay一样，由适配器处理购票首页的按钮，选了门票才显示
		updateAddcar();
		// The listener is installed once per adapter. A later adapter on the same fragment
		// replaces it.
		fragment.getTv_addcar().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showBuyDialog(getCarBeans());
			}
		});
	}

	@Override
	public int getGroupCount() {
		return parkList == null ? 0 : parkList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<GoodsList> goods = parkList.get(groupPosition).getGoodsList();
		return goods == null ? 0 : goods.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return parkList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return parkList.get(groupPosition).getGoodsList().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_expandlist_group, parent, false);
		}
		TextView tv_group = ViewHolder.get(convertView, R.id.tv_group);
		tv_group.setText(parkList.get(groupPosition).getParkName());
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_expandlist_child, parent, false);
		}
		TextView tv_parktype = ViewHolder.get(convertView, R.id.tv_parktype);
		TextView tv_price = ViewHolder.get(convertView, R.id.tv_price);
		TextView tv_saleprice = ViewHolder.get(convertView, R.id.tv_saleprice);
		final MyAddEdit edit_plus = ViewHolder.get(convertView, R.id.edit_plus);

		GoodsList goods = parkList.get(groupPosition).getGoodsList()
				.get(childPosition);
		tv_parktype.setText(goods.getGoodsname());
		// 原价加删除线
		tv_price.setText("￥" + goods.getPrice());
		// The OR keeps the existing paint flags, and adding the strike flag again to a recycled
		// row changes nothing.
		tv_price.setPaintFlags(tv_price.getPaintFlags()
				| Paint.STRIKE_THRU_TEXT_FLAG);
		tv_saleprice.setText("￥" + goods.getSaleprice());
		// Shows the stored count, so a recycled row displays this position's value rather than the
		// previous row's.
		edit_plus.getEditText().setText(
				Integer.toString(nums[groupPosition][childPosition]));

		// 数量记在nums里，复用的行每次重新绑定到当前位置
		edit_plus.getTv_reduce().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The count never goes below 0. At 0, a tap only rewrites the same text.
				if (nums[groupPosition][childPosition] > 0) {
					nums[groupPosition][childPosition]--;
				}
				edit_plus.getEditText().setText(
						Integer.toString(nums[groupPosition][childPosition]));
				updateAddcar();
			}
		});
		edit_plus.getTv_plus().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The count is capped at 10 per ticket. Further taps leave it at 10.
				if (nums[groupPosition][childPosition] < 10) {
					nums[groupPosition][childPosition]++;
				}
				edit_plus.getEditText().setText(
						Integer.toString(nums[groupPosition][childPosition]));
				updateAddcar();
			}
		});
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	/** 有选中的门票时显示购票按钮 */
	private void updateAddcar() {
		// Builds the whole bean list only to test whether any count is above zero.
		fragment.getTv_addcar().setVisibility(
				getCarBeans().size() > 0 ? View.VISIBLE : View.GONE);
	}

	/** 数量大于0的门票，每种一个CarBean */
	private ArrayList<CarBean> getCarBeans() {
		ArrayList<CarBean> beans = new ArrayList<CarBean>();
		for (int i = 0; i < nums.length; i++) {
			for (int j = 0; j < nums[i].length; j++) {
				// Beans come out in park order, then in ticket order within a park.
				if (nums[i][j] > 0) {
					TicketResultBean.park park = parkList.get(i);
					GoodsList goods = park.getGoodsList().get(j);
					CarBean bean = new CarBean();
					bean.setGoodsid(goods.getGoodsid());
					bean.setGoodsname(goods.getGoodsname());
					bean.setParkid(park.getParkID());
					bean.setParkname(park.getParkName());
					bean.setPrice(goods.getPrice());
					bean.setSaleprice(goods.getSaleprice());
					// The user id is read from the Distributor singleton each time the beans are
					// built.
					bean.setUserid(Distributor.getInstance().getUserid());
					bean.setNum(nums[i][j]);
					beans.add(bean);
				}
			}
		}
		return beans;
	}

	/** 选好门票后：立即购买或加入购物车 */
	private void showBuyDialog(final ArrayList<CarBean> beans) {
		int count = 0;
		double total = 0;
		for (CarBean bean : beans) {
			count += bean.getNum();
			// The sale price text is parsed as a double. Example: 2 tickets at "80.5" plus 1 at
			// "100" give count 3 and total 261.0, shown as 261.00.
			total += bean.getNum() * Double.valueOf(bean.getSaleprice());
		}
		final AlertDialog alertDialog = new AlertDialog.Builder(context)
				.create();
		alertDialog.show();
		Window window = alertDialog.getWindow();
		// The layout is set after show(), because showing an AlertDialog installs its default
		// content, which would otherwise replace this layout.
		window.setContentView(R.layout.dialog_addshopingcar);
		TextView tv_title = (TextView) window.findViewById(R.id.tv_title);
		tv_title.setText("已选择" + count + "张门票，共￥"
				+ String.format("%.2f", total));
		// 立即购买：填写游客信息
		window.findViewById(R.id.text_topay).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
						Intent intent = new Intent(context, CarActivity.class);
						// The ArrayList goes in as a Serializable extra, so CarBean must be
						// serializable.
						intent.putExtra(Fragment_Buy.TOCARACTIVITY, beans);
						context.startActivity(intent);
					}
				});
		// 加入购物车
		window.findViewById(R.id.layout_goon).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
						dialog = new LoadingDialog(context, "正在提交...");
						// Not cancelable, so it stays up through the whole chain of requests until
						// a callback dismisses it.
						dialog.setCancelable(false);
						dialog.show();
						addShoppingCar(beans, 0);
					}
				});
	}

	/** 依次把每种门票加入购物车，全部成功后清空所选数量 */
	private void addShoppingCar(final ArrayList<CarBean> beans, final int index) {
		// index must be inside beans. The first call passes 0, and later calls advance only while
		// index + 1 < beans.size(). The list is non-empty because tv_addcar shows only when some
		// count is above zero.
		CarBean bean = beans.get(index);
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userid", bean.getUserid());
		params.addBodyParameter("parkid", bean.getParkid());
		params.addBodyParameter("goodsid", bean.getGoodsid());
		params.addBodyParameter("num", bean.getNum() + "");
		params.addBodyParameter("t", System.currentTimeMillis() + "");
		http.send(HttpRequest.HttpMethod.POST, HttpUrls.ADD_SHOPPINGCAR, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							JSONObject json = new JSONObject(arg0.result);
							// Any reply other than 1 ends the chain. Beans posted earlier stay
							// posted, and nums is unchanged, so tv_addcar stays visible.
							if (json.getInt("result") != 1) {
								dialog.dismiss();
								ToastUtil.showCenterShort(context,
										json.optString("message"));
							} else if (index + 1 < beans.size()) {
								// The next request starts only from this callback, so requests run
								// one after another. With 3 beans, indexes 0, 1 and 2 are sent,
								// and the reply for 2 clears the counts.
								addShoppingCar(beans, index + 1);
							} else {
								dialog.dismiss();
								ToastUtil.showCenterShort(context, "已加入购物车");
								for (int i = 0; i < nums.length; i++) {
									for (int j = 0; j < nums[i].length; j++) {
										nums[i][j] = 0;
									}
								}
								// The redraw shows zero in every row, then updateAddcar hides the
								// button.
								notifyDataSetChanged();
								updateAddcar();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							dialog.dismiss();
							ToastUtil.showCenterShort(context, "加入购物车失败");
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// A network failure ends the chain with the counts left as they were.
						dialog.dismiss();
						ToastUtil.showCenterShort(context, "网络故障...");
					}
				});
	}
}
