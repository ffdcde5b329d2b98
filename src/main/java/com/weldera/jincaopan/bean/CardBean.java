/*
 * Holds a card's id, bank name, bankOpen and card number as strings. bankOpen has a setter but no
 * getter, so it can be stored but not read from outside the class.
 */
package com.weldera.jincaopan.bean;

public class CardBean {

	private String cardId;
	private String bankName;
	private String bankOpen;
	private String cardNo;

	public String getCardId() {
		return cardId;
	}

	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public void setBankOpen(String bankOpen) {
		this.bankOpen = bankOpen;
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}
}
