/*
 * Wraps the checkout-confirmation list, one CarconfirmData per chosen cart entry, behind a single
 * getter.
 */
package com.cyrotec.bean;

import java.util.List;

/**
 * 购物车结算确认的数据（shoppingCardetails.do 的返回）：每个选中的购物车项一个 CarconfirmData
 */
public class CarconfirmResult {

	private List<CarconfirmData> detailList;

	public List<CarconfirmData> getDetailList() {
		return detailList;
	}
}
