/*
 * Holds one income query response: a result string, a list of parks per date, and a list of profit
 * totals.
 */
package com.cyrotec.bean;

import java.util.List;

public class IncomeBean {
	
	String result;
	List<IncomeParkList> parklist ;//可查日期信息，日期+景点列表	
	/**
	 * Each entry is an IncomeProfit, with its amounts kept as strings.
	 */
	List<IncomeProfit> profittotal ;
	
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public List<IncomeParkList> getParklist() {
		return parklist;
	}
	public void setParklist(List<IncomeParkList> parklist) {
		this.parklist = parklist;
	}
	public List<IncomeProfit> getProfittotal() {
		return profittotal;
	}
	public void setProfittotal(List<IncomeProfit> profittotal) {
		this.profittotal = profittotal;
	}
	
	
	

}
