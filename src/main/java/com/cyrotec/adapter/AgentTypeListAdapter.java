/*
 * Shows member level filters with their counts, maps level codes to labels, and highlights the
 * selected row in blue. setSelect stores the position and redraws the list, and getView compares
 * each row with it.
 */
package com.cyrotec.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyrotec.activity.R;

import java.util.ArrayList;
import java.util.HashMap;

public class AgentTypeListAdapter extends BaseAdapter {
	
	private Context context;

	private ArrayList<HashMap<String, Object>> itemList; 

	/**
	 * The first row is selected until setSelect is called.
	 */
	int mPosition=0;

	public AgentTypeListAdapter(Context context,ArrayList<HashMap<String, Object>> item) {

		this.context = context;

		this.itemList = item;

	}

	/**
	 * Clears the list held so far, which is the caller's earlier list, before replacing it, and
	 * does not redraw. Passing the same list object again leaves it empty.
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
		Log.e("setSelect", "setSelect===="+mPosition);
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

		// Inflates a new row on each call; convertView is not reused.
		convertView=LayoutInflater.from(context).inflate(R.layout.agent_manage_item, null);
		data.mNameTextView=(TextView) convertView.findViewById(R.id.name);
		data.countTextView=(TextView) convertView.findViewById(R.id.count);

		//itemList数据源
		String type=itemList.get(position).get("name").toString();
		// Code B shows 银牌会员 and A shows 金牌会员; any other value shows 全部.
		if(type.equals("B")){
			data.mNameTextView.setText("银牌会员");
		}else if (type.equals("A")) {
			data.mNameTextView.setText("金牌会员");
		}else {
			data.mNameTextView.setText("全部");
		}
		// count must be present; a missing entry makes toString throw.
		data.countTextView.setText(itemList.get(position).get("count").toString());

		//高亮当前选中项
		if(mPosition==position) {
			Log.e("0000", "更新数据"+position);
			data.mNameTextView.setTextColor(context.getResources().getColor(R.color.ftravel_blue));
			data.countTextView.setTextColor(context.getResources().getColor(R.color.ftravel_blue));
		}else {
			Log.i("0000", "更新数据"+position);
			data.mNameTextView.setTextColor(Color.BLACK);
			data.countTextView.setTextColor(Color.BLACK);
		}
		return convertView;

	}

}
