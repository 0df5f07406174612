/*
 * Describes one cart confirmation entry: an id, the park's id and name, a planned date, a price, a
 * combined goods name, an input date, and a list of detail rows. It only holds values, and every
 * scalar is stored as a string, so any arithmetic on carPrice or any date handling is left to the
 * caller.
 */
package com.cyrotec.bean;

import java.util.List;

public class CarconfirmData {

	private String scid;
	private String parkid;
	private String parkname;
	private String plandate;
	/**
	 * The price is a string, so a caller must parse it before summing, and an empty or malformed
	 * value fails at that parse.
	 */
	private String carPrice;
	private String goodsnametotal;
	private String inputdate;
	/**
	 * Can be null until it is set; toString then prints "null" instead of throwing.
	 */
	private List<CarconfirmDetail> cardetail;

	public String getScid() {
		return scid;
	}

	public void setScid(String scid) {
		this.scid = scid;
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

	public String getPlandate() {
		return plandate;
	}

	public void setPlandate(String plandate) {
		this.plandate = plandate;
	}

	public String getCarPrice() {
		return carPrice;
	}

	public void setCarPrice(String carPrice) {
		this.carPrice = carPrice;
	}

	public String getGoodsnametotal() {
		return goodsnametotal;
	}

	public void setGoodsnametotal(String goodsnametotal) {
		this.goodsnametotal = goodsnametotal;
	}

	public String getInputdate() {
		return inputdate;
	}

	public void setInputdate(String inputdate) {
		this.inputdate = inputdate;
	}

	public List<CarconfirmDetail> getCardetail() {
		return cardetail;
	}

	public void setCardetail(List<CarconfirmDetail> cardetail) {
		this.cardetail = cardetail;
	}

	



	/**
	 * Builds its text from each field in turn, and the detail list appears through the list's own
	 * toString, which calls toString on each CarconfirmDetail.
	 */
	@Override
	public String toString() {
		return "CarconfirmData [scid=" + scid + ", parkid=" + parkid
				+ ", parkname=" + parkname + ", plandate=" + plandate
				+ ", carPrice=" + carPrice + ", goodsnametotal="
				+ goodsnametotal + ", inputdate=" + inputdate + ", cardetail="
				+ cardetail + "]";
	}






}
