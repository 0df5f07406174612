/*
 * Lists one park's ticket-type profits for a day, one IncomeDayProfit per row. getView inflates a
 * row or reuses a recycled one, then hands it to the static bindProfit.
 * IncomeExpandListViewAdapter also calls bindProfit for its child rows, so the row layout and its
 * field mapping are shared by both adapters.
 */
package com.cyrotec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyrotec.activity.R;
import com.cyrotec.bean.IncomeDayProfit;

import java.util.List;

/**
 * 单个公园当天的利润：一行一个票种
 */
public class IncomeParkProfitAdapter extends BaseAdapter {

	private Context context;
	private List<IncomeDayProfit> list;

	public IncomeParkProfitAdapter(Context context, List<IncomeDayProfit> list) {
		this.context = context;
		this.list = list;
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
		// Ids are plain positions, so they change whenever rows are inserted or removed ahead of
		// them.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_income_item_day_profit, parent, false);
		}
		bindProfit(convertView, list.get(position));
		return convertView;
	}

	/**
	 * 填一行票种利润：票种名、取票人数、取票金额、积分、积分金额。
	 * IncomeExpandListViewAdapter 的子项用同一个布局
	 */
	static void bindProfit(View convertView, IncomeDayProfit profit) {
		TextView tv_goodsname = ViewHolder.get(convertView,
				R.id.income_text_myordername);
		TextView tv_persons = ViewHolder.get(convertView, R.id.income_tv_num);
		TextView tv_money = ViewHolder.get(convertView,
				R.id.income_tv_saleprice);
		// Points go into R.id.tv_orderdate and point money into R.id.income_tv_orderstatus.
		// Repurposing those ids in the shared layout changes what both adapters show in those
		// cells.
		TextView tv_point = ViewHolder.get(convertView, R.id.tv_orderdate);
		TextView tv_pointmoney = ViewHolder.get(convertView,
				R.id.income_tv_orderstatus);

		tv_goodsname.setText(profit.getGoodsname());
		tv_persons.setText(profit.getGetTicketPersons());
		tv_money.setText("￥" + profit.getGetTicketMoney());
		tv_point.setText(profit.getPoint());
		tv_pointmoney.setText("￥" + profit.getPointMoney());
	}

}
