package com.cyrotec;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The app's start (README): starts the manifest's launcher Activity against the stand-in server,
 * does the host's part (starts each Activity the app asks for, lets its clock run, gives windows
 * focus) and prints each screen it reaches with its visible text. It starts the app twice: the
 * first run, then a later one. Run with: mvn -q test -Dtest=StartApp
 */
public class StartApp extends AppDriver {

	@Test
	public void start() {
		System.out.println("##### first start");
		follow(launch());
		System.out.println("##### later start");
		follow(launch());
	}

	/** Prints the screen, then each screen the app goes on to by itself, until it waits for the user. */
	private void follow(Activity activity) {
		Dialog shown = null;
		for (int idle = 0; idle < 10; idle++) {
			if (activity != null) {
				System.out.println("=== " + activity.getClass().getSimpleName() + "\n" + text(activity));
				activity = null;
				idle = 0;
			}
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog != shown && dialog.isShowing()) {
				System.out.println("=== dialog\n" + text(dialog.getWindow().getDecorView()));
				shown = dialog;
				idle = 0;
			}
			Intent intent = nextIntent();
			if (intent != null) {
				activity = start(intent);
			} else {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
				settle();
			}
		}
	}
}
