/*
 * Holds one response about a user's customers: a result code, a message, and three lists of types,
 * statuses and customer records. The two total methods add up the per-entry counts, which are
 * stored as decimal strings, to give a grand total, and they log it.
 */
package com.cyrotec.bean;

import android.util.Log;

import java.util.List;

public class AgentResultBean {
	String result;//请求结果
	String message;
	List<AgentType> customertypes;//客户类型
	List<AgentState> customerstatus;//客户状态
	List<AgentInfo> customerInfos;//用户信息
	
	static final String TAG = "AgentResultBean";  
	
	/**
	 * Walks customertypes and parses each entry's num as an int, so counts "3" and "5" give 8. An
	 * empty list gives 0, a null list throws NullPointerException, and a null or non-numeric num
	 * throws NumberFormatException. A sum past Integer.MAX_VALUE wraps around without any error.
	 */
	public int getTotalTypeNum(){
		int sum = 0;
		for (int i = 0; i < customertypes.size(); i++) {
			int t = Integer.parseInt(customertypes.get(i).getNum());
			sum = sum + t;
		}
		Log.e(TAG,"sum"+sum);
		return sum;	
	}
	
	/**
	 * Works the same way over customerstatus, with the same failures on null lists or unparseable
	 * counts.
	 */
	public int getTotalStatusNum(){
		int sum = 0;
		for (int i = 0; i < customerstatus.size(); i++) {
			int t = Integer.parseInt(customerstatus.get(i).getNum());
			sum = sum + t;
		}
		Log.e(TAG,"sum"+sum);
		return sum;	
	}
	
	
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public List<AgentType> getCustomertypes() {
		return customertypes;
	}
	public void setCustomertypes(List<AgentType> customertypes) {
		this.customertypes = customertypes;
	}
	public List<AgentState> getCustomerstatus() {
		return customerstatus;
	}
	public void setCustomerstatus(List<AgentState> customerstatus) {
		this.customerstatus = customerstatus;
	}
	public List<AgentInfo> getCustomerInfos() {
		return customerInfos;
	}
	public void setCustomerInfos(List<AgentInfo> customerInfos) {
		this.customerInfos = customerInfos;
	}
	public String toString() {
		return "AgentResultBean [result=" + result + ", message=" + message
				+ ", customertypes=" + customertypes + ", customerstatus="
				+ customerstatus + ", customerInfos=" + customerInfos + "]";
	}
	
	
	
	
}
