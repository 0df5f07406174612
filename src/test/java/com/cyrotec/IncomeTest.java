/*
 * Drives the income screens: the daily profit list over a date range and one day's detail, split
 * by park and ticket. Tests pick dates through the dialog, may choose a park through the picker
 * screen whose result is handed back by hand, and then query. After that they read the day rows or
 * open a day's detail. Server orders are changed before or after a query to add days, refund
 * tickets or fail requests, and the asserted sums come from the orders of October 8 and 9, 2026.
 */
package com.cyrotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrotec.activity.FirstActivity;
import com.cyrotec.activity.IncomeActivity;
import com.cyrotec.activity.IncomeDetailActivity;
import com.cyrotec.activity.IncomeParkSelectActivity;
import com.cyrotec.activity.R;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;

import server.Data;

/** J37 daily profit, J38 one day's profit by park and ticket. */
public class IncomeTest extends AppDriver {

	private IncomeActivity open(View me) {
		// Used again after finishing a screen, to check what a newly opened income screen
		// remembers.
		click(me.findViewById(R.id.income_view));
		return (IncomeActivity) next();
	}

	/** Logs in as agent01 and returns the Me tab. */
	private View me() {
		FirstActivity first = login(toLogin(), "agent01", "123456");
		return tab(first, 3);
	}

	private static void pickDate(View field, int year, int month, int day) {
		click(field);
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months start at 0, so the calendar month is lowered by 1; the positive
		// button sends the date to the field.
		dialog.updateDate(year, month - 1, day);
		click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
	}

	/** Picks the dates of October 1-10, 2026 and queries. */
	private static void queryOctober(Activity income) {
		pickDate(income.findViewById(R.id.layout_income_datetime_start), 2026, 10, 1);
		pickDate(income.findViewById(R.id.layout_income_datetime_end), 2026, 10, 10);
		// The picked dates take effect only when the query runs.
		click(income.findViewById(R.id.query));
	}

	private static ListView days(Activity income) {
		return ((PullToRefreshListView) income.findViewById(R.id.income_date_list)).getRefreshableView();
	}

	private static ListAdapter rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// Unwrapping drops the pull-to-refresh header and footer, so indexes count days only.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/** Each day's row as "date profit", a line each. */
	private static String rowsText(Activity income) {
		ListView list = days(income);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < rows(list).getCount(); i++) {
			View row = rows(list).getView(i, null, list);
			// Each row is drawn fresh from the adapter; rows come newest first, so October 9
			// precedes October 8.
			sb.append(((TextView) row.findViewById(R.id.income_tv_date)).getText()).append(' ')
					.append(((TextView) row.findViewById(R.id.income_tv_profit)).getText()).append('\n');
		}
		return sb.toString();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Picks the park at this position of the picker and hands the answer back to the income screen. */
	private IncomeParkSelectActivity choosePark(IncomeActivity income, int position) {
		click(income.findViewById(R.id.layout_income_park));
		// Peeking leaves the started intent in place for next(); its request code is needed to
		// deliver the picker's answer back.
		int requestCode = shadowOf(income).peekNextStartedActivityForResult().requestCode;
		IncomeParkSelectActivity picker = (IncomeParkSelectActivity) next();
		ListView parks = (ListView) picker.findViewById(R.id.park_listview);
		// Tapping a park finishes the picker with a result, as the assertion below requires.
		parks.performItemClick(parks.getAdapter().getView(position, null, parks), position, position);
		ShadowActivity shadow = shadowOf(picker);
		assertTrue(picker.isFinishing());
		// The picker's result code and intent are delivered to the income screen under the code it
		// asked with, and settle() lets it query again for that park.
		shadowOf(income).callOnActivityResult(requestCode, shadow.getResultCode(), shadow.getResultIntent());
		settle();
		return picker;
	}

	/** Taps the day at this index of the list and returns its detail screen. */
	private Activity openDay(Activity income, int index) {
		ListView list = days(income);
		// The header takes position 0, so day index i is passed as position i + 1.
		list.performItemClick(rows(list).getView(index, null, list), index + 1, index);
		Activity detail = next();
		assertTrue(detail instanceof IncomeDetailActivity);
		return detail;
	}

	private static String group(ExpandableListView list, int group) {
		// Builds a collapsed group view from the adapter, reading the park name and its profit.
		View view = list.getExpandableListAdapter().getGroupView(group, false, null, list);
		return ((TextView) view.findViewById(R.id.tv_group_income)).getText() + " "
				+ ((TextView) view.findViewById(R.id.tv_profit_income)).getText();
	}

	/** A ticket row: name, tickets, their money, points, points' money. */
	private static String ticket(View row) {
		// The five views are read in this order and joined by spaces, which is the layout of the
		// expected strings.
		int[] ids = { R.id.income_text_myordername, R.id.income_tv_num, R.id.income_tv_saleprice, R.id.tv_orderdate,
				R.id.income_tv_orderstatus };
		StringBuilder sb = new StringBuilder();
		for (int id : ids) {
			sb.append(((TextView) row.findViewById(id)).getText()).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void dailyProfitForAllParksOrOneRememberedWhenTicked() {
		View me = me();
		IncomeActivity income = open(me);
		assertEquals("全部", text(income, R.id.layout_income_parkname));
		queryOctober(income);
		assertEquals("2026-10-1", text(income, R.id.layout_income_datetime_start));
		// Two days with profit, 24.00 + 25.00, give the total 49.0.
		assertEquals("2026-10-09 ￥24.00\n2026-10-08 ￥25.00\n", rowsText(income));
		assertEquals("￥49.0", text(income, R.id.income_total_Num));

		// Ticking this box makes the chosen park stick: after the screen is finished and reopened,
		// the park name is still shown.
		click(income.findViewById(R.id.check_park));
		IncomeParkSelectActivity picker = choosePark(income, 1);
		assertEquals("选择公园", text(picker, R.id.tv_city));
		assertEquals("株洲星光乐园", text(income, R.id.layout_income_parkname));
		// With park 1 only, October 9 drops to 16.00 while October 8 stays 25.00, so the total is
		// 16 + 25 = 41.0.
		assertEquals("2026-10-09 ￥16.00\n2026-10-08 ￥25.00\n", rowsText(income));
		assertEquals("￥41.0", text(income, R.id.income_total_Num));

		income.finish();
		IncomeActivity again = open(me);
		assertEquals("株洲星光乐园", text(again, R.id.layout_income_parkname));
		queryOctober(again);
		assertEquals("2026-10-09 ￥16.00\n2026-10-08 ￥25.00\n", rowsText(again));
	}

	/** Ten more days (October 11-20) of order 4901, and the income screen of all October. */
	private IncomeActivity twentyOctoberDays() {
		Gson gson = new Gson();
		Data.Order order = null;
		for (Data.Order one : server.data.orders) {
			// The last order with id 4901 wins; if none exists, order stays null and the copy
			// below is null, so copy.orderid throws.
			order = one.orderid.equals("4901") ? one : order;
		}
		// the same order on ten more days
		for (int day = 11; day <= 20; day++) {
			// The Gson round trip makes a separate copy, so the new id and date leave order 4901
			// untouched; the copies get ids 4911 to 4920.
			Data.Order copy = gson.fromJson(gson.toJson(order), Data.Order.class);
			copy.orderid = "49" + day;
			copy.orderdate = "2026-10-" + day + " 09:00:00";
			server.data.orders.add(copy);
		}
		IncomeActivity income = open(me());
		pickDate(income.findViewById(R.id.layout_income_datetime_start), 2026, 10, 1);
		// The range runs to October 31, so the ten copied days are queried together with the
		// file's days.
		pickDate(income.findViewById(R.id.layout_income_datetime_end), 2026, 10, 31);
		click(income.findViewById(R.id.query));
		return income;
	}

	@SuppressWarnings("unchecked")
	private static PullToRefreshBase.OnRefreshListener2<ListView> refresh(PullToRefreshListView pull) throws Exception {
		// Reads the screen's refresh listener from the library's private field, so a test can call
		// page loads without a drag.
		Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		listener.setAccessible(true);
		return (PullToRefreshBase.OnRefreshListener2<ListView>) listener.get(pull);
	}

	@Test
	public void daysComeTenAPage() throws Exception {
		IncomeActivity income = twentyOctoberDays();
		assertEquals(10, rows(days(income)).getCount());

		PullToRefreshListView pull = (PullToRefreshListView) income.findViewById(R.id.income_date_list);
		PullToRefreshBase.OnRefreshListener2<ListView> refresh = refresh(pull);
		refresh.onPullUpToRefresh(pull);
		settle();
		// Twelve days in all: ten on the first page, then the other two, October 9 and 8, last.
		// The total 299.0 is 49.0 plus 250.0 from the ten copied days.
		assertEquals(12, rows(days(income)).getCount());
		assertTrue(rowsText(income).endsWith("2026-10-09 ￥24.00\n2026-10-08 ￥25.00\n"));
		assertEquals("￥299.0", text(income, R.id.income_total_Num));
		// Pulling down loads the first page again, back to 10 days.
		refresh.onPullDownToRefresh(pull);
		settle();
		assertEquals(10, rows(days(income)).getCount());
	}

	@Test
	public void aPageThatFailedToLoadComesWithTheNextPullUp() throws Exception {
		IncomeActivity income = twentyOctoberDays();
		PullToRefreshListView pull = (PullToRefreshListView) income.findViewById(R.id.income_date_list);
		List<Data.Order> orders = server.data.orders;
		// The failed pull-up must not use up page two: once the orders are back, the next pull-up
		// brings it, with the same 12 days and 299.0.
		server.data.orders = null;
		refresh(pull).onPullUpToRefresh(pull);
		settle();
		assertEquals("加载失败", toast());
		server.data.orders = orders;
		refresh(pull).onPullUpToRefresh(pull);
		settle();
		assertEquals(12, rows(days(income)).getCount());
		assertEquals("￥299.0", text(income, R.id.income_total_Num));
	}

	@Test
	public void aDaysProfitByParkAndTicket() {
		IncomeActivity income = open(me());
		queryOctober(income);
		Activity detail = openDay(income, 0);
		// drawn as the screen would be
		passTime(100);
		assertEquals("2026-10-09详细利润统计", text(detail, R.id.tv_city));
		assertEquals("￥24.00", text(detail, R.id.day_income_total));
		ExpandableListView parks = (ExpandableListView) detail.findViewById(R.id.income_expand_listview);
		assertEquals(View.VISIBLE, parks.getVisibility());
		// one group a park; the day's totals are not a park
		ExpandableListAdapter adapter = parks.getExpandableListAdapter();
		// Two groups, one for each park, summing 16.00 + 8.00 = 24.00, the day's total;
		// getChildCount() of 2 checks that both were drawn.
		assertEquals(2, adapter.getGroupCount());
		assertEquals(2, parks.getChildCount());
		assertEquals("株洲星光乐园 ￥16.00", group(parks, 0));
		assertEquals("长沙湘江水世界 ￥8.00", group(parks, 1));
		assertEquals("家庭套票 1 ￥500.00 16.00 ￥16.00", ticket(adapter.getChildView(0, 0, true, null, parks)));
		// Expanding the second park adds its tickets to the day's ticket summary, which holds
		// "name:count " pairs.
		parks.expandGroup(1);
		settle();
		String tickets = text(detail, R.id.day_income_child);
		assertTrue(tickets, tickets.contains("家庭套票:1 ") && tickets.contains("成人票:1 "));
	}

	@Test
	public void theParkPickedDecidesWhatTheDayShows() {
		IncomeActivity income = open(me());
		queryOctober(income);
		// With one park chosen, the day at index 1 is October 8, shown as a plain ticket list
		// rather than by park; its tickets 20.00 + 5.00 match that day's 25.00.
		choosePark(income, 1);
		Activity detail = openDay(income, 1);
		ListView tickets = (ListView) detail.findViewById(R.id.income_list_view);
		assertEquals(View.VISIBLE, tickets.getVisibility());
		assertEquals(2, tickets.getAdapter().getCount());
		assertEquals("成人票 2 ￥460.00 20.00 ￥20.00", ticket(tickets.getAdapter().getView(0, null, tickets)));
		assertEquals("儿童票 1 ￥115.00 5.00 ￥5.00", ticket(tickets.getAdapter().getView(1, null, tickets)));
		String count = text(detail, R.id.day_income_child);
		assertTrue(count, count.contains("成人票:2 ") && count.contains("儿童票:1 "));

		// 全部 again: all parks, by park
		choosePark(income, 0);
		assertEquals("全部", text(income, R.id.layout_income_parkname));
		assertEquals("2026-10-09 ￥24.00\n2026-10-08 ￥25.00\n", rowsText(income));
		// After all parks are chosen again, the detail returns to the list grouped by park.
		detail = openDay(income, 0);
		ExpandableListView parks = (ExpandableListView) detail.findViewById(R.id.income_expand_listview);
		assertEquals(View.VISIBLE, parks.getVisibility());
		assertEquals(2, parks.getExpandableListAdapter().getGroupCount());
	}

	@Test
	public void aDayWhoseTicketsWereAllRefundedShowsNoPark() {
		IncomeActivity income = open(me());
		queryOctober(income);
		for (Data.Order order : server.data.orders) {
			// Status 3 is set after the query, so the day still appears, but opening it fetches
			// again and finds no park and an empty summary.
			if (order.orderdate.startsWith("2026-10-09")) {
				order.status = 3;
			}
		}
		Activity detail = openDay(income, 0);
		ExpandableListView parks = (ExpandableListView) detail.findViewById(R.id.income_expand_listview);
		assertEquals(0, parks.getExpandableListAdapter().getGroupCount());
		assertEquals("", text(detail, R.id.day_income_child));
	}

	@Test
	public void aServerFailureIsToldOnBothScreens() {
		IncomeActivity income = open(me());
		queryOctober(income);
		// The orders are removed after the query; the detail and the list both fetch again, fail
		// with their own toasts, and the list is left empty.
		server.data.orders = null;
		openDay(income, 0);
		assertEquals("加载数据失败", toast());
		click(income.findViewById(R.id.query));
		assertEquals("加载失败", toast());
		// the days asked for are gone, none left to tap
		assertEquals(0, rows(days(income)).getCount());
	}
}
