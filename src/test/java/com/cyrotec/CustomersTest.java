/*
 * Drives the customer screens through Robolectric against the in-memory server data, checking both
 * what the views show and what the server records. Each test logs in or starts a screen from an
 * Intent, reaches the customer list, and works it through small helpers. list() and rows() reach
 * the customer rows past the pull-to-refresh header, and menu() with choose() works the two filter
 * popups. pull() calls the list's refresh listener directly, and pickDate() answers the date
 * dialog. Tests change server.data before or between steps to add pages, fail requests or make the
 * server refuse, so the helpers read the list again after each step instead of keeping rows.
 */
package com.cyrotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyrotec.activity.AgentDetailActivity;
import com.cyrotec.activity.AgentManageActivity;
import com.cyrotec.activity.AgentRegisterActivity;
import com.cyrotec.activity.FirstActivity;
import com.cyrotec.activity.LoginActivity;
import com.cyrotec.activity.R;
import com.cyrotec.activity.UserDistributorActivity;
import com.cyrotec.bean.Distributor;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import server.Data;

/** J32 my customers, J33 a customer's sales, J34 renewal, J35 registering a customer, J36 the distributor screen. */
public class CustomersTest extends AppDriver {

	/** Logs in and opens my customers from the Me tab. */
	private AgentManageActivity customers(String name, String password) {
		// Tab index 3 is the Me tab per the Javadoc; the cast fails if the tapped entry starts any
		// other screen.
		FirstActivity first = login(toLogin(), name, password);
		click(tab(first, 3).findViewById(R.id.agentmanage_view));
		return (AgentManageActivity) next();
	}

	private static ListView list(Activity customers) {
		// The layout holds the library's PullToRefreshListView, and the plain ListView inside it
		// carries the adapter and the rows.
		return ((PullToRefreshListView) customers.findViewById(R.id.lv_category)).getRefreshableView();
	}

	/** The list's rows without the pull-to-refresh header and footer. */
	private static ListAdapter rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// The library's header and footer wrap the adapter; unwrapping keeps getCount() and the
		// indexes to customer rows only, so index 0 is the first customer and not the header.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	private static View row(ListView list, int index) {
		// Builds a fresh row view from the adapter instead of reading a drawn child, so it
		// reflects the adapter's current data, including rows that are not on screen.
		return rows(list).getView(index, null, list);
	}

	/** The renewal button of the shown row of this customer. */
	private static Button renewal(ListView list, String name) {
		// Unlike row(), this walks the children the ListView has actually laid out, because the
		// tap must reach the button the user sees; a customer that is not laid out makes it throw.
		for (int i = 0; i < list.getChildCount(); i++) {
			// Header and footer children have no name view, hence the null check.
			TextView shown = (TextView) list.getChildAt(i).findViewById(R.id.tvName);
			if (shown != null && shown.getText().toString().equals(name)) {
				return (Button) list.getChildAt(i).findViewById(R.id.btnClick);
			}
		}
		throw new AssertionError("no row of " + name);
	}

	private static String names(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < rows(list).getCount(); i++) {
			sb.append(((TextView) row(list, i).findViewById(R.id.tvName)).getText()).append(' ');
		}
		// Names are joined by single spaces in adapter order, so four rows give "a b c d" and the
		// expected strings in the tests list customers in that order.
		return sb.toString().trim();
	}

	/** Taps a filter (text1 type, text2 status) and returns the menu's list. */
	private static ListView menu(Activity customers, int filter) {
		click(customers.findViewById(filter));
		// Taking the latest popup Robolectric recorded means a menu opened and dismissed earlier
		// is not the one returned once a new one shows.
		PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return (ListView) popup.getContentView().findViewById(R.id.rootcategory);
	}

	private static String menuRow(ListView menu, int position) {
		// Each menu row shows a label and a count; the "label count" form lets a test check both
		// at once, e.g. the all entry with 4.
		View row = menu.getAdapter().getView(position, null, menu);
		return ((TextView) row.findViewById(R.id.name)).getText() + " " + ((TextView) row.findViewById(R.id.count)).getText();
	}

	private static void choose(ListView menu, int position) {
		// Passing the same value as position and id works because the menu list has no header.
		menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
		settle();
	}

	@SuppressWarnings("unchecked")
	private static void pull(Activity activity, boolean up) throws Exception {
		PullToRefreshListView pull = (PullToRefreshListView) activity.findViewById(R.id.lv_category);
		// The library keeps the screen's two-way refresh listener in a private field; reading it
		// by reflection lets a test ask for the next page or a reload without faking a drag. If
		// the library renames the field, getDeclaredField throws NoSuchFieldException.
		Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		listener.setAccessible(true);
		PullToRefreshBase.OnRefreshListener2<ListView> refresh = (PullToRefreshBase.OnRefreshListener2<ListView>) listener.get(pull);
		// up asks for the next page and down starts again from the first, as the paging test
		// asserts: 10 rows, then 15, then 10 again.
		if (up) {
			refresh.onPullUpToRefresh(pull);
		} else {
			refresh.onPullDownToRefresh(pull);
		}
		settle();
	}

	private static void pickDate(View field, int year, int month, int day) {
		click(field);
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog counts months from 0, so callers pass the calendar month and 1 is taken
		// off here; October 9 is set as month 9.
		dialog.updateDate(year, month - 1, day);
		// The date reaches the screen only through the positive button, which fires the dialog's
		// date-set callback.
		click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Fills the register form with a valid customer. */
	private static void fill(Activity register, String loginid) {
		// Every value passes the register screen's checks; the validation test calls fill() again
		// before each bad value, so only one field is wrong at a time.
		type(register, R.id.agent_name, loginid);
		type(register, R.id.agent_real_name, "湘中旅行社");
		// The later login as the new customer uses 150023, the last six digits of this ID number.
		type(register, R.id.agent_idcard, "430204199203150023");
		type(register, R.id.agent_phone_num, "13812345678");
		type(register, R.id.agent_email, "xz@example.com");
		type(register, R.id.agent_bank_num, "6222020200112233446");
		type(register, R.id.agent_bank_name, "中国工商银行");
	}

	@Test
	public void myCustomersFilterByMemberTypeAndByStatus() {
		AgentManageActivity customers = customers("agent01", "123456");
		ListView list = list(customers);
		// agent01 has these four customers in this order; the menus below split the same four as 3
		// silver plus 1 gold, and as 2 normal plus 2 frozen.
		assertEquals("晴川票务 远山旅游 青禾旅行社 蓝湾假期", names(list));
		assertEquals("银牌会员", ((TextView) row(list, 0).findViewById(R.id.tvVer)).getText().toString());

		ListView types = menu(customers, R.id.text1);
		assertEquals("全部 4", menuRow(types, 0));
		assertEquals("银牌会员 3", menuRow(types, 1));
		assertEquals("金牌会员 1", menuRow(types, 2));
		// Filters combine. After silver is chosen at position 1, frozen leaves only the one silver
		// customer who is frozen. Going back to all types at position 0 keeps the frozen filter
		// and gives the two frozen customers.
		choose(types, 1);
		assertEquals("银牌会员", text(customers, R.id.text1));
		assertEquals("晴川票务 远山旅游 青禾旅行社", names(list));

		ListView statuses = menu(customers, R.id.text2);
		assertEquals("正常 2", menuRow(statuses, 1));
		assertEquals("冻结 2", menuRow(statuses, 2));
		choose(statuses, 2);
		assertEquals("冻结", text(customers, R.id.text2));
		assertEquals("远山旅游", names(list));

		choose(menu(customers, R.id.text1), 0);
		assertEquals("远山旅游 蓝湾假期", names(list));
	}

	/** Eleven more silver customers of agent01, who then has fifteen. */
	private static void elevenMore() {
		for (int i = 0; i < 11; i++) {
			Data.User user = new Data.User();
			// Ids from 2000 and login names guest0 to guest10 keep the added users apart; parentid
			// 1001 is agent01's id, so the list then holds 4 + 11 = 15.
			user.userid = String.valueOf(2000 + i);
			user.loginid = "guest" + i;
			user.username = "客户" + i;
			user.usertypeid = "B";
			user.msgBean = "银牌会员";
			user.status = "正常";
			user.startDATETIME = "2026-1-1";
			user.parentid = "1001";
			server.data.users.add(user);
		}
	}

	@Test
	public void customersComeTenAPageAndPullingDownStartsAgain() throws Exception {
		elevenMore();
		AgentManageActivity customers = customers("agent01", "123456");
		ListView list = list(customers);
		// Fifteen customers at ten a page: the first load shows 10 and a pull-up appends the other
		// 5. The last row, index 14, is the eleventh added user, and a pull-down reloads only the
		// first page.
		assertEquals(10, rows(list).getCount());
		pull(customers, true);
		assertEquals(15, rows(list).getCount());
		assertEquals("客户10", ((TextView) row(list, 14).findViewById(R.id.tvName)).getText().toString());
		pull(customers, false);
		assertEquals(10, rows(list).getCount());
	}

	@Test
	public void aPageThatFailedToLoadComesWithTheNextPullUp() throws Exception {
		elevenMore();
		AgentManageActivity customers = customers("agent01", "123456");
		List<Data.User> users = server.data.users;
		// With users null the server fails the request. After the list is restored, one more
		// pull-up must still bring page two, so the failed pull must not count as a loaded page:
		// 10 + 5 = 15 rows.
		server.data.users = null;
		pull(customers, true);
		assertEquals("数据加载失败", toast());
		server.data.users = users;
		pull(customers, true);
		assertEquals(15, rows(list(customers)).getCount());
	}

	@Test
	public void aCustomersDetailShowsItsSalesAndProfitBetweenTwoDates() {
		ListView list = list(customers("agent01", "123456"));
		// The list's header takes position 0, so row index 2 is passed as position 3.
		list.performItemClick(row(list, 2), 3, 2);
		Activity detail = next();
		assertTrue(detail instanceof AgentDetailActivity);
		assertEquals("agent04", text(detail, R.id.agent_id_detail));
		assertEquals("青禾旅行社", text(detail, R.id.agent_real_name_detail));
		assertEquals("2024-12-20", text(detail, R.id.layout_income_datetime_start_agent));
		// its paid and issued tickets since its contract began; the refunded one does not count
		assertEquals("850.00", text(detail, R.id.agent_total_sale));
		assertEquals("99.00", text(detail, R.id.agent_total_profit));
		assertEquals("33.00", text(detail, R.id.my_profit));

		// Moving the start date to October 9 narrows all three sums to the sales from then on, and
		// each is recomputed from the server.
		pickDate(detail.findViewById(R.id.layout_income_datetime_start_agent), 2026, 10, 9);
		assertEquals("2026-10-9", text(detail, R.id.layout_income_datetime_start_agent));
		assertEquals("200.00", text(detail, R.id.agent_total_sale));
		assertEquals("24.00", text(detail, R.id.agent_total_profit));
		assertEquals("8.00", text(detail, R.id.my_profit));
	}

	@Test
	public void renewingAContractShowsOnTheRowAndStays() {
		ListView list = list(customers("agent01", "123456"));
		// Row 0's button is disabled, while the named customer's button is enabled and offers
		// renewal.
		assertFalse(row(list, 0).findViewById(R.id.btnClick).isEnabled());
		Button renew = renewal(list, "青禾旅行社");
		assertEquals("申请续约", renew.getText().toString());
		assertTrue(renew.isEnabled());

		// A successful request changes the tapped button in place and sets contracttype on user
		// 1004 on the server.
		click(renew);
		assertEquals("续约成功", toast());
		assertEquals("续约申请中", renew.getText().toString());
		assertFalse(renew.isEnabled());
		assertEquals("续约申请中", server.data.user("1004").contracttype);
		// the row shows it again when it is drawn anew
		Button again = (Button) row(list, 2).findViewById(R.id.btnClick);
		assertEquals("续约申请中", again.getText().toString());
		assertFalse(again.isEnabled());
	}

	@Test
	public void aRenewalTheServerRefusesLeavesTheRowAsItWas() {
		ListView list = list(customers("agent01", "123456"));
		// Marking the contract as signed first makes the server refuse; the button keeps its label
		// and stays enabled, so the user can try again.
		server.data.user("1004").contracttype = "已签约";
		Button renew = renewal(list, "青禾旅行社");
		click(renew);
		assertEquals("续约失败", toast());
		assertEquals("申请续约", renew.getText().toString());
		assertTrue(renew.isEnabled());
	}

	@Test
	public void aNewCustomerIsRegisteredAndListedAfterARefreshAndLogsIn() throws Exception {
		FirstActivity first = login(toLogin(), "agent01", "123456");
		click(tab(first, 3).findViewById(R.id.agentmanage_view));
		AgentManageActivity customers = (AgentManageActivity) next();
		// the status menu, opened once before
		menu(customers, R.id.text2);
		// Dismissing closes that menu, so the later menu() calls, which assert that the latest
		// popup is showing, get the newly opened one.
		shadowOf(app()).getLatestPopupWindow().dismiss();
		assertEquals(View.VISIBLE, customers.findViewById(R.id.btn_agent_agister).getVisibility());
		click(customers.findViewById(R.id.btn_agent_agister));
		Activity register = next();
		assertTrue(register instanceof AgentRegisterActivity);

		fill(register, "agent09");
		click(register.findViewById(R.id.agent_login));
		assertEquals("新增客户成功", toast());
		// Success finishes the register screen; the new user is last in the server's list, under
		// agent01's id 1001, with the phone typed by fill().
		assertTrue(register.isFinishing());
		Data.User added = server.data.users.get(server.data.users.size() - 1);
		assertEquals("agent09", added.loginid);
		assertEquals("1001", added.parentid);
		assertEquals("13812345678", added.phone);

		// The new customer shows only after a pull-down reload: it becomes the fifth row, and the
		// menus then count 5 in all and 3 normal.
		pull(customers, false);
		assertEquals(5, rows(list(customers)).getCount());
		assertEquals("湘中旅行社", ((TextView) row(list(customers), 4).findViewById(R.id.tvName)).getText().toString());
		// both menus count it
		assertEquals("全部 5", menuRow(menu(customers, R.id.text1), 0));
		assertEquals("正常 3", menuRow(menu(customers, R.id.text2), 1));

		// after a log-out, the customer, who has no photo, logs in with the password it was given
		click(tab(first, 3).findViewById(R.id.my_account_view));
		click(next().findViewById(R.id.exit));
		// The password is the last six digits of the ID number fill() typed; Distributor then
		// holds the new user's id.
		FirstActivity theirs = login((LoginActivity) next(), "agent09", "150023");
		assertEquals(added.userid, Distributor.getInstance().getUserid());
		click(tab(theirs, 3).findViewById(R.id.my_account_view));
		assertEquals("湘中旅行社", text(next(), R.id.user_name_flag));
	}

	@Test
	public void registeringChecksEachFieldAndShowsTheServersRefusal() {
		AgentManageActivity customers = customers("agent01", "123456");
		click(customers.findViewById(R.id.btn_agent_agister));
		Activity register = next();
		View submit = register.findViewById(R.id.agent_login);
		// Three parallel arrays: entry i puts wrong[i] into fields[i] and expects toasts[i]. The
		// bank number appears twice, once too short and once at full length but rejected for its
		// format.
		int[] fields = { R.id.agent_idcard, R.id.agent_phone_num, R.id.agent_email, R.id.agent_bank_num, R.id.agent_bank_num };
		String[] wrong = { "430204199203150024", "12812345678", "xz@", "62220202", "6222020200112233441" };
		String[] toasts = { "身份证不合法", "手机格式不匹配", "邮箱格式不正确", "银行账号长度不对", "银行账号格式不对或输入有误" };
		int users = server.data.users.size();
		fill(register, "agent09");
		// An empty email is caught before any format check.
		type(register, R.id.agent_email, "");
		click(submit);
		assertEquals("输入不能为空", toast());
		for (int i = 0; i < fields.length; i++) {
			fill(register, "agent09");
			type(register, fields[i], wrong[i]);
			click(submit);
			assertEquals(toasts[i], toast());
		}
		// None of the rejected forms reached the server, so the number of users is unchanged.
		assertEquals(users, server.data.users.size());

		// agent02 is an existing login, so the server refuses it and the screen stays open.
		fill(register, "agent02");
		click(submit);
		assertEquals("该登录名已被使用", toast());
		assertFalse(register.isFinishing());
	}

	@Test
	public void silverMembersMayNotRegisterCustomers() {
		AgentManageActivity customers = customers("agent02", "654321");
		View button = customers.findViewById(R.id.btn_agent_agister);
		// For a silver member the button is invisible, yet a direct click still runs its handler,
		// which only shows the not-permitted toast and starts nothing.
		assertEquals(View.INVISIBLE, button.getVisibility());
		click(button);
		assertEquals("不能申请,您的权限不足", toast());
		assertNull(nextIntent());

		// The distributor screen's register entry keeps the same rule.
		Activity distributor = start(new Intent(app(), UserDistributorActivity.class));
		click(distributor.findViewById(R.id.agent_login_main));
		assertEquals("不能申请,您的权限不足", toast());
		assertNull(nextIntent());
	}

	/** As on a screen brought back after the app was restarted, before any login. */
	@Test
	public void withTheUserTypeNotYetKnownRegisteringOpens() {
		// Started without a login, the user type is unknown, and both register entries open the
		// register screen.
		Activity customers = start(new Intent(app(), AgentManageActivity.class));
		assertEquals(View.VISIBLE, customers.findViewById(R.id.btn_agent_agister).getVisibility());
		click(customers.findViewById(R.id.btn_agent_agister));
		assertEquals(AgentRegisterActivity.class.getName(), nextIntent().getComponent().getClassName());

		Activity distributor = start(new Intent(app(), UserDistributorActivity.class));
		click(distributor.findViewById(R.id.agent_login_main));
		assertEquals(AgentRegisterActivity.class.getName(), nextIntent().getComponent().getClassName());
	}

	@Test
	public void distributorScreenShowsTodayAndLeadsToRegisterAndManage() {
		login(toLogin(), "agent01", "123456");
		Activity distributor = start(new Intent(app(), UserDistributorActivity.class));
		// The expected date is the JVM's today, formatted yyyy-MM-dd with zero padding, unlike the
		// picker fields' unpadded days.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(distributor, R.id.current_date));
		click(distributor.findViewById(R.id.agent_login_main));
		assertTrue(next() instanceof AgentRegisterActivity);
		click(distributor.findViewById(R.id.agent_cancle_main));
		Activity customers = next();
		assertTrue(customers instanceof AgentManageActivity);
		assertEquals(4, rows(list(customers)).getCount());
	}
}
