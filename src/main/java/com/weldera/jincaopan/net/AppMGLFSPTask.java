/*
 * Sends a balance under method jin.accounts.bwsp, signed by HttpMd5Demo.getMd5 over the caller's
 * map, and returns the raw reply JSON to the listener. The flow matches the jin.accounts.free task
 * step for step.
 */
package com.weldera.jincaopan.net;

import HttpMd5.HttpMd5Demo;

import com.weldera.jincaopan.MyApp;

import java.util.HashMap;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 申请管理费收配比
* <p>Title: AppMGLFSPTask.java</p> 
 */
public class AppMGLFSPTask extends BaseTask {
	HashMap<String, String> data;

	public AppMGLFSPTask(HashMap<String, String> map, Listener listener) {
		data = map;
		mListener = listener;
	}

	@Override
	void setParams(AjaxParams param) {
		param.put("api_sig", getMd5());
		param.put("auth_token", MyApp.auth_token);
		param.put("balance", data.get("balance"));
		param.put("method", getMethod());
	}

	/**
	 * auth_token and method are written into the caller's map before signing, so that map is left
	 * holding these two entries after the call.
	 */
	String getMd5() {
		data.put("auth_token", MyApp.auth_token);
		data.put("method", getMethod());
		return HttpMd5Demo.getMd5(data);
	}

	@Override
	String getMethod() {
		return "jin.accounts.bwsp";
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
