/*
 * Holds one shopping-cart entry as the server returns it: the park, the visit date, the entry's
 * total price, and one CarconfirmDetail per visitor ticket, all read through getters.
 */
package com.cyrotec.bean;

import java.util.List;

/**
 * 购物车中一项的详情（shoppingCardetail.do 的返回）
 */
public class CarResult {

	private int result;
	private String parkname;
	private String plandate;
	private String carPrice;
	private List<CarconfirmDetail> cardetail;

	public int getResult() {
		return result;
	}

	public String getParkname() {
		return parkname;
	}

	public String getPlandate() {
		return plandate;
	}

	/** 这一项的总价 */
	public String getCarPrice() {
		return carPrice;
	}

	/** 每位游客（每张门票）一项 */
	public List<CarconfirmDetail> getCardetail() {
		return cardetail;
	}
}
