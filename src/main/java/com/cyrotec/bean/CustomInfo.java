/*
 * Carries one visitor's name, ID number, phone and visit date with getters and setters; it is
 * Serializable and sorts by visit date through compareTo.
 */
package com.cyrotec.bean;

import java.io.Serializable;

/**
 * 一位游客的信息和游玩日期
 */
public class CustomInfo implements Serializable, Comparable<CustomInfo> {

	private String date;
	private String name;
	private String idnum;
	private String phone;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIdnum() {
		return idnum;
	}

	public void setIdnum(String idnum) {
		this.idnum = idnum;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	/** 按游玩日期 (yyyy-MM-dd) 先后排序 */
	@Override
	public int compareTo(CustomInfo another) {
		// Plain string comparison orders yyyy-MM-dd dates correctly because the parts are
		// fixed-width and run from year to day; a null date on either side throws
		// NullPointerException.
		return date.compareTo(another.date);
	}

}
