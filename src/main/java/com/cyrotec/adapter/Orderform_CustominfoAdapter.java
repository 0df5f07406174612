/*
 * Shows one row per order customer: a ticket icon picked from the customer's goodsid, then the
 * name, phone and id number, read from the list given to the constructor on each call.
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
import com.cyrotec.bean.OrderCust;

import java.util.List;

public class Orderform_CustominfoAdapter extends BaseAdapter {

	private Context context;
	private List<OrderCust> list;
	public Orderform_CustominfoAdapter(List<OrderCust> list,
			Context context) {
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
		// The position doubles as the row id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates only when no recycled row is offered; the views below are fetched through
		// ViewHolder.get on either path.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_orderform_custominfo, parent,false);
		}
		ImageView iv_ticketicon=ViewHolder.get(convertView, R.id.iv_ticketicon);
		TextView text_name = ViewHolder.get(convertView, R.id.text_name);
		TextView text_phone = ViewHolder.get(convertView, R.id.text_phone);
		TextView text_idnum = ViewHolder.get(convertView, R.id.text_idnum);
		
		String goodsid = list.get(position).getGoodsid();
		// T0, T1 and TM map to the same three icons as the order detail groups; any other goodsid
		// sets no icon.
		if ("T0".equals(goodsid)) {
			iv_ticketicon.setImageResource(R.drawable.ticket_q3);
		}else if ("T1".equals(goodsid)) {
			iv_ticketicon.setImageResource(R.drawable.ticket_t3);
		}else if ("TM".equals(goodsid)) {
			iv_ticketicon.setImageResource(R.drawable.ticket_z3);
		} 
		
		text_name.setText(list.get(position).getName());
		text_phone.setText(list.get(position).getPhone());
		text_idnum.setText(list.get(position).getIdnum());
		return convertView;
	}

}
