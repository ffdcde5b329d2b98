/*
 * Holds one order row: id, code, time, entrust and business figures, frozen money, withdraw
 * amount, a direction int and a check flag. businessAmount, businessPrice, forzen_money and
 * withdrawAmount have setters only, so outside code cannot read them.
 */
package com.weldera.jincaopan.bean;

public class WithdrawBean {

	private String id;
	private String code;
	private String createTS;
	private String entrustAmount;
	private String entrustPrice;
	private String name;
	private String businessAmount;
	private String businessPrice;
	private String forzen_money;
	private String withdrawAmount;
	/**
	 * Defaults to 0 when never set; nothing limits its range.
	 */
	private int direction;
	/**
	 * Starts false, and only setCheck changes it.
	 */
	private boolean check;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getCreateTS() {
		return createTS;
	}

	public void setCreateTS(String createTS) {
		this.createTS = createTS;
	}

	public String getEntrustAmount() {
		return entrustAmount;
	}

	public void setEntrustAmount(String entrustAmount) {
		this.entrustAmount = entrustAmount;
	}

	public String getEntrustPrice() {
		return entrustPrice;
	}

	public void setEntrustPrice(String entrustPrice) {
		this.entrustPrice = entrustPrice;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setBusinessAmount(String businessAmount) {
		this.businessAmount = businessAmount;
	}

	public void setBusinessPrice(String businessPrice) {
		this.businessPrice = businessPrice;
	}

	public void setForzen_money(String forzen_money) {
		this.forzen_money = forzen_money;
	}

	public void setWithdrawAmount(String withdrawAmount) {
		this.withdrawAmount = withdrawAmount;
	}

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}
}
