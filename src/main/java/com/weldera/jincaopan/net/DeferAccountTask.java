package com.weldera.jincaopan.net;

import com.weldera.jincaopan.MyApp;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 自动延期开关
 * <p>method: jin.accounts.defer (sent with get())</p>
 * <p>params: auth_token, log_id, auto_defer ("1" on, "0" off), api_sig = MD5 of the secret and
 * the keys in alphabetical order (api_key, auth_token, auto_defer, log_id, method).</p>
 * <p>answer: no field is read; the whole answer goes to the listener.</p>
 */
public class DeferAccountTask extends BaseTask {
	String mLogId;
	String mDefer;

	public DeferAccountTask(String log_id, String defer, Listener listener) {
		mLogId = log_id;
		mDefer = defer;
		mListener = listener;
	}

	@Override
	void setParams(AjaxParams param) {
		param.put("auth_token", MyApp.auth_token);
		param.put("log_id", mLogId);
		// Sent as given, and the signature uses the same text, so the caller's "1" or "0" must not
		// be changed in only one place.
		param.put("auto_defer", mDefer);
		param.put("api_sig", getMd5());
	}

	/**
	 * auto_defer sorts before log_id, so it comes straight after auth_token. A new param goes in
	 * at its alphabetical place.
	 */
	String getMd5() {
		String md5 = "YOUR_API_SECRET" + "api_key" + "YOUR_API_KEY" + "auth_token" + MyApp.auth_token
				+ "auto_defer" + mDefer + "log_id" + mLogId + "method" + getMethod();
		return MD5(md5);
	}

	@Override
	String getMethod() {
		return "jin.accounts.defer";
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
