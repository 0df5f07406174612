/*
 * Message-list response: a result string and the list of MessageNoticeItem notices; toString
 * prints both, including every notice.
 */
package com.cyrotec.bean;

import java.util.List;

/**
 * noticenewlist.do / noticelist.do 的返回：消息列表
 */
public class MessageBean {

	String result;// "1" 成功
	List<MessageNoticeItem> nlist;

	public String getResult() {
		return result;
	}

	public List<MessageNoticeItem> getNlist() {
		return nlist;
	}

	@Override
	public String toString() {
		return "MessageBean [result=" + result + ", nlist=" + nlist + "]";
	}
}
