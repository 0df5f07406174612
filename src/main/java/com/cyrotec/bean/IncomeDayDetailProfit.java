/*
 * Profit of one park for one day: the park name, its total, and the per-ticket-type
 * IncomeDayProfit entries; toString prints all three, including the nested list.
 */
package com.cyrotec.bean;

import java.util.List;

/**
 * 一个公园当天的利润，按票种分项
 */
public class IncomeDayDetailProfit {

	String parkname;//公园名字
	String profitTotal;//该公园当天利润
	List<IncomeDayProfit> profits;//各票种利润

	public String getParkname() {
		return parkname;
	}
	public String getProfitTotal() {
		return profitTotal;
	}
	public List<IncomeDayProfit> getProfits() {
		return profits;
	}
	@Override
	public String toString() {
		return "IncomeDayDetailProfit [parkname=" + parkname
				+ ", profitTotal=" + profitTotal + ", profits=" + profits + "]";
	}

}
