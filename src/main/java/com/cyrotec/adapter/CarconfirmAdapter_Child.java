/*
 * Fills one confirmation row per CarconfirmDetail with the customer name, phone, price and ID
 * number, and picks a ticket icon from the goods id. Views are inflated only when no recycled row
 * is given, and each field is found through ViewHolder.get on every bind.
 */
package com.cyrotec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrotec.activity.R;
import com.cyrotec.bean.CarconfirmDetail;

import java.util.List;

public class CarconfirmAdapter_Child extends BaseAdapter {
	private Context context;
	private List<CarconfirmDetail> list;

	public CarconfirmAdapter_Child(List<CarconfirmDetail> list, Context context) {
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
		// A recycled convertView is reused as it is, so inflation happens only for new rows.
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_carconfirm_child, parent, false);
		}

		ImageView image_ticket = ViewHolder.get(convertView,
				R.id.image_ticket);

		TextView text_custname = ViewHolder.get(convertView,
				R.id.text_custname);

		TextView text_phone = ViewHolder.get(convertView, R.id.text_phone);

		TextView text_factprice = ViewHolder.get(convertView,
				R.id.text_factprice);

		TextView text_idnum = ViewHolder.get(convertView, R.id.text_idnum);

		// All four text fields are set on every bind, so a recycled row shows only this item's
		// data.
		text_custname.setText(list.get(position).getCustname());
		text_phone.setText(list.get(position).getPhone());

		text_factprice.setText(list.get(position).getFactprice());

		text_idnum.setText(list.get(position).getIdnum());

		// 根据门票ID显示对应的票图标
		String goodsid = list.get(position).getGoodsid();
		// Goods ids "T0", "T1" and "TM" each map to their own drawable; any other id leaves the
		// image as it is.
		if ("T0".equals(goodsid)) {
			image_ticket.setImageResource(R.drawable.ticket_q3);
		} else if ("T1".equals(goodsid)) {
			image_ticket.setImageResource(R.drawable.ticket_t3);
		} else if ("TM".equals(goodsid)) {
			image_ticket.setImageResource(R.drawable.ticket_z3);
		}

		return convertView;
	}

}
