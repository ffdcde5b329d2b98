/*
 * Loads the list of matches and the user's own entries, building one MatchBean that holds both as
 * lists of MatchBean. A reply is parsed only when its "status" is "ok"; otherwise the listener
 * still gets a MatchBean whose lists were never set. The request sends only the auth token and its
 * signature.
 */
package com.weldera.jincaopan.net;

import com.weldera.jincaopan.MyApp;
import com.weldera.jincaopan.bean.MatchBean;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetTools extends BaseTask {
	String mId;

	public GetTools(String id, Listener l) {
		mListener = l;
		mId = id;
	}

	@Override
	void setParams(AjaxParams param) {
		param.put("auth_token", MyApp.auth_token);

		param.put("api_sig", getMd5());
	}

	/**
	 * Pairs in ascending key order after the constant prefix: auth_token, then method.
	 */
	String getMd5() {
		String str = "YOUR_API_SECRETapi_keyYOUR_API_KEYauth_token" + MyApp.auth_token + "method" + getMethod();
		return MD5(str);
	}

	@Override
	String getMethod() {
		return "jin.match.matches";
	}

	@Override
	void doSuccess(JSONObject result) throws Exception {
		// Created before the status check, so the listener receives a non-null container on every
		// reply that reaches doSuccess.
		MatchBean mb = new MatchBean();

		// optString yields an empty string when status is absent, so such a reply takes the
		// empty-container path instead of throwing.
		if (result.optString("status").equals("ok")) {
			// The matches are nested under "result", while "user" is read from the top level of
			// the reply.
			JSONObject oj1 = result.getJSONObject("result");
			JSONArray matches = oj1.getJSONArray("matches");
			List<MatchBean> infolist = new ArrayList<MatchBean>();
			// Each field uses optString, so an absent key becomes an empty string rather than
			// aborting the list; the JSON key "short" goes to setShorts.
			for (int i = 0; i < matches.length(); i++) {
				MatchBean nmb = new MatchBean();
				JSONObject oj = matches.getJSONObject(i);

				nmb.setCombines(oj.optString("combines"));
				nmb.setCreator(oj.optString("creator"));
				nmb.setEnd_apply(oj.optString("end_apply"));
				nmb.setEnd_at(oj.optString("end_at"));
				nmb.setFlag(oj.optString("flag"));
				nmb.setIntro(oj.optString("intro"));
				nmb.setMark(oj.optString("mark"));
				nmb.setMatch_id(oj.optString("match_id"));
				nmb.setName(oj.optString("name"));
				nmb.setOpens(oj.optString("opens"));
				nmb.setShorts(oj.optString("short"));
				nmb.setStart_apply(oj.optString("start_apply"));
				nmb.setStart_at(oj.optString("start_at"));
				nmb.setTheme(oj.optString("theme"));
				nmb.setWap_url(oj.optString("wap_url"));
				infolist.add(nmb);
			}
			mb.setInfolist(infolist);
			// optJSONArray returns null when "user" is absent: that is an empty list.
			JSONArray userlist = result.optJSONArray("user");
			if (userlist == null) userlist = new JSONArray();
			List<MatchBean> userlists = new ArrayList<MatchBean>();
			if (userlist.length() != 0) {
				for (int i = 0; i < userlist.length(); i++) {
					MatchBean nmb = new MatchBean();
					JSONObject oj2 = userlist.getJSONObject(i);
					nmb.setCombines(oj2.optString("combines"));
					nmb.setCreator(oj2.optString("creator"));
					nmb.setEnd_apply(oj2.optString("end_apply"));
					nmb.setEnd_at(oj2.optString("end_at"));
					nmb.setFlag(oj2.optString("flag"));
					nmb.setIntro(oj2.optString("intro"));
					nmb.setMark(oj2.optString("mark"));
					nmb.setMatch_id(oj2.optString("match_id"));
					nmb.setName(oj2.optString("name"));
					nmb.setOpens(oj2.optString("opens"));
					nmb.setShorts(oj2.optString("short"));
					nmb.setStart_apply(oj2.optString("start_apply"));
					nmb.setStart_at(oj2.optString("start_at"));
					nmb.setTheme(oj2.optString("theme"));
					nmb.setWap_url(oj2.optString("wap_url"));
					userlists.add(nmb);
				}
			}

			// When status is ok this list is always set, and it is empty if "user" is missing or
			// empty, so callers can iterate it without a null check.
			mb.setUserlist(userlists);

		}
		if (mListener != null) {
			mListener.doSuccess(mb);
		}
	}

	@Override
	void doFailure(Throwable t, String strMsg) {
		if (mListener != null) {
			mListener.doFail(strMsg);
		}
	}

	@Override
	void updateUI(long count, long current) {

	}

	@Override
	void doCancel() {

	}
}
