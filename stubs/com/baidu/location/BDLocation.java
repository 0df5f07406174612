/*
 * Stand-in for the Baidu location SDK (not served by any registry): one fix, as the device's
 * LocationManager had it (device coordinates, not converted to Baidu's), with the city Android's
 * Geocoder gives for it (null when it gives none).
 */
package com.baidu.location;

public class BDLocation {

	private final double latitude;
	private final double longitude;
	private final String city;

	BDLocation(double latitude, double longitude, String city) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.city = city;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getCity() {
		return city;
	}
}
