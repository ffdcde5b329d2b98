/*
 * Marks one inbox message as read by sending its id with the auth token and an MD5 signature;
 * success reaches the listener as a null payload.
 */
package com.weldera.jincaopan.net;

import com.weldera.jincaopan.MyApp;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * @description 标记消息已读
 */
public class IsReadTask extends BaseTask {
	String mId;

	public IsReadTask(String id, Listener l) {
		mListener = l;
		mId = id;
	}

	@Override
	void setParams(AjaxParams param) {
		param.put("auth_token", MyApp.auth_token);
		param.put("inbox_id", mId);
		param.put("api_sig", getMd5());
	}

	/**
	 * Pairs in ascending key order after the constant prefix: auth_token, inbox_id, method.
	 */
	String getMd5() {
		String str = "YOUR_API_SECRETapi_keyYOUR_API_KEYauth_token" + MyApp.auth_token + "inbox_id" + mId + "method" + getMethod();
		return MD5(str);
	}

	@Override
	String getMethod() {
		return "jin.messages.isread";
	}

	@Override
	void doSuccess(JSONObject result) throws Exception {

		// The reply body is not inspected; any response that reaches doSuccess counts as done.
		if (mListener != null)

			mListener.doSuccess(null);
	}

	@Override
	void doFailure(Throwable t, String strMsg) {
	}

	@Override
	void updateUI(long count, long current) {

	}

	@Override
	void doCancel() {

	}
}
