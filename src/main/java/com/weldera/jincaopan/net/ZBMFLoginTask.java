/*
 * Logs in with a username and password, also sending push channel and user ids from UserSetting,
 * the device id and device_type 3, with no api_sig. On success it copies the token and user fields
 * from the reply into MyApp's static state. It then stores the avatar in UserSetting, sets
 * loginType to 1, saves, and calls the listener.
 */
package com.weldera.jincaopan.net;

import com.weldera.jincaopan.MyApp;
import com.weldera.jincaopan.stroe.UserSetting;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class ZBMFLoginTask extends BaseTask {
	String userName;
	String password;

	public ZBMFLoginTask(String userName, String password, Listener listener) {
		this.userName = userName;
		this.password = password;
		mListener = listener;
	}

	@Override
	void setParams(AjaxParams params) {
		params.put("username", userName);
		params.put("password", password);
		params.put("channel_id",
				UserSetting.getBaiduChannelId());
		params.put("baidu_id", UserSetting.getBaiduUserId());
		params.put("device", MyApp.deviceId);
		params.put("device_type", "3");
	}

	@Override
	String getMethod() {
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append("jin.auth").append(".")
				.append("zbmf");
		return strBuilder.toString();
	}

	/**
	 * 登陆成功存储数据到mApp
	 */
	@Override
	void doSuccess(JSONObject result) throws Exception {
		// auth_token is replaced first. If a later key such as user or phone is missing, the
		// JSONException leaves the new token set while the other fields and the save are skipped.
		MyApp.auth_token = result.getString("auth_token");
		JSONObject userObj = result.getJSONObject("user");
		MyApp.nickName = userObj.getString("nickname");
		MyApp.userId = userObj.getString("user_id");
		MyApp.userName = userObj.getString("username");
		MyApp.userPhone = userObj.getString("phone");
		UserSetting.putUserPhoto(userObj.getString("avatar"));
		MyApp.login = userName;
		MyApp.loginType = 1;
		// saveUserInfo runs after every field is set and before the listener, so the listener sees
		// the login already saved.
		MyApp.saveUserInfo();
		if (mListener != null)
			mListener.doSuccess(result);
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
