/*
 * Backs an expandable list for one day in which each group is an IncomeDayDetailProfit and its
 * children are that park's getProfits() entries. A group row shows the park name, its total profit
 * and an arrow image that is rotated in place of the system indicator. A child row reuses the
 * layout and the static bindProfit of IncomeParkProfitAdapter, so ticket rows look the same on
 * both screens. Groups and children are read from the list on every call, so changes to it show up
 * after notifyDataSetChanged.
 */
package com.cyrotec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrotec.activity.R;
import com.cyrotec.bean.IncomeDayDetailProfit;

import java.util.List;

/**
 * 全部公园当天的利润：组是公园（名字和利润），子项是该公园的各票种利润
 */
public class IncomeExpandListViewAdapter extends BaseExpandableListAdapter {

	private Context context;
	private List<IncomeDayDetailProfit> list;

	public IncomeExpandListViewAdapter(List<IncomeDayDetailProfit> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getGroupCount() {
		return list.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return list.get(groupPosition).getProfits().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return list.get(groupPosition).getProfits().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids repeat across groups, since the first child of every group gets id 0. This is
		// acceptable only because hasStableIds returns false.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_item_income_expandlist_group, parent, false);
		}
		TextView tv_group_income = ViewHolder.get(convertView,
				R.id.tv_group_income);
		TextView tv_profit_income = ViewHolder.get(convertView,
				R.id.tv_profit_income);
		ImageView iv_expand_income = ViewHolder.get(convertView,
				R.id.iv_expand_income);

		tv_group_income.setText(list.get(groupPosition).getParkname());
		tv_profit_income.setText("￥" + list.get(groupPosition).getProfitTotal());
		// 列表没有系统的组指示器，箭头展开时朝下、收起时朝右
		iv_expand_income.setRotation(isExpanded ? 90 : 0);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_income_item_day_profit, parent, false);
		}
		// Delegating keeps the field mapping for the shared activity_income_item_day_profit layout
		// in one place, so any change to that layout's ids must be made in bindProfit.
		IncomeParkProfitAdapter.bindProfit(convertView,
				list.get(groupPosition).getProfits().get(childPosition));
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning false means tapping a ticket row under a park produces no child click.
		return false;
	}

}
