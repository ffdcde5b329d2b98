/*
 * Requests a code for a phone number, sending the phone, the session token and the device's
 * ANDROID_ID as token, with an api_sig over the same values. mContext, set in the constructor, is
 * used by both setParams and getMd5 to read the device id, so it must not be null. The listener
 * gets null on success.
 */
package com.weldera.jincaopan.net;

import android.content.Context;
import android.provider.Settings;

import com.weldera.jincaopan.MyApp;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class UsersCodeTask extends BaseTask {
	String mPhone;

	public UsersCodeTask(String phone, Context context, Listener listener) {
		this.mPhone = phone;
		mListener = listener;
		mContext = context;
	}

	@Override
	void setParams(AjaxParams params) {
		params.put("phone", mPhone);
		params.put("auth_token", MyApp.auth_token);
		// ANDROID_ID is read here and again in getMd5. Both reads go through the same
		// Settings.Secure lookup, so the signed token matches the one sent.
		params.put("token", Settings.Secure.getString(mContext.getContentResolver(),
				Settings.Secure.ANDROID_ID));
		params.put("api_sig", getMd5());
	}

	String getMd5() {
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append("YOUR_API_SECRET").append("api_key").append("YOUR_API_KEY");
		strBuilder.append("auth_token").append(MyApp.auth_token);
		strBuilder.append("method").append(getMethod());
		strBuilder.append("phone").append(mPhone);
		// Token sorts last after phone, so it closes the signed text.
		strBuilder.append("token").append(
				Settings.Secure.getString(mContext.getContentResolver(),
						Settings.Secure.ANDROID_ID));
		return MD5(strBuilder.toString());
	}

	@Override
	String getMethod() {
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append("jin.users").append(".")
				.append("code");
		return strBuilder.toString();
	}

	@Override
	void doSuccess(JSONObject result) throws Exception {
		if (mListener != null)
			mListener.doSuccess(null);
	}

	@Override
	void doFailure(Throwable t, String strMsg) {
		if (mListener != null)
			mListener.doFail(strMsg);
	}

	@Override
	void doCancel() {

	}

	@Override
	void updateUI(long count, long current) {

	}
}
