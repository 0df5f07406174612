/*
 * Holds one user's profit figures, a running total and a daily amount, both as strings keyed by
 * pk_userid.
 */
package com.cyrotec.bean;

public class IncomeProfit {
	
	String pk_userid;//:成员类型主键
	String profitTotal;//累计收益
	String profitDay;//每日收益
	
	public String getPk_userid() {
		return pk_userid;
	}
	public void setPk_userid(String pk_userid) {
		this.pk_userid = pk_userid;
	}
	public String getProfitDay() {
		return profitDay;
	}
	public void setProfitDay(String profitDay) {
		this.profitDay = profitDay;
	}
	public String getProfitTotal() {
		return profitTotal;
	}
	public void setProfitTotal(String profitTotal) {
		this.profitTotal = profitTotal;
	}
	
	

}
