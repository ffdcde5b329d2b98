/*
 * Fetches the signed-in user's bank cards: setParams sends the auth token and an MD5 signature,
 * and doSuccess turns each entry of the reply's "cards" array into a CardBean for the listener,
 * while failures pass only the message string on.
 */
package com.weldera.jincaopan.net;

import com.weldera.jincaopan.MyApp;
import com.weldera.jincaopan.bean.CardBean;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetCardTask extends BaseTask {

	public GetCardTask(Listener l) {
		mListener = l;
	}

	@Override
	void setParams(AjaxParams param) {
		param.put("auth_token", MyApp.auth_token);
		param.put("api_sig", getMd5());
	}

	/**
	 * The hashed text is a constant prefix followed by key/value pairs in ascending key order
	 * (auth_token, then method), using the same token that setParams sends.
	 */
	String getMd5() {
		return MD5("YOUR_API_SECRETapi_keyYOUR_API_KEYauth_token" + MyApp.auth_token + "method" + getMethod());
	}

	@Override
	String getMethod() {
		return "jin.users.cards";
	}

	@Override
	void doSuccess(JSONObject result) throws Exception {
		ArrayList<CardBean> list = new ArrayList<CardBean>();
		JSONArray array = result.getJSONArray("cards");
		// getString throws on a missing key, so one incomplete card ends doSuccess before the
		// listener sees any of the list; an empty array yields an empty list.
		for (int i = 0; i < array.length(); i++) {
			JSONObject json = array.getJSONObject(i);
			CardBean bean = new CardBean();
			bean.setCardId(json.getString("card_id"));
			bean.setBankName(json.getString("bank_name"));
			bean.setBankOpen(json.getString("bank_open"));
			bean.setCardNo(json.getString("card_no"));
			list.add(bean);
		}
		if (mListener != null)
			mListener.doSuccess(list);

	}

	@Override
	void doFailure(Throwable t, String strMsg) {
		if (mListener != null)
			mListener.doFail(strMsg);
	}

	@Override
	void updateUI(long count, long current) {

	}

	@Override
	void doCancel() {

	}
}
