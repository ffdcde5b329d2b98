/*
 * Checks an SMS code for a phone number and returns the reply's id and register values to the
 * listener as a two-element Object array.
 */
package com.weldera.jincaopan.net;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 短信验证码校验
 * 
 */
public class AuthVerifyTask extends BaseTask {

	String mPhone;
	String mCode;

	public AuthVerifyTask(String phone, String code,
			Listener listener) {
		super();
		mPhone = phone;
		mCode = code;
		mListener = listener;

	}

	@Override
	void setParams(AjaxParams param) {
		param.put("phone", mPhone);
		param.put("code", mCode);

	}

	@Override
	String getMethod() {
		return "jin.auth.verify";
	}

	@Override
	void doSuccess(JSONObject result) throws Exception {
		String id = result.getString("id");
		Integer register = result.getInt("register");
		// Index 0 is the id String and index 1 the register Integer; callers must cast each
		// element.
		Object ob[] = { id, register };
		if (mListener != null) {
			mListener.doSuccess(ob);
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
