/*
 * Stand-in for the Baidu location SDK (not served by any registry): the settings of a
 * LocationClient. The stand-in uses the scan span (ms between fixes; under 1000 means a single
 * fix) and whether an address is wanted; mode, coordinate type and device direction are accepted
 * and have no effect.
 */
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy
	}

	private int scanSpan;
	private boolean needAddress;

	public void setLocationMode(LocationMode mode) {
	}

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}

	public void setNeedDeviceDirect(boolean needDeviceDirect) {
	}

	int getScanSpan() {
		return scanSpan;
	}

	boolean isNeedAddress() {
		return needAddress;
	}
}
