/*
 * Submits a phone number and code for verification, signed like the other tasks. On success it
 * records the phone in MyApp and saves it before passing the raw reply to the listener.
 */
package com.weldera.jincaopan.net;

import com.weldera.jincaopan.MyApp;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class UsersVerifyTask extends BaseTask {
	String mPhone;
	String mCode;

	public UsersVerifyTask(String phone, String code, Listener listener) {
		this.mPhone = phone;
		mCode = code;
		mListener = listener;
	}

	@Override
	void setParams(AjaxParams params) {
		params.put("auth_token", MyApp.auth_token);
		params.put("phone", mPhone);
		params.put("code", mCode);
		params.put("api_sig", getMd5());
	}

	String getMd5() {
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append("YOUR_API_SECRET").append("api_key").append("YOUR_API_KEY");
		strBuilder.append("auth_token").append(MyApp.auth_token);
		// Code sorts before method, so it is signed second even though setParams sends it last.
		// Signing order follows key names, not send order.
		strBuilder.append("code").append(mCode);
		strBuilder.append("method").append(getMethod());
		strBuilder.append("phone").append(mPhone);
		return MD5(strBuilder.toString());
	}

	@Override
	String getMethod() {
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append("jin.users").append(".").append("verify");
		return strBuilder.toString();
	}

	@Override
	void doSuccess(JSONObject result) throws Exception {
		// The phone is stored only after the server accepts the code. saveUserInfo runs before the
		// listener, so a listener that reads the saved user info sees the new number.
		MyApp.userPhone = mPhone;
		MyApp.saveUserInfo();
		if (mListener != null)
			mListener.doSuccess(result);
	}

	@Override
	void doFailure(Throwable t, String strMsg) {
		if (mListener != null)
			mListener.doFail(strMsg);
	}

	@Override
	void doCancel() {
	}

	@Override
	void updateUI(long count, long current) {

	}
}
