/*
 * One visitor line of an order being placed: the ticket id and name, the visitor's name, ID number
 * and phone, a count, and both list and sale price, all strings with getters and setters.
 */
package com.cyrotec.bean;

/**
 * 订单中的一位游客
 */
public class OrderCust {

	private String goodsid;
	private String goodsname;
	private String idnum;
	private String name;
	/**
	 * The count is kept as a string like the prices, so any arithmetic on it needs parsing first.
	 */
	private String num;
	private String phone;
	private String price;
	private String saleprice;

	public String getGoodsid() {
		return goodsid;
	}

	public void setGoodsid(String goodsid) {
		this.goodsid = goodsid;
	}

	public String getGoodsname() {
		return goodsname;
	}

	public void setGoodsname(String goodsname) {
		this.goodsname = goodsname;
	}

	public String getIdnum() {
		return idnum;
	}

	public void setIdnum(String idnum) {
		this.idnum = idnum;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getSaleprice() {
		return saleprice;
	}

	public void setSaleprice(String saleprice) {
		this.saleprice = saleprice;
	}

}
