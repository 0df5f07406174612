/*
 * Order payload built on the client for one park and one visit date: the user id, the park id and
 * name, the date, and one OrderCust per visitor, each with a getter and a setter.
 */
package com.cyrotec.bean;

import java.util.List;

/**
 * 下单数据：一个公园一个日期的订单
 */
public class LoadInfoBean {

	private String userid;
	private String parkid;
	private String parkname;
	private String oriderdate;
	private List<OrderCust> orderCust;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getParkid() {
		return parkid;
	}

	public void setParkid(String parkid) {
		this.parkid = parkid;
	}

	public String getParkname() {
		return parkname;
	}

	public void setParkname(String parkname) {
		this.parkname = parkname;
	}

	public String getOriderdate() {
		return oriderdate;
	}

	public void setOriderdate(String oriderdate) {
		this.oriderdate = oriderdate;
	}

	/**
	 * Returns the stored list itself, so adding to or removing from it changes this bean.
	 */
	public List<OrderCust> getOrderCust() {
		return orderCust;
	}

	public void setOrderCust(List<OrderCust> orderCust) {
		this.orderCust = orderCust;
	}

}
