/*
 * One ticket type within an order: its id, name, count and sale price as strings, plus the
 * MyOrderDetailCust visitors holding that ticket type.
 */
package com.cyrotec.bean;

import java.util.List;

/**
 * 订单中的一种门票：名称、数量、单价和游客
 */
public class MyOrderDetail {

	private String goodsid;
	private String goodsname;
	private String num;
	private String saleprice;
	private List<MyOrderDetailCust> orderCust;

	/** 门票ID："T0"、"T1"、"TM" */
	public String getGoodsid() {
		return goodsid;
	}

	public String getGoodsname() {
		return goodsname;
	}

	public String getNum() {
		return num;
	}

	public String getSaleprice() {
		return saleprice;
	}

	public List<MyOrderDetailCust> getOrderCust() {
		return orderCust;
	}
}
