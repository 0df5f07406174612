/*
 * Park-list response: an int result, a message, and each park with its ticket types.
 */
package com.cyrotec.bean;

import java.util.List;

/**
 * queryParkList.do 的返回：所有景点及各自的门票
 */
public class TicketResultBean {

	int result;// 1 成功
	String message;
	List<park> parkList;

	public int getResult() {
		return result;
	}

	public String getMessage() {
		return message;
	}

	public List<park> getParkList() {
		return parkList;
	}

	/**
	 * 一个景点和它的门票列表（可能为空或null）
	 */
	public static class park {
		String parkID;
		String parkName;
		List<GoodsList> goodsList;

		public String getParkID() {
			return parkID;
		}

		public String getParkName() {
			return parkName;
		}

		public List<GoodsList> getGoodsList() {
			return goodsList;
		}
	}
}
