/*
 * Describes one visitor's ticket inside a cart entry: the visitor's name, phone and ID number,
 * plus the ticket's id, name and actual price, all kept as strings and exposed only through
 * getters.
 */
package com.cyrotec.bean;

/**
 * 购物车一项中的一位游客（一张门票），shoppingCardetail.do / shoppingCardetails.do 的 cardetail 元素
 */
public class CarconfirmDetail {

	private String custname;
	private String phone;
	private String idnum;
	private String goodsid;
	private String goodsname;
	private String factprice;

	public String getCustname() {
		return custname;
	}

	public String getPhone() {
		return phone;
	}

	public String getIdnum() {
		return idnum;
	}

	/** 门票ID："T0"、"T1"、"TM" */
	public String getGoodsid() {
		return goodsid;
	}

	public String getGoodsname() {
		return goodsname;
	}

	/** 这一张票的实际价格 */
	public String getFactprice() {
		return factprice;
	}

	@Override
	public String toString() {
		// Joins all six fields into one bracketed string without masking anything, so the ID
		// number and phone appear in full.
		return "CarconfirmDetail [custname=" + custname + ", phone=" + phone
				+ ", idnum=" + idnum + ", goodsid=" + goodsid + ", goodsname="
				+ goodsname + ", factprice=" + factprice + "]";
	}
}
