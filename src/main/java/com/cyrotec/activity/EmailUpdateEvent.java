/*
 * Holds one message string, set at construction and read back through getMsg.
 */
package com.cyrotec.activity;

public class EmailUpdateEvent {
	private String mMsg;
	
	public EmailUpdateEvent(String msg){
		mMsg = msg;
	}
	
	public String getMsg(){
		return mMsg;
	}
}
