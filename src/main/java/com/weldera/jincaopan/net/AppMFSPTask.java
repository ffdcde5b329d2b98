/*
 * Sends a balance under method jin.accounts.free, signed by HttpMd5Demo.getMd5 over the caller's
 * map, and hands the raw reply JSON to the listener.
 */
package com.weldera.jincaopan.net;

import HttpMd5.HttpMd5Demo;

import com.weldera.jincaopan.MyApp;

import java.util.HashMap;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 按余额计算
* <p>Title: AppMFSPTask.java</p> 
 */
public class AppMFSPTask extends BaseTask {
	HashMap<String, String> data;

	public AppMFSPTask(HashMap<String, String> map, Listener listener) {
		data = map;
		mListener = listener;
	}

	@Override
	void setParams(AjaxParams param) {
		// getMd5 runs first and writes auth_token and method into the caller's map. The signature
		// therefore covers every entry in that map, including keys that are never sent, because
		// only balance is copied into the request.
		param.put("api_sig", getMd5());
		param.put("auth_token", MyApp.auth_token);
		param.put("balance", data.get("balance"));
		param.put("method", getMethod());
	}

	String getMd5() {
		data.put("auth_token", MyApp.auth_token);
		data.put("method", getMethod());
		return HttpMd5Demo.getMd5(data);
	}

	@Override
	String getMethod() {
		return "jin.accounts.free";
	}

	@Override
	void doSuccess(JSONObject result) throws Exception {
		if (mListener != null) {
			mListener.doSuccess(result);
		}

	}

	@Override
	void doFailure(Throwable t, String strMsg) {
		if (mListener != null) {
			mListener.doFail(strMsg);
		}

	}

	@Override
	void doCancel() {

	}

	@Override
	void updateUI(long count, long current) {

	}

}
