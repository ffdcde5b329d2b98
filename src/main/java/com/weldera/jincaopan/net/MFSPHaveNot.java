package com.weldera.jincaopan.net;

import com.weldera.jincaopan.MyApp;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 免费实盘是否还可申请
 * <p>method: jin.accounts.hasFree (sent with post())</p>
 * <p>params: auth_token, api_sig = MD5 of the secret and the keys in alphabetical order (api_key,
 * auth_token, method).</p>
 * <p>answer: the whole answer goes to the listener; the screen reads status and
 * free.fund_2000 (int: 0 when the user can no longer apply for the free account, else not 0).</p>
 */
public class MFSPHaveNot extends BaseTask {

	public MFSPHaveNot(Listener listener) {
		mListener = listener;
	}

	@Override
	void setParams(AjaxParams param) {
		param.put("auth_token", MyApp.auth_token);
		param.put("api_sig", getMd5());
	}

	/**
	 * Same string as logout apart from the method name: only auth_token and method are signed.
	 */
	String getMd5() {
		String md5 = "YOUR_API_SECRET" + "api_key" + "YOUR_API_KEY" + "auth_token" + MyApp.auth_token
				+ "method" + getMethod();
		return MD5(md5);
	}

	@Override
	String getMethod() {
		return "jin.accounts.hasFree";
	}

	@Override
	void doSuccess(JSONObject result) throws Exception {
		// The answer is passed on unread; the screen reads free.fund_2000 itself.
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
