/*
 * Drives the start and login journeys with AppDriver's helpers and checks what each screen shows
 * or which screen follows. A test begins with launch or toLogin, advances app time with passTime
 * where the start screen waits, and takes started activities in order with next. What the app
 * keeps between launches lets a second launch in the same test take another path, such as skipping
 * the guide or logging in again without a click.
 */
package com.cyrotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.cyrotec.activity.FirstActivity;
import com.cyrotec.activity.LoginActivity;
import com.cyrotec.activity.QiDongActivity;
import com.cyrotec.activity.R;
import com.cyrotec.bean.Distributor;

import org.junit.Test;

/** J1 start, J2 log in. */
public class StartTest extends AppDriver {

	@Test
	public void firstRunShowsTheGuideLaterRunsTheStartScreen() {
		Activity welcome = launch();
		// The guide pager must hold five pages; throughGuide then walks them, and the welcome
		// activity has to be finishing afterwards.
		assertEquals(5, ((ViewPager) welcome.findViewById(R.id.welcomg_viewPager)).getAdapter().getCount());
		throughGuide(welcome);
		assertTrue(welcome.isFinishing());

		launch();
		assertTrue(next() instanceof QiDongActivity);
		// The LoginActivity check below needs 3000 ms of app time to pass on the start screen
		// first.
		passTime(3000);
		assertTrue(next() instanceof LoginActivity);
	}

	@Test
	public void logsInKeepsTheCredentialsAndLogsInByItselfNextTime() {
		FirstActivity first = login(toLogin(), "agent01", "123456");
		assertEquals("1001", Distributor.getInstance().getUserid());
		assertEquals("星河旅行社", Distributor.getInstance().getUsername());
		assertEquals(1, Distributor.getInstance().getDoPro());
		first.finish();

		// This second launch reuses what the first login kept, so it checks the remembered
		// account.
		launch();
		next();
		passTime(3000);
		LoginActivity login = (LoginActivity) next();
		assertEquals("agent01", ((EditText) login.findViewById(R.id.et_account)).getText().toString());
		// No click is made here, so the login screen itself must go on to FirstActivity.
		assertTrue(next() instanceof FirstActivity);
	}

	@Test
	public void refusesAWrongPasswordAndEmptyFields() {
		LoginActivity login = toLogin();
		((EditText) login.findViewById(R.id.et_account)).setText("agent01");
		click(login.findViewById(R.id.btn_login));
		assertEquals("账号或者密码不能为空", toast());

		((EditText) login.findViewById(R.id.et_pwd)).setText("12345");
		click(login.findViewById(R.id.btn_login));
		assertEquals("用户名或密码错误", toast());

		// With the server's user list cleared, the same login request fails. The app must show its
		// network message and start no screen, so nextIntent is null.
		server.data.users = null;
		click(login.findViewById(R.id.btn_login));
		assertEquals("网络故障...", toast());
		assertEquals(null, nextIntent());
	}

	@Test
	public void backOnTheLoginScreenClosesTheApp() {
		LoginActivity login = toLogin();
		login.onBackPressed();
		assertTrue(login.isFinishing());
	}
}
