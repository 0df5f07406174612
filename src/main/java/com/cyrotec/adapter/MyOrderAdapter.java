/*
 * Binds a list of order rows, each a string map, to item_myorder views for a list widget. Each row
 * shows the name, price, ticket count, date and status text, and the status background is coloured
 * by its value.
 */
package com.cyrotec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyrotec.activity.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MyOrderAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<HashMap<String, String>> list;

	/**
	 * Keeps the caller's list itself rather than a copy, so later changes show after
	 * notifyDataSetChanged. A null list makes getCount throw.
	 */
	public MyOrderAdapter(ArrayList<HashMap<String, String>> list, Context context) {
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
		// The row position doubles as the id, so ids are not stable when rows are added or
		// removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Inflates only when no recycled row is given. A recycled row keeps its earlier text until
		// the setText calls below overwrite it.
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate( R.layout.item_myorder, parent, false);
		}
		
		TextView text_myordername=ViewHolder.get(convertView, R.id.text_myordername);
		TextView tv_saleprice=ViewHolder.get(convertView, R.id.tv_saleprice);
		TextView tv_num=ViewHolder.get(convertView, R.id.tv_num);
		TextView tv_orderdate=ViewHolder.get(convertView, R.id.tv_orderdate);
		TextView tv_orderstatus=ViewHolder.get(convertView, R.id.tv_orderstatus);
		
		text_myordername.setText(list.get(position).get("ordername"));
		// Prices and counts come in as strings and are shown as they are. A missing key shows as
		// the text null, because of string concatenation.
		tv_saleprice.setText("￥ "+list.get(position).get("saleprice"));
		tv_num.setText("共  "+list.get(position).get("num")+" 张");
		tv_orderdate.setText(list.get(position).get("orderdate"));
		tv_orderstatus.setText(list.get(position).get("orderstatus"));
		// The unpaid text gets the blue background and the paid text the orange one. Any other
		// status, including a missing one, gets red.
		if("未支付".equals(list.get(position).get("orderstatus"))){
			tv_orderstatus.setBackgroundResource(R.drawable.bg_blue_solid);
		}else if("已支付".equals(list.get(position).get("orderstatus"))){
			tv_orderstatus.setBackgroundResource(R.drawable.bg_orange_solid);
		}else{
			tv_orderstatus.setBackgroundResource(R.drawable.bg_red_solid);
		}
			
		return convertView;
	}
	
	
}
