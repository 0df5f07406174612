/*
 * Shows message rows from DbModel query results, reading every column by name. parkid picks an
 * image from mMap, and inputtime fills the date. isMin chooses whether the title and body come
 * from noticetitle and the HTML noticecontext, or from parkname and noticetitle. isRead decides
 * whether the title is bold black or plain. A null list shows as empty because getCount returns 0,
 * while getItem and getView expect it to be set.
 */
package com.cyrotec.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrotec.activity.R;
import com.lidroid.xutils.db.table.DbModel;

import java.util.HashMap;
import java.util.List;

/**
 * 消息列表：isMin为false时每个公园一行（公园名和最新一条消息），为true时每条消息一行。
 * 未读的消息标题加粗显示。
 */
public class MessageByParkAdapter extends BaseAdapter {

	private Context mContext;
	private List<DbModel> mList;
	private boolean isMin;
	/** 公园id对应的背景图 */
	private HashMap<String, Integer> mMap;

	public MessageByParkAdapter(Context context, List<DbModel> list,
			boolean isMin, HashMap<String, Integer> map) {
		this.mContext = context;
		this.mList = list;
		this.isMin = isMin;
		this.mMap = map;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.activity_item_message, parent, false);
		}
		ImageView msg_image = ViewHolder.get(convertView, R.id.msg_image);
		TextView tv_msg_title = ViewHolder.get(convertView, R.id.tv_msg_title);
		TextView tv_msg_date = ViewHolder.get(convertView, R.id.tv_msg_date);
		TextView tv_msg_content = ViewHolder.get(convertView,
				R.id.tv_msg_content);

		DbModel model = mList.get(position);
		String parkid = model.getString("parkid");
		// 只有第一次加载时才有背景图对应表，没有时用默认图
		if (mMap != null && mMap.get(parkid) != null) {
			msg_image.setImageResource(mMap.get(parkid));
		} else {
			msg_image.setImageResource(R.drawable.message_1);
		}
		if (isMin) {
			tv_msg_title.setText(model.getString("noticetitle"));
			tv_msg_content.setText(Html.fromHtml(model.getString("noticecontext")));
		} else {
			tv_msg_title.setText(model.getString("parkname"));
			tv_msg_content.setText(model.getString("noticetitle"));
		}
		tv_msg_date.setText(model.getString("inputtime"));
		// isRead 0 为未读
		if ("0".equals(model.getString("isRead"))) {
			tv_msg_title.setTypeface(Typeface.DEFAULT_BOLD);
			tv_msg_title.setTextColor(Color.BLACK);
		} else {
			tv_msg_title.setTypeface(Typeface.DEFAULT);
			tv_msg_title.setTextColor(0xff7d7d7d);
		}
		return convertView;
	}
}
