/*
 * Carries one account-log row as text fields, stored through setters and read back unchanged.
 * Being Serializable, a whole row can be passed as one object.
 */
package com.weldera.jincaopan.bean;

import java.io.Serializable;

/**
 * 实盘记录 (GetAccountLogsTask); money fields are decimal text.
 */
public class AccountLogBean implements Serializable {

	/**
	 * A fixed version id, so serialized rows are matched by this value rather than a computed one.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	/**
	 * Money is kept as text, so turning it into a number is left to the reader, and a null or
	 * non-numeric value is not caught here.
	 */
	private String initMoney;
	private String unfrozenMoney;
	private String extraMoney;
	private String backMargin;
	private String createDate;
	private String closeDate;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getInitMoney() {
		return initMoney;
	}

	public void setInitMoney(String initMoney) {
		this.initMoney = initMoney;
	}

	public String getUnfrozenMoney() {
		return unfrozenMoney;
	}

	public void setUnfrozenMoney(String unfrozenMoney) {
		this.unfrozenMoney = unfrozenMoney;
	}

	public String getExtraMoney() {
		return extraMoney;
	}

	public void setExtraMoney(String extraMoney) {
		this.extraMoney = extraMoney;
	}

	public String getBackMargin() {
		return backMargin;
	}

	public void setBackMargin(String backMargin) {
		this.backMargin = backMargin;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getCloseDate() {
		return closeDate;
	}

	public void setCloseDate(String closeDate) {
		this.closeDate = closeDate;
	}
}
