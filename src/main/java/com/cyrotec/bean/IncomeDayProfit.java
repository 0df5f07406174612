/*
 * Holds one goods line of a day's income: the goods name, the park id, the number of people who
 * collected tickets and its amount, plus points and their money value. Every value is a string, so
 * callers parse the counts and amounts before doing any arithmetic.
 */
package com.cyrotec.bean;

public class IncomeDayProfit {
	
	String goodsname;
	String parkid;
	/**
	 * Because the field name already starts with "get", its accessor pair comes out as
	 * getGetTicketPersons and setGetTicketPersons.
	 */
	String getTicketPersons;//取票人数
	String getTicketMoney;//取票金额
	String point;//积分
	String pointMoney;//积分金额
	
	
	public String getGetTicketMoney() {
		return getTicketMoney;
	}
	public void setGetTicketMoney(String getTicketMoney) {
		this.getTicketMoney = getTicketMoney;
	}
	public String getGetTicketPersons() {
		return getTicketPersons;
	}
	public void setGetTicketPersons(String getTicketPersons) {
		this.getTicketPersons = getTicketPersons;
	}
	public String getGoodsname() {
		return goodsname;
	}
	public void setGoodsname(String goodsname) {
		this.goodsname = goodsname;
	}
	public String getParkid() {
		return parkid;
	}
	public void setParkid(String parkid) {
		this.parkid = parkid;
	}
	public String getPoint() {
		return point;
	}
	public void setPoint(String point) {
		this.point = point;
	}
	public String getPointMoney() {
		return pointMoney;
	}
	public void setPointMoney(String pointMoney) {
		this.pointMoney = pointMoney;
	}
	/**
	 * Prints the fields in alphabetical order instead of declaration order, starting with
	 * getTicketMoney.
	 */
	@Override
	public String toString() {
		return "IncomeDayProfit [getTicketMoney=" + getTicketMoney
				+ ", getTicketPersons=" + getTicketPersons + ", goodsname="
				+ goodsname + ", parkid=" + parkid + ", point=" + point
				+ ", pointMoney=" + pointMoney + "]";
	}
	
	

	
}
