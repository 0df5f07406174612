/*
 * Lists park names for a picker, drawing the row at mPosition in ftravel_blue and every other row
 * in black. setSelect stores the new position and calls notifyDataSetChanged, so the visible rows
 * are rebound and the highlight moves to the new row.
 */
package com.cyrotec.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyrotec.activity.R;
import com.cyrotec.bean.IncomeParkList;

import java.util.ArrayList;

/**
 * 公园选择列表：一行一个公园名字，选中的一行用 ftravel_blue 显示
 */
public class IncomePopupAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<IncomeParkList> list;

	/** 选中的position，默认第一行（全部） */
	int mPosition;

	public IncomePopupAdapter(ArrayList<IncomeParkList> list, Context context) {
		this.list = list;
		this.context = context;
	}

	/**
	 * A position outside the list matches no row, so nothing is highlighted.
	 */
	public void setSelect(int position) {
		mPosition = position;
		notifyDataSetChanged();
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
					R.layout.item_popup_lv, parent, false);
		}
		TextView text_parks = ViewHolder.get(convertView, R.id.text_parks);

		text_parks.setText(list.get(position).getParkName());
		// Both branches set a colour because rows are recycled, and a reused row that was
		// highlighted would otherwise keep its blue text.
		if (mPosition == position) {
			text_parks.setTextColor(context.getResources().getColor(R.color.ftravel_blue));
		} else {
			text_parks.setTextColor(Color.BLACK);
		}
		return convertView;
	}

}
