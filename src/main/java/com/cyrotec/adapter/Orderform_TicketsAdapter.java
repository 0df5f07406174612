/*
 * Lists goods with their name, sale price and, when it differs, the original price struck through,
 * reading each row from the list handed to the constructor.
 */
package com.cyrotec.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyrotec.activity.R;
import com.cyrotec.bean.GoodsList;

import java.util.List;

public class Orderform_TicketsAdapter extends BaseAdapter {

	private Context context;
	private List<GoodsList> list;
	/**
	 * Holds the given list itself, so later changes to it appear after notifyDataSetChanged.
	 */
	public Orderform_TicketsAdapter(List<GoodsList> list, int count,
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_goodsdetail, parent,false);
		}
		TextView tv_goodsname=ViewHolder.get(convertView, R.id.tv_goodsname);
		TextView tv_price=ViewHolder.get(convertView, R.id.tv_price);
		TextView tv_saleprice=ViewHolder.get(convertView, R.id.tv_saleprice);
		//设置删除线
		tv_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		tv_price.setText("￥"+list.get(position).getPrice());
		tv_saleprice.setText("￥"+list.get(position).getSaleprice());
		tv_goodsname.setText(list.get(position).getGoodsname());
		// Visibility is set in both branches because a recycled row keeps whatever its last
		// position gave it; equal prices hide the struck-through original.
		if(list.get(position).getPrice().equals(list.get(position).getSaleprice())){
			tv_price.setVisibility(View.GONE);
		}else{
			tv_price.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

}
