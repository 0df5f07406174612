/*
 * Fills one confirmation group row per CarconfirmData with the park name, plan date, goods total
 * and price text. It also nests that row's getCardetail list in an inner list view through
 * CarconfirmAdapter_Child. Rows are inflated only when no recycled view is given, and their views
 * are looked up through ViewHolder.get on each bind.
 */
package com.cyrotec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyrotec.activity.R;
import com.cyrotec.bean.CarconfirmData;
import com.cyrotec.utils.MyListViewInScrollView;

import java.util.List;

public class CarconfirmAdapter_Group extends BaseAdapter {
	private Context context;
	private List<CarconfirmData> list;

	public CarconfirmAdapter_Group(List<CarconfirmData> list, Context context) {
		this.list = list;
		this.context = context;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only rows without a recycled view are inflated; the views inside are looked up again
		// below.
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_carconfirm_group, parent, false);
		}
		TextView text_parkname = ViewHolder.get(convertView,
				R.id.text_parkname);

		TextView text_plandate = ViewHolder.get(convertView,
				R.id.text_plandate);

		TextView text_goodsnametotal = ViewHolder.get(convertView,
				R.id.text_goodsnametotal);

		TextView text_carPrice = ViewHolder.get(convertView,
				R.id.text_carPrice);

		MyListViewInScrollView lv_child = ViewHolder.get(convertView,
				R.id.lv_child);

		// All four texts are set on every bind, so recycled rows don't keep old values.
		text_parkname.setText(list.get(position).getParkname());
		text_plandate.setText(list.get(position).getPlandate());
		text_goodsnametotal.setText(list.get(position).getGoodsnametotal());
		text_carPrice.setText(list.get(position).getCarPrice());

		// A new child adapter is made on every bind, so the inner list always shows this row's
		// current details and nothing is cached between binds.
		CarconfirmAdapter_Child carconfirmAdapter_Child = new CarconfirmAdapter_Child(
				list.get(position).getCardetail(), context);

		lv_child.setAdapter(carconfirmAdapter_Child);
		return convertView;
	}

}
