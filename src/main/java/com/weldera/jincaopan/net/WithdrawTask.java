/*
 * Cancels an order: the caller's map supplies combineId, log_id and entrust_id. After auth_token
 * and method are added, the whole map is signed through HttpMd5Demo.getMd5. On success the
 * listener receives an empty WithdrawBean list, and the reply is not read.
 */
package com.weldera.jincaopan.net;

import HttpMd5.HttpMd5Demo;

import com.weldera.jincaopan.MyApp;
import com.weldera.jincaopan.bean.WithdrawBean;

import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 撤销委托
 * 
 */
public class WithdrawTask extends BaseTask {
	HashMap<String, String> map;
	String log_id;
	String mEntrustId;
	String CombineId;

	public WithdrawTask(HashMap<String, String> map, Listener listener) {
		mListener = listener;
		this.map = map;
	}

	@Override
	void setParams(AjaxParams params) {
		// These two entries must be in the map before getMd5 runs a few lines below, since it
		// signs the map exactly as it stands. The caller's map is changed in place.
		map.put("auth_token", MyApp.auth_token);
		map.put("method", getMethod());
		params.put("auth_token", MyApp.auth_token);
		params.put("api_sig", getMd5());
		params.put("combineId", map.get("combineId"));
		params.put("method", getMethod());
		params.put("log_id", map.get("log_id"));
		params.put("entrust_id", map.get("entrust_id"));
	}

	String getMd5() {
		return HttpMd5Demo.getMd5(map);
	}

	@Override
	String getMethod() {
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append("jin.accounts").append(".")
				.append("withdraw");
		return strBuilder.toString();
	}

	@Override
	void doSuccess(JSONObject obj) throws Exception {
		ArrayList<WithdrawBean> array = new ArrayList<WithdrawBean>();
		if(mListener != null)
			mListener.doSuccess(array);
	}

	@Override
	void doFailure(Throwable t, String strMsg) {
		if(mListener != null)
			mListener.doFail(strMsg);
	}

	@Override
	void doCancel() {

	}

	@Override
	void updateUI(long count, long current) {

	}

}
