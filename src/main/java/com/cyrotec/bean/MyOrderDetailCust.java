/*
 * One visitor under an order's ticket type: name, ID number and phone, read-only through getters.
 */
package com.cyrotec.bean;

/**
 * 订单中一种门票下的一位游客
 */
public class MyOrderDetailCust {

	private String custname;
	private String idnum;
	private String phone;

	public String getCustname() {
		return custname;
	}

	public String getIdnum() {
		return idnum;
	}

	public String getPhone() {
		return phone;
	}
}
