/*
 * Loads the user's profile and wallet balances into a WalletBean. Along the way it writes the
 * nickname and username into MyApp and UserSetting, sets MyApp.auto_defers and then calls
 * MyApp.saveUserInfo before notifying the listener.
 */
package com.weldera.jincaopan.net;

import com.weldera.jincaopan.MyApp;
import com.weldera.jincaopan.bean.WalletBean;
import com.weldera.jincaopan.stroe.UserSetting;
import com.weldera.jincaopan.utils.DataFormat;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * @description 我的钱包
 */
public class GetWalletTask extends BaseTask {

	public GetWalletTask(Listener l) {
		mListener = l;
	}

	@Override
	void setParams(AjaxParams param) {
		param.put("auth_token", MyApp.auth_token);
		param.put("api_sig", getMd5());
	}

	String getMd5() {
		return MD5("YOUR_API_SECRETapi_keyYOUR_API_KEYauth_token" + MyApp.auth_token + "method" + getMethod());
	}

	@Override
	String getMethod() {
		return "jin.users.getInfo";
	}

	@Override
	void doSuccess(JSONObject result) throws Exception {
		// The "user", "wallet", "stat" and "profile" sections are read with getJSONObject, so a
		// missing section throws and the listener is not called.
		JSONObject user = result.getJSONObject("user");
		WalletBean bean = new WalletBean();
		bean.setUserId(user.optString("user_id"));
		String userName = user.optString("username");
		String nickName = user.optString("nickname");
		// The names are stored here, before the wallet and stat sections are parsed, so they stay
		// updated even if a later lookup throws; saveUserInfo runs only after every section has
		// been read.
		MyApp.nickName = nickName;
		MyApp.userName = userName;
		UserSetting.putNickname(nickName);
		UserSetting.putUserName(userName);
		bean.setUserName(userName);
		bean.setNickName(nickName);
		bean.setPhone(user.optString("phone"));
		bean.setEmail(user.optString("email"));
		bean.setTrueName(user.optString("truename"));
		bean.setStatus(user.optString("status"));
		bean.setRole(user.optString("role"));
		bean.setAccounts(user.optString("accounts"));

		JSONObject wallet = result.getJSONObject("wallet");
		// jpay and jwallet must be numeric and go through DataFormat.format, while frozen, jcoupon
		// and preover are copied as raw strings.
		bean.setJpay(DataFormat.format(wallet.getDouble("jpay")));
		bean.setJwallet(DataFormat.format(wallet.getDouble("jwallet")));
		bean.setFrozen(wallet.optString("frozen"));
		bean.setJcoupon(wallet.optString("jcoupon"));
		bean.setPreover(wallet.optString("preover"));
		JSONObject stats =  result.getJSONObject("stat");
		// Message count from stat.message; getInt throws if it is missing or cannot be read as a
		// number.
		int count = stats.getInt("message");
		bean.setNewCount(count);
		MyApp.auto_defers = result.getJSONObject("profile").optString("auto_defers");
		MyApp.saveUserInfo();
		if (mListener != null)
			mListener.doSuccess(bean);
	}

	@Override
	void doFailure(Throwable t, String strMsg) {

	}

	@Override
	void updateUI(long count, long current) {

	}

	@Override
	void doCancel() {

	}
}
