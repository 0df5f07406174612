/*
 * Stand-in for the Baidu location SDK (not served by any registry), a plain stand-in for the
 * device: once started, it reports to its listeners the newest last-known location of any of
 * Android's LocationManager providers, with its city from android.location.Geocoder when the
 * option asks for an address, and again every scan span until stopped. It reports nothing while
 * there is no such location (or no location permission).
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	/** Counts start/stop calls, so a lookup begun before a stop is never reported. */
	private int session;
	private boolean started;

	public LocationClient(Context context) {
		this.context = context.getApplicationContext();
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		session++;
		locate(session);
	}

	public void stop() {
		started = false;
		session++;
	}

	/** Looks the fix up off the main thread and reports it on the main thread. */
	private void locate(final int mySession) {
		final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		final boolean needAddress = option.isNeedAddress();
		new Thread(new Runnable() {
			@Override
			public void run() {
				final BDLocation location = lookUp(manager, needAddress);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						report(mySession, location);
					}
				});
			}
		}, "LocationClient").start();
	}

	private void report(final int mySession, BDLocation location) {
		if (mySession != session) {
			return;
		}
		if (location != null) {
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(location);
			}
		}
		// a listener may have stopped the client
		int scanSpan = option.getScanSpan();
		if (mySession == session && scanSpan >= 1000) {
			mainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mySession == session) {
						locate(mySession);
					}
				}
			}, scanSpan);
		}
	}

	private BDLocation lookUp(LocationManager manager, boolean needAddress) {
		Location newest = null;
		try {
			for (String provider : manager.getAllProviders()) {
				Location fix = manager.getLastKnownLocation(provider);
				if (fix != null && (newest == null || fix.getTime() > newest.getTime())) {
					newest = fix;
				}
			}
		} catch (SecurityException e) {
			// no location permission: no fix
			return null;
		}
		if (newest == null) {
			return null;
		}
		String city = null;
		if (needAddress && Geocoder.isPresent()) {
			try {
				// Chinese names, as the app compares the city with its parks' names
				List<Address> addresses = new Geocoder(context, Locale.CHINA).getFromLocation(
						newest.getLatitude(), newest.getLongitude(), 1);
				if (addresses != null && !addresses.isEmpty()) {
					city = addresses.get(0).getLocality();
				}
			} catch (IOException e) {
				// no geocoding service reachable: the fix goes without a city
			}
		}
		return new BDLocation(newest.getLatitude(), newest.getLongitude(), city);
	}
}
