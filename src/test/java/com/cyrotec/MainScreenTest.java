/*
 * Drives the main screen after login: switching tabs, the agreement dialogs shown at login,
 * leaving with two back presses, and the update offer with its download. Dialogs are found among
 * the shown ones by content, since agreement and update dialogs can be up together. server.data is
 * read to check what the agreements record and is set to decide whether an update is offered.
 */
package com.cyrotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.cyrotec.activity.AboutUsActivity;
import com.cyrotec.activity.FirstActivity;
import com.cyrotec.activity.R;
import com.cyrotec.bean.Distributor;
import com.cyrotec.update.NotificationUpdateActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.security.Permission;

/** J3 main screen, J4 update. */
public class MainScreenTest extends AppDriver {

	/** The shown dialog that holds this view. */
	private static Dialog dialogWith(int id) {
		// Scans every dialog Robolectric has shown and returns the first one still showing that
		// holds the view.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && dialog.findViewById(id) != null) {
				return dialog;
			}
		}
		throw new AssertionError("no dialog with that view");
	}

	private static AlertDialog updateDialog() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// The update offer is told apart as the showing AlertDialog that lacks the agreement's
			// confirm view.
			if (dialog.isShowing() && dialog instanceof AlertDialog && dialog.findViewById(R.id.text_comfirm) == null) {
				return (AlertDialog) dialog;
			}
		}
		throw new AssertionError("no update dialog");
	}

	@Test
	public void switchesTabsByTapAndBySwipe() {
		FirstActivity first = login(toLogin(), "agent02", "654321");
		ViewPager pager = (ViewPager) first.findViewById(R.id.vp_first);

		click(first.findViewById(R.id.buttom3));
		assertEquals(2, pager.getCurrentItem());
		// The selected tab's label takes the blue colour; a swipe to page 3 moves it to the fourth
		// label and greys the third.
		assertEquals(Color.parseColor("#0796ff"), ((TextView) first.findViewById(R.id.tv_buttom3)).getCurrentTextColor());

		pager.setCurrentItem(3);
		settle();
		assertEquals(Color.parseColor("#0796ff"), ((TextView) first.findViewById(R.id.tv_buttom4)).getCurrentTextColor());
		assertEquals(Color.parseColor("#7d7d7d"), ((TextView) first.findViewById(R.id.tv_buttom3)).getCurrentTextColor());
	}

	@Test
	public void showsEachAgreementAndRecordsTheLastOneAgreedTo() {
		login(toLogin(), "agent01", "123456");

		Dialog agreement = dialogWith(R.id.text_comfirm);
		assertTrue(text(agreement.getWindow().getDecorView()).contains("分销合作协议"));
		click(agreement.findViewById(R.id.text_comfirm));
		Dialog second = dialogWith(R.id.text_comfirm);
		assertTrue(text(second.getWindow().getDecorView()).contains("结算与退款规则"));
		// doPro stays 1 until the last agreement is confirmed, then becomes 0 on the server and in
		// Distributor.
		assertEquals(1, server.data.user("1001").doPro);
		click(second.findViewById(R.id.text_comfirm));

		assertEquals(0, server.data.user("1001").doPro);
		assertEquals(0, Distributor.getInstance().getDoPro());
	}

	@Test
	public void disagreeingClosesTheApp() {
		FirstActivity first = login(toLogin(), "agent01", "123456");
		Dialog agreement = dialogWith(R.id.text_comfirm);
		// Choosing the other radio option and confirming finishes the app and leaves doPro at 1.
		click(agreement.findViewById(R.id.radio1));
		click(agreement.findViewById(R.id.text_comfirm));
		assertTrue(first.isFinishing());
		assertEquals(1, server.data.user("1001").doPro);
	}

	@Test
	public void backTwiceExits() {
		FirstActivity first = login(toLogin(), "agent02", "654321");
		first.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", toast());
		assertFalse(first.isFinishing());

		SecurityManager before = System.getSecurityManager();
		// checkExit throws, so System.exit becomes an exception the test can catch, and its
		// message carries the status. The empty checkPermission lets every other check pass. The
		// previous manager is put back in finally.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			first.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			// Reaching this line means the second back press did not exit.
			throw new AssertionError("the app did not exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(before);
		}
		assertTrue(first.isFinishing());
	}

	@Test
	public void downloadsANewerVersionWithItsProgressShown() throws Exception {
		login(toLogin(), "agent02", "654321");
		AlertDialog offer = updateDialog();
		click(offer.getButton(DialogInterface.BUTTON_POSITIVE));
		final Activity download = next();
		assertTrue(download instanceof NotificationUpdateActivity);

		// After the download screen finishes, its progress reads 100%, and the install intent's
		// file must have the asserted length.
		waitFor(() -> download.isFinishing());
		assertEquals("正在下载 100%", ((TextView) download.findViewById(R.id.currentPos)).getText().toString());
		Intent install = nextIntent();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(65536, new File(Uri.parse(install.getDataString()).getPath()).length());
	}

	@Test
	public void aboutChecksForUpdates() {
		// With the server at 1.0 no update is offered; at 1.2 the offer shows and leads to the
		// download screen.
		server.data.version.versionName = "1.0";
		FirstActivity first = login(toLogin(), "agent02", "654321");
		click(tab(first, 3).findViewById(R.id.about));
		AboutUsActivity about = (AboutUsActivity) next();
		click(about.findViewById(R.id.tv_newversion));
		assertEquals("当前已是最新版本...", toast());

		server.data.version.versionName = "1.2";
		click(about.findViewById(R.id.tv_newversion));
		click(updateDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		assertTrue(next() instanceof NotificationUpdateActivity);
	}
}
