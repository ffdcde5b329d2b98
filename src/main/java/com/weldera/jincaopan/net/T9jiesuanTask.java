/*
 * Asks the server to stop the simulated account named by the map's log_id, sending that id and the
 * session token with a signature over the map. The raw JSON reply goes to the listener.
 */
package com.weldera.jincaopan.net;

import HttpMd5.HttpMd5Demo;

import com.weldera.jincaopan.MyApp;

import java.util.HashMap;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 模拟炒股---结算
 * 
 */
public class T9jiesuanTask extends BaseTask {
	private HashMap<String, String> map;

	public T9jiesuanTask(HashMap<String, String> map, Listener listener) {
		this.mListener = listener;
		this.map = map;
	}

	@Override
	void setParams(AjaxParams params) {
		params.put("auth_token", MyApp.auth_token);
		params.put("log_id", map.get("log_id"));
		params.put("api_sig", getMd5());
	}

	@Override
	String getMethod() {
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append("jin.accounts").append(".")
				.append("stopAccount");
		return strBuilder.toString();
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

	 String getMd5() {
		// These writes must come before HttpMd5Demo.getMd5, which signs the map as it stands at
		// that moment. They also change the map the caller passed in.
		map.put("auth_token", MyApp.auth_token);
		map.put("method", getMethod());
		return HttpMd5Demo.getMd5(map);
	}

}
