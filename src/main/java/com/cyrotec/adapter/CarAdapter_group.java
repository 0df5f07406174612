/*
 * Shows the shopping cart as one row per CarBean and drives checkout from the host CarActivity.
 * The constructor builds one CarAdapter_child per bean, in the same order as the beans, and hands
 * that child's info list to the bean, so the validation methods reach visitor entries through the
 * beans. Each row's +/- buttons change the bean's num, add or drop a visitor entry for ticket ids
 * other than "TM" and "T1", and redraw the total. Deleting a row rebuilds the child adapters for
 * the rows that remain. The pay button runs four checks in order and opens CarEnsureActivity with
 * the whole list only when all of them pass.
 */
package com.cyrotec.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyrotec.activity.CarActivity;
import com.cyrotec.activity.CarEnsureActivity;
import com.cyrotec.activity.R;
import com.cyrotec.bean.CarBean;
import com.cyrotec.bean.CustomInfo;
import com.cyrotec.utils.EditCheckUtil;
import com.cyrotec.utils.MyAddEdit;
import com.cyrotec.utils.MyListViewInScrollView;
import com.cyrotec.utils.ToastUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class CarAdapter_group extends BaseAdapter {
	private Context context;
	private ArrayList<CarBean> list;
	/**
	 * Kept in step with list: index i holds the child adapter for list.get(i), and the delete
	 * handler keeps the two aligned.
	 */
	private ArrayList<CarAdapter_child> list_childs = new ArrayList<CarAdapter_child>();
	/**
	 * Both price and pay views belong to CarActivity and are looked up once in the constructor.
	 */
	private TextView tv_topay;
	private TextView tv_payprice;

	// 构造器
	public CarAdapter_group(ArrayList<CarBean> list, Context context) {
		this.list = list;
		this.context = context;

		// 给第几个父item填充一个子适配器
		for (int i = 0; i < list.size(); i++) {
			CarAdapter_child carAdapter_child = new CarAdapter_child(
					list.get(i), context, i);
			list_childs.add(carAdapter_child);
			// The bean gets the child's info list, which isRealyEmpty, isPhone, isIdNum and
			// isRepeat later read.
			list.get(i).setList_infos(carAdapter_child.getList_infos());
		}

		// The cast needs the context to be a CarActivity; any other Context throws
		// ClassCastException here.
		tv_topay = ((CarActivity) context).getTv_topay();
		tv_topay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 支付按钮获取焦点
				tv_topay.setFocusable(true);
				tv_topay.setFocusableInTouchMode(true);
				tv_topay.requestFocus();
				tv_topay.requestFocusFromTouch();

				// 1.是否存在没填信息
				if (isRealyEmpty()) {
					ToastUtil.showCenterShort(context, "信息不能为空...");
				}
				// 2.手机号码的合法性
				else if (!isPhone()) {
					ToastUtil.showCenterShort(context, "输入的手机号码不合法..");
				}
				// 3.验证身份证号信息-合法性
				else if (!isIdNum()) {
					ToastUtil.showCenterShort(context, "输入的身份证不合法..");
				}
				// 4.相同的时间段们和身份证号——-是否相同
				else if (isRepeat() != null) {
					// isRepeat returns the repeated ID as key-set text such as "[id]", or null
					// when there is none.
					Log.e("isRepeat", isRepeat().toString());
					ToastUtil.showCenterShort(context, isRepeat()
							+ "同一天只能购买一张成人票");
				}
				// 才可以传递数据到 CarEnsureActivitt中
				else if (list.size() != 0) {
					Intent intent = new Intent((CarActivity) context,
							CarEnsureActivity.class);
					// The ArrayList goes through the Serializable overload, so CarBean and what it
					// holds must serialize.
					intent.putExtra("tocarensure", list);
					context.startActivity(intent);
				}
			}
		});

		// 设置总价格
		tv_payprice = ((CarActivity) context).getTv_payprice();
		// Example: rows with num 2 at "50" and num 1 at "30.5" give 130.5, shown as "￥130.50".
		tv_payprice.setText("￥" + String.format("%.2f", getTotalPrice()));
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
		// Views are found once per inflated row and kept in the tag for recycled rows.
		final ViewHold holder;
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_car_group, parent, false);
			holder = new ViewHold();
			holder.lv_child = (MyListViewInScrollView) convertView
					.findViewById(R.id.lv_child);
			holder.text_parkname = (TextView) convertView
					.findViewById(R.id.text_parkname);
			holder.text_delete = (TextView) convertView
					.findViewById(R.id.text_delete);
			holder.text_goodsname = (TextView) convertView
					.findViewById(R.id.text_goodsname);
			holder.text_saleprice = (TextView) convertView
					.findViewById(R.id.text_saleprice);
			holder.editplus = (MyAddEdit) convertView
					.findViewById(R.id.editplus);
			convertView.setTag(holder);
		} else {
			holder = (ViewHold) convertView.getTag();
		}
		// Recomputed on every bind because a recycled holder may have belonged to another row;
		// true rows keep a fixed info list size on +/-.
		holder.isChild = "TM".equals(list.get(position).getGoodsid())
				|| "T1".equals(list.get(position).getGoodsid());

		// 设置数据
		holder.text_parkname.setText(list.get(position).getParkname());
		holder.text_goodsname.setText(list.get(position).getGoodsname());
		holder.text_saleprice.setText("￥ " + list.get(position).getSaleprice());
		holder.editplus.getEditText().setText(list.get(position).getNum() + "");

		// 解决数量加减 的最大值与最小值1判断
		if (list.get(position).getNum() == 1) {
			holder.editplus.getTv_reduce().setEnabled(false);
		} else {
			holder.editplus.getTv_reduce().setEnabled(true);
		}
		if (list.get(position).getNum() == 10) {
			holder.editplus.getTv_plus().setEnabled(false);
		} else {
			holder.editplus.getTv_plus().setEnabled(true);
		}

		// 删除某一项，重新刷新
		holder.text_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 移除一项即可，传入的索引position
				list_childs.remove(position);

				// 移除bean对象
				list.remove(position);

				// 取得剩下的child适配器,每个child里有移除后剩下的对应的数据
				for (int i = 0; i < list_childs.size(); i++) {
					CarAdapter_child carAdapter_child = list_childs.get(i);

					// 取出剩下的每个对象数据
					CarBean carBean = list.get(i);
					// 将给对象 填入 相应的bean数据
					carBean.setList_infos(carAdapter_child.getList_infos());

					// 通过 i索引 的 里面的bean数据，再创建新的适配器，再来填充到适配器中
					int size = carBean.getList_infos().size();
					CarAdapter_child carAdapter_child2 = new CarAdapter_child(
							list.get(i), context, i);
					// 新的适配器会再补上空的游客信息，去掉它们，只留已有的
					carBean.getList_infos().subList(size, carBean.getList_infos().size()).clear();

					// 将生成的子适配器，重新放入 父list_childs
					list_childs.set(i, carAdapter_child2);
				}
				// Redraws the rows; the total below is recalculated from the beans that are left.
				notifyDataSetChanged();

				// 重新更新总价,删除后取出剩下的bean数据，再次计算总价
				tv_payprice.setText("￥"
						+ String.format("%.2f", getTotalPrice()));
				Log.e("--->删除后list", list.toString());
			}
		});

		// 加减数
		holder.editplus.getTv_reduce().setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) { // 实时获取数量，进行加或减操作
						// The count is parsed from the displayed text rather than read from the
						// bean.
						int num = Integer.valueOf(holder.editplus
								.getEditText().getText().toString());

						// Example: 3 becomes 2, which leaves both buttons enabled.
						if (num != 0) {
							num--;
						}
						if (num == 1) {
							holder.editplus.getTv_reduce().setEnabled(false);
						} else {
							holder.editplus.getTv_reduce().setEnabled(true);
						}
						if (num == 10) {
							holder.editplus.getTv_plus().setEnabled(false);
						} else {
							holder.editplus.getTv_plus().setEnabled(true);
						}

						// 计算后的num，存到相应的数据bean里面，再求总价
						CarBean carBean = list.get(position);
						// The bean is updated before getTotalPrice so that the total includes the
						// new count.
						carBean.setNum(num);
						tv_payprice.setText("￥"
								+ String.format("%.2f", getTotalPrice()));

						// 更新相应的子适配器
						CarAdapter_child carAdapter_child = list_childs
								.get(position);
						carAdapter_child.notifyDataSetChanged();
						holder.editplus.getEditText().setText(
								Integer.toString(num));

						// 只有门票ID不是"TM"或"T1"时,修改子项list集合的数量
						if (!holder.isChild) {
							// 点击减时，就减少相应格式的数据bean的list_infos属性的个数，创建bean的个数也相应的减少
							carAdapter_child.getList_infos().remove(
									carBean.getList_infos().size() - 1);
						}

					}
				});
		holder.editplus.getTv_plus().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 实时获取数量，进行加或减操作
				int num = Integer.valueOf(holder.editplus.getEditText()
						.getText().toString());

				// The count is capped: at 10 it stays 10 and plus is disabled.
				if (num < 10) {
					num++;
				}
				if (num == 1) {
					holder.editplus.getTv_reduce().setEnabled(false);
				} else {
					holder.editplus.getTv_reduce().setEnabled(true);
				}
				if (num == 10) {
					holder.editplus.getTv_plus().setEnabled(false);
				} else {
					holder.editplus.getTv_plus().setEnabled(true);
				}

				// 计算后的num，存到相应的数据bean里面，再求总价
				CarBean carBean = list.get(position);
				carBean.setNum(num);
				tv_payprice.setText("￥"
						+ String.format("%.2f", getTotalPrice()));

				// 设置完，关联的相应的子适配器也一起变化
				CarAdapter_child carAdapter_child = list_childs.get(position);
				carAdapter_child.notifyDataSetChanged();
				holder.editplus.getEditText().setText(Integer.toString(num));

				// 只有门票ID不是"TM"或"T1"时,修改子项list集合的数量
				if (!holder.isChild) {
					// 点击增时，就增加相应格式的数据bean的list_infos属性的个数，创建bean的个数也相应的增加
					CustomInfo info = new CustomInfo();
					info.setDate(getNextDay());
					carAdapter_child.getList_infos().add(info);
				}
			}
		});

		// 每个父item 填充相应的 子list_view适配器
		holder.lv_child.setAdapter(list_childs.get(position));

		return convertView;
	}

	/**
	 * Sums num × saleprice over all rows; a non-numeric saleprice throws NumberFormatException
	 * from Double.valueOf.
	 */
	private double getTotalPrice() {
		double totalprice = 0;
		for (int i = 0; i < list.size(); i++) {
			totalprice += list.get(i).getNum()
					* Double.valueOf(list.get(i).getSaleprice());
		}
		return totalprice;
	}

	private String getNextDay() {
		// Today is formatted and parsed back to drop the time of day, then one day is added;
		// Calendar.add carries into the next month or year.
		Date date = new Date();
		// 年-月-日
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
		String nowDate = sf.format(date);

		Calendar cal = Calendar.getInstance();
		try {
			cal.setTime(sf.parse(nowDate));
		} catch (ParseException e) {
			// The parse reads text that was just formatted; on failure the calendar keeps the
			// current time and one day is still added.
			e.printStackTrace();
		}
		// day+1
		cal.add(Calendar.DAY_OF_YEAR, 1);
		String nextDate = sf.format(cal.getTime());
		return nextDate;
	}

	/*
	 * 验证所有的信息是否填写完善
	 */
	private boolean isRealyEmpty() {
		// Returns true at the first entry with an empty name, ID or phone; with no entries it
		// returns false.
		for (int i = 0; i < list.size(); i++) {
			ArrayList<CustomInfo> infos = list.get(i).getList_infos();
			for (int j = 0; j < infos.size(); j++) {
				if (TextUtils.isEmpty(infos.get(j).getName())
						|| TextUtils.isEmpty(infos.get(j).getIdnum())
						|| TextUtils.isEmpty(infos.get(j).getPhone())) {
					return true;
				}
			}
		}
		return false;
	}

	/*
	 * 验证填写的所有身份证的合法性
	 */
	private boolean isIdNum() {
		// Returns false at the first invalid ID; with no entries it returns true.
		for (int i = 0; i < list.size(); i++) {
			ArrayList<CustomInfo> infos = list.get(i).getList_infos();
			for (int j = 0; j < infos.size(); j++) {
				if (!EditCheckUtil.IDCardValidate(infos.get(j).getIdnum())) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * 判断填写的所有的手机号是否合法
	 * 
	 */
	private boolean isPhone() {
		// Returns false at the first invalid phone; with no entries it returns true.
		for (int i = 0; i < list.size(); i++) {
			ArrayList<CustomInfo> infos = list.get(i).getList_infos();
			for (int j = 0; j < infos.size(); j++) {
				if (!EditCheckUtil.isMobileNO(infos.get(j).getPhone())) {
					return false;
				}
			}
		}
		return true;
	}

	/*
	 * 判断前面的每个对象中，购买的门票是否同一时间的同一身份证
	 */
	private String isRepeat() {
		// Builds one single-entry map idnum→date per visitor, skipping rows with ids "TM" and
		// "T1".
		List<HashMap<String, String>> repeats = new ArrayList<HashMap<String, String>>();
		String result = null;

		// 如果门票ID是"TM"或"T1"，则跳过
		for (int i = 0; i < list.size(); i++) {
			if ("TM".equals(list.get(i).getGoodsid())
					|| "T1".equals(list.get(i).getGoodsid())) {
				continue;
			}
			for (int j = 0; j < list.get(i).getList_infos().size(); j++) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put(list.get(i).getList_infos().get(j).getIdnum(), list
						.get(i).getList_infos().get(j).getDate());
				repeats.add(map);
			}

		}
		Log.e("repeat", repeats.toString());

		// HashMap equality compares contents, so two visitors with the same ID and the same date
		// give equal maps, and the first such map returns its key set. The same ID on different
		// dates is not a repeat.
		HashSet<HashMap<String, String>> set = new HashSet<HashMap<String, String>>();
		for (int i = 0; i < repeats.size(); i++) {
			HashMap<String, String> map_two = repeats.get(i);
			if (set.contains(map_two)) {
				result = map_two.keySet().toString();
				return result;
			}
			set.add(map_two);
		}
		return result;
	}

	/**
	 * Per-row view cache; isChild records whether this row's goods id is "TM" or "T1".
	 */
	class ViewHold {
		MyListViewInScrollView lv_child;
		TextView text_parkname;
		boolean isChild;
		TextView text_delete;
		TextView text_goodsname;
		MyAddEdit editplus;
		TextView text_saleprice;
	}

}
