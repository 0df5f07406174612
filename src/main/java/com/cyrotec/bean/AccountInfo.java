/*
 * Holds the account data returned by customerInfo.do in one process-wide instance. getInstance
 * lazily creates an empty object on first use, and setAccountInfo swaps in a different one. Fields
 * stay null until the setters are filled from a server response. The level field holds the msgBean
 * value from the JSON.
 */
package com.cyrotec.bean;

/**
 * 账户信息（customerInfo.do 的结果），全局单例
 */
public class AccountInfo {

	private String msg;// 服务器返回的message
	private String username;// 用户名
	private String photoUrl;// 头像链接
	private String loginid;// 登录账号
	private String level;// 会员等级（JSON 的 msgBean）
	private String phone;// 手机号
	private String state;// 账户状态
	private String registerdatetime;// 注册时间
	private String effectdatetime;// 有效期
	private String idcardnum;// 身份证号
	private String bankcardname;// 开户银行
	private String bankcardnum;// 银行卡号
	private String email;// 邮箱
	private String result;// 请求结果 result
	/**
	 * Null until getInstance or setAccountInfo runs. After setAccountInfo(null), the next
	 * getInstance call returns a fresh empty object.
	 */
	private static AccountInfo accountInfo;

	public static AccountInfo getInstance() {
		if (accountInfo == null) {
			// A newly created instance has every field null, so readers get null until the setters
			// have been called.
			accountInfo = new AccountInfo();
		}
		return accountInfo;
	}

	public static void setAccountInfo(AccountInfo accountInfo) {
		// Replacing the instance instead of copying fields means getInstance returns the new
		// object from now on, while references obtained earlier still see the old one.
		AccountInfo.accountInfo = accountInfo;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public void setLoginid(String loginid) {
		this.loginid = loginid;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getRegisterdatetime() {
		return registerdatetime;
	}

	public void setRegisterdatetime(String registerdatetime) {
		this.registerdatetime = registerdatetime;
	}

	public String getEffectdatetime() {
		return effectdatetime;
	}

	public void setEffectdatetime(String effectdatetime) {
		this.effectdatetime = effectdatetime;
	}

	public String getIdcardnum() {
		return idcardnum;
	}

	public void setIdcardnum(String idcardnum) {
		this.idcardnum = idcardnum;
	}

	public String getBankcardname() {
		return bankcardname;
	}

	public void setBankcardname(String bankcardname) {
		this.bankcardname = bankcardname;
	}

	public String getBankcardnum() {
		return bankcardnum;
	}

	public void setBankcardnum(String bankcardnum) {
		this.bankcardnum = bankcardnum;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setResult(String result) {
		this.result = result;
	}

}
