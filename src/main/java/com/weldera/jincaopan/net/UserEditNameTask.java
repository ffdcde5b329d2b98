/*
 * Changes the user's nickname by sending it with the session token and an api_sig. The signature
 * is built from the secret, key, token, method name and nickname. On success the listener receives
 * null rather than the reply.
 */
package com.weldera.jincaopan.net;

import com.weldera.jincaopan.MyApp;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class UserEditNameTask extends BaseTask {
	String mName;

	public UserEditNameTask(String name, Listener listener) {
		mListener = listener;
		mName = name;
	}

	@Override
	void setParams(AjaxParams params) {
		params.put("auth_token", MyApp.auth_token);
		params.put("nickname", mName);
		params.put("api_sig", getMd5());

	}

	String getMd5() {
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append("YOUR_API_SECRET").append("api_key").append("YOUR_API_KEY");
		strBuilder.append("auth_token").append(MyApp.auth_token);
		strBuilder.append("method").append(getMethod());
		// Nickname comes last because the pairs follow sorted key order after auth_token and
		// method. It must be the same string that setParams sends.
		strBuilder.append("nickname").append(mName);
		return MD5(strBuilder.toString());
	}

	@Override
	String getMethod() {
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append("jin.users").append(".")
				.append("edit");
		return strBuilder.toString();
	}

	@Override
	void doSuccess(JSONObject result) throws Exception {
		if (mListener != null)
			mListener.doSuccess(null);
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
