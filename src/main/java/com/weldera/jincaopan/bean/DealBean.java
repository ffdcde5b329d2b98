/*
 * Carries one deal row as text fields plus an int direction. Values are stored through setters and
 * read back unchanged, and nothing is parsed or checked.
 */
package com.weldera.jincaopan.bean;

/**
 * 成交记录 (DealsTask)
 */
public class DealBean {

	private String name;
	private String businessDate;
	/**
	 * Price, amount and profit are text, so turning them into numbers is left to the reader.
	 */
	private String businessPrice;
	private String businessAmount;
	private String profit;
	/** 0 buy, 1 sell. */
	private int entrust_direction;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBusinessDate() {
		return businessDate;
	}

	public void setBusinessDate(String businessDate) {
		this.businessDate = businessDate;
	}

	public String getBusinessPrice() {
		return businessPrice;
	}

	public void setBusinessPrice(String businessPrice) {
		this.businessPrice = businessPrice;
	}

	public String getBusinessAmount() {
		return businessAmount;
	}

	public void setBusinessAmount(String businessAmount) {
		this.businessAmount = businessAmount;
	}

	public String getProfit() {
		return profit;
	}

	public void setProfit(String profit) {
		this.profit = profit;
	}

	public int getEntrust_direction() {
		return entrust_direction;
	}

	/**
	 * Accepts any int, because nothing limits it to 0 or 1. An unset field reads 0, which counts
	 * as buy.
	 */
	public void setEntrust_direction(int entrust_direction) {
		this.entrust_direction = entrust_direction;
	}
}
