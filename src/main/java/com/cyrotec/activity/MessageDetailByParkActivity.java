/*
 * Lists the stored messages of one park from the local "fangte.db" database, newest first, and
 * marks them read. onCreate reads the park name and id; queryAndUpdate loads rows through
 * getsqldata into MessageDetailNew2Adapter. getsqldata runs a raw select for display, then loads
 * the same park's MessageNoticeItem entities and updates each with isRead 1. Every finish, whether
 * from the back arrow or the system back button, sends the "message.refresh.ui" broadcast first.
 */
package com.cyrotec.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrotec.adapter.MessageDetailNew2Adapter;
import com.cyrotec.bean.MessageNoticeItem;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class MessageDetailByParkActivity extends Activity {

	static final String TAG = "MessageDetailByParkActivity";

	@ViewInject(R.id.tv_msg_title_detail)
	private TextView mtvTitle;
	@ViewInject(R.id.tv_msg_date_detail)
	private TextView mtvDate;
	@ViewInject(R.id.tv_msg_content_detail)
	private TextView mtvContent;

	@ViewInject(R.id.iv_back)
	private ImageView iv_back;
	@ViewInject(R.id.tv_city)
	private TextView tv_city;
	@ViewInject(R.id.tv_dingdan)
	private TextView tv_dingdan;
	@ViewInject(R.id.list_message_detail)
	ListView listview;

	Context mContext;

	String parkid;
	String parkname;
	
	private DbUtils mDbUtils;
	
	List<DbModel> mDbModelList;
	
	MessageDetailNew2Adapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_detail_new);
		mContext = this;
		// Read before initWidget, which shows it in the title bar.
		parkname = getIntent().getStringExtra("parkname");
		ViewUtils.inject(this);
		initWidget();
		parkid = getIntent().getStringExtra("parkid");
		mDbUtils = DbUtils.create(this, "fangte.db");
		queryAndUpdate(parkid);
	}
	
	@Override
	public void finish() {
		sendBroadCast(mContext);
		super.finish();
	}

	
	/**  发送刷新消息通知UI  **/
	public void sendBroadCast(Context context) {
		Intent mIntent = new Intent("message.refresh.ui");
		context.sendBroadcast(mIntent);
	}
	
	public void queryAndUpdate(String parkid) {
		mDbModelList = getsqldata(parkid);

		adapter = new MessageDetailNew2Adapter(mContext, mDbModelList);
		listview.setAdapter(adapter);
	}

	/**  根据不同的公园查询数据集合，并标记为已读  **/
	private List<DbModel> getsqldata(String parkid) {
		// The table name is MessageNoticeItem's full class name with the dots replaced by
		// underscores; parkid is bound through the ? placeholder.
		String sql = "select * from com_cyrotec_bean_MessageNoticeItem where parkid=?"
				+ " order by inputtime desc";
		Log.e(TAG, "sql=" + sql);
		SqlInfo info = new SqlInfo(sql, String.valueOf(parkid));
		try {
			List<DbModel> list = mDbUtils.findDbModelAll(info);
			
			// The display list is fetched before this update, so the rows shown keep the read
			// flags they had before this visit.
			List<MessageNoticeItem> list1 = mDbUtils.findAll(Selector.from(
					MessageNoticeItem.class).where("parkid", "=",
							parkid));
				for (int i = 0; i < list1.size(); i++) {
					list1.get(i).setIsRead(1);
					mDbUtils.update(list1.get(i));
				}
			return list;
		} catch (DbException e) {
			e.printStackTrace();
		}
		// On DbException no rows are marked read past the failure point, and null is handed to the
		// adapter.
		return null;
	}

	/** 初始化控件 **/
	private void initWidget() {
		tv_city.setText(parkname);
		tv_dingdan.setVisibility(View.INVISIBLE);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MessageDetailByParkActivity.this.finish();
			}
		});
	}

	/**
	 * 刷新UI
	 * 
	 * @param title
	 * @param date
	 * @param content
	 */
	public void updateSaleProfit(String title, String date, String content) {
		// Sets the content as plain text, with no HTML parsing, unlike MessageDetailActivity.
		mtvTitle.setText(title);
		mtvDate.setText(date);
		mtvContent.setText(content);
	}

}
