/*
 * Holds one notice message (ids, type, title, body, time, park, a numeric id and a read flag) and
 * lets Android pass it between components as a Parcelable. writeToParcel and createFromParcel must
 * agree on a fixed order: seven strings, then the two ints id and isRead. That order is not the
 * declaration order, so any edit has to follow the parcel methods, not the field list.
 */
package com.cyrotec.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MessageNoticeItem implements Parcelable{
	
	  int id;
	  /**
	   * An int that stays 0 unless a caller sets it; it is carried through the parcel unchanged.
	   */
	  int isRead;//插入一条 read待定 
	  String noticeid;
	  String noticetypename;
	  String noticetitle;
	  String noticecontext;
	  String inputtime;
	  String parkid;
	  String parkname;
	public static Creator<MessageNoticeItem> getCreator() {
		return CREATOR;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getIsRead() {
		return isRead;
	}
	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}
	
	
	public String getNoticeid() {
		return noticeid;
	}
	public void setNoticeid(String noticeid) {
		this.noticeid = noticeid;
	}
	public String getNoticetypename() {
		return noticetypename;
	}
	public void setNoticetypename(String noticetypename) {
		this.noticetypename = noticetypename;
	}
	public String getNoticetitle() {
		return noticetitle;
	}
	public void setNoticetitle(String noticetitle) {
		this.noticetitle = noticetitle;
	}
	public String getNoticecontext() {
		return noticecontext;
	}
	public void setNoticecontext(String noticecontext) {
		this.noticecontext = noticecontext;
	}
	public String getInputtime() {
		return inputtime;
	}
	public void setInputtime(String inputtime) {
		this.inputtime = inputtime;
	}
	/**
	 * The accessor is spelled getParkId/setParkId, but it reads and writes the field parkid.
	 */
	public String getParkId() {
		return parkid;
	}
	public void setParkId(String parkId) {
		this.parkid = parkId;
	}
	public String getParkname() {
		return parkname;
	}
	public void setParkname(String parkname) {
		this.parkname = parkname;
	}
	/**
	 * Writes noticecontext after parkname, even though it is declared before inputtime, and then
	 * writes id and isRead last as ints. createFromParcel reads in this exact order, so moving any
	 * one write without moving its read hands later values to the wrong fields.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		dest.writeString(noticeid);
		dest.writeString(noticetypename);
		dest.writeString(noticetitle);
		dest.writeString(inputtime);
		dest.writeString(parkid);
		dest.writeString(parkname);
		dest.writeString(noticecontext);
		dest.writeInt(id);
		dest.writeInt(isRead);
		
	}
	
	/**
	 * Rebuilds a MessageNoticeItem by reading the seven strings and then the two ints, mirroring
	 * writeToParcel step for step.
	 */
	public static final Creator<MessageNoticeItem> CREATOR = new Creator<MessageNoticeItem>() {

		@Override
		public MessageNoticeItem createFromParcel(Parcel source) {
			MessageNoticeItem item = new MessageNoticeItem();
			item.noticeid = source.readString()	;
			item.noticetypename = source.readString()	;
			item.noticetitle = source.readString()	;
			item.inputtime = source.readString()	;
			item.parkid = source.readString()	;
			item.parkname = source.readString()	;
			item.noticecontext = source.readString()	;
			item.id = source.readInt();
			item.isRead = source.readInt();
			return item;
		}

		@Override
		public MessageNoticeItem[] newArray(int size) {
			return new MessageNoticeItem[size];
		}
	};
	/**
	 * Prints the park id under the label parkId, matching the accessor name rather than the field
	 * name.
	 */
	@Override
	public String toString() {
		return "MessageNoticeItem [id=" + id + ", isRead=" + isRead
				+ ", noticeid=" + noticeid + ", noticetypename="
				+ noticetypename + ", noticetitle=" + noticetitle
				+ ", noticecontext=" + noticecontext + ", inputtime="
				+ inputtime + ", parkId=" + parkid + ", parkname=" + parkname
				+ "]";
	}
	
}
