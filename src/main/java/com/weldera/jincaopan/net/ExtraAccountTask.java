package com.weldera.jincaopan.net;

import com.weldera.jincaopan.MyApp;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 补充保证金
 * <p>method: jin.accounts.extra (sent with post())</p>
 * <p>params: auth_token, log_id, api_sig = MD5 of the secret and the keys in alphabetical order
 * (api_key, auth_token, log_id, method).</p>
 * <p>answer: no field is read; the whole answer goes to the listener. A wallet too small for
 * the margin fails with a message starting "1115", which the screen shows in a dialog.</p>
 */
public class ExtraAccountTask extends BaseTask {
	String mLogId;

	public ExtraAccountTask(String log_id, Listener listener) {
		mLogId = log_id;
		mListener = listener;
	}

	@Override
	void setParams(AjaxParams param) {
		param.put("auth_token", MyApp.auth_token);
		param.put("log_id", mLogId);
		param.put("api_sig", getMd5());
	}

	/**
	 * Keys go in alphabetical order after api_key: auth_token, log_id, method. A new param goes in
	 * at its sorted place here and in setParams.
	 */
	String getMd5() {
		String md5 = "YOUR_API_SECRET" + "api_key" + "YOUR_API_KEY" + "auth_token" + MyApp.auth_token
				+ "log_id" + mLogId + "method" + getMethod();
		return MD5(md5);
	}

	@Override
	String getMethod() {
		return "jin.accounts.extra";
	}

	@Override
	void doSuccess(JSONObject result) throws Exception {
		// Success passes the answer on unread. On failure only strMsg reaches the listener; the
		// Throwable is dropped.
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
