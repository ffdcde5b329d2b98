/*
 * Describes a match through string fields plus two lists of the same type, so one bean can nest
 * others. Most fields have setters only: combines, creator, end_apply, flag, intro, mark,
 * match_id, opens, shorts, start_apply and theme. Outside code can read only name, start_at,
 * end_at, wap_url and the two lists.
 */
package com.weldera.jincaopan.bean;

import java.util.List;

public class MatchBean {

	private String combines;
	private String creator;
	private String end_apply;
	private String flag;
	private String intro;
	private String mark;
	private String match_id;
	private String opens;
	private String shorts;
	private String start_apply;
	private String theme;
	private String name;
	private String start_at;
	private String end_at;
	private String wap_url;
	/**
	 * Both lists are null until set; a caller iterating them without a check will throw.
	 */
	private List<MatchBean> infolist;
	private List<MatchBean> userlist;

	public void setCombines(String combines) {
		this.combines = combines;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public void setEnd_apply(String end_apply) {
		this.end_apply = end_apply;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public void setMatch_id(String match_id) {
		this.match_id = match_id;
	}

	public void setOpens(String opens) {
		this.opens = opens;
	}

	public void setShorts(String shorts) {
		this.shorts = shorts;
	}

	public void setStart_apply(String start_apply) {
		this.start_apply = start_apply;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStart_at() {
		return start_at;
	}

	public void setStart_at(String start_at) {
		this.start_at = start_at;
	}

	public String getEnd_at() {
		return end_at;
	}

	public void setEnd_at(String end_at) {
		this.end_at = end_at;
	}

	public String getWap_url() {
		return wap_url;
	}

	public void setWap_url(String wap_url) {
		this.wap_url = wap_url;
	}

	/**
	 * Returns the held list itself, so changes made through it show up in this bean.
	 */
	public List<MatchBean> getInfolist() {
		return infolist;
	}

	public void setInfolist(List<MatchBean> infolist) {
		this.infolist = infolist;
	}

	public List<MatchBean> getUserlist() {
		return userlist;
	}

	public void setUserlist(List<MatchBean> userlist) {
		this.userlist = userlist;
	}
}
