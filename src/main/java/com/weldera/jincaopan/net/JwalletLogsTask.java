/*
 * Fetches one page of wallet log entries, 20 per page, signing page and per_page along with the
 * token, and maps each "result.logs" entry to a JWallBean that also carries the frozen and remain
 * amounts.
 */
package com.weldera.jincaopan.net;

import com.weldera.jincaopan.MyApp;
import com.weldera.jincaopan.bean.JWallBean;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class JwalletLogsTask extends BaseTask {

	/**
	 * Sent as per_page and also hashed in getMd5, so both read this one constant.
	 */
	final int PER_PAGE = 20;
	private int mPage;

	public JwalletLogsTask(int page, Listener l) {
		mListener = l;
		mPage = page;
	}

	@Override
	void setParams(AjaxParams param) {
		param.put("auth_token", MyApp.auth_token);
		param.put("page", mPage + "");
		param.put("per_page", PER_PAGE + "");
		param.put("api_sig", getMd5());
	}

	String getMd5() {
		// For page 1 the hashed text ends with "method" + "jin.users.jwalletLogs" +
		// "page1per_page20".
		String str = "YOUR_API_SECRETapi_keyYOUR_API_KEYauth_token" + MyApp.auth_token + "method" + getMethod() + "page" + mPage + "per_page" + PER_PAGE;
		return MD5(str);
	}

	@Override
	String getMethod() {
		return "jin.users.jwalletLogs";
	}

	@Override
	void doSuccess(JSONObject obj) throws Exception {
		ArrayList<JWallBean> list = new ArrayList<JWallBean>();
		JSONArray array = obj.getJSONObject("result").getJSONArray("logs");
		// getString throws on any missing field, so one incomplete entry discards the whole page;
		// an empty logs array gives the listener an empty list.
		for (int i = 0; i < array.length(); i++) {
			JWallBean bean = new JWallBean();
			JSONObject json = array.getJSONObject(i);
			bean.setCreatedAt(json.getString("created_at"));
			bean.setOperate(json.getString("operate"));
			bean.setFrozen(json.getString("frozen"));
			bean.setRemain(json.getString("remain"));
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
