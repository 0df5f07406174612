/*
 * Shows unpaid orders with a checkbox on each row and keeps the checked rows in maps keyed by row
 * position. It also drives a total label, a select-all box and a checkout button, all supplied by
 * the owning fragment. Checking or unchecking a row updates state and the three id, name and price
 * maps together, then recomputes the total and syncs the select-all box. The checkout button turns
 * the selected values into lists and passes them to PayActivity. The fragment's views must already
 * exist when the constructor runs, because it reads and writes them at once.
 */
package com.cyrotec.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.cyrotec.activity.PayActivity;
import com.cyrotec.activity.R;
import com.cyrotec.fragment.MyOrder_Notpay;

import java.util.ArrayList;
import java.util.HashMap;

public class MyOrderAdapter_Notpay extends BaseAdapter {
	private Context context;
	private ArrayList<HashMap<String, String>> list;
	private MyOrder_Notpay fragment;
	
	public MyOrderAdapter_Notpay(ArrayList<HashMap<String, String>> list, Context context,MyOrder_Notpay fragment) {
		// The field has no initializer, so construction always starts from a fresh empty selection
		// map.
		if (state == null || state.size() == 0) {
			state = new HashMap<Integer, Boolean>();
		}
		
		this.list = list;
		this.context = context;
		this.fragment=fragment;
		tv_count=fragment.getTv_count();
		// With an empty selection the total starts as ￥0.00.
		tv_count.setText("￥"+String.format("%.2f", getTotalPrice()));
		btn_accounts=fragment.getBtn_accounts();
		checkbox=fragment.getCheckbox();
		btn_accounts.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing happens when no row is selected.
				if(orderids.size()>0){
					Intent intent=new Intent(context,PayActivity.class);
					intent.putStringArrayListExtra("orderids", mapToValueList(orderids));
					intent.putStringArrayListExtra("ordernames", mapToValueList(ordernames));
					intent.putStringArrayListExtra("orderprices", mapToValueList(orderprices));
					context.startActivity(intent);
				}
			}
		});
	}
	
	/**
	 * Copies the map's values into a new list in key-set iteration order. An empty map gives an
	 * empty list.
	 */
	private ArrayList<String> mapToValueList(HashMap<Integer, String> map){
		ArrayList<String> list=new ArrayList<String>();
		for(Integer key : map.keySet())
			list.add(map.get(key));
		return list;
	}
	
	private TextView tv_count;
	private TextView btn_accounts;
	private CheckBox checkbox;
	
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_myorder_nopay, parent, false);
		}
		
		CheckBox checkBox=ViewHolder.get(convertView, R.id.checkBox);
		TextView text_myordername=ViewHolder.get(convertView, R.id.text_myordername);
		TextView tv_saleprice=ViewHolder.get(convertView, R.id.tv_saleprice);
		TextView tv_num=ViewHolder.get(convertView, R.id.tv_num);
		TextView tv_orderdate=ViewHolder.get(convertView, R.id.tv_orderdate);
		TextView tv_orderstatus=ViewHolder.get(convertView, R.id.tv_orderstatus);
		
		text_myordername.setText(list.get(position).get("ordername"));
		tv_saleprice.setText("￥ "+list.get(position).get("saleprice"));
		tv_num.setText("共  "+list.get(position).get("num")+" 张");
		tv_orderdate.setText(list.get(position).get("orderdate"));
		tv_orderstatus.setText(list.get(position).get("orderstatus"));
		// Only the unpaid and paid texts set a background here. Any other status leaves the view's
		// current background in place.
		if("未支付".equals(list.get(position).get("orderstatus"))){
			tv_orderstatus.setBackgroundResource(R.drawable.bg_blue_solid);
		}else if("已支付".equals(list.get(position).get("orderstatus"))){
			tv_orderstatus.setBackgroundResource(R.drawable.bg_orange_solid);
		}
		// Setting a new listener replaces the one left on a recycled row, so the callback acts on
		// this row's position.
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					// Within this listener, state, orderids, ordernames and orderprices always
					// gain or lose the same key together, so they describe the same selection.
					state.put(position, isChecked);
					orderids.put(position, list.get(position).get("orderid"));
					ordernames.put(position, list.get(position).get("ordername"));
					orderprices.put(position, list.get(position).get("saleprice"));
				}else{
					state.remove(position);
					orderids.remove(position);
					ordernames.remove(position);
					orderprices.remove(position);
				}
				// Recomputed from the whole selection rather than adjusted by this row's price
				// alone.
				tv_count.setText("￥"+String.format("%.2f", getTotalPrice()));
				
				// keep the "select all" box in sync with the row selection
				if(state.size()==list.size()){
					checkbox.setChecked(true);
				}else{
					checkbox.setChecked(false);
				}
			}
		});
		
		// Restores the checkbox from the selection map, so a recycled view shows this row's own
		// checked state.
		if (state.get(position) != null) {
			checkBox.setChecked(true);
		} else {
			checkBox.setChecked(false);
		}
			
		return convertView;
	}

	public HashMap<Integer, Boolean> getState() {
		return state;
	}

	/**
	 * Replaces the selection map without touching the id, name and price maps, so those keep their
	 * old entries.
	 */
	public void setState(HashMap<Integer, Boolean> state) {
		this.state = state;
	}
	// positions of the checked rows
	HashMap<Integer, Boolean> state;

	/**
	 * Keyed by the same row positions as state, these maps hold each checked row's orderid,
	 * ordername and saleprice strings.
	 */
	private HashMap<Integer, String> orderids = new HashMap<Integer, String>();
	private HashMap<Integer, String> ordernames = new HashMap<Integer, String>();
	private HashMap<Integer, String> orderprices = new HashMap<Integer, String>();
	
	public HashMap<Integer, String> getOrderids() {
		return orderids;
	}
	public HashMap<Integer, String> getOrdernames() {
		return ordernames;
	}
	public HashMap<Integer, String> getOrderprices() {
		return orderprices;
	}
	
	/**
	 * Sums the saleprice of every checked row by parsing it as a double. For example, checked
	 * prices 30.00 and 45.5 give 75.5, shown as ￥75.50. A price that is not a number makes
	 * parseDouble throw, and a position past the list's end makes get throw.
	 */
	public double getTotalPrice() {
		double dPrice = 0;
		if (state.keySet().size() > 0) {
			for (int b : state.keySet()) {
				dPrice += Double.parseDouble(list.get(b).get("saleprice"));
			}
			return dPrice;
		}
		return 0;
	}
}
