/*
 * Lists all messages of one park from DbModel rows: inputtime is the date, noticetitle the title,
 * and noticecontext is rendered through Html.fromHtml so its markup becomes styled text. A null
 * list counts as empty in getCount, while getItem and getView expect it to be set whenever the
 * count is above zero.
 */
package com.cyrotec.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyrotec.activity.R;
import com.lidroid.xutils.db.table.DbModel;

import java.util.List;

/**
 * 一个公园的全部消息：时间、标题和内容
 */
public class MessageDetailNew2Adapter extends BaseAdapter {

	private Context mContext;
	private List<DbModel> mList;

	public MessageDetailNew2Adapter(Context context, List<DbModel> list) {
		this.mContext = context;
		this.mList = list;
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
					R.layout.list_say_me_item, parent, false);
		}
		TextView chat_date = ViewHolder.get(convertView, R.id.chat_date);
		TextView messagedetail_row_name = ViewHolder.get(convertView,
				R.id.messagedetail_row_name);
		TextView tv_msg_content = ViewHolder.get(convertView,
				R.id.tv_msg_content);

		// Columns are read by name, so these keys must match the column names of the query that
		// built the DbModel list.
		DbModel model = mList.get(position);
		chat_date.setText(model.getString("inputtime"));
		messagedetail_row_name.setText(model.getString("noticetitle"));
		tv_msg_content.setText(Html.fromHtml(model.getString("noticecontext")));
		return convertView;
	}
}
