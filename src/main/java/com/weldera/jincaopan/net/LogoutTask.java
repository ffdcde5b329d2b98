package com.weldera.jincaopan.net;

import com.weldera.jincaopan.MyApp;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 退出登录
 * <p>method: jin.auth.logout (sent with post())</p>
 * <p>params: auth_token, api_sig = MD5 of the secret and the keys in alphabetical order (api_key,
 * auth_token, method). The params are taken when post() is called, so the screens may clear the
 * stored user right after it.</p>
 * <p>answer: nothing is read, and there is no listener.</p>
 */
public class LogoutTask extends BaseTask {

	/**
	 * No listener is given; the null checks in doSuccess and doFailure cover that.
	 */
	public LogoutTask() {
	}

	@Override
	void setParams(AjaxParams param) {
		param.put("auth_token", MyApp.auth_token);
		param.put("api_sig", getMd5());
	}

	/**
	 * Only auth_token and method are signed, after the secret and api_key, in alphabetical order.
	 */
	String getMd5() {
		String md5 = "YOUR_API_SECRET" + "api_key" + "YOUR_API_KEY" + "auth_token" + MyApp.auth_token
				+ "method" + getMethod();
		return MD5(md5);
	}

	@Override
	String getMethod() {
		return "jin.auth.logout";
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
