/*
 * Shows one group per CarBean, with its park name, ticket name, sale price, count and an icon
 * chosen by ticket ID. Under each group are the visitors from that bean's getList_infos, labelled
 * by their position. The list is held by reference and read on every call.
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
import com.cyrotec.bean.CarBean;
import com.cyrotec.bean.CustomInfo;

import java.util.ArrayList;

/**
 * 订单信息确认：每种门票（CarBean）一组，组下是填写的每位游客（list_infos）
 */
public class ExpandCarAdapter extends BaseExpandableListAdapter {

	private ArrayList<CarBean> list;
	private Context context;

	public ExpandCarAdapter(ArrayList<CarBean> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getGroupCount() {
		// A null list yields no groups. Each bean must still have a non-null list_infos, because
		// getChildrenCount and getChild call methods on it.
		return list == null ? 0 : list.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return list.get(groupPosition).getList_infos().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return list.get(groupPosition).getList_infos().get(childPosition);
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
		// IDs are plain positions within the list.
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_carensure_group, parent, false);
		}
		ImageView image_ticket = ViewHolder.get(convertView, R.id.image_ticket);
		TextView text_parkname = ViewHolder.get(convertView, R.id.text_parkname);
		TextView text_goodsname = ViewHolder.get(convertView, R.id.text_goodsname);
		TextView text_saleprice = ViewHolder.get(convertView, R.id.text_saleprice);
		TextView text_num = ViewHolder.get(convertView, R.id.text_num);

		CarBean bean = list.get(groupPosition);
		text_parkname.setText(bean.getParkname());
		text_goodsname.setText(bean.getGoodsname());
		text_saleprice.setText("￥ " + bean.getSaleprice());
		text_num.setText("x   " + bean.getNum());

		// 根据门票ID显示对应的票图标
		String goodsid = bean.getGoodsid();
		if ("T0".equals(goodsid)) {
			image_ticket.setImageResource(R.drawable.ticket_q3);
		} else if ("T1".equals(goodsid)) {
			image_ticket.setImageResource(R.drawable.ticket_t3);
		} else if ("TM".equals(goodsid)) {
			image_ticket.setImageResource(R.drawable.ticket_z3);
		} else {
			// Clears the icon for unknown IDs so that a recycled row does not keep an old image.
			image_ticket.setImageDrawable(null);
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_carensure_child, parent, false);
		}
		TextView text_position = ViewHolder.get(convertView, R.id.text_position);
		TextView text_name = ViewHolder.get(convertView, R.id.text_name);
		TextView text_phone = ViewHolder.get(convertView, R.id.text_phone);
		TextView text_idnum = ViewHolder.get(convertView, R.id.text_idnum);
		TextView text_date = ViewHolder.get(convertView, R.id.text_date);

		CustomInfo info = list.get(groupPosition).getList_infos().get(childPosition);
		// 游客序号从1开始
		text_position.setText("游客" + (childPosition + 1));
		text_name.setText(info.getName());
		text_phone.setText(info.getPhone());
		text_idnum.setText(info.getIdnum());
		text_date.setText(info.getDate());
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Visitor rows are display-only.
		return false;
	}

}
