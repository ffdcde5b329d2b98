package com.weldera.jincaopan.bean;

/**
 * Holds one quote snapshot. It has a name, current, hight and low values, and five numbered buy
 * and sell fields, each with a matching volumn field. Every field is a String except close, a
 * double, and in, a boolean that has a setter but no getter. Values are stored and returned
 * unchanged, so parsing and formatting are left to the reader.
 */
public class PriceBean {

	/**
	 * Only setIn writes it, and nothing outside the class can read it back.
	 */
	private boolean in;
	/**
	 * Defaults to 0.0, so a quote whose close was never set looks the same as one with a close of
	 * 0.
	 */
	private double close;
	private String name;
	private String current;
	/**
	 * The name is spelt hight, and its accessors are getHight and setHight.
	 */
	private String hight;
	private String low;
	/**
	 * Each numbered buy field pairs with the volumnBuy field of the same number, for example buy3
	 * with volumnBuy3.
	 */
	private String buy1;
	private String buy2;
	private String buy3;
	private String buy4;
	private String buy5;
	/**
	 * Each numbered sell field pairs with the volumnSell field of the same number, for example
	 * sell2 with volumnSell2.
	 */
	private String sell1;
	private String sell2;
	private String sell3;
	private String sell4;
	private String sell5;
	/**
	 * Volumes are text, so a sum or comparison needs parsing first.
	 */
	private String volumnBuy1;
	private String volumnBuy2;
	private String volumnBuy3;
	private String volumnBuy4;
	private String volumnBuy5;
	private String volumnSell1;
	private String volumnSell2;
	private String volumnSell3;
	private String volumnSell4;
	private String volumnSell5;

	public void setIn(boolean in) {
		this.in = in;
	}

	public double getClose() {
		return close;
	}

	/**
	 * Takes a number rather than text, unlike the other price fields.
	 */
	public void setClose(double close) {
		this.close = close;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCurrent() {
		return current;
	}

	public void setCurrent(String current) {
		this.current = current;
	}

	public String getHight() {
		return hight;
	}

	public void setHight(String hight) {
		this.hight = hight;
	}

	public String getLow() {
		return low;
	}

	public void setLow(String low) {
		this.low = low;
	}

	/**
	 * Returns null if the level was never set.
	 */
	public String getBuy1() {
		return buy1;
	}

	public void setBuy1(String buy1) {
		this.buy1 = buy1;
	}

	public String getBuy2() {
		return buy2;
	}

	public void setBuy2(String buy2) {
		this.buy2 = buy2;
	}

	public String getBuy3() {
		return buy3;
	}

	public void setBuy3(String buy3) {
		this.buy3 = buy3;
	}

	public String getBuy4() {
		return buy4;
	}

	public void setBuy4(String buy4) {
		this.buy4 = buy4;
	}

	public String getBuy5() {
		return buy5;
	}

	public void setBuy5(String buy5) {
		this.buy5 = buy5;
	}

	public String getSell1() {
		return sell1;
	}

	public void setSell1(String sell1) {
		this.sell1 = sell1;
	}

	public String getSell2() {
		return sell2;
	}

	public void setSell2(String sell2) {
		this.sell2 = sell2;
	}

	public String getSell3() {
		return sell3;
	}

	public void setSell3(String sell3) {
		this.sell3 = sell3;
	}

	public String getSell4() {
		return sell4;
	}

	public void setSell4(String sell4) {
		this.sell4 = sell4;
	}

	public String getSell5() {
		return sell5;
	}

	public void setSell5(String sell5) {
		this.sell5 = sell5;
	}

	public String getVolumnBuy1() {
		return volumnBuy1;
	}

	public void setVolumnBuy1(String volumnBuy1) {
		this.volumnBuy1 = volumnBuy1;
	}

	public String getVolumnBuy2() {
		return volumnBuy2;
	}

	public void setVolumnBuy2(String volumnBuy2) {
		this.volumnBuy2 = volumnBuy2;
	}

	public String getVolumnBuy3() {
		return volumnBuy3;
	}

	public void setVolumnBuy3(String volumnBuy3) {
		this.volumnBuy3 = volumnBuy3;
	}

	public String getVolumnBuy4() {
		return volumnBuy4;
	}

	public void setVolumnBuy4(String volumnBuy4) {
		this.volumnBuy4 = volumnBuy4;
	}

	public String getVolumnBuy5() {
		return volumnBuy5;
	}

	public void setVolumnBuy5(String volumnBuy5) {
		this.volumnBuy5 = volumnBuy5;
	}

	public String getVolumnSell1() {
		return volumnSell1;
	}

	public void setVolumnSell1(String volumnSell1) {
		this.volumnSell1 = volumnSell1;
	}

	public String getVolumnSell2() {
		return volumnSell2;
	}

	public void setVolumnSell2(String volumnSell2) {
		this.volumnSell2 = volumnSell2;
	}

	public String getVolumnSell3() {
		return volumnSell3;
	}

	public void setVolumnSell3(String volumnSell3) {
		this.volumnSell3 = volumnSell3;
	}

	public String getVolumnSell4() {
		return volumnSell4;
	}

	public void setVolumnSell4(String volumnSell4) {
		this.volumnSell4 = volumnSell4;
	}

	public String getVolumnSell5() {
		return volumnSell5;
	}

	public void setVolumnSell5(String volumnSell5) {
		this.volumnSell5 = volumnSell5;
	}
}
