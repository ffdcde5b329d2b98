/*
 * Submits an application with balance, flag, jcoupon and merge taken from the caller's map, signed
 * by HttpMd5Demo.getMd5 over that same map, and gives the raw reply JSON to the listener.
 */
package com.weldera.jincaopan.net;

import HttpMd5.HttpMd5Demo;

import com.weldera.jincaopan.MyApp;

import java.util.HashMap;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 配资申请
* <p>Title: ApplyTask.java</p> 
 */
public class ApplyTask extends BaseTask {
	HashMap<String, String> data;

	public ApplyTask(HashMap<String, String> map, Listener listener) {
		data = map;
		mListener = listener;
	}

	@Override
	void setParams(AjaxParams param) {
		// Signing first adds auth_token and method to the map. The four sent values also come from
		// the map, so any key the caller left out gives null from data.get.
		param.put("api_sig", getMd5());
		param.put("auth_token", MyApp.auth_token);
		param.put("balance", data.get("balance"));
		param.put("flag", data.get("flag"));
		param.put("jcoupon", data.get("jcoupon"));
		param.put("merge", data.get("merge"));
		param.put("method", getMethod());
	}

	String getMd5() {
		data.put("auth_token", MyApp.auth_token);
		data.put("method", getMethod());
		return HttpMd5Demo.getMd5(data);
	}

	@Override
	String getMethod() {
		return "jin.accounts.apply";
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
