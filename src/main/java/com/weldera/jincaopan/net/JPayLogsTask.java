/*
 * Fetches one page of coupon or payment log entries, 20 per page, and turns the "result.logs"
 * array into JWallBean objects for the listener. The type given to the constructor selects the API
 * method, and that method name is also part of the signature.
 */
package com.weldera.jincaopan.net;

import android.util.Log;

import com.weldera.jincaopan.MyApp;
import com.weldera.jincaopan.bean.JWallBean;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class JPayLogsTask extends BaseTask {

	/**
	 * Sent as per_page and also hashed in getMd5, so both read this one constant.
	 */
	final int PER_PAGE = 20;
	private int mPage;
	private int type;

	public JPayLogsTask(int page, int type, Listener l) {
		mListener = l;
		mPage = page;
		this.type = type;
	}

	@Override
	void setParams(AjaxParams param) {
		param.put("auth_token", MyApp.auth_token);
		param.put("page", mPage + "");
		param.put("per_page", PER_PAGE + "");
		param.put("api_sig", getMd5());
	}

	/**
	 * Pairs in ascending key order; for page 3 the text ends with "method" + getMethod() +
	 * "page3per_page20".
	 */
	String getMd5() {
		String str = "YOUR_API_SECRETapi_keyYOUR_API_KEYauth_token" + MyApp.auth_token + "method"
				+ getMethod() + "page" + mPage + "per_page" + PER_PAGE;
		return MD5(str);
	}

	@Override
	String getMethod() {
		// A type of 1 selects coupon logs; any other value, 0 included, selects payment logs.
		return type == 1 ? "jin.users.jcouponLogs" : "jin.users.jpayLogs";
	}

	@Override
	void doSuccess(JSONObject obj) throws Exception {
		ArrayList<JWallBean> list = new ArrayList<JWallBean>();
		Log.e("obj", obj.toString());
		// getString throws on any missing field, so one incomplete entry discards the whole page;
		// an empty array still yields an empty list.
		JSONArray array = obj.getJSONObject("result").getJSONArray("logs");
		for (int i = 0; i < array.length(); i++) {
			JWallBean bean = new JWallBean();
			JSONObject json = array.getJSONObject(i);
			bean.setCreatedAt(json.getString("created_at"));
			bean.setOperate(json.getString("operate"));
			bean.setDesc(json.getString("desc"));
			bean.setAmount(json.getString("amount"));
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
