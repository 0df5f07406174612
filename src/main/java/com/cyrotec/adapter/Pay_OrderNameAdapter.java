/*
 * Shows a list of order name strings, one TextView per row, reading the list given to the
 * constructor on each call.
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

public class Pay_OrderNameAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<String> ordernames;

	public Pay_OrderNameAdapter(ArrayList<String> ordernames, Context context) {
		this.ordernames = ordernames;
		this.context = context;

	}

	@Override
	public int getCount() {
		return ordernames.size();
	}

	@Override
	public Object getItem(int position) {
		return ordernames.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates only when no recycled row is offered; otherwise the old row's text view is
		// simply overwritten with the string at this position.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_pay_ordernames, parent, false);
		}
		TextView text_ordername = ViewHolder.get(convertView,
				R.id.text_ordername);

		text_ordername.setText(ordernames.get(position));

		return convertView;
	}

}
