/*
 * One ticket line of a cart: park, goods, prices as strings, an int quantity and one CustomInfo
 * per visitor. Being Serializable, it can be put in an Intent or Bundle, but only if CustomInfo is
 * Serializable too, since list_infos is serialized along with it.
 */
package com.cyrotec.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 购物车中的一种门票：公园、商品、数量和每位游客的信息
 */
public class CarBean implements Serializable {

	private String goodsid;
	private String goodsname;
	private String parkid;
	private String parkname;
	private String price;
	private String saleprice;
	private String userid;
	private int num;
	/**
	 * Starts as an empty list rather than null, so visitors can be added right away. setList_infos
	 * can still replace it with null.
	 */
	private ArrayList<CustomInfo> list_infos = new ArrayList<CustomInfo>();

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

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public ArrayList<CustomInfo> getList_infos() {
		return list_infos;
	}

	public void setList_infos(ArrayList<CustomInfo> list_infos) {
		this.list_infos = list_infos;
	}

}
