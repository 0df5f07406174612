/*
 * Groups the flat visitor list once in the constructor into lists that share a ticket ID, then
 * serves every group and child from that copy. Later changes to the source list are not seen. A
 * group row shows the first entry's ticket name, the visitor count and an icon chosen by ID. A
 * child row shows each visitor's name, phone, ID number and price.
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
import com.cyrotec.bean.CarconfirmDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * 购物车一项的详情：按门票ID分组（每种门票一组，顺序为第一次出现的顺序），组下是这种门票的每位游客
 */
public class CarDetailAdapter extends BaseExpandableListAdapter {

	private Context context;
	// 每组的游客，groups.get(i) 中的游客门票ID都相同
	private List<List<CarconfirmDetail>> groups = new ArrayList<List<CarconfirmDetail>>();

	public CarDetailAdapter(List<CarconfirmDetail> list, Context context) {
		this.context = context;
		// A null list leaves zero groups.
		if (list != null) {
			for (CarconfirmDetail detail : list) {
				List<CarconfirmDetail> group = findGroup(detail.getGoodsid());
				if (group == null) {
					group = new ArrayList<CarconfirmDetail>();
					groups.add(group);
				}
				group.add(detail);
			}
		}
	}

	/** 找到这个门票ID所在的组，没有时返回null */
	private List<CarconfirmDetail> findGroup(String goodsid) {
		for (List<CarconfirmDetail> group : groups) {
			String id = group.get(0).getGoodsid();
			// Null-aware comparison: all entries with a null goods ID end up together in one
			// group.
			if (id == null ? goodsid == null : id.equals(goodsid)) {
				return group;
			}
		}
		return null;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return groups.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// IDs are positions, and they hold steady because groups never change after construction.
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_group_car, parent, false);
		}
		ImageView image_ticket = ViewHolder.get(convertView, R.id.image_ticket);
		TextView tv_goodsname = ViewHolder.get(convertView, R.id.tv_goodsname);
		TextView tv_num = ViewHolder.get(convertView, R.id.tv_num);

		List<CarconfirmDetail> group = groups.get(groupPosition);
		tv_goodsname.setText(group.get(0).getGoodsname());
		// 这种门票的游客人数，如 "x   2"
		tv_num.setText("x   " + group.size());

		String goodsid = group.get(0).getGoodsid();
		// Only three IDs have icons. The image is cleared otherwise, because a recycled row may
		// still show an earlier icon.
		if ("T0".equals(goodsid)) {
			image_ticket.setImageResource(R.drawable.ticket_q3);
		} else if ("T1".equals(goodsid)) {
			image_ticket.setImageResource(R.drawable.ticket_t3);
		} else if ("TM".equals(goodsid)) {
			image_ticket.setImageResource(R.drawable.ticket_z3);
		} else {
			image_ticket.setImageDrawable(null);
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_child_car, parent, false);
		}
		TextView tv_cusname = ViewHolder.get(convertView, R.id.tv_cusname);
		TextView tv_phone = ViewHolder.get(convertView, R.id.tv_phone);
		TextView tv_idnum = ViewHolder.get(convertView, R.id.tv_idnum);
		TextView tv_price = ViewHolder.get(convertView, R.id.tv_price);

		CarconfirmDetail detail = groups.get(groupPosition).get(childPosition);
		tv_cusname.setText(detail.getCustname());
		tv_phone.setText(detail.getPhone());
		tv_idnum.setText(detail.getIdnum());
		tv_price.setText("￥ " + detail.getFactprice());
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Rows are display-only and cannot be selected.
		return false;
	}

}
