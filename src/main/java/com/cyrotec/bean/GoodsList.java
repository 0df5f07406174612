/*
 * One ticket type of a park, with its id, name, list price and sale price kept as strings; the
 * fields are package-private and read through getters.
 */
package com.cyrotec.bean;

/**
 * 景点的一种门票：T0 成人票，T1 儿童/优惠票，TM 家庭/团体票
 */
public class GoodsList {

	String goodsid;
	String goodsname;
	String price;// 原价
	String saleprice;// 销售价

	public String getGoodsid() {
		return goodsid;
	}

	public String getGoodsname() {
		return goodsname;
	}

	public String getPrice() {
		return price;
	}

	public String getSaleprice() {
		return saleprice;
	}
}
