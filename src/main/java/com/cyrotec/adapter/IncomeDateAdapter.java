/*
 * Shows one row per IncomeProfit with the day and that day's total profit, prefixed with a yuan
 * sign. getView reuses the row view the ListView hands back when there is one. It finds the two
 * text views through ViewHolder's tag cache, so findViewById runs only once per id for each row
 * view.
 */
package com.cyrotec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyrotec.activity.R;
import com.cyrotec.bean.IncomeProfit;

import java.util.ArrayList;

/**
 * 每日利润列表：一行一天，显示日期和当天利润
 */
public class IncomeDateAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<IncomeProfit> list;

	public IncomeDateAdapter(ArrayList<IncomeProfit> list, Context context) {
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
		// The position doubles as the id, so ids follow list order rather than the items
		// themselves.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_income_list_item, parent, false);
		}
		TextView income_tv_date = ViewHolder.get(convertView,
				R.id.income_tv_date);
		TextView income_tv_profit = ViewHolder.get(convertView,
				R.id.income_tv_profit);

		// profitDay是日期，profitTotal是当天的利润
		income_tv_date.setText(list.get(position).getProfitDay());
		// Building the text by concatenation turns whatever getProfitTotal returns into its string
		// form, e.g. 12.5 is shown as ￥12.5.
		income_tv_profit.setText("￥" + list.get(position).getProfitTotal());
		return convertView;
	}

}
