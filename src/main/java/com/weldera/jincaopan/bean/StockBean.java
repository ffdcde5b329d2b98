/*
 * Holds one stock position as strings: code, name, cost, current price, amounts, market value,
 * profit and two dates. beginAmount, bugAmount, sellAmount, initDate and syncDate have setters but
 * no getters, so outside code can store them but cannot read them back.
 */
package com.weldera.jincaopan.bean;

public class StockBean {

	private String code;
	private String name;
	/**
	 * Prices and amounts are text, so arithmetic such as market value minus cost needs parsing
	 * first.
	 */
	private String costPrice;
	private String current;
	private String currentAmount;
	private String enableAmount;
	private String marketValue;
	private String profit;
	private String beginAmount;
	private String bugAmount;
	private String sellAmount;
	private String initDate;
	private String syncDate;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCostPrice() {
		return costPrice;
	}

	public void setCostPrice(String costPrice) {
		this.costPrice = costPrice;
	}

	public String getCurrent() {
		return current;
	}

	public void setCurrent(String current) {
		this.current = current;
	}

	public String getCurrentAmount() {
		return currentAmount;
	}

	public void setCurrentAmount(String currentAmount) {
		this.currentAmount = currentAmount;
	}

	public String getEnableAmount() {
		return enableAmount;
	}

	public void setEnableAmount(String enableAmount) {
		this.enableAmount = enableAmount;
	}

	public String getMarketValue() {
		return marketValue;
	}

	public void setMarketValue(String marketValue) {
		this.marketValue = marketValue;
	}

	public String getProfit() {
		return profit;
	}

	public void setProfit(String profit) {
		this.profit = profit;
	}

	/**
	 * Write-only from outside, like the four setters that follow.
	 */
	public void setBeginAmount(String beginAmount) {
		this.beginAmount = beginAmount;
	}

	public void setBugAmount(String bugAmount) {
		this.bugAmount = bugAmount;
	}

	public void setSellAmount(String sellAmount) {
		this.sellAmount = sellAmount;
	}

	public void setInitDate(String initDate) {
		this.initDate = initDate;
	}

	public void setSyncDate(String syncDate) {
		this.syncDate = syncDate;
	}
}
