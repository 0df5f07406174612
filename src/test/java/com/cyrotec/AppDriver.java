package com.cyrotec;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.TextView;

import com.cyrotec.activity.FirstActivity;
import com.cyrotec.activity.LoginActivity;
import com.cyrotec.activity.R;
import com.cyrotec.bean.AccountInfo;
import com.cyrotec.bean.Distributor;
import com.lidroid.xutils.HttpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.time.Duration;
import java.util.concurrent.Callable;

import server.StubServer;

/**
 * Runs the app as its host would: starts the manifest's launcher Activity and each Activity the app
 * asks for, gives shown windows focus, runs the main looper and lets the app's HTTP requests reach
 * the stand-in server, which it starts once and resets before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppDriver {

	protected static final StubServer server;

	/** The controllers of the Activities started in this test, by Activity. */
	private static final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();

	static {
		try {
			server = StubServer.start(0, StubServer.DATA_FILE);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		// read when com.cyrotec.bean.HttpUrls loads, which is after this
		System.setProperty("cyrotec.base.url", server.baseUrl());
		System.setProperty("cyrotec.photo.url", server.photoUrl());
	}

	/** Each test is a new run of the app: the server's data as in its file, no user from a test before. */
	@Before
	public void newRun() throws IOException {
		server.reset();
		controllers.clear();
		Distributor.setDistributor(null);
		AccountInfo.setAccountInfo(null);
	}

	/** Lets the requests a test leaves under way end in it, so that none answers into the next. */
	@After
	public void endRun() {
		settle();
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts the Activity the manifest names as the launcher. */
	protected Activity launch() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
		ResolveInfo launcher = app().getPackageManager().resolveActivity(main, 0);
		assertNotNull("no launcher Activity in the manifest", launcher);
		return start(main.setClassName(app(), launcher.activityInfo.name));
	}

	/** Starts the Activity the intent names, shows it, and lets it settle. */
	@SuppressWarnings("unchecked")
	protected Activity start(Intent intent) {
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
			controllers.put(controller.get(), controller);
			settle();
			controller.windowFocusChanged(true);
			settle();
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Comes back to an Activity that another one covered: it was stopped, and restarts. */
	protected static void back(Activity activity) {
		controllers.get(activity).pause().stop().restart().resume();
		settle();
	}

	/** Starts the Activity that the app asked for last, which must exist. */
	protected Activity next() {
		Intent intent = nextIntent();
		assertNotNull("no Activity was started", intent);
		return start(intent);
	}

	protected Intent nextIntent() {
		return shadowOf(app()).getNextStartedActivity();
	}

	/**
	 * Runs the main looper, its clock going on with real time (so that frames are drawn), until no
	 * request of the app is under way and nothing is left to run.
	 */
	protected static void settle() {
		for (int quiet = 0; quiet < 3;) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			quiet = requestsUnderWay() || !shadowOf(Looper.getMainLooper()).isIdle() ? 0 : quiet + 1;
			sleep(10);
		}
	}

	/** Settles until the condition holds, for at most ten seconds. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; !condition.call();) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			sleep(10);
		}
		settle();
	}

	/** Whether a request of the app's HTTP client is waiting for its answer to be handled. */
	private static boolean requestsUnderWay() {
		return underWay().get() > 0;
	}

	private static AtomicInteger underWay() {
		try {
			Field underWay = HttpUtils.class.getDeclaredField("underWay");
			underWay.setAccessible(true);
			return (AtomicInteger) underWay.get(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Lets the app's clock run on by the given time. */
	protected static void passTime(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		settle();
	}

	/** From the app's first start to the login screen: the guide, and a tap on its last page. */
	protected LoginActivity toLogin() {
		return throughGuide(launch());
	}

	/** Shows the guide's last page and taps it, which leads to the login screen. */
	protected LoginActivity throughGuide(Activity welcome) {
		ViewPager pager = (ViewPager) welcome.findViewById(R.id.welcomg_viewPager);
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		settle();
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).hasOnClickListeners()) {
				click(pager.getChildAt(i));
			}
		}
		return (LoginActivity) next();
	}

	/** Logs in from the login screen and returns the main screen it leads to. */
	protected FirstActivity login(LoginActivity login, String name, String password) {
		((EditText) login.findViewById(R.id.et_account)).setText(name);
		((EditText) login.findViewById(R.id.et_pwd)).setText(password);
		click(login.findViewById(R.id.btn_login));
		return (FirstActivity) next();
	}

	/** Shows a tab of the main screen (0 buy, 1 messages, 2 service, 3 me) and returns its view. */
	protected static View tab(FirstActivity first, int index) {
		ViewPager pager = (ViewPager) first.findViewById(R.id.vp_first);
		pager.setCurrentItem(index);
		settle();
		return ((FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView();
	}

	protected static void click(View view) {
		view.performClick();
		settle();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The texts of the shown views under root, one per line. */
	protected static String text(View root) {
		StringBuilder sb = new StringBuilder();
		collect(root, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}

	protected static String text(Activity activity) {
		return text(activity.getWindow().getDecorView());
	}
}
