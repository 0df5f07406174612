/*
 * Exercises the four tabs of the main screen once a user has logged in, going through AppDriver's
 * login, tab, click and next helpers. Some tests change the server's data before or after a tab
 * loads, to check that the tab loads again, shows a failure or pages its results. The messages
 * tests read rows out of the pull-to-refresh list and count rows in the app's SQLite database. One
 * test shadows Geocoder so that a location fix resolves to a known city.
 */
package com.cyrotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrotec.activity.AboutUsActivity;
import com.cyrotec.activity.AgentManageActivity;
import com.cyrotec.activity.FeedBackActiviy;
import com.cyrotec.activity.FirstActivity;
import com.cyrotec.activity.IncomeActivity;
import com.cyrotec.activity.MessageDetailActivity;
import com.cyrotec.activity.MessageDetailByParkActivity;
import com.cyrotec.activity.MyOrderActivity;
import com.cyrotec.activity.R;
import com.cyrotec.activity.SetParkActivity;
import com.cyrotec.activity.ShoppingcarActivity;
import com.cyrotec.activity.UserActivity;
import com.cyrotec.fragment.Fragment_Buy;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import server.Data;

/** J5 buy tab, J6 messages tab, J7 reading messages, J8 service tab, J9 me tab. */
public class TabsTest extends AppDriver {

	/** The device's geocoder, which knows the city of any fix. */
	@Implements(Geocoder.class)
	public static class WuhuGeocoder {
		/**
		 * Reports a geocoder, so LocationClient's Geocoder.isPresent check passes and it asks for
		 * the city.
		 */
		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		/**
		 * Ignores the coordinates and maxResults and always returns one address whose locality is
		 * 芜湖. LocationClient takes the locality of the first address as the fix's city.
		 */
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address address = new Address(Locale.CHINA);
			address.setLocality("芜湖");
			return Arrays.asList(address);
		}
	}

	/**
	 * Opens the app's database file by name with mode 0 (MODE_PRIVATE). DbUtils names each table
	 * after the entity's full class name with dots turned into underscores, which is why the
	 * queries name com_cyrotec_bean_MessageNoticeItem.
	 */
	private static int count(String sql) {
		SQLiteDatabase db = app().openOrCreateDatabase("fangte.db", 0, null);
		try (Cursor cursor = db.rawQuery(sql, null)) {
			// A count(*) query always yields exactly one row, so the first row's column 0 is the
			// count.
			cursor.moveToFirst();
			return cursor.getInt(0);
		}
	}

	/** Pulls the messages list down (which loads it again) or up (the next page), as the user does. */
	@SuppressWarnings("unchecked")
	private static ListView pull(FirstActivity first, boolean down) throws ReflectiveOperationException {
		// Tab index 1 holds the messages list.
		PullToRefreshListView pull = (PullToRefreshListView) tab(first, 1).findViewById(R.id.message_list);
		// Calls the listener the list registered, read from PullToRefreshBase's private field,
		// instead of simulating a drag. If the library renamed that field, getDeclaredField would
		// throw NoSuchFieldException.
		Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		field.setAccessible(true);
		PullToRefreshBase.OnRefreshListener2<ListView> listener = (PullToRefreshBase.OnRefreshListener2<ListView>) field.get(pull);
		if (down) {
			listener.onPullDownToRefresh(pull);
		} else {
			listener.onPullUpToRefresh(pull);
		}
		// The list is handed back only after settle(), so callers read it once the load the
		// listener started has been handled.
		settle();
		return pull.getRefreshableView();
	}

	private static ListView messages(FirstActivity first) throws ReflectiveOperationException {
		// Every read pulls down, so each call also loads the list again.
		return pull(first, true);
	}

	/** The list's rows without the pull-to-refresh header and footer. */
	private static ListAdapter rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// PullToRefreshListView puts its own header and footer views around the rows, which wraps
		// the adapter in a HeaderViewListAdapter. The wrapped adapter counts only the data rows.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	private static View row(ListView list, int position) {
		// Passing a null convertView makes the adapter build a new row from its current data
		// rather than return the one on screen, so a row read after a change shows that change.
		return rows(list).getView(position, null, list);
	}

	@Test
	public void buyTabListsTheUsersParksAndReloadsWhenTheyChange() {
		FirstActivity first = login(toLogin(), "agent01", "123456");
		ExpandableListView parks = (ExpandableListView) tab(first, 0).findViewById(R.id.expand_listview);
		// Agent01 has four parks, and the first one lists three items.
		assertEquals(4, parks.getExpandableListAdapter().getGroupCount());
		assertEquals(3, parks.getExpandableListAdapter().getChildrenCount(0));
		// Group 3 is the park whose sale period is over: opening it shows a toast.
		parks.expandGroup(3);
		assertEquals("该公园售票期限已至...", toast());

		// Park "4" is taken from the user on the server, and the app is told through its
		// broadcast. The next load must then drop the group, going from 4 to 3.
		server.data.user("1001").parks.remove("4");
		app().sendBroadcast(new Intent(Fragment_Buy.ACTION_BESPOKEPARK));
		settle();
		assertEquals(3, parks.getExpandableListAdapter().getGroupCount());
	}

	@Test
	@Config(shadows = WuhuGeocoder.class)
	public void messagesTabListsOneRowAParkWithTheCurrentCitysParkFirst() throws Exception {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.35);
		fix.setLongitude(118.43);
		// The time is now, so this fix is the newest last-known one over all providers and
		// LocationClient reports it.
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app().getSystemService(android.content.Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		FirstActivity first = login(toLogin(), "agent01", "123456");

		// the first run asks for each park's newest notice
		assertEquals(4, count("select count(*) from com_cyrotec_bean_MessageNoticeItem"));
		ListView list = messages(first);
		assertEquals(4, rows(list).getCount());
		// The geocoder names 芜湖, so that city's park must come first in the list.
		assertEquals("芜湖梦想王国", ((TextView) row(list, 0).findViewById(R.id.tv_msg_title)).getText().toString());
	}

	@Test
	public void firstRunKeepsTheNewestNoticeOfEachOfManyParks() {
		// Adds parks 5 to 21, that is 17 parks, each given to user 1001 with one notice (ids 905
		// to 921). With the user's 4 parks before them, that makes 21.
		for (int i = 5; i <= 21; i++) {
			Data.Park park = new Data.Park();
			park.parkID = String.valueOf(i);
			park.parkName = "公园" + i;
			server.data.parks.add(park);
			server.data.user("1001").parks.add(park.parkID);
			Data.Notice notice = new Data.Notice();
			notice.noticeid = String.valueOf(900 + i);
			notice.noticetypename = "公告";
			notice.noticetitle = "开园通知";
			notice.noticecontext = "<p>开园通知</p>";
			notice.inputtime = "2026-11-01 09:00:00";
			notice.parkid = park.parkID;
			notice.parkname = park.parkName;
			server.data.notices.add(notice);
		}
		login(toLogin(), "agent01", "123456");
		// One kept notice per park: 4 + 17 = 21 rows.
		assertEquals(21, count("select count(*) from com_cyrotec_bean_MessageNoticeItem"));
	}

	@Test
	public void laterRunsLoadTheNoticesPageByPage() throws Exception {
		// The first login and run come first, so the launch below is a later run. Its start, login
		// and main screens follow in order, the login happening without a click.
		login(toLogin(), "agent01", "123456").finish();
		launch();
		next();
		passTime(3000);
		next();
		FirstActivity first = (FirstActivity) next();
		// The later run keeps 10 notices after its first load. Pulling up for the next page brings
		// the count to 12.
		assertEquals(10, count("select count(*) from com_cyrotec_bean_MessageNoticeItem"));

		pull(first, false);
		assertEquals(12, count("select count(*) from com_cyrotec_bean_MessageNoticeItem"));
	}

	@Test
	public void readingAParksNoticesMarksThemRead() throws Exception {
		FirstActivity first = login(toLogin(), "agent01", "123456");
		ListView list = messages(first);
		TextView title = (TextView) row(list, 0).findViewById(R.id.tv_msg_title);
		// Bold marks a park that still has unread notices.
		assertEquals(Typeface.BOLD, title.getTypeface().getStyle());
		String park = title.getText().toString();

		// Position 1 because the pull-to-refresh header takes list position 0, so this clicks data
		// row 0.
		list.performItemClick(row(list, 0), 1, 0);
		Activity notices = next();
		assertTrue(notices instanceof MessageDetailByParkActivity);
		// The park's notices screen is titled with the park's name.
		assertEquals(park, ((TextView) notices.findViewById(R.id.tv_city)).getText().toString());
		click(notices.findViewById(R.id.iv_back));

		// The row is built again here, so it shows the read state stored after the detail screen
		// closed.
		title = (TextView) row(list, 0).findViewById(R.id.tv_msg_title);
		assertEquals(park, title.getText().toString());
		assertEquals(Typeface.NORMAL, title.getTypeface().getStyle());
	}

	@Test
	public void withFewParksEachNoticeIsARowThatOpensIt() throws Exception {
		// With agent02's fewer parks the list holds single notices, and a click opens a notice
		// directly.
		FirstActivity first = login(toLogin(), "agent02", "654321");
		ListView list = messages(first);
		assertEquals(3, rows(list).getCount());

		list.performItemClick(row(list, 0), 1, 0);
		Activity notice = next();
		assertTrue(notice instanceof MessageDetailActivity);
		assertTrue(text(notice).contains("暑期分销奖励政策"));
	}

	@Test
	public void serviceTabListsEachParkRetriesAfterAFailureAndDials() throws Exception {
		FirstActivity first = login(toLogin(), "agent01", "123456");
		// Set before the service tab is first shown, so its first load fails and the failure
		// layout appears.
		server.data.parks = null;
		View service = tab(first, 2);
		assertEquals(View.VISIBLE, service.findViewById(R.id.layout_fail).getVisibility());

		// Brings the server's data back, so the retry button's load succeeds.
		server.reset();
		click(service.findViewById(R.id.buttonError));
		ListView list = (ListView) service.findViewById(R.id.list_custom);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(5, list.getAdapter().getCount());
		View row = row(list, 0);
		assertTrue(text(row).contains("株洲市天元区星光大道88号"));

		click(row.findViewById(R.id.tv_phone));
		// A park's phone row starts an intent whose data is a tel: URI built from that park's
		// number.
		assertEquals("tel:0731-22880001", nextIntent().getDataString());
		click(service.findViewById(R.id.unify_phone));
		assertEquals(Intent.ACTION_DIAL, nextIntent().getAction());
	}

	/** Android brings the main screen back after the app's process ended: nobody is logged in in the new one. */
	@Test
	public void meTabOfAMainScreenBroughtBackShowsThePlainMemberLabel() {
		// Started straight from an intent, with no login in this test, the way Android recreates
		// the screen.
		FirstActivity first = (FirstActivity) start(new Intent(app(), FirstActivity.class));
		View me = tab(first, 3);
		assertEquals("会员", ((TextView) me.findViewById(R.id.my_account_remain_tv)).getText().toString());
	}

	@Test
	public void meTabShowsTheUserAndOpensEachScreen() throws Exception {
		FirstActivity first = login(toLogin(), "agent01", "123456");
		final View me = tab(first, 3);
		assertEquals("星河旅行社", ((TextView) me.findViewById(R.id.my_account_name_tv)).getText().toString());
		assertEquals("金牌会员", ((TextView) me.findViewById(R.id.my_account_remain_tv)).getText().toString());
		// the photo from the server, rounded; a failed load would show the default one
		waitFor(() -> ((ImageView) me.findViewById(R.id.my_account_photo)).getDrawable().getClass()
				.getSimpleName().equals("RoundedDrawable"));

		// rows and screens are parallel: clicking rows[i] must start screens[i]. Both need the
		// same length and order.
		int[] rows = { R.id.shop_car_view, R.id.agentmanage_view, R.id.my_account_view, R.id.parkset_view,
				R.id.interaction_view, R.id.my_order_view, R.id.income_view, R.id.about };
		Class<?>[] screens = { ShoppingcarActivity.class, AgentManageActivity.class, UserActivity.class,
				SetParkActivity.class, FeedBackActiviy.class, MyOrderActivity.class, IncomeActivity.class,
				AboutUsActivity.class };
		for (int i = 0; i < rows.length; i++) {
			click(me.findViewById(rows[i]));
			Activity screen = next();
			assertEquals(screens[i], screen.getClass());
			// Each opened screen is finished before the next row is clicked.
			screen.finish();
		}
	}
}
