/*
 * The constructor does all the date work with java.util.Calendar and fills the cell arrays once.
 * After that, getView only reads those arrays and colours each cell by state, in this order:
 * selected, outside the month, today, selectable, otherwise not selectable. The highlighted cell
 * changes only through setLigthSelect, which redraws the grid.
 */
package com.cyrotec.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyrotec.activity.R;

import java.util.Calendar;

/**
 * 一个月的日历表格（GridView 用）：6行 x 7列，每行从周日开始；本月第一天之前是上个月的最后几天，
 * 本月最后一天之后是下个月的头几天。
 * 显示的月份 = 当前年月 (year_c, month_c) 加上 jumpYear 年 jumpMonth 个月。
 * 可选的日子：当前月从明天起，以后的月份从1号起，都到本月最后一天；更早的月份没有可选的日子。
 * getStartPosition() 和 getEndPosition() 返回第一个和最后一个可选格子的位置再加 7（调用方按这个约定减去 7）。
 * 传入的 ligthMonth / ligthDay 是要高亮的日子（只比较月份数字），点击后用 setLigthSelect 改高亮的格子。
 */
public class CalendarAdapter extends BaseAdapter {

	private static final int CELL_COUNT = 42; // 6行 x 7列
	/**
	 * Added to a cell position before comparing it with startPosition and endPosition, which
	 * already carry this offset.
	 */
	private static final int POSITION_OFFSET = 7;

	private Context context;
	private Resources res;

	private int showYear; // 显示的年
	private int showMonth; // 显示的月，1-12
	private int daysOfMonth; // 这个月的天数
	private int dayOfWeek; // 这个月1号是星期几，0 = 周日
	private int todayPosition = -1; // 今天所在的格子，不在这个月时为-1

	// 每个格子："日.年-月-日"，如 "5.2024-3-5"，点号前是显示的日子
	private String[] dayNumber = new String[CELL_COUNT];
	// 每个格子是否属于显示的这个月
	private boolean[] inMonth = new boolean[CELL_COUNT];

	private int startPosition; // 第一个可选格子的位置 + 7
	private int endPosition; // 最后一个可选格子（本月最后一天）的位置 + 7

	private int currentFlag = -1; // 高亮（选中）的格子，没有时为-1

	/** mLigthPos 是否已经是格子的位置；这里总是按格子的位置保存，所以为 true */
	public boolean mFlag = true;
	/** 高亮的格子的位置，这个月没有高亮的日子时为-1 */
	public int mLigthPos = -1;

	/**
	 * @param currentIndex 调用方记下的点击位置（未用：高亮只按 ligthMonth / ligthDay 定）
	 * @param ligthMonth 要高亮的月份，不补零的数字，如 "3"
	 * @param ligthDay 要高亮的日子
	 */
	public CalendarAdapter(Context context, Resources res, int jumpMonth,
			int jumpYear, int year_c, int month_c, int day_c, int currentIndex,
			String ligthMonth, int ligthDay) {
		this.context = context;
		this.res = res;

		Calendar cal = Calendar.getInstance();
		// Clearing first drops the time fields, so only the date set below counts. For example,
		// year_c 2024, month_c 12 and jumpMonth 1 give set(2024, 12, 1), which resolves to January
		// 2025.
		cal.clear();
		// Calendar 会把超出的月份换算到前后的年
		cal.set(year_c + jumpYear, month_c - 1 + jumpMonth, 1);
		showYear = cal.get(Calendar.YEAR);
		showMonth = cal.get(Calendar.MONTH) + 1;
		daysOfMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		// DAY_OF_WEEK is 1 for Sunday, so this gives 0 to 6. That number equals how many leading
		// cells belong to the previous month.
		dayOfWeek = cal.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;

		cal.add(Calendar.MONTH, -1);
		int lastYear = cal.get(Calendar.YEAR);
		int lastMonth = cal.get(Calendar.MONTH) + 1;
		int lastDaysOfMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		// The calendar now sits on the previous month, so adding two lands on the month after the
		// shown one.
		cal.add(Calendar.MONTH, 2);
		int nextYear = cal.get(Calendar.YEAR);
		int nextMonth = cal.get(Calendar.MONTH) + 1;

		fillDays(lastYear, lastMonth, lastDaysOfMonth, nextYear, nextMonth);

		// 可选的第一天
		int firstDay;
		if (showYear < year_c || (showYear == year_c && showMonth < month_c)) {
			// This pushes startPosition past endPosition, so no cell passes the selectable test in
			// getView.
			firstDay = daysOfMonth + 1; // 过去的月份，没有可选的日子
		} else if (showYear == year_c && showMonth == month_c) {
			firstDay = day_c + 1; // 当前月从明天起
			// Example: a month starting on Friday (dayOfWeek 5) with day_c 10 puts today in cell
			// 14. startPosition is then 5 + 11 - 1 + 7 = 22, which is cell 15, tomorrow.
			todayPosition = dayOfWeek + day_c - 1;
		} else {
			firstDay = 1;
		}
		startPosition = dayOfWeek + firstDay - 1 + POSITION_OFFSET;
		endPosition = dayOfWeek + daysOfMonth - 1 + POSITION_OFFSET;

		// 要高亮的日子在这个月时，记下它的格子
		if (String.valueOf(showMonth).equals(ligthMonth) && ligthDay >= 1
				&& ligthDay <= daysOfMonth) {
			// The month is compared as text and the year is not compared at all. So "03" never
			// matches, and month 3 of any shown year matches "3".
			currentFlag = dayOfWeek + ligthDay - 1;
		}
		mLigthPos = currentFlag;
	}

	/** 填好42个格子：上个月的最后几天、这个月、下个月的头几天 */
	private void fillDays(int lastYear, int lastMonth, int lastDaysOfMonth,
			int nextYear, int nextMonth) {
		for (int i = 0; i < CELL_COUNT; i++) {
			int day;
			if (i < dayOfWeek) {
				// Example: a 30-day previous month with dayOfWeek 3 gives cells 0, 1, 2 the days
				// 28, 29, 30.
				day = lastDaysOfMonth - dayOfWeek + 1 + i;
				dayNumber[i] = day + "." + lastYear + "-" + lastMonth + "-" + day;
			} else if (i < dayOfWeek + daysOfMonth) {
				day = i - dayOfWeek + 1;
				dayNumber[i] = day + "." + showYear + "-" + showMonth + "-" + day;
				inMonth[i] = true;
			} else {
				// Example: dayOfWeek 3 and a 31-day month make cells 34 to 41 hold days 1 to 8 of
				// the next month.
				day = i - dayOfWeek - daysOfMonth + 1;
				dayNumber[i] = day + "." + nextYear + "-" + nextMonth + "-" + day;
			}
		}
	}

	@Override
	public int getCount() {
		return dayNumber.length;
	}

	@Override
	public Object getItem(int position) {
		return dayNumber[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.calendar_item, parent, false);
		}
		TextView tvtext = ViewHolder.get(convertView, R.id.tvtext);
		// The text before the first dot is the day number shown in the cell.
		tvtext.setText(dayNumber[position].split("\\.")[0]);

		boolean selectable = position + POSITION_OFFSET >= startPosition
				&& position + POSITION_OFFSET <= endPosition;
		// A selected cell takes the blue style even when it lies outside the shown month.
		if (position == currentFlag) {
			// 选中的日子：蓝底白字
			tvtext.setBackgroundColor(res.getColor(R.color.ftravel_blue));
			tvtext.setTextColor(Color.WHITE);
		} else {
			tvtext.setBackgroundColor(Color.TRANSPARENT);
			if (!inMonth[position]) {
				tvtext.setTextColor(Color.parseColor("#dddddd")); // 上个月、下个月
			} else if (position == todayPosition) {
				tvtext.setTextColor(res.getColor(R.color.ftravel_blue)); // 今天
			} else if (selectable) {
				tvtext.setTextColor(Color.parseColor("#333333"));
			} else {
				tvtext.setTextColor(Color.parseColor("#aaaaaa")); // 不能选的日子
			}
		}
		return convertView;
	}

	/** 显示的年，如 "2024" */
	public String getShowYear() {
		return String.valueOf(showYear);
	}

	/** 显示的月，不补零，如 "3" */
	public String getShowMonth() {
		return String.valueOf(showMonth);
	}

	/** 第一个可选格子的位置 + 7 */
	public int getStartPosition() {
		return startPosition;
	}

	/** 最后一个可选格子（本月最后一天）的位置 + 7 */
	public int getEndPosition() {
		return endPosition;
	}

	/** 格子的内容 "日.年-月-日"，点号前是日子 */
	public String getDateByClickItem(int position) {
		return dayNumber[position];
	}

	/** 高亮（选中）的格子，没有时为-1 */
	public int getCurrentFlag() {
		return currentFlag;
	}

	/** 高亮点击的格子 */
	public void setLigthSelect(int position) {
		// Any position is accepted. The caller decides which cells may be chosen.
		currentFlag = position;
		mLigthPos = position;
		mFlag = true;
		notifyDataSetChanged();
	}
}
