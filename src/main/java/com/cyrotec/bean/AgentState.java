/*
 * Read-only status entry holding status, which is used as the customerstatus filter, its display
 * name and its count, all as strings. toString prints all three fields.
 */
package com.cyrotec.bean;

public class AgentState {
	String status;//客户状态，作为 customerstatus 查询条件
	String statusname;//状态名称
	String num;//该状态总数

	public String getStatus() {
		return status;
	}
	public String getStatusname() {
		return statusname;
	}
	public String getNum() {
		return num;
	}
	public String toString() {
		return "AgentState [status=" + status + ", statusname="
				+ statusname + ", num=" + num + "]";
	}

}
