/*
 * Sends the auto_defers setting to the profile-edit method, signed by passing the caller's map to
 * HttpMd5Demo.getMd5, and forwards the raw JSON reply to the listener.
 */
package com.weldera.jincaopan.net;

import HttpMd5.HttpMd5Demo;

import com.weldera.jincaopan.MyApp;

import java.util.HashMap;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 设置自动延期
 * 
 */
public class T1YanQiTask extends BaseTask {
	HashMap<String, String> data;

	public T1YanQiTask(HashMap<String, String> data, Listener listener) {
		this.data = data;
		mListener = listener;
	}

	@Override
	void setParams(AjaxParams params) {
		params.put("auto_defers", data.get("auto_defers"));
		params.put("auth_token", MyApp.auth_token);
		params.put("api_sig", getMd5());
	}

	String getMd5() {
		// Adds auth_token and method to the caller's own map before signing. The map passed in is
		// changed, and every entry in it goes into the signature, not only auto_defers.
		data.put("auth_token", MyApp.auth_token);
		data.put("method", getMethod());
		return HttpMd5Demo.getMd5(data);
	}

	@Override
	String getMethod() {
		return "jin.users.editProfile";
	}

	@Override
	void doSuccess(JSONObject result) throws Exception {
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
