/*
 * Carries a user id and a list of cart entry ids as one request object. The user id is copied from
 * the shared Distributor when the object is built.
 */
package com.cyrotec.bean;

import java.util.List;

public class ShoppingcarLoad {

	/**
	 * Evaluated when each instance is constructed. If the Distributor's userid has not been set by
	 * then, this stores null, and a later change to the Distributor does not update it; setUserid
	 * overrides it.
	 */
	private String userid = Distributor.getInstance().getUserid();
	private List<ShoppingCarId> sclist;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public List<ShoppingCarId> getSclist() {
		return sclist;
	}

	public void setSclist(List<ShoppingCarId> sclist) {
		this.sclist = sclist;
	}

	@Override
	public String toString() {
		return "DeleteCarGoods [userid=" + userid + ", sclist="
				+ sclist + "]";
	}
}
