/*
 * Keeps the logged-in distributor's profile (name, photo, user id, type id, coin balance and an
 * int flag) in one static instance that is shared across the process. getInstance creates that
 * instance on first use, setDistributor replaces it, and other beans such as ShoppingcarLoad read
 * the user id from it.
 */
package com.cyrotec.bean;

/**
 * 分销商
 */
public class Distributor {
	
	private String username;//分销商名字
	private String photo;//分销商头像
	private String msgBean;//留言簿 消息 页面
	private String userid;//分销商id  
	/**
	 * The single shared instance; it stays null until getInstance or setDistributor first assigns
	 * it.
	 */
	private static Distributor distributor;
	private String usertypeid;
	private String fangtecoin;
	private int doPro;
	
	public int getDoPro() {
		return doPro;
	}

	public void setDoPro(int doPro) {
		this.doPro = doPro;
	}

	public String getFangtecoin() {
		return fangtecoin;
	}

	public void setFangtecoin(String fangtecoin) {
		this.fangtecoin = fangtecoin;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getMsgBean() {
		return msgBean;
	}

	public void setMsgBean(String msgBean) {
		this.msgBean = msgBean;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}
	/**
	 * Creates an empty Distributor on the first call and returns that same object on every later
	 * call, so all its fields are null or 0 until a setter fills them.
	 */
	public static Distributor getInstance(){
		if (distributor == null) {
			distributor = new Distributor();
		}
		return distributor;
	}

	/**
	 * Unlike getInstance, this returns null if no instance has been created or set yet.
	 */
	public static Distributor getDistributor() {
		return distributor;
	}

	/**
	 * Swaps in a new shared instance, so objects that already copied values from the old one keep
	 * the old values.
	 */
	public static void setDistributor(Distributor distributor) {
		Distributor.distributor = distributor;
	}

	public String getUsertypeid() {
		return usertypeid;
	}

	public void setUsertypeid(String usertypeid) {
		this.usertypeid = usertypeid;
	}
	
	
	
}
