/*
 * Shows name and count pairs from a list of maps and highlights the selected row in blue.
 * setSelect stores the position and redraws, and getView compares each row against it.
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

import java.util.ArrayList;
import java.util.HashMap;

public class AgentStatusListAdapter extends BaseAdapter {

	private Context context;

	private ArrayList<HashMap<String, Object>> itemList; 

	/**
	 * Selected row index; as an int field it starts at 0, so the first row is highlighted until
	 * setSelect runs.
	 */
	int mPosition;

	public AgentStatusListAdapter(Context context,ArrayList<HashMap<String, Object>> item) {

		this.context = context;

		this.itemList = item;

	}

	/**
	 * Clears the list held so far, which is the caller's earlier list, then swaps in the new one;
	 * if the same list object is passed, the clear empties it. Nothing is redrawn here.
	 */
	public void setData(ArrayList<HashMap<String, Object>> item){
		itemList.clear();
		this.itemList=item;
	}
	@Override
	public int getCount() {
		return itemList.size();
	}

	@Override
	public Object getItem(int position) {
		return itemList.get(position);
	}

	public void setSelect(int position){
		mPosition=position;
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class Datalist {
		public TextView mNameTextView;
		public TextView countTextView;
		
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Datalist data=new Datalist();

		// A new row is inflated on every call and convertView is ignored, so no holder is reused.
		convertView=LayoutInflater.from(context).inflate(R.layout.agent_manage_item, null);
		data.mNameTextView=(TextView) convertView.findViewById(R.id.name);
		data.countTextView=(TextView) convertView.findViewById(R.id.count);
		
		// Each map needs non-null name and count entries; a missing one makes toString throw.
		String type=itemList.get(position).get("name").toString();
		data.mNameTextView.setText(type);
		data.countTextView.setText(itemList.get(position).get("count").toString());
		if(mPosition==position) {
			data.mNameTextView.setTextColor(context.getResources().getColor(R.color.ftravel_blue));
			data.countTextView.setTextColor(context.getResources().getColor(R.color.ftravel_blue));
		}else {
			data.mNameTextView.setTextColor(Color.BLACK);
			data.countTextView.setTextColor(Color.BLACK);
		}
		


		return convertView;

	}

}
