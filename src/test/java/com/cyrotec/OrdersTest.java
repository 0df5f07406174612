/*
 * Drives the order screens for agent01: the four tabbed lists, order detail with delete and
 * refund, the pay screen with coin and other channels, visit-date changes, recharge, and the
 * payment result screen. Lists are reached through the ViewPager's fragment views; rows are ticked
 * to select unpaid orders, and each screen the app starts is taken with next(). Server data is
 * changed between steps to add orders, fail or refuse requests, or alter an order behind an open
 * screen. Asserts then compare views and server.data, including the coin balance.
 */
package com.cyrotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrotec.activity.CalendarActivity;
import com.cyrotec.activity.FirstActivity;
import com.cyrotec.activity.MyOrderActivity;
import com.cyrotec.activity.MyOrderDetailActivity;
import com.cyrotec.activity.PayActivity;
import com.cyrotec.activity.PayResultActivity;
import com.cyrotec.activity.R;
import com.cyrotec.activity.UserActivity;
import com.cyrotec.activity.UserpayChargeActivity;
import com.cyrotec.adapter.CalendarAdapter;
import com.cyrotec.bean.Distributor;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.Data;

/**
 * J23 my orders, J24 order detail and delete, J25 pay the selected, J26 pay with coin, J27 Alipay and
 * WeChat, J28 change the visit date, J29 refunds, J30 recharge, J31 the coin-payment result screen.
 */
public class OrdersTest extends AppDriver {

	/**
	 * ViewPager page indexes in tab order; pullUps() loops over them as a range, so they must stay
	 * consecutive.
	 */
	static final int ALL = 0, UNPAID = 1, PAID = 2, ISSUED = 3;

	/** From the app's start to the user's orders (agent01: orders in every state, 5000.00 coin). */
	private MyOrderActivity myOrders() {
		FirstActivity first = login(toLogin(), "agent01", "123456");
		click(tab(first, 3).findViewById(R.id.my_order_view));
		return (MyOrderActivity) next();
	}

	private static PullToRefreshListView pull(MyOrderActivity orders, int page) {
		ViewPager pager = (ViewPager) orders.findViewById(R.id.vp_myorder);
		// Each page's fragment view holds a pull-to-refresh list under the same id, so the page
		// index alone picks the list.
		return (PullToRefreshListView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView()
				.findViewById(R.id.lv_myorder);
	}

	private static View page(MyOrderActivity orders, int page) {
		ViewPager pager = (ViewPager) orders.findViewById(R.id.vp_myorder);
		return ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView();
	}

	private static ListView list(MyOrderActivity orders, int page) {
		return pull(orders, page).getRefreshableView();
	}

	/** The list's rows without the pull-to-refresh header and footer (none before the first page). */
	private static int count(ListView list) {
		ListAdapter adapter = list.getAdapter();
		adapter = adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
		// Before a page has loaded the list has no adapter yet, and this counts 0 instead of
		// failing.
		return adapter == null ? 0 : adapter.getCount();
	}

	private static View row(ListView list, int index) {
		// Unlike count(), this casts straight to the header-wrapped adapter, so it needs a list
		// that has loaded rows.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(index, null, list);
	}

	/** Taps a row; the list's own header comes first, so row i is at position i + 1. */
	private static void open(ListView list, int index) {
		// The header takes position 0, so row i goes in as position i + 1 with id i.
		list.performItemClick(row(list, index), index + 1, index);
		settle();
	}

	@SuppressWarnings("unchecked")
	private static void pullUp(PullToRefreshListView pull) throws Exception {
		// Calls the library's private refresh listener to load the next page without a drag.
		Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		listener.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener2<ListView>) listener.get(pull)).onPullUpToRefresh(pull);
		settle();
	}

	/** Hands the finished Activity's result to the Activity that started it. */
	private static void returnResult(Activity caller, Activity finished) {
		assertTrue(finished.isFinishing());
		// The result is handed over explicitly, with the finished screen's own intent, so the
		// caller can match the request it made; settle() lets the caller reload.
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
		settle();
	}

	/** Ticks the unpaid rows and settles them: the pay screen with those orders. */
	private PayActivity pay(MyOrderActivity orders, int... rows) {
		ListView list = list(orders, UNPAID);
		for (int index : rows) {
			// Each tick adds the row to the selection; the settle button then opens the pay screen
			// with those orders.
			click(row(list, index).findViewById(R.id.checkBox));
		}
		click(page(orders, UNPAID).findViewById(R.id.btn_accounts));
		return (PayActivity) next();
	}

	private static Data.Order order(String orderid) {
		// A linear search by id; null means the order is gone, which the delete tests assert.
		for (Data.Order order : server.data.orders) {
			if (order.orderid.equals(orderid)) {
				return order;
			}
		}
		return null;
	}

	private static double balance() {
		// User 1001 is agent01, the account all these tests log in as.
		return server.data.user("1001").fangtecoin;
	}

	private static void confirm(AlertDialog dialog) {
		click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
	}

	/** Adds orders of agent01 in this state (0 unpaid, 1 paid, 2 issued), older than the file's. */
	private static void addOrders(int count, int status) {
		for (int i = 0; i < count; i++) {
			Data.Order order = new Data.Order();
			// Ids count up from 3900 by the current number of orders, so each added order gets a
			// new id. Days start at October 10, so more than 22 orders in one call give day
			// numbers past 31.
			order.orderid = String.valueOf(3900 + server.data.orders.size());
			order.userid = "1001";
			order.parkid = "5";
			order.parkname = "厦门海湾乐园";
			order.orderdate = "2026-10-" + (10 + i) + " 10:00:00";
			order.plandate = "2027-03-01";
			order.status = status;
			Data.OrderGoods goods = new Data.OrderGoods();
			goods.goodsid = "T0";
			goods.goodsname = "成人票";
			goods.num = 1;
			goods.saleprice = 205;
			order.orderdetail.add(goods);
			server.data.orders.add(order);
		}
	}

	/** Pulls each tab's list up once. */
	private static void pullUps(MyOrderActivity orders) throws Exception {
		// Pulls ALL, UNPAID, PAID and ISSUED once each, in that order.
		for (int page = ALL; page <= ISSUED; page++) {
			pullUp(pull(orders, page));
		}
	}

	@Test
	public void myOrdersListsEachStateInItsTabPageByPage() throws Exception {
		// Twelve added unpaid orders plus the file's six: the all tab shows 10, and a pull-up adds
		// the other 8 for 18; the unpaid tab stops at its first 10 of 14.
		addOrders(12, 0);
		MyOrderActivity orders = myOrders();
		ListView all = list(orders, ALL);
		assertEquals(10, count(all));
		String newest = text(row(all, 0));
		for (String field : new String[] { "长沙湘江水世界", "未支付", "共  2 张", "￥ 256.00", "2027-01-25" }) {
			assertTrue(newest, newest.contains(field));
		}
		pullUp(pull(orders, ALL));
		assertEquals(18, count(all));

		click(orders.findViewById(R.id.radio_payed));
		assertEquals(PAID, ((ViewPager) orders.findViewById(R.id.vp_myorder)).getCurrentItem());
		assertEquals(2, count(list(orders, PAID)));
		assertEquals(10, count(list(orders, UNPAID)));
		assertEquals(1, count(list(orders, ISSUED)));
		assertTrue(text(row(list(orders, ISSUED), 0)).contains("已出票"));
	}

	@Test
	public void aNextPageTheServerFailsOrRefusesIsAskedForAgain() throws Exception {
		addOrders(10, 0);
		addOrders(10, 1);
		addOrders(10, 2);
		MyOrderActivity orders = myOrders();
		List<Data.Order> kept = server.data.orders;
		// The first round fails with no orders, and the second, with no users, is refused. The
		// third, with both restored, must bring page 2 of every tab, and one more pull-up on the
		// all tab brings page 3. Had either bad round counted as a loaded page, the counts below
		// would come out short.
		server.data.orders = null;
		pullUps(orders);
		assertEquals("网络请求失败...", toast());
		server.data.orders = kept;
		// the server knows the user no more: result 0
		List<Data.User> users = server.data.users;
		server.data.users = new ArrayList<Data.User>();
		pullUps(orders);
		server.data.users = users;
		pullUps(orders);
		pullUp(pull(orders, ALL));
		// pages 1 to 3 of all 36 orders
		assertEquals(30, count(list(orders, ALL)));
		// Each tab holds its 10 added orders plus the file's: 2 unpaid, 2 paid and 1 issued.
		assertEquals(12, count(list(orders, UNPAID)));
		assertEquals(12, count(list(orders, PAID)));
		assertEquals(11, count(list(orders, ISSUED)));
	}

	@Test
	public void aReloadAfterPayingThatFailsShowsNoOldRows() {
		MyOrderActivity orders = myOrders();
		// A broadcast on that action makes the screen reload; with no orders the reload fails and
		// must clear the lists rather than keep the old rows.
		server.data.orders = null;
		app().sendBroadcast(new Intent("pay.ok.to.fresh.ui"));
		settle();
		assertEquals("网络请求失败...", toast());
		for (int page = ALL; page <= PAID; page++) {
			assertEquals("", text(list(orders, page)));
		}
	}

	@Test
	public void orderDetailShowsTheOrderAndDeletingAnUnpaidOrderRemovesItsRow() {
		MyOrderActivity orders = myOrders();
		ListView all = list(orders, ALL);
		// Row 0 of the all tab is the newest order, 4002.
		open(all, 0);
		MyOrderDetailActivity detail = (MyOrderDetailActivity) next();
		assertEquals("4002", ((TextView) detail.findViewById(R.id.text_orderid)).getText().toString());
		assertEquals("￥ 256.00", ((TextView) detail.findViewById(R.id.text_orderprice)).getText().toString());
		assertEquals("2026-12-11 14:05:00", ((TextView) detail.findViewById(R.id.text_orderdate)).getText().toString());
		assertEquals("2027-01-25", ((TextView) detail.findViewById(R.id.text_plandate)).getText().toString());
		ExpandableListView tickets = (ExpandableListView) detail.findViewById(R.id.expand_lv);
		ExpandableListAdapter adapter = tickets.getExpandableListAdapter();
		assertEquals(2, adapter.getGroupCount());
		assertTrue(text(adapter.getChildView(1, 0, true, null, tickets)).contains("王小明"));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_bottom).getVisibility());

		click(detail.findViewById(R.id.btn_cancel));
		// Confirming in the custom dialog deletes 4002 on the server; handing the result back
		// makes the all list reload with 6 - 1 = 5 rows.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.text_queding));
		assertEquals("删除成功", toast());
		assertNull(order("4002"));
		returnResult(orders, detail);
		assertEquals(5, count(all));
		assertFalse(text(row(all, 0)).contains("长沙湘江水世界"));
	}

	@Test
	public void onlyUnpaidOrdersCanBeDeleted() {
		MyOrderActivity orders = myOrders();
		open(list(orders, PAID), 0);
		Activity paid = next();
		assertEquals("已支付", ((TextView) paid.findViewById(R.id.text_status)).getText().toString());
		assertEquals(View.GONE, paid.findViewById(R.id.layout_bottom).getVisibility());

		// paid elsewhere while its detail was open
		open(list(orders, UNPAID), 0);
		Activity unpaid = next();
		// The order turns paid after its detail opened, so the server refuses the delete; the
		// screen stays and the order is kept.
		order("4002").status = 1;
		click(unpaid.findViewById(R.id.btn_cancel));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.text_queding));
		assertEquals("只能删除未支付的订单", toast());
		assertFalse(unpaid.isFinishing());
		assertTrue(order("4002") != null);
	}

	@Test
	public void deletingFromTheUnpaidTabDropsTheSelection() {
		MyOrderActivity orders = myOrders();
		ListView unpaid = list(orders, UNPAID);
		// Row 1 (4001) is ticked, then row 0 (4002) is deleted. After the reload the remaining row
		// is not ticked and the total is 0.00, so settling starts nothing, and pay(orders, 0) has
		// to tick 4001 again.
		click(row(unpaid, 1).findViewById(R.id.checkBox));
		open(unpaid, 0);
		Activity detail = next();
		click(detail.findViewById(R.id.btn_cancel));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.text_queding));
		returnResult(orders, detail);

		assertEquals(1, count(unpaid));
		assertEquals("￥0.00", ((TextView) page(orders, UNPAID).findViewById(R.id.tv_count)).getText().toString());
		click(page(orders, UNPAID).findViewById(R.id.btn_accounts));
		assertNull(nextIntent());
		PayActivity pay = pay(orders, 0);
		assertEquals(Arrays.asList("4001"), pay.getIntent().getStringArrayListExtra("orderids"));
	}

	@Test
	public void payingTheSelectedUnpaidOrdersOpensThePayScreenWithThem() {
		MyOrderActivity orders = myOrders();
		ListView unpaid = list(orders, UNPAID);
		assertEquals(2, count(unpaid));
		click(row(unpaid, 0).findViewById(R.id.checkBox));
		click(row(unpaid, 1).findViewById(R.id.checkBox));
		// 256.00 + 440.00 = 696.00; the ids reach the pay screen in row order.
		assertEquals("￥696.00", ((TextView) page(orders, UNPAID).findViewById(R.id.tv_count)).getText().toString());

		click(page(orders, UNPAID).findViewById(R.id.btn_accounts));
		PayActivity pay = (PayActivity) next();
		assertEquals(Arrays.asList("4002", "4001"), pay.getIntent().getStringArrayListExtra("orderids"));
		assertEquals("￥ 696.00", ((TextView) pay.findViewById(R.id.text_totalprice)).getText().toString());
		assertEquals(2, ((ListView) pay.findViewById(R.id.lv_ordername)).getAdapter().getCount());
	}

	@Test
	public void settlingNeedsASelectionAndSelectAllTakesEveryRow() {
		MyOrderActivity orders = myOrders();
		View unpaid = page(orders, UNPAID);
		assertEquals(View.VISIBLE, unpaid.findViewById(R.id.layout_buttom).getVisibility());
		click(unpaid.findViewById(R.id.btn_accounts));
		assertNull(nextIntent());

		// The lower-case checkbox is the select-all on the page, not a row's checkBox; a second
		// tap clears every row and the total.
		click(unpaid.findViewById(R.id.checkbox));
		assertEquals("￥696.00", ((TextView) unpaid.findViewById(R.id.tv_count)).getText().toString());
		assertTrue(((CheckBox) row(list(orders, UNPAID), 1).findViewById(R.id.checkBox)).isChecked());
		click(unpaid.findViewById(R.id.checkbox));
		assertEquals("￥0.00", ((TextView) unpaid.findViewById(R.id.tv_count)).getText().toString());
		click(unpaid.findViewById(R.id.btn_accounts));
		assertNull(nextIntent());

		// no unpaid orders: no bar
		server.data.orders.removeIf(order -> order.status == 0);
		app().sendBroadcast(new Intent("pay.ok.to.fresh.ui"));
		settle();
		assertEquals(View.GONE, unpaid.findViewById(R.id.layout_buttom).getVisibility());
	}

	@Test
	public void payingWithCoinWhenTheBalanceCoversTheTotal() {
		MyOrderActivity orders = myOrders();
		// Row 1 is 4001 at 440.00. With coin ticked the price left to pay is 0.00, so tapping a
		// channel pays with coin alone: 5000 - 440 = 4560 on the server and in Distributor. The
		// order then moves tabs, unpaid 2 to 1 and paid 2 to 3.
		PayActivity pay = pay(orders, 1);
		assertEquals(View.VISIBLE, pay.findViewById(R.id.layout_ft).getVisibility());
		assertEquals("￥ 440.00", ((TextView) pay.findViewById(R.id.text_fangtecoin)).getText().toString());
		click(pay.findViewById(R.id.cb_fangte));
		assertEquals("0.00", ((TextView) pay.findViewById(R.id.text_payprice)).getText().toString());

		click(pay.findViewById(R.id.layout_wx));
		assertEquals("支付成功...", toast());
		assertTrue(pay.isFinishing());
		assertEquals(1, order("4001").status);
		assertEquals(4560.0, balance(), 0.001);
		assertEquals("4560.00", Distributor.getInstance().getFangtecoin());
		assertEquals(1, count(list(orders, UNPAID)));
		assertEquals(3, count(list(orders, PAID)));
	}

	@Test
	public void coinPaysOnlyWhatTheBalanceCoversAndTheServerAccepts() {
		MyOrderActivity orders = myOrders();
		// the server's balance falls short of the order's 256.00
		server.data.user("1001").fangtecoin = 200;
		// Order 4002 costs 256.00, more than the server's 200; the server refuses, and the status
		// and balance stay as they were.
		PayActivity pay = pay(orders, 0);
		click(pay.findViewById(R.id.cb_fangte));
		click(pay.findViewById(R.id.layout_zfb));
		assertEquals("支付失败...", toast());
		assertFalse(pay.isFinishing());
		assertEquals(0, order("4002").status);
		assertEquals(200.0, balance(), 0.001);
		pay.finish();

		// the balance as the app knows it falls short: no coin row
		Distributor.getInstance().setFangtecoin("200.00");
		// The tick on 4002 still stands, so the settle button opens a pay screen, which hides the
		// coin row since the app's 200.00 is short of 256.00.
		click(page(orders, UNPAID).findViewById(R.id.btn_accounts));
		assertEquals(View.GONE, next().findViewById(R.id.layout_ft).getVisibility());

		// the result screen with an order that is paid already
		String json = "{\"userid\":\"1001\",\"orderlist\":[{\"orderid\":\"4003\"}]}";
		Activity result = start(new Intent(app(), PayResultActivity.class).putExtra("json", json));
		// 4003 is paid already, so the balance stays at 200.00, no success toast shows, and the
		// screen does not close by itself.
		assertEquals("200.00", Distributor.getInstance().getFangtecoin());
		assertFalse("支付成功,3秒后自动返回...".equals(toast()));
		assertFalse(result.isFinishing());
		// left by its back button
		click(result.findViewById(R.id.iv_back));
		assertTrue(result.isFinishing());
	}

	@Test
	public void alipayAndWechatLeaveTheOrdersUnpaid() throws Exception {
		MyOrderActivity orders = myOrders();
		final PayActivity pay = pay(orders, 0);
		click(pay.findViewById(R.id.layout_zfb));
		// The channel reports failure; its progress dialog must be closed afterwards.
		waitFor(() -> "支付失败".equals(toast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		click(pay.findViewById(R.id.layout_wx));
		assertEquals("没有安装微信", toast());

		assertFalse(pay.isFinishing());
		assertEquals(0, order("4002").status);
		assertEquals(5000.0, balance(), 0.001);
		assertEquals(2, count(list(orders, UNPAID)));
	}

	@Test
	public void wechatTakesAtMostSixOrdersAndAlipayAtMostNine() {
		login(toLogin(), "agent01", "123456");
		// Ten orders of 19.90 each exceed both channels' limits; each refuses with a toast, and
		// the unchanged dialog count shows no dialog was opened.
		ArrayList<String> ids = new ArrayList<String>(), names = new ArrayList<String>(), prices = new ArrayList<String>();
		for (int i = 0; i < 10; i++) {
			ids.add("50" + i);
			names.add("株洲星光乐园");
			prices.add("19.90");
		}
		Activity pay = start(new Intent(app(), PayActivity.class).putStringArrayListExtra("orderids", ids)
				.putStringArrayListExtra("ordernames", names).putStringArrayListExtra("orderprices", prices));
		click(pay.findViewById(R.id.layout_wx));
		assertEquals("不能一次支付超过6个订单", toast());
		int dialogs = ShadowDialog.getShownDialogs().size();
		click(pay.findViewById(R.id.layout_zfb));
		assertEquals("不能一次支付超过10个订单", toast());
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void changesAPaidOrdersVisitDateOnce() {
		// A visit date of today makes 4003, row 0 of the paid tab, changeable; row 1 shows no
		// change entry.
		order("4003").plandate = LocalDate.now().toString();
		MyOrderActivity orders = myOrders();
		ListView paid = list(orders, PAID);
		assertEquals(View.INVISIBLE, row(paid, 1).findViewById(R.id.tv_order_rechange).getVisibility());
		View change = row(paid, 0).findViewById(R.id.tv_order_rechange);
		assertEquals(View.VISIBLE, change.getVisibility());
		click(change);
		CalendarActivity calendar = (CalendarActivity) next();

		// the last day of the month shown, if it can still be chosen
		GridView grid = (GridView) calendar.findViewById(R.id.gridview);
		int last = ((CalendarAdapter) grid.getAdapter()).getEndPosition() - 7;
		grid.performItemClick(grid.getAdapter().getView(last, null, grid), last, last);
		// The title holds the chosen date, which is parsed to compare with the server's ISO date.
		String date = ((TextView) calendar.findViewById(R.id.tv_city)).getText().toString();
		click(calendar.findViewById(R.id.tv_dingdan));
		assertEquals("改签成功", toast());
		assertTrue(calendar.isFinishing());
		assertEquals(LocalDate.parse(date).toString(), order("4003").plandate);
		// After one change ischange is 1 and the row hides its change entry.
		assertEquals(1, order("4003").ischange);
		assertEquals(View.INVISIBLE, row(paid, 0).findViewById(R.id.tv_order_rechange).getVisibility());
	}

	@Test
	public void aDateChangeGoesBackOverTheTurnOfTheYearToTheCurrentMonth() throws Exception {
		order("4003").plandate = "2027-01-23";
		click(row(list(myOrders(), PAID), 0).findViewById(R.id.tv_order_rechange));
		CalendarActivity calendar = CartTest.calendarOnDecember16(nextIntent());
		assertEquals("2027年1月", CartTest.month(calendar));
		assertEquals("2026年12月", CartTest.threeTimes(calendar, true, false));
		assertEquals("2026年12月", CartTest.threeTimes(calendar, false, true));
	}

	@Test
	public void backFromADateChangeGivesTheDayTappedInAnotherMonth() throws Exception {
		order("4003").plandate = "2027-01-23";
		click(row(list(myOrders(), PAID), 0).findViewById(R.id.tv_order_rechange));
		CalendarActivity calendar = CartTest.calendarOnDecember16(nextIntent());
		GridView grid = (GridView) calendar.findViewById(R.id.gridview);
		int last = ((CalendarAdapter) grid.getAdapter()).getEndPosition() - 7;
		grid.performItemClick(grid.getAdapter().getView(last, null, grid), last, last);
		// After Jan 31 is tapped and the calendar moves to the previous month, leaving by back
		// still returns the tapped day, not a day of the month shown.
		click(calendar.findViewById(R.id.btn_prev_month));
		click(calendar.findViewById(R.id.iv_back));
		assertEquals("2027-01-31", shadowOf(calendar).getResultIntent().getStringExtra("choicedate"));
	}

	@Test
	public void theServerChangesADateOnlyOnceAndNotIntoThePast() {
		// A visit date of yesterday is refused as earlier than today; then, with ischange set, the
		// server refuses it as already changed, and plandate stays yesterday.
		order("4003").plandate = LocalDate.now().minusDays(1).toString();
		MyOrderActivity orders = myOrders();
		click(row(list(orders, PAID), 0).findViewById(R.id.tv_order_rechange));
		Activity calendar = next();
		click(calendar.findViewById(R.id.tv_dingdan));
		assertEquals("改签日期不能早于今天", toast());
		assertFalse(calendar.isFinishing());

		// changed meanwhile from elsewhere
		order("4003").ischange = 1;
		click(calendar.findViewById(R.id.tv_dingdan));
		assertEquals("每个订单只能改签一次", toast());
		assertEquals(LocalDate.now().minusDays(1).toString(), order("4003").plandate);
	}

	@Test
	public void refundsOneTicketOrAPaidOrderIntoCoin() {
		MyOrderActivity orders = myOrders();
		ListView paid = list(orders, PAID);
		open(paid, 0);
		Activity detail = next();
		ExpandableListView tickets = (ExpandableListView) detail.findViewById(R.id.expand_lv);
		// Refunds the ticket in child 1 of group 0: 238.00 less 5% is 226.10, so 5000 + 226.10 =
		// 5226.10; the first ticket's count drops to 1 and the row shows 358.00.
		click(tickets.getExpandableListAdapter().getChildView(0, 1, false, null, tickets).findViewById(R.id.btn_tuipiao));
		confirm(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("退款成功...", toast());
		assertTrue(detail.isFinishing());
		// 238.00 less 5%
		assertEquals(5226.10, balance(), 0.001);
		assertEquals(1, order("4003").orderdetail.get(0).num);
		assertTrue(text(row(paid, 0)).contains("￥ 358.00"));

		// Refunding the rest of the order from its status view: 358.00 less 5% is 340.10, so
		// 5226.10 + 340.10 = 5566.20; status becomes 3 and the paid tab keeps 1 row.
		click(row(paid, 0).findViewById(R.id.tv_orderstatus));
		confirm(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("退款成功...", toast());
		// and 358.00 less 5%
		assertEquals(5566.20, balance(), 0.001);
		assertEquals("5566.20", Distributor.getInstance().getFangtecoin());
		assertEquals(3, order("4003").status);
		assertEquals(1, count(paid));
	}

	@Test
	public void onlyPaidTicketsAreRefundedAndOnlyWhenConfirmed() {
		MyOrderActivity orders = myOrders();
		click(row(list(orders, PAID), 0).findViewById(R.id.tv_orderstatus));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button closes the question without a request, so the order stays paid.
		click(ask.getButton(AlertDialog.BUTTON_NEGATIVE));
		assertFalse(ask.isShowing());
		assertEquals(1, order("4003").status);

		open(list(orders, UNPAID), 0);
		Activity detail = next();
		ExpandableListView tickets = (ExpandableListView) detail.findViewById(R.id.expand_lv);
		// A ticket of an unpaid order is refused, and the screen and balance stay as they were.
		click(tickets.getExpandableListAdapter().getChildView(0, 0, false, null, tickets).findViewById(R.id.btn_tuipiao));
		confirm(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("退款失败...", toast());
		assertFalse(detail.isFinishing());
		assertEquals(5000.0, balance(), 0.001);
	}

	/** From the app's start to the recharge screen, through the account screen. */
	private UserpayChargeActivity recharge() {
		FirstActivity first = login(toLogin(), "agent01", "123456");
		click(tab(first, 3).findViewById(R.id.my_account_view));
		UserActivity account = (UserActivity) next();
		click(account.findViewById(R.id.user_recharge_view));
		return (UserpayChargeActivity) next();
	}

	@Test
	public void rechargeMakesAnOrderThatThePaymentStandInsLeaveUnpaid() throws Exception {
		UserpayChargeActivity charge = recharge();
		// The pay channels stay hidden until an order for the amount has been made.
		assertEquals(View.INVISIBLE, charge.findViewById(R.id.layout_zfb).getVisibility());
		((EditText) charge.findViewById(R.id.money_recharge)).setText("200");
		click(charge.findViewById(R.id.tv_sure));
		assertEquals("生成订单成功...", toast());
		assertEquals(View.VISIBLE, charge.findViewById(R.id.layout_zfb).getVisibility());
		assertEquals(1, server.data.recharges.size());
		assertEquals(200.0, server.data.recharges.get(0).money, 0.001);

		click(charge.findViewById(R.id.layout_zfb));
		waitFor(() -> "支付失败".equals(toast()));
		click(charge.findViewById(R.id.layout_wx));
		assertEquals("没有安装微信", toast());
		assertFalse(charge.isFinishing());
		// Both channels fail, so the recharge stays at status 0 and the balance at 5000.
		assertEquals(0, server.data.recharges.get(0).status);
		assertEquals(5000.0, balance(), 0.001);
	}

	@Test
	public void aRechargeNeedsAConfirmedAmountTheServerAccepts() {
		UserpayChargeActivity charge = recharge();
		EditText money = (EditText) charge.findViewById(R.id.money_recharge);
		// With no amount, confirming creates nothing on the server.
		click(charge.findViewById(R.id.tv_sure));
		assertTrue(server.data.recharges.isEmpty());

		// The server refuses an amount of 0, and the channels stay hidden.
		money.setText("0");
		click(charge.findViewById(R.id.tv_sure));
		assertEquals("生成订单异常...", toast());
		assertEquals(View.INVISIBLE, charge.findViewById(R.id.layout_wx).getVisibility());

		money.setText("50");
		click(charge.findViewById(R.id.tv_sure));
		// The amount is changed after confirming, so paying asks the user to confirm again instead
		// of paying the changed amount.
		money.setText("80");
		click(charge.findViewById(R.id.layout_wx));
		assertEquals("请点击确定充值", toast());
	}

	@Test
	public void payResultScreenPaysWithCoinAndReturns() throws Exception {
		MyOrderActivity orders = myOrders();
		String json = "{\"userid\":\"1001\",\"orderlist\":[{\"orderid\":\"4001\"}]}";
		// The json names the user and the orders to pay; 4001 is paid with coin, 5000 - 440 =
		// 4560, and after the automatic return the unpaid tab has 1 row.
		final Activity result = start(new Intent(app(), PayResultActivity.class).putExtra("json", json));
		assertEquals("支付成功,3秒后自动返回...", toast());
		assertEquals(1, order("4001").status);
		assertEquals("4560.00", Distributor.getInstance().getFangtecoin());

		waitFor(() -> result.isFinishing());
		assertEquals(1, count(list(orders, UNPAID)));
	}
}
