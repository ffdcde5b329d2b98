package com.weldera.jincaopan.net;

import com.weldera.jincaopan.MyApp;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 买入委托
 * <p>method: jin.accounts.buy (sent with post())</p>
 * <p>params: auth_token, type ("0" limit order, "1" market order), combine_id, log_id,
 * stock_code, price, amount (shares), api_sig = MD5 of the secret and the keys in alphabetical
 * order (amount, api_key, auth_token, combine_id, log_id, method, price, stock_code, type).</p>
 * <p>answer: no field is read; the whole answer goes to the listener.</p>
 */
public class BuyTask extends BaseTask {
	String mType;
	String mCombineId;
	String mLogId;
	String mCode;
	String mPrice;
	String mAmount;

	/**
	 * reprice is sent as price. type is expected to be "0" or "1" as in the class comment, but it
	 * is not checked here.
	 */
	public BuyTask(String type, String combineId, String log_id, String code,
			String reprice, String amount, Listener listener) {
		mType = type;
		mCombineId = combineId;
		mLogId = log_id;
		mCode = code;
		mPrice = reprice;
		mAmount = amount;
		mListener = listener;
	}

	@Override
	void setParams(AjaxParams param) {
		param.put("auth_token", MyApp.auth_token);
		param.put("type", mType);
		param.put("combine_id", mCombineId);
		param.put("log_id", mLogId);
		param.put("stock_code", mCode);
		param.put("price", mPrice);
		param.put("amount", mAmount);
		param.put("api_sig", getMd5());
	}

	/**
	 * Must cover the same pairs as setParams in alphabetical key order; a missing or reordered
	 * pair gives a different digest. A null field is added as the text "null".
	 */
	String getMd5() {
		// With amount "100" and price "10.5", the string contains "amount100api_key" and
		// "price10.5stock_code".
		String md5 = "YOUR_API_SECRET" + "amount" + mAmount + "api_key" + "YOUR_API_KEY"
				+ "auth_token" + MyApp.auth_token + "combine_id" + mCombineId
				+ "log_id" + mLogId + "method" + getMethod() + "price" + mPrice
				+ "stock_code" + mCode + "type" + mType;
		return MD5(md5);
	}

	@Override
	String getMethod() {
		return "jin.accounts.buy";
	}

	@Override
	void doSuccess(JSONObject result) throws Exception {
		if (mListener != null) {
			mListener.doSuccess(result);
		}
	}

	@Override
	void doFailure(Throwable t, String strMsg) {
		// Only the message reaches the listener; t is not passed on.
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
