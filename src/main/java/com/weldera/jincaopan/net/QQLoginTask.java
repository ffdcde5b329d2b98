package com.weldera.jincaopan.net;

import android.content.Context;
import android.content.Intent;

import com.weldera.jincaopan.MyApp;
import com.weldera.jincaopan.stroe.UserSetting;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * QQ登录
 * <p>method: jin.auth.qq (sent with post())</p>
 * <p>params: openid, access_token (both from the QQ sign-in), nickname (the QQ nickname),
 * channel_id, baidu_id, device, device_type ("3"). Like the other jin.auth tasks no signature is
 * sent.</p>
 * <p>answer: auth_token, and user with the strings nickname, user_id, username, phone and avatar.
 * They are stored as the logged-in user (login type 2), the login broadcast is sent, and the
 * whole answer goes to the listener.</p>
 */
public class QQLoginTask extends BaseTask {
	String mOpenId;
	String mAccessToken;
	String mNickname;
	String mChannelId;
	String mBaiduUserId;

	public QQLoginTask(Context context, String openId, String accessToken, String nickname,
			String channelId, String baiduUserId, Listener listener) {
		super();
		mContext = context;
		mOpenId = openId;
		mAccessToken = accessToken;
		mNickname = nickname;
		mChannelId = channelId;
		mBaiduUserId = baiduUserId;
		mListener = listener;
	}

	/**
	 * No auth_token or api_sig is sent, since the token comes from this answer.
	 */
	@Override
	void setParams(AjaxParams param) {
		param.put("openid", mOpenId);
		param.put("access_token", mAccessToken);
		param.put("nickname", mNickname);
		param.put("channel_id", mChannelId);
		param.put("baidu_id", mBaiduUserId);
		param.put("device", MyApp.deviceId);
		param.put("device_type", "3");
	}

	@Override
	String getMethod() {
		return "jin.auth.qq";
	}

	/**
	 * 登陆成功存储数据到mApp
	 */
	@Override
	void doSuccess(JSONObject result) throws Exception {
		MyApp.auth_token = result.getString("auth_token");
		JSONObject userObj = result.getJSONObject("user");
		MyApp.nickName = userObj.getString("nickname");
		MyApp.userId = userObj.getString("user_id");
		MyApp.userName = userObj.getString("username");
		MyApp.userPhone = userObj.getString("phone");
		UserSetting.putUserPhoto(userObj.getString("avatar"));
		// The stored login is the username from the answer; login type 2 is this task's.
		MyApp.login = MyApp.userName;
		MyApp.loginType = 2;
		// saveUserInfo runs only once every field is read. A missing field throws before it, with
		// no broadcast and no listener call.
		MyApp.saveUserInfo();

		// The broadcast follows the save, so it is sent only for a completed login.
		Intent intent = new Intent();
		intent.setAction("com.weldera.jincaopan.login_sucess");
		// mContext must not be null here.
		mContext.sendBroadcast(intent);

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
