/*
 * Groups the card and holder details, trade number, token and code used for a card payment as
 * plain strings with getters and setters. Every field is null until set, and nothing here checks
 * format, length or presence, so validation is left to the code that fills or sends it.
 */
package com.weldera.jincaopan.bean;

public class PayBankMessage {

	private String pan;
	/**
	 * Stored exactly as given, with no date format enforced.
	 */
	private String expiredDate;
	private String cvv2;
	private String cardHolderName;
	private String idType;
	private String cardholderId;
	private String phone;
	/**
	 * Whatever string is set here is returned unchanged by getOut_trade_no.
	 */
	private String out_trade_no;
	private String token;
	/**
	 * Like every field, this stays null if the setter is never called.
	 */
	private String validCode;

	public String getPan() {
		return pan;
	}

	public void setPan(String pan) {
		this.pan = pan;
	}

	public String getExpiredDate() {
		return expiredDate;
	}

	public void setExpiredDate(String expiredDate) {
		this.expiredDate = expiredDate;
	}

	public String getCvv2() {
		return cvv2;
	}

	public void setCvv2(String cvv2) {
		this.cvv2 = cvv2;
	}

	public String getCardHolderName() {
		return cardHolderName;
	}

	public void setCardHolderName(String cardHolderName) {
		this.cardHolderName = cardHolderName;
	}

	public String getIdType() {
		return idType;
	}

	public void setIdType(String idType) {
		this.idType = idType;
	}

	public String getCardholderId() {
		return cardholderId;
	}

	public void setCardholderId(String cardholderId) {
		this.cardholderId = cardholderId;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getOut_trade_no() {
		return out_trade_no;
	}

	public void setOut_trade_no(String out_trade_no) {
		this.out_trade_no = out_trade_no;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getValidCode() {
		return validCode;
	}

	public void setValidCode(String validCode) {
		this.validCode = validCode;
	}
}
