/*
 * Holds one customer record (level, login name, real name, start and end times, contract, status,
 * bank, contact and ID number) as plain strings, and lets Android pass it between components as a
 * Parcelable. writeToParcel and the CREATOR's createFromParcel form a pair: they must write and
 * read the thirteen strings in exactly the same order, because a Parcel carries values by
 * position, not by name.
 */
package com.cyrotec.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class AgentInfo implements Parcelable{
	String levelname;//客户等级
	String loginid;//客户登陆用户名
	String username;//真实姓名
	String startDATETIME;
	String endDATETIME;
	String pk_userid;
	String contracttype;
	String status;
	String bankname;
	String bankno;
	String phone;
	String email;
	String idnum;
	
	
	/**
	 * Lists all thirteen fields in declaration order; a field that was never set prints as "null".
	 */
	@Override
	public String toString() {
		return "AgentInfo [levelname=" + levelname + ", loginid=" + loginid
				+ ", username=" + username + ", startDATETIME=" + startDATETIME
				+ ", endDATETIME=" + endDATETIME + ", pk_userid=" + pk_userid
				+ ", contracttype=" + contracttype + ", status=" + status
				+ ", bankname=" + bankname + ", bankno=" + bankno + ", phone="
				+ phone + ", email=" + email + ", idnum=" + idnum + "]";
	}
	public String getLevelname() {
		return levelname;
	}
	public void setLevelname(String levelname) {
		this.levelname = levelname;
	}
	public String getLoginid() {
		return loginid;
	}
	public String getIdnum() {
		return idnum;
	}
	public void setIdnum(String idnum) {
		this.idnum = idnum;
	}
	public void setLoginid(String loginid) {
		this.loginid = loginid;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getStartDATETIME() {
		return startDATETIME;
	}
	public void setStartDATETIME(String startDATETIME) {
		this.startDATETIME = startDATETIME;
	}
	public String getEndDATETIME() {
		return endDATETIME;
	}
	public void setEndDATETIME(String endDATETIME) {
		this.endDATETIME = endDATETIME;
	}
	public String getPk_userid() {
		return pk_userid;
	}
	public void setPk_userid(String pk_userid) {
		this.pk_userid = pk_userid;
	}
	public String getContracttype() {
		return contracttype;
	}
	public void setContracttype(String contracttype) {
		this.contracttype = contracttype;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getBankname() {
		return bankname;
	}
	public void setBankname(String bankname) {
		this.bankname = bankname;
	}
	public String getBankno() {
		return bankno;
	}
	public void setBankno(String bankno) {
		this.bankno = bankno;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	/**
	 * Hands out the same static CREATOR that the Parcelable machinery finds by reflection, so
	 * callers that unparcel by hand use the same reader as the framework.
	 */
	public static Creator<AgentInfo> getCreator() {
		return CREATOR;
	}
	/**
	 * Returns 0 because every field is a String and none is a file descriptor, so no special
	 * contents flag is needed.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	/**
	 * Writes the fields in a fixed sequence that ends with idnum; createFromParcel reads back in
	 * this same sequence. When a field is added, it must be written here and read there at the
	 * same position, or every later field comes back shifted into the wrong slot.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(levelname);
		dest.writeString(loginid);
		dest.writeString(username);
		dest.writeString(startDATETIME);
		dest.writeString(endDATETIME);
		dest.writeString(pk_userid);
		dest.writeString(contracttype);
		dest.writeString(status);
		dest.writeString(bankname);
		dest.writeString(bankno);
		dest.writeString(phone);
		dest.writeString(email);
		// idnum is written last even though it is declared last, which keeps it at the end of the
		// sequence that the reader mirrors.
		dest.writeString(idnum);
		
	}
	
	/**
	 * Rebuilds an AgentInfo by assigning the package-private fields directly in write order; a
	 * null string that was written comes back as null.
	 */
	public static final Creator<AgentInfo> CREATOR = new Creator<AgentInfo>() {

		@Override
		public AgentInfo createFromParcel(Parcel source) {
			AgentInfo agentInfo = new AgentInfo();
			agentInfo.levelname = source.readString()	;
			agentInfo.loginid = source.readString()	;
			agentInfo.username = source.readString()	;
			agentInfo.startDATETIME = source.readString()	;
			agentInfo.endDATETIME = source.readString()	;
			agentInfo.pk_userid = source.readString()	;
			agentInfo.contracttype = source.readString()	;
			agentInfo.status = source.readString()	;
			agentInfo.bankname = source.readString()	;
			agentInfo.bankno = source.readString()	;
			agentInfo.phone = source.readString()	;
			agentInfo.email = source.readString()	;
			agentInfo.idnum = source.readString()	;
			
			
			return agentInfo;
		}

		// Returns an array of nulls of the requested length, which the framework fills when it
		// unparcels arrays of this type.
		@Override
		public AgentInfo[] newArray(int size) {
			return new AgentInfo[size];
		}
	};
	
}
