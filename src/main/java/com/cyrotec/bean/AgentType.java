/*
 * Describes one customer type: its id, its name and how many customers fall under it.
 */
package com.cyrotec.bean;

public class AgentType {
	String usertypeid;
	String customertypes;//客户类型
	/**
	 * Kept as a string; AgentResultBean.getTotalTypeNum parses it with Integer.parseInt, so it
	 * must hold a plain decimal integer.
	 */
	String num;//该类型总数
	
	public String getUsertypeid() {
		return usertypeid;
	}
	public void setUsertypeid(String usertypeid) {
		this.usertypeid = usertypeid;
	}
	public String getCustomertypes() {
		return customertypes;
	}
	public void setCustomertypes(String customertypes) {
		this.customertypes = customertypes;
	}
	public String getNum() {
		return num;
	}
	public void setNum(String num) {
		this.num = num;
	}
	public String toString() {
		return "AgentType [usertypeid=" + usertypeid + ", customertypes="
				+ customertypes + ", num=" + num + "]";
	}
	

}
