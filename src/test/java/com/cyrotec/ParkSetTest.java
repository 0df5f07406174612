/*
 * Drives the park-setting screen that agent01 reaches from the fourth tab, where agent01's server
 * record is user 1001. The tests check what the park ticks and the select-all box save on the
 * server and show on the buy tab. Each test logs in, opens the screen through parkSet and works
 * the boxes returned by park and all. It then taps confirm and compares the server's park list for
 * user 1001.
 */
package com.cyrotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.cyrotec.activity.FirstActivity;
import com.cyrotec.activity.R;
import com.cyrotec.activity.SetParkActivity;
import com.cyrotec.bean.TicketResultBean;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.Data;

/** J22 choosing the parks a distributor sells. */
public class ParkSetTest extends AppDriver {

	/**
	 * Tab index 3 holds the entry to this screen, and the cast holds only if next returns the
	 * park-setting activity after the click.
	 */
	private SetParkActivity parkSet(FirstActivity first) {
		click(tab(first, 3).findViewById(R.id.parkset_view));
		return (SetParkActivity) next();
	}

	/** The check box of a park of the list, scrolled to as a user does. */
	private static CheckBox park(Activity parkSet, int position) {
		ListView list = (ListView) parkSet.findViewById(R.id.park_listview);
		// A ListView has child views only for rows in view, so the loop scrolls half the list's
		// height toward the row and calls settle until the row lies between the first and last
		// visible positions.
		while (position > list.getLastVisiblePosition() || position < list.getFirstVisiblePosition()) {
			list.scrollListBy(position > list.getLastVisiblePosition() ? list.getHeight() / 2 : -list.getHeight() / 2);
			settle();
		}
		// Child indexes start at the first visible row, so row 14 is child 2 when the first
		// visible position is 12.
		return (CheckBox) list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.park_checkbox);
	}

	private static CheckBox all(Activity parkSet) {
		return (CheckBox) parkSet.findViewById(R.id.checkbox_all);
	}

	@Test
	public void theChosenParksAreSavedAndTheBuyTabShowsThem() {
		FirstActivity first = login(toLogin(), "agent01", "123456");
		SetParkActivity parkSet = parkSet(first);
		assertEquals(5, ((ListView) parkSet.findViewById(R.id.park_listview)).getAdapter().getCount());
		assertTrue(park(parkSet, 0).isChecked());
		assertFalse(park(parkSet, 4).isChecked());
		assertFalse(all(parkSet).isChecked());

		// User 1001 starts with parks 1 to 4, so ticking park 5 ticks all five and turns
		// select-all on. Unticking the fourth row, park 4, turns it off and leaves 1, 2, 3 and 5.
		click(park(parkSet, 4));
		assertTrue(all(parkSet).isChecked());
		click(park(parkSet, 3));
		assertFalse(all(parkSet).isChecked());
		click(parkSet.findViewById(R.id.btn_comfirm));
		assertEquals("设置成功", toast());
		assertTrue(parkSet.isFinishing());
		assertEquals(Arrays.asList("1", "2", "3", "5"), server.data.user("1001").parks);

		ExpandableListAdapter parks = ((ExpandableListView) tab(first, 0).findViewById(R.id.expand_listview))
				.getExpandableListAdapter();
		assertEquals(4, parks.getGroupCount());
		assertEquals("5", ((TicketResultBean.park) parks.getGroup(3)).getParkID());
	}

	@Test
	public void atLeastOneParkIsToBeChosen() {
		SetParkActivity parkSet = parkSet(login(toLogin(), "agent01", "123456"));
		click(park(parkSet, 4));
		// unticking "all" when every park is ticked unticks them all
		click(all(parkSet));
		assertFalse(park(parkSet, 0).isChecked());
		click(parkSet.findViewById(R.id.btn_comfirm));
		assertEquals("至少需要选择一个公园...", toast());
		assertFalse(parkSet.isFinishing());
		assertEquals(Arrays.asList("1", "2", "3", "4"), server.data.user("1001").parks);
	}

	@Test
	public void parksOffTheScreenKeepTheirChoice() {
		// fifteen parks, all sold but the first one
		List<String> sold = new ArrayList<String>(Arrays.asList("2", "3", "4"));
		for (int i = 6; i <= 15; i++) {
			Data.Park park = new Data.Park();
			park.parkID = String.valueOf(i);
			park.parkName = "乐园" + i;
			server.data.parks.add(park);
			sold.add(park.parkID);
		}
		// Inserting 5 at index 3 puts the list in order, 2 to 15, which is every park but 1.
		sold.add(3, "5");
		server.data.user("1001").parks = new ArrayList<String>(sold);
		FirstActivity first = login(toLogin(), "agent01", "123456");

		// confirmed with the first rows shown only
		click(parkSet(first).findViewById(R.id.btn_comfirm));
		assertEquals(sold, server.data.user("1001").parks);

		// and after going down the list, whose rows are used again for other parks
		SetParkActivity parkSet = parkSet(first);
		// Scrolling to the last row makes the list reuse the first rows' views for later parks, so
		// confirm must still send the choice of parks no longer in view.
		park(parkSet, 14);
		click(parkSet.findViewById(R.id.btn_comfirm));
		assertEquals(sold, server.data.user("1001").parks);
	}
}
