/*
 * Holds version details: notice, version, url, apply, profit, a force flag and time. notice has a
 * setter only and time has a getter only, so outside code cannot read notice or set time.
 */
package com.weldera.jincaopan.bean;

public class VersionBean {

	private String notice;
	private String version;
	private String url;
	private String apply;
	private String profit;
	/**
	 * Defaults to false when never set.
	 */
	private boolean isforce;
	private String time;

	public void setNotice(String notice) {
		this.notice = notice;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getApply() {
		return apply;
	}

	public void setApply(String apply) {
		this.apply = apply;
	}

	public String getProfit() {
		return profit;
	}

	public void setProfit(String profit) {
		this.profit = profit;
	}

	/**
	 * The getter takes its name from the field, so it reads isIsforce.
	 */
	public boolean isIsforce() {
		return isforce;
	}

	public void setIsforce(boolean isforce) {
		this.isforce = isforce;
	}

	public String getTime() {
		return time;
	}
}
