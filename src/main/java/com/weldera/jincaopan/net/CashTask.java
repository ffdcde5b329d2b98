package com.weldera.jincaopan.net;

import com.weldera.jincaopan.MyApp;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 提现
 * <p>method: jin.users.cash (sent with post())</p>
 * <p>params: auth_token, card_id (a card_id from jin.users.cards), cash (whole yuan, a multiple
 * of 10), api_sig = MD5 of the secret and the keys in alphabetical order (api_key, auth_token,
 * card_id, cash, method).</p>
 * <p>answer: no field is read; the whole answer goes to the listener.</p>
 */
public class CashTask extends BaseTask {
	String mCardId;
	String mCash;

	public CashTask(String cardId, String cash, Listener listener) {
		mCardId = cardId;
		mCash = cash;
		mListener = listener;
	}

	@Override
	void setParams(AjaxParams param) {
		param.put("auth_token", MyApp.auth_token);
		param.put("card_id", mCardId);
		param.put("cash", mCash);
		// getMd5 signs the same mCardId and mCash text that is sent here, so neither may be
		// reformatted in only one place.
		param.put("api_sig", getMd5());
	}

	/**
	 * A new request param belongs here too, its name then its value, at its alphabetical place.
	 * api_sig itself is left out.
	 */
	String getMd5() {
		String md5 = "YOUR_API_SECRET" + "api_key" + "YOUR_API_KEY" + "auth_token" + MyApp.auth_token
				+ "card_id" + mCardId + "cash" + mCash + "method" + getMethod();
		return MD5(md5);
	}

	@Override
	String getMethod() {
		return "jin.users.cash";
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
