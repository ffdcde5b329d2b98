/*
 * Holds one account's money figures, ids, flags and dates as plain fields with getters and
 * setters. It is Serializable, so a whole instance can be written out and read back. userId and
 * frozen_money have setters but no getters, so code outside the class can store them but cannot
 * read them.
 */
package com.weldera.jincaopan.bean;

import java.io.Serializable;

public class AccountBean implements Serializable {

	/**
	 * A fixed version id, so serialized instances are matched to this class by this value rather
	 * than a computed one.
	 */
	private static final long serialVersionUID = 1L;

	private String combineId;
	private String log_id;
	private String userId;
	/**
	 * Money values are binary doubles, so for example 0.1 + 0.2 prints as 0.30000000000000004
	 * unless it is formatted.
	 */
	private double initMoney;
	private double unfrozenMoney;
	private double frozen_money;
	private double deal_money;
	private double totalMoney;
	private double margin;
	private double remainMargin;
	private double extraMoney;
	/**
	 * Defaults to 0 when never set.
	 */
	private int autoDefer;
	private String closeDate;
	private String flag;
	private String match_name;

	public String getCombineId() {
		return combineId;
	}

	public void setCombineId(String combineId) {
		this.combineId = combineId;
	}

	public String getLog_id() {
		return log_id;
	}

	public void setLog_id(String log_id) {
		this.log_id = log_id;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public double getInitMoney() {
		return initMoney;
	}

	public void setInitMoney(double initMoney) {
		this.initMoney = initMoney;
	}

	public double getUnfrozenMoney() {
		return unfrozenMoney;
	}

	public void setUnfrozenMoney(double unfrozenMoney) {
		this.unfrozenMoney = unfrozenMoney;
	}

	public void setFrozen_money(double frozen_money) {
		this.frozen_money = frozen_money;
	}

	public double getDeal_money() {
		return deal_money;
	}

	public void setDeal_money(double deal_money) {
		this.deal_money = deal_money;
	}

	public double getTotalMoney() {
		return totalMoney;
	}

	public void setTotalMoney(double totalMoney) {
		this.totalMoney = totalMoney;
	}

	public double getMargin() {
		return margin;
	}

	public void setMargin(double margin) {
		this.margin = margin;
	}

	public double getRemainMargin() {
		return remainMargin;
	}

	public void setRemainMargin(double remainMargin) {
		this.remainMargin = remainMargin;
	}

	public double getExtraMoney() {
		return extraMoney;
	}

	public void setExtraMoney(double extraMoney) {
		this.extraMoney = extraMoney;
	}

	public int getAutoDefer() {
		return autoDefer;
	}

	public void setAutoDefer(int autoDefer) {
		this.autoDefer = autoDefer;
	}

	public String getCloseDate() {
		return closeDate;
	}

	public void setCloseDate(String closeDate) {
		this.closeDate = closeDate;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getMatch_name() {
		return match_name;
	}

	public void setMatch_name(String match_name) {
		this.match_name = match_name;
	}
}
