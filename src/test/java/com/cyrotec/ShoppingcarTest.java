/*
 * Drives agent01's cart screen and its confirm and detail screens against the test server's cart
 * and order lists. The helpers work around the pull-to-refresh list: rows leaves out the header
 * and footer, and row builds one entry's view so its check box can be clicked. puller takes out
 * the refresh listener so a test can start a load without a drag. Between steps the tests change
 * server.data so that requests fail or entries are gone, then check toasts, the intent from
 * nextIntent and what the server saved.
 */
package com.cyrotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrotec.activity.CarconfirmActivity;
import com.cyrotec.activity.FirstActivity;
import com.cyrotec.activity.PayActivity;
import com.cyrotec.activity.R;
import com.cyrotec.activity.ShoppingcarActivity;
import com.cyrotec.activity.ShoppingcarDetailActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import server.Data;

/** J20 the cart: list, select, total, delete, settle; J21 one cart entry. */
public class ShoppingcarTest extends AppDriver {

	/** agent01's cart, opened from the Me tab: entries 3003, 3002, 3001, the newest first. */
	private ShoppingcarActivity cart() {
		FirstActivity first = login(toLogin(), "agent01", "123456");
		click(tab(first, 3).findViewById(R.id.shop_car_view));
		return (ShoppingcarActivity) next();
	}

	private static PullToRefreshListView pull(Activity cart) {
		return (PullToRefreshListView) cart.findViewById(R.id.lv_shopingcar);
	}

	/** The list's rows without the pull-to-refresh header and footer. */
	private static ListAdapter rows(Activity cart) {
		ListAdapter adapter = pull(cart).getRefreshableView().getAdapter();
		// ListView wraps its adapter in a HeaderViewListAdapter once headers or footers are added,
		// and the wrapped adapter counts entries only, so three entries give a count of 3.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	private static View row(Activity cart, int position) {
		// A null convertView asks the adapter for a new view of the entry at that position rather
		// than a row on screen, and clicks on it act through whatever listeners the adapter set.
		return rows(cart).getView(position, null, pull(cart).getRefreshableView());
	}

	private static void tick(Activity cart, int position) {
		click(row(cart, position).findViewById(R.id.checkBox_item));
	}

	private static String total(Activity cart) {
		return ((TextView) cart.findViewById(R.id.tv_totalprice)).getText().toString();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@SuppressWarnings("unchecked")
	private static PullToRefreshBase.OnRefreshListener2<ListView> puller(Activity cart) throws Exception {
		// The listener sits in a private field of PullToRefreshBase. Reading it by reflection lets
		// a test call onPullUpToRefresh or onPullDownToRefresh directly.
		Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		listener.setAccessible(true);
		return (PullToRefreshBase.OnRefreshListener2<ListView>) listener.get(pull(cart));
	}

	private static Data.CartEntry entry(String scid) {
		for (Data.CartEntry entry : server.data.cart) {
			if (entry.scid.equals(scid)) {
				return entry;
			}
		}
		return null;
	}

	@Test
	public void theCartListsItsEntriesTotalsTheSelectedAndDeletesThem() {
		ShoppingcarActivity cart = cart();
		assertEquals(3, rows(cart).getCount());
		String first = AppDriver.text(row(cart, 0));
		assertTrue(first, first.contains("芜湖梦想王国") && first.contains("共  1 张") && first.contains("￥ 238.00")
				&& first.contains("2027-01-15"));
		assertEquals("￥0.00", total(cart));

		tick(cart, 0);
		tick(cart, 2);
		// Row 0, entry 3003, costs 238.00, so a total of 788.00 puts row 2, entry 3001, at 550.00.
		// Select-all adds 3002 to reach 1157.60, which makes 3002 cost 369.60, and a second click
		// clears the total.
		assertEquals("￥788.00", total(cart));
		click(cart.findViewById(R.id.checkbox));
		assertEquals("￥1157.60", total(cart));
		click(cart.findViewById(R.id.checkbox));
		assertEquals("￥0.00", total(cart));

		tick(cart, 1);
		// With only row 1, entry 3002, ticked, the button deletes it, the total returns to 0.00,
		// and 3001 moves up to row 1.
		click(cart.findViewById(R.id.tv_dingdan));
		assertEquals("删除成功", toast());
		assertEquals(2, rows(cart).getCount());
		assertEquals("￥0.00", total(cart));
		assertNull(entry("3002"));
		assertTrue(AppDriver.text(row(cart, 1)).contains("株洲星光乐园"));
	}

	/** Nine more entries for agent01, newer than the others: two pages, 3002 and 3001 on the second. */
	private static void nineMore() {
		for (int i = 0; i < 9; i++) {
			Data.CartEntry more = new Data.CartEntry();
			// The scids run from 390 to 398, and each entry takes the same goods as 3002.
			more.scid = "39" + i;
			more.userid = "1001";
			more.parkid = "2";
			more.plandate = "2027-02-0" + (i + 1);
			more.goods = entry("3002").goods;
			server.data.cart.add(more);
		}
	}

	@Test
	public void theCartLoadsPageByPage() throws Exception {
		nineMore();
		ShoppingcarActivity cart = cart();
		// Twelve entries make a first page of ten. Pulling up fetches the last two, 3002 and 3001,
		// and pulling down reloads page one, which brings the count back to ten.
		assertEquals(10, rows(cart).getCount());
		puller(cart).onPullUpToRefresh(pull(cart));
		settle();
		assertEquals(12, rows(cart).getCount());
		assertTrue(AppDriver.text(row(cart, 11)).contains("株洲星光乐园"));
		puller(cart).onPullDownToRefresh(pull(cart));
		settle();
		assertEquals(10, rows(cart).getCount());
	}

	@Test
	public void aPageThatFailedIsAskedForAgainAndAPullDownUnticksTheRowsAtOnce() throws Exception {
		nineMore();
		ShoppingcarActivity cart = cart();
		// the second page fails: the server errs on a park it cannot find
		entry("3001").parkid = "9";
		puller(cart).onPullUpToRefresh(pull(cart));
		settle();
		assertEquals("网络请求失败...", toast());
		entry("3001").parkid = "1";
		// After the failure toast the park is restored. This pull-up reaching twelve rows shows
		// that the failed page was asked for again rather than skipped.
		puller(cart).onPullUpToRefresh(pull(cart));
		settle();
		assertEquals(12, rows(cart).getCount());

		// a ticked entry, a pull-down, and a tap on delete before page 1 is back: nothing is ticked
		tick(cart, 0);
		puller(cart).onPullDownToRefresh(pull(cart));
		// Delete is clicked straight after the pull-down with no settle between. Row 0, entry 398,
		// must survive, so its tick has to be cleared as soon as the pull-down starts.
		click(cart.findViewById(R.id.tv_dingdan));
		assertEquals(10, rows(cart).getCount());
		assertEquals("398", entry("398").scid);
	}

	@Test
	public void settlingTheSelectedEntriesOrdersThemAndOpensThePayment() {
		ShoppingcarActivity cart = cart();
		tick(cart, 0);
		tick(cart, 2);
		click(cart.findViewById(R.id.btn_accounts));
		Activity confirm = next();
		assertTrue(confirm instanceof CarconfirmActivity);
		String shown = AppDriver.text(confirm);
		assertTrue(shown, shown.contains("芜湖梦想王国") && shown.contains("成人票x2 儿童票x1") && shown.contains("赵小雨"));
		assertEquals("788.00", text(confirm, R.id.text_totalprice));

		int before = server.data.orders.size();
		click(confirm.findViewById(R.id.btn_pay));
		Intent pay = nextIntent();
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		List<String> orderids = pay.getStringArrayListExtra("orderids");
		// One order is made for each ticked entry, in row order, so index 1 is the order for 3001,
		// carrying that entry's plan date and tickets.
		assertEquals(2, orderids.size());
		assertEquals(Arrays.asList("芜湖梦想王国", "株洲星光乐园"), pay.getStringArrayListExtra("ordernames"));
		assertEquals(Arrays.asList("238.00", "550.00"), pay.getStringArrayListExtra("orderprices"));
		assertEquals(before + 2, server.data.orders.size());
		Data.Order order = CartTest.order(orderids.get(1));
		assertEquals(0, order.status);
		assertEquals("2027-01-10", order.plandate);
		assertEquals(Arrays.asList("T0 2 赵磊,钱敏", "T1 1 赵小雨"), CartTest.tickets(order));
		assertNull(entry("3001"));
		assertNull(entry("3003"));

		// back in the cart, which reloads: the entry left is not ticked
		back(cart);
		// Only 3002 is left, and its unticked box shows that ticks do not carry over to the
		// reloaded rows.
		assertEquals(1, rows(cart).getCount());
		assertFalse(((CheckBox) row(cart, 0).findViewById(R.id.checkBox_item)).isChecked());
		assertEquals("￥0.00", total(cart));
	}

	@Test
	public void anEntryShowsItsTicketsAndIsPaidOnItsOwn() {
		ShoppingcarActivity cart = cart();
		// List positions count the header row ahead of the entries, so adapter row 2, entry 3001,
		// is position 3.
		pull(cart).getRefreshableView().performItemClick(row(cart, 2), 3, 2);
		Activity detail = next();
		assertTrue(detail instanceof ShoppingcarDetailActivity);
		assertEquals("株洲星光乐园", text(detail, R.id.text_parkname));
		assertEquals("2027-01-10", text(detail, R.id.text_plandate));
		assertEquals("￥550.00", text(detail, R.id.text_carprice));
		String shown = AppDriver.text(detail);
		assertTrue(shown, shown.contains("成人票") && shown.contains("x   2") && shown.contains("赵磊"));
		// the child ticket's group, below, is open too
		ExpandableListView tickets = (ExpandableListView) detail.findViewById(R.id.expand_lv);
		assertEquals(2, tickets.getExpandableListAdapter().getGroupCount());
		assertTrue(tickets.isGroupExpanded(1));

		click(detail.findViewById(R.id.btn_pay));
		Intent pay = nextIntent();
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		List<String> orderids = pay.getStringArrayListExtra("orderids");
		assertEquals(1, orderids.size());
		assertEquals(Arrays.asList("株洲星光乐园"), pay.getStringArrayListExtra("ordernames"));
		assertEquals(Arrays.asList("550.00"), pay.getStringArrayListExtra("orderprices"));
		assertEquals(Arrays.asList("T0 2 赵磊,钱敏", "T1 1 赵小雨"), CartTest.tickets(CartTest.order(orderids.get(0))));
		assertNull(entry("3001"));
	}

	@Test
	public void entriesGoneFromTheCartAreNeitherSettledNorPaid() {
		ShoppingcarActivity cart = cart();
		tick(cart, 0);
		server.data.cart.remove(entry("3003"));
		click(cart.findViewById(R.id.btn_accounts));
		// 3003 was ticked while still shown but has since been removed on the server, so settling
		// is refused with a toast and no payment screen opens.
		assertEquals("购物车中没有这些门票", toast());
		assertNull(nextIntent());

		pull(cart).getRefreshableView().performItemClick(row(cart, 2), 3, 2);
		Activity detail = next();
		// The detail of 3001 has loaded, but the entry is removed before pay, so no intent follows
		// and no order is added.
		server.data.cart.remove(entry("3001"));
		int before = server.data.orders.size();
		click(detail.findViewById(R.id.btn_pay));
		assertNull(nextIntent());
		assertEquals(before, server.data.orders.size());
	}

	@Test
	public void anEntryIsPaidOnlyOnceItsDetailHasLoaded() {
		ShoppingcarActivity cart = cart();
		// the detail fails: the server errs on a park it cannot find, then the entry is briefly gone
		entry("3001").parkid = "9";
		pull(cart).getRefreshableView().performItemClick(row(cart, 2), 3, 2);
		Activity failed = next();
		entry("3001").parkid = "1";
		Data.CartEntry gone = entry("3001");
		// The second detail opens while 3001 is off the server. Putting the entry back before the
		// pay clicks shows that neither screen pays once its own load failed or was refused, even
		// with the entry present again.
		server.data.cart.remove(gone);
		pull(cart).getRefreshableView().performItemClick(row(cart, 2), 3, 2);
		Activity refused = next();
		server.data.cart.add(gone);
		int before = server.data.orders.size();
		for (Activity detail : Arrays.asList(failed, refused)) {
			click(detail.findViewById(R.id.btn_pay));
			assertNull(nextIntent());
		}
		assertEquals(before, server.data.orders.size());
	}
}
