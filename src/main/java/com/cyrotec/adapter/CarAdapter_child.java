/*
 * Shows the traveller entry rows for one cart item, each with an id number, name, phone and travel
 * date, kept in the CustomInfo list taken from the bean. The constructor appends one CustomInfo
 * for goods TM or T1, or getNum of them otherwise, each dated the day after today. An edit is
 * written back when its field loses focus. Tapping the date opens CalendarActivity for a result
 * and passes the group and row positions.
 */
package com.cyrotec.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrotec.activity.CalendarActivity;
import com.cyrotec.activity.CarActivity;
import com.cyrotec.activity.R;
import com.cyrotec.bean.CarBean;
import com.cyrotec.bean.CustomInfo;
import com.cyrotec.utils.EditCheckUtil;
import com.cyrotec.utils.ToastUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class CarAdapter_child extends BaseAdapter {

	// 子ListView对用parent数组下标
	private int groupPosition;

	private CarBean bean;
	private Context context;
	/**
	 * True for goods ids TM and T1, which get a single entry row whatever getNum says.
	 */
	private boolean isChild;
	private String nextDate;
	/**
	 * Entries are appended to the list from bean.getList_infos() and read by position, so rows
	 * bind first to any entries that were already in it.
	 */
	private ArrayList<CustomInfo> list_infos;
	public ArrayList<CustomInfo> getList_infos() {
		return list_infos;
	}

	private void initFlag() {
		if ("TM".equals(bean.getGoodsid()) || "T1".equals(bean.getGoodsid())) {
			isChild = true;
		}
	}

	public CarAdapter_child(CarBean bean, Context context, int groupPosition) {
		this.bean = bean;
		this.context = context;
		this.groupPosition = groupPosition;
		list_infos = bean.getList_infos();
		initFlag();

		// Must run before the entries below are created, so nextDate is set when they are dated.
		getNextDay(); // 初始化默认后一天的日期
		if (isChild) {
			CustomInfo info = new CustomInfo();
			info.setDate(nextDate);
			list_infos.add(info);
		}
		else {
			for (int i = 0; i < bean.getNum(); i++) {
				CustomInfo info = new CustomInfo();
				info.setDate(nextDate);
				list_infos.add(info);
			}
		}
		getNextDay();

	}

	@Override
	public int getCount() {
		// The row count comes from isChild or getNum, not from the list size, which is why getView
		// checks position against list_infos.size().
		return isChild ? 1 : bean.getNum();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public static final String KEY_DATE_LIGTH = "dfsdfsdf";

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHold holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_car_child, parent, false);

			holder = new ViewHold();
			holder.edit_idnum = (EditText) convertView.findViewById(R.id.edit_idnum);
			holder.edit_name = (EditText) convertView.findViewById(R.id.edit_name);
			holder.edit_phone = (EditText) convertView.findViewById(R.id.edit_phone);
			holder.layout_date = (LinearLayout) convertView.findViewById(R.id.layout_date);
			holder.text_date = (TextView) convertView.findViewById(R.id.text_date);
			convertView.setTag(holder);

		}
		else {
			holder = (ViewHold) convertView.getTag();
		}
		// A row past the end of list_infos keeps whatever text a recycled view last showed.
		if (position<list_infos.size()) {
			holder.edit_idnum.setText(list_infos.get(position).getIdnum());
			
			holder.edit_name.setText(list_infos.get(position).getName());
			
			holder.edit_phone.setText(list_infos.get(position).getPhone());
			
			holder.text_date.setText(list_infos.get(position).getDate());
		}
		// Final copy so the listeners can reach this row's views.
		final ViewHold hold = holder;
		
		holder.edit_name.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// A value is saved only when focus leaves a non-empty field, so clearing a field
				// keeps the old stored value, and text typed without a focus change is not saved.
				if (!hasFocus) {
					if (!TextUtils.isEmpty(hold.edit_name.getText().toString()) && position < list_infos.size()) {
						
						list_infos.get(position).setName(hold.edit_name.getText().toString());
					}
				}
				
			}
		});
		holder.edit_phone.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					if (!TextUtils.isEmpty(hold.edit_phone.getText().toString()) && position < list_infos.size()) {
						
						list_infos.get(position).setPhone(hold.edit_phone.getText().toString());
					}
				}
				
			}
		});
		holder.edit_idnum.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					if (!TextUtils.isEmpty(hold.edit_idnum.getText().toString()) && position < list_infos.size()) {
						// An invalid id number only shows a toast; it is still stored.
						if (!EditCheckUtil.IDCardValidate(hold.edit_idnum.getText().toString())) {
							ToastUtil.showCenterShort(context, "身份证不合法...");
						}
						list_infos.get(position).setIdnum(hold.edit_idnum.getText().toString());
					}
				}
				
			}
		});
		// Starts the calendar through the hosting CarActivity with request code 500 and passes the
		// current date under KEY_DATE_LIGTH; the cast throws if context is not a CarActivity.
		holder.layout_date.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, CalendarActivity.class);
				intent.putExtra("groupPosition", groupPosition);// groupParent 子位置
				intent.putExtra("childPosition", position);// groupParent 子位置
				intent.putExtra(KEY_DATE_LIGTH, list_infos.get(position).getDate());
				((CarActivity) context).startActivityForResult(intent, 500);
			}
		});

		return convertView;
	}

	/**
	 * Formats now as yyyy-MM-dd and parses it back to drop the time of day, then adds one day.
	 * Adding to DAY_OF_YEAR carries into the next year, so the last day of a year gives the first
	 * day of the next.
	 */
	private void getNextDay() {
		// 得到现在的时间
		Date date = new Date();
		// 设置时间显示格式
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
		// 将当前时间转换成需要的格式
		String nowDate = sf.format(date);
		System.out.println(nowDate);

		// 创建一个Calendar实例
		Calendar cal = Calendar.getInstance();

		// 将获得的日期赋给Calendar对象
		try {
			cal.setTime(sf.parse(nowDate));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// 将1天后的日期赋给Calendar对象
		cal.add(Calendar.DAY_OF_YEAR, 1);
		// 将时间格式输出
		nextDate = sf.format(cal.getTime());
	}

	/**
	 * Caches a row's views in its tag so recycled rows skip findViewById.
	 */
	class ViewHold {
		EditText edit_idnum;
		EditText edit_name;
		EditText edit_phone;
		LinearLayout layout_date;
		TextView text_date;
	}
}
