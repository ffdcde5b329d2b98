/*
 * Holds a user's profile strings, balance strings and a new-item count. userId, phone, email,
 * trueName, status, role and accounts have setters only, so outside code can read just the names,
 * the balance fields and newCount.
 */
package com.weldera.jincaopan.bean;

public class WalletBean {

	private String userId;
	private String phone;
	private String email;
	private String trueName;
	private String status;
	private String role;
	private String accounts;
	private String nickName;
	private String userName;
	/**
	 * Balances are kept as text exactly as given, so they must be parsed before any arithmetic.
	 */
	private String jpay;
	private String jwallet;
	private String jcoupon;
	private String frozen;
	private String preover;
	/**
	 * Defaults to 0 when never set.
	 */
	private int newCount;

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setTrueName(String trueName) {
		this.trueName = trueName;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public void setAccounts(String accounts) {
		this.accounts = accounts;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getJpay() {
		return jpay;
	}

	public void setJpay(String jpay) {
		this.jpay = jpay;
	}

	public String getJwallet() {
		return jwallet;
	}

	public void setJwallet(String jwallet) {
		this.jwallet = jwallet;
	}

	public String getJcoupon() {
		return jcoupon;
	}

	public void setJcoupon(String jcoupon) {
		this.jcoupon = jcoupon;
	}

	public String getFrozen() {
		return frozen;
	}

	public void setFrozen(String frozen) {
		this.frozen = frozen;
	}

	public String getPreover() {
		return preover;
	}

	public void setPreover(String preover) {
		this.preover = preover;
	}

	public int getNewCount() {
		return newCount;
	}

	public void setNewCount(int newCount) {
		this.newCount = newCount;
	}
}
