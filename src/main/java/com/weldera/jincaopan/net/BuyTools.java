package com.weldera.jincaopan.net;

import HttpMd5.HttpMd5Demo;

import com.weldera.jincaopan.MyApp;

import java.util.HashMap;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 兑换道具
 * <p>method: jin.malls.buyProp (sent with get())</p>
 * <p>params: auth_token, id (the prop's id), num (how many), merge ("1" pays with the 金元宝
 * wallets as well, "0" not), api_sig = HttpMd5Demo.getMd5 of the map, which then holds
 * auth_token, id, merge, method and num.</p>
 * <p>answer: no field is read; the whole answer goes to the listener. Too small a balance fails
 * with a message containing "余额不足".</p>
 */
public class BuyTools extends BaseTask {
	HashMap<String, String> data;

	public BuyTools(HashMap<String, String> data, Listener listener) {
		this.data = data;
		mListener = listener;
	}

	@Override
	void setParams(AjaxParams param) {
		param.put("auth_token", MyApp.auth_token);
		param.put("id", data.get("id"));
		param.put("num", data.get("num"));
		param.put("merge", data.get("merge"));
		// api_sig has to be computed here, after id, num and merge are read, because getMd5 writes
		// into the same map.
		param.put("api_sig", getMd5());
	}

	/**
	 * auth_token and method are written into the caller's map before signing, so the caller's map
	 * keeps them afterwards. Any other key the caller left in it is signed too.
	 */
	String getMd5() {
		data.put("auth_token", MyApp.auth_token);
		data.put("method", getMethod());
		return HttpMd5Demo.getMd5(data);
	}

	@Override
	String getMethod() {
		return "jin.malls.buyProp";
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
