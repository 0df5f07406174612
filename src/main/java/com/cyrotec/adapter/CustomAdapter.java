/*
 * Binds string maps with the keys parkName, address and phone to rows. Tapping a row's phone text
 * opens the dialler with that row's number, started through the owning fragment's activity.
 */
package com.cyrotec.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyrotec.activity.R;
import com.cyrotec.fragment.Fragment_Custom;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 客服中心的景点列表：景点名、地址、电话，点击电话拨打该景点的客服
 */
public class CustomAdapter extends BaseAdapter {

	/**
	 * Held by reference, so changes the caller makes appear once the list is redrawn.
	 */
	private ArrayList<HashMap<String, String>> list;
	private Context mContext;
	private Fragment_Custom fragment;

	public CustomAdapter(ArrayList<HashMap<String, String>> list,
			Context context, Fragment_Custom fragment) {
		this.list = list;
		this.mContext = context;
		this.fragment = fragment;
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
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_custom, parent, false);
		}
		TextView tv_parkname = ViewHolder.get(convertView, R.id.tv_parkname);
		TextView tv_address = ViewHolder.get(convertView, R.id.tv_address);
		TextView tv_phone = ViewHolder.get(convertView, R.id.tv_phone);

		// The map is captured per call, and the listener is set again on every bind. This way a
		// recycled row dials the number of the position it now shows.
		final HashMap<String, String> map = list.get(position);
		tv_parkname.setText(map.get("parkName"));
		tv_address.setText(map.get("address"));
		tv_phone.setText(map.get("phone"));
		tv_phone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 和统一客服电话一样，打开拨号界面并填好号码
				Intent call = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
						+ map.get("phone")));
				fragment.getActivity().startActivity(call);
			}
		});
		return convertView;
	}
}
