/*
 * Holds one wallet-log row as strings. frozen and remain have setters but no getters, so outside
 * code can store those two but not read them back.
 */
package com.weldera.jincaopan.bean;

public class JWallBean {

	private String createdAt;
	private String operate;
	private String desc;
	/**
	 * Amounts are kept as text exactly as given.
	 */
	private String amount;
	private String frozen;
	private String remain;
	private String action;

	public String getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public String getOperate() {
		return operate;
	}

	public void setOperate(String operate) {
		this.operate = operate;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setFrozen(String frozen) {
		this.frozen = frozen;
	}

	public void setRemain(String remain) {
		this.remain = remain;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}
}
