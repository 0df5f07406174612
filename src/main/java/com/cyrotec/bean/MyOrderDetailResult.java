/*
 * Order-detail response: an int result code, the order id, park id and name, order and visit
 * dates, the total price, status text, and one MyOrderDetail per ticket type, all read-only.
 */
package com.cyrotec.bean;

import java.util.List;

/**
 * 订单详情（orderdetail.do 的返回）
 */
public class MyOrderDetailResult {

	/**
	 * Unlike MessageBean and IncomeDayBean, the result code here is an int, not a string.
	 */
	private int result;
	private String orderid;
	private String parkid;
	private String parkname;
	private String orderdate;
	private String plandate;
	private String orderPrice;
	private String status;
	private List<MyOrderDetail> orderdetail;

	public int getResult() {
		return result;
	}

	public String getOrderid() {
		return orderid;
	}

	/** 公园ID，退单张门票时用 */
	public String getParkid() {
		return parkid;
	}

	public String getParkname() {
		return parkname;
	}

	/** 下单日期 */
	public String getOrderdate() {
		return orderdate;
	}

	/** 游玩日期 */
	public String getPlandate() {
		return plandate;
	}

	public String getOrderPrice() {
		return orderPrice;
	}

	/** 订单状态文字，如 "未支付"、"已支付" */
	public String getStatus() {
		return status;
	}

	/** 每种门票一项 */
	public List<MyOrderDetail> getOrderdetail() {
		return orderdetail;
	}
}
