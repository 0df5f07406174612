package com.cyrotec.bean;

/**
 * 购物车中一项的编号，序列化为 {"scid":"..."}，放在 ShoppingcarLoad 的 sclist 中
 */
public class ShoppingCarId {

	private String scid;

	public void setScid(String scid) {
		this.scid = scid;
	}

	@Override
	public String toString() {
		return "ShoppingCarId [scid=" + scid + "]";
	}
}
