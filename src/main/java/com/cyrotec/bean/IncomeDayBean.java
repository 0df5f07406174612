/*
 * Daily profit response: a result string plus one IncomeDayDetailProfit per park, read through
 * getters.
 */
package com.cyrotec.bean;

import java.util.List;

/**
 * 每日详细利润（profitDetail.do）
 */
public class IncomeDayBean {

	String result;
	List<IncomeDayDetailProfit> profitdetail;//每个公园一项，全部公园时最后一项为合计

	public String getResult() {
		return result;
	}
	public List<IncomeDayDetailProfit> getProfitdetail() {
		return profitdetail;
	}

}
