/*
 * Drives the app from the buy tab through the visitor forms, their calendar and the order
 * confirmation, then checks what reached the server's in-memory data (its cart and orders). buyNow
 * logs in as agent01, picks tickets with choose, taps buy and then the pay-now choice, and returns
 * the visitor forms' screen. item, forms, type and fill find and fill a ticket's forms. pickDate
 * runs the calendar the app asks for and hands its result back by hand. order and tickets read the
 * server's stored orders so each test can compare them with what it typed.
 */
package com.cyrotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrotec.activity.CalendarActivity;
import com.cyrotec.activity.CarActivity;
import com.cyrotec.activity.CarEnsureActivity;
import com.cyrotec.activity.FirstActivity;
import com.cyrotec.activity.PayActivity;
import com.cyrotec.activity.R;
import com.cyrotec.adapter.CalendarAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import server.Data;

/** J18 tickets into the cart from the buy tab, J19 buying them at once. */
public class CartTest extends AppDriver {

	/**
	 * Identity numbers the app accepts: every test that enters them gets past the checks, while
	 * changing only ID_A's last digit is refused.
	 */
	static final String ID_A = "430202198503122019";
	static final String ID_B = "430102199007153026";
	static final String ID_C = "430402197809201111";

	/** The buy tab's park list, logged in as agent01 (parks 1-4). */
	private ExpandableListView parks(FirstActivity first) {
		// tab shows tab 0 and settles first, so the list is looked up in the fragment's current
		// view.
		return (ExpandableListView) tab(first, 0).findViewById(R.id.expand_listview);
	}

	/** Taps "+" n times on a ticket of a park of the buy tab. */
	private static void choose(ExpandableListView parks, int park, int ticket, int n) {
		// The row comes straight from the adapter with no recycled view, so it need not be on
		// screen; each tap settles before the next, so choose(parks, 0, 0, 2) ends as num 2 in the
		// server's cart entry.
		View row = parks.getExpandableListAdapter().getChildView(park, ticket, false, null, parks);
		for (int i = 0; i < n; i++) {
			click(row.findViewById(R.id.tv_plus));
		}
	}

	/** Taps the buy tab's button, then one of its dialog's two choices. */
	private static void buy(View buyTab, int choice) {
		click(buyTab.findViewById(R.id.tv_addcar));
		// The buy button opens this dialog: R.id.layout_goon adds the tickets to the cart and
		// R.id.text_topay leads to the visitor forms.
		Dialog dialog = ShadowDialog.getLatestDialog();
		click(dialog.findViewById(choice));
	}

	/** From the buy tab to the visitor forms with these tickets: {park, ticket, count}... */
	private CarActivity buyNow(int[]... tickets) {
		// The server stores this login as user 1001. Each ticket array holds a park's group
		// position, the ticket's child position and the number of taps.
		FirstActivity first = login(toLogin(), "agent01", "123456");
		ExpandableListView parks = parks(first);
		for (int[] ticket : tickets) {
			choose(parks, ticket[0], ticket[1], ticket[2]);
		}
		// tab is called again for the buy tab's current view, after the taps have settled.
		buy(tab(first, 0), R.id.text_topay);
		return (CarActivity) next();
	}

	/** The shown row of a kind of ticket on the visitor forms' screen. */
	static View item(Activity car, int position) {
		ListView items = (ListView) car.findViewById(R.id.lv_group);
		// setSelection scrolls the row into the laid-out children; getChildAt counts only shown
		// rows, so position 1 with first visible 0 is child 1.
		items.setSelection(position);
		settle();
		return items.getChildAt(position - items.getFirstVisiblePosition());
	}

	/** The visitor forms of a row. */
	static ListView forms(View item) {
		return (ListView) item.findViewById(R.id.lv_child);
	}

	/** Types into a form's field, which keeps the text when it loses the focus. */
	static void type(View form, int field, String text) {
		EditText edit = (EditText) form.findViewById(field);
		// Only the focus change stores the typed text, so focus is taken before setText and
		// dropped after it; settling then lets any check on focus loss show its toast.
		edit.requestFocus();
		edit.setText(text);
		edit.clearFocus();
		settle();
	}

	static void fill(View form, String name, String phone, String idnum) {
		type(form, R.id.edit_name, name);
		type(form, R.id.edit_phone, phone);
		type(form, R.id.edit_idnum, idnum);
	}

	/**
	 * day(1) is tomorrow, the date a new form starts with; the pattern matches the plan dates on
	 * the server and in text_date.
	 */
	static String day(int fromToday) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_YEAR, fromToday);
		return new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
	}

	/** Picks a day (yyyy-MM-dd) for a form in the calendar it opens, and hands the result back. */
	private void pickDate(Activity car, View form, String date) {
		// Tapping the date row only records the Activity the app asks for; it is taken from the
		// queue and started here, since Robolectric starts none by itself.
		click(form.findViewById(R.id.layout_date));
		Intent asked = nextIntent();
		Activity calendar = start(asked);
		assertTrue(calendar instanceof CalendarActivity);
		String[] ymd = date.split("-");
		GridView grid = (GridView) calendar.findViewById(R.id.gridview);
		// The shown month has no leading zero, hence parseInt: "03" becomes "3". At most one tap
		// forward is made, so the date must lie in the shown month or the next.
		if (!((CalendarAdapter) grid.getAdapter()).getShowMonth().equals(String.valueOf(Integer.parseInt(ymd[1])))) {
			click(calendar.findViewById(R.id.btn_next_month));
		}
		CalendarAdapter days = (CalendarAdapter) grid.getAdapter();
		// Cells are day "." year-month-day with no leading zeros: 2026-03-05 becomes "5.2026-3-5".
		String cell = Integer.parseInt(ymd[2]) + "." + Integer.parseInt(ymd[0]) + "-" + Integer.parseInt(ymd[1]) + "-"
				+ Integer.parseInt(ymd[2]);
		for (int i = 0; i < days.getCount(); i++) {
			if (cell.equals(days.getItem(i))) {
				grid.performItemClick(grid.getChildAt(i), i, i);
			}
		}
		// Choosing a day finishes the calendar; its result code and intent are then delivered to
		// the forms' screen by hand, which runs its onActivityResult for the asked intent.
		assertTrue(calendar.isFinishing());
		shadowOf(car).receiveResult(asked, shadowOf(calendar).getResultCode(), shadowOf(calendar).getResultIntent());
		settle();
	}

	/** Opens the calendar the app asked for as it opens on 2026-12-16, a fortnight before the turn of a year. */
	static CalendarActivity calendarOnDecember16(Intent asked) throws Exception {
		// The controller is built without setup, so the fields are set before onCreate reads them,
		// making the turn of the year testable whatever the real date.
		ActivityController<CalendarActivity> controller = Robolectric.buildActivity(CalendarActivity.class, asked);
		String[] fields = { "year_c", "month_c", "day_c" };
		int[] today = { 2026, 12, 16 };
		for (int i = 0; i < fields.length; i++) {
			Field field = CalendarActivity.class.getDeclaredField(fields[i]);
			field.setAccessible(true);
			field.setInt(controller.get(), today[i]);
		}
		controller.setup();
		settle();
		return controller.get();
	}

	/** The month the calendar shows, as "2026年12月". */
	static String month(Activity calendar) {
		return ((TextView) calendar.findViewById(R.id.tv_month)).getText().toString().trim();
	}

	/** Taps the month button three times, or flings the month three times (back: to the right). */
	static String threeTimes(CalendarActivity calendar, boolean back, boolean fling) {
		for (int i = 0; i < 3; i++) {
			if (fling) {
				// The finger goes down at x 300; ending at 100 (velocity -200, leftwards) goes
				// forward, ending at 500 (+200, rightwards) goes back.
				float to = back ? 500 : 100;
				calendar.onFling(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 300, 0),
						MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, to, 300, 0), to - 300, 0);
				settle();
			} else {
				click(calendar.findViewById(back ? R.id.btn_prev_month : R.id.btn_next_month));
			}
		}
		return month(calendar);
	}

	static Data.Order order(String orderid) {
		// Searches the server's orders one by one; null when no order has the id.
		for (Data.Order order : server.data.orders) {
			if (order.orderid.equals(orderid)) {
				return order;
			}
		}
		return null;
	}

	/** "goodsid num visitor,visitor" for each kind of ticket of an order. */
	static List<String> tickets(Data.Order order) {
		// One kind T0 with num 1 and one visitor gives "T0 1 " then the name; several visitors are
		// joined by commas with no spaces.
		List<String> tickets = new ArrayList<String>();
		for (Data.OrderGoods goods : order.orderdetail) {
			StringBuilder visitors = new StringBuilder();
			for (Data.OrderCust cust : goods.orderCust) {
				visitors.append(visitors.length() > 0 ? "," : "").append(cust.custname);
			}
			tickets.add(goods.goodsid + " " + goods.num + " " + visitors);
		}
		return tickets;
	}

	@Test
	public void ticketsChosenOnTheBuyTabGoIntoTheCart() {
		FirstActivity first = login(toLogin(), "agent01", "123456");
		ExpandableListView parks = parks(first);
		View buyTab = tab(first, 0);
		// The buy button stays hidden until a ticket has a count, and hides again once the tickets
		// are in the cart.
		assertEquals(View.GONE, buyTab.findViewById(R.id.tv_addcar).getVisibility());
		choose(parks, 0, 0, 2);
		choose(parks, 0, 1, 1);
		assertEquals(View.VISIBLE, buyTab.findViewById(R.id.tv_addcar).getVisibility());

		buy(buyTab, R.id.layout_goon);
		assertEquals("已加入购物车", toast());
		assertEquals(View.GONE, buyTab.findViewById(R.id.tv_addcar).getVisibility());
		// The entry is the last one, since the cart can hold entries from the data file.
		Data.CartEntry entry = server.data.cart.get(server.data.cart.size() - 1);
		assertEquals("1001", entry.userid);
		assertEquals("1", entry.parkid);
		assertEquals(day(1), entry.plandate);
		assertEquals(2, entry.goods.size());
		assertEquals("T0", entry.goods.get(0).goodsid);
		assertEquals(2, entry.goods.get(0).num);
		assertEquals("T1", entry.goods.get(1).goodsid);
		assertEquals(1, entry.goods.get(1).num);
	}

	@Test
	public void buyingNowMakesAnOrderForEachParkAndDayAndOpensThePayment() {
		// two adult tickets of park 1 and a family ticket of park 2
		CarActivity car = buyNow(new int[] { 0, 0, 2 }, new int[] { 1, 2, 1 });
		// The total is 2 × 220.00 for the adult tickets plus 369.60 for the family ticket: 809.60.
		assertEquals("￥809.60", ((TextView) car.findViewById(R.id.tv_payprice)).getText().toString());
		ListView adults = forms(item(car, 0));
		assertEquals(2, adults.getChildCount());
		assertEquals(day(1), ((TextView) adults.getChildAt(1).findViewById(R.id.text_date)).getText().toString());
		fill(adults.getChildAt(0), "赵磊", "13800000011", ID_A);
		fill(adults.getChildAt(1), "钱敏", "13800000012", ID_B);
		// Moving the second adult to the day after tomorrow splits park 1's tickets over two days,
		// so two orders come from that park.
		pickDate(car, forms(item(car, 0)).getChildAt(1), day(2));
		assertEquals(day(2), ((TextView) forms(item(car, 0)).getChildAt(1).findViewById(R.id.text_date)).getText().toString());
		ListView family = forms(item(car, 1));
		assertEquals(1, family.getChildCount());
		fill(family.getChildAt(0), "孙浩", "13800000013", ID_C);

		click(car.findViewById(R.id.tv_topay));
		Activity ensure = next();
		assertTrue(ensure instanceof CarEnsureActivity);
		assertEquals("809.60", ((TextView) ensure.findViewById(R.id.tv_payprice)).getText().toString());
		assertTrue(text(ensure).contains("钱敏"));
		// Taken here because the server's list can already hold orders; the three new ones are
		// counted against it.
		int before = server.data.orders.size();
		click(ensure.findViewById(R.id.tv_topay));
		assertEquals("下单成功，请尽快支付", toast());

		Intent pay = nextIntent();
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		List<String> orderids = pay.getStringArrayListExtra("orderids");
		assertEquals(3, orderids.size());
		assertEquals(before + 3, server.data.orders.size());
		assertEquals(Arrays.asList("株洲星光乐园", "株洲星光乐园", "长沙湘江水世界"), pay.getStringArrayListExtra("ordernames"));
		assertEquals(Arrays.asList("220.00", "220.00", "369.60"), pay.getStringArrayListExtra("orderprices"));
		Data.Order first = order(orderids.get(0));
		assertEquals(0, first.status);
		assertEquals(day(1), first.plandate);
		assertEquals(Arrays.asList("T0 1 赵磊"), tickets(first));
		assertEquals(day(2), order(orderids.get(1)).plandate);
		assertEquals(Arrays.asList("T0 1 钱敏"), tickets(order(orderids.get(1))));
		assertEquals("2", order(orderids.get(2)).parkid);
		assertEquals(Arrays.asList("TM 1 孙浩"), tickets(order(orderids.get(2))));
	}

	@Test
	public void aVisitorsCalendarGoesOneMonthOnAndBackToTheCurrentOneAtTheTurnOfTheYear() throws Exception {
		// Starting from December, three forward steps reach only January and three back steps only
		// December, by button and by fling alike.
		CarActivity car = buyNow(new int[] { 0, 0, 1 });
		click(forms(item(car, 0)).getChildAt(0).findViewById(R.id.layout_date));
		CalendarActivity calendar = calendarOnDecember16(nextIntent());
		assertEquals("2027年1月", threeTimes(calendar, false, false));
		assertEquals("2026年12月", threeTimes(calendar, true, false));
		assertEquals("2027年1月", threeTimes(calendar, false, true));
		assertEquals("2026年12月", threeTimes(calendar, true, true));
	}

	@Test
	public void visitorsAreCheckedBeforeTheOrderIsShown() {
		CarActivity car = buyNow(new int[] { 0, 0, 1 });
		View topay = car.findViewById(R.id.tv_topay);
		// Checks run in order: empty fields first, then the phone, then the identity number, each
		// with its own toast.
		click(topay);
		assertEquals("信息不能为空...", toast());

		View form = forms(item(car, 0)).getChildAt(0);
		fill(form, "赵磊", "12345678901", ID_A);
		click(topay);
		assertEquals("输入的手机号码不合法..", toast());

		type(form, R.id.edit_phone, "13800000011");
		// A bad identity number is reported once when the field loses focus and again on the pay
		// tap.
		type(form, R.id.edit_idnum, "430202198503122010");
		assertEquals("身份证不合法...", toast());
		click(topay);
		assertEquals("输入的身份证不合法..", toast());

		// a second adult ticket for the same person on the same day
		type(form, R.id.edit_idnum, ID_A);
		// A second adult ticket adds a second form; the same identity number on the same day is
		// refused and no Activity is started.
		click(item(car, 0).findViewById(R.id.tv_plus));
		fill(forms(item(car, 0)).getChildAt(1), "赵磊", "13800000011", ID_A);
		click(topay);
		assertEquals("[" + ID_A + "]同一天只能购买一张成人票", toast());
		assertNull(nextIntent());

		type(forms(item(car, 0)).getChildAt(1), R.id.edit_idnum, ID_B);
		click(topay);
		assertTrue(next() instanceof CarEnsureActivity);
	}

	@Test
	public void eachTicketHasAFormAndADeletedKindLeavesTheOthersFormsAsTheyWere() {
		// adult tickets (a form each) and child tickets (one form for them all)
		CarActivity car = buyNow(new int[] { 0, 0, 1 }, new int[] { 0, 1, 1 });
		View adults = item(car, 0);
		// Minus is off at one ticket; nine plus taps reach ten, where plus turns off too.
		assertFalse(adults.findViewById(R.id.tv_reduce).isEnabled());
		for (int i = 0; i < 9; i++) {
			click(adults.findViewById(R.id.tv_plus));
		}
		assertFalse(adults.findViewById(R.id.tv_plus).isEnabled());
		assertEquals(10, forms(item(car, 0)).getAdapter().getCount());
		for (int i = 0; i < 8; i++) {
			click(adults.findViewById(R.id.tv_reduce));
		}
		assertEquals(2, forms(item(car, 0)).getChildCount());
		click(item(car, 1).findViewById(R.id.tv_plus));
		// Two child tickets share one form, unlike the adults' form per ticket.
		assertEquals(1, forms(item(car, 1)).getChildCount());
		// Two adults at 220.00 plus two children at 110.00 give 660.00; deleting the adults leaves
		// 2 × 110.00 = 220.00.
		assertEquals("￥660.00", ((TextView) car.findViewById(R.id.tv_payprice)).getText().toString());

		fill(forms(item(car, 0)).getChildAt(0), "赵磊", "13800000011", ID_A);
		fill(forms(item(car, 1)).getChildAt(0), "赵小雨", "13800000011", ID_B);
		click(item(car, 0).findViewById(R.id.text_delete));
		assertEquals("￥220.00", ((TextView) car.findViewById(R.id.tv_payprice)).getText().toString());
		// The child kind moves up to position 0 and keeps the form filled before the delete.
		assertEquals("赵小雨", ((TextView) forms(item(car, 0)).getChildAt(0).findViewById(R.id.edit_name)).getText().toString());

		click(car.findViewById(R.id.tv_topay));
		Activity ensure = next();
		assertTrue(ensure instanceof CarEnsureActivity);
		assertEquals("220.00", ((TextView) ensure.findViewById(R.id.tv_payprice)).getText().toString());
		click(ensure.findViewById(R.id.tv_topay));
		List<String> orderids = nextIntent().getStringArrayListExtra("orderids");
		assertEquals(1, orderids.size());
		assertEquals(Arrays.asList("T1 2 赵小雨"), tickets(order(orderids.get(0))));
	}

	@Test
	public void anOrderTheServerRefusesStaysOnTheConfirmation() {
		CarActivity car = buyNow(new int[] { 0, 0, 1 });
		fill(forms(item(car, 0)).getChildAt(0), "赵磊", "13800000011", ID_A);
		click(car.findViewById(R.id.tv_topay));
		Activity ensure = next();
		int before = server.data.orders.size();
		// Taking the first goods off park 1 makes the server refuse the order: the app shows its
		// message, opens no payment and the order count stays the same.
		server.data.park("1").goodsList.remove(0);
		click(ensure.findViewById(R.id.tv_topay));
		assertEquals("该门票已停售", toast());
		assertNull(nextIntent());
		assertEquals(before, server.data.orders.size());
	}
}
