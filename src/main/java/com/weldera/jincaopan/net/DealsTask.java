package com.weldera.jincaopan.net;

import com.weldera.jincaopan.MyApp;
import com.weldera.jincaopan.bean.DealBean;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 成交记录
 * <p>method: jin.accounts.deals (sent with get())</p>
 * <p>params: auth_token, log_id, page (from 1), per_page ("20"), api_sig = MD5 of the secret and
 * the keys in alphabetical order (api_key, auth_token, log_id, method, page, per_page).</p>
 * <p>answer: result.deals[], each with the strings stock_name, business_date, business_price,
 * business_amount, profit and entrust_direction ("买入" for a buy, anything else is a sell).
 * The listener gets an ArrayList of DealBean.</p>
 */
public class DealsTask extends BaseTask {
	/**
	 * Used in both the per_page param and the signature, so one constant keeps them equal.
	 */
	final int PER_PAGE = 20;
	String mLogId;
	int mPage;

	public DealsTask(String log_id, int page, Listener listener) {
		mLogId = log_id;
		mPage = page;
		mListener = listener;
	}

	@Override
	void setParams(AjaxParams param) {
		param.put("auth_token", MyApp.auth_token);
		param.put("log_id", mLogId);
		// The int becomes the same decimal text here and in getMd5. For example, page 3 gives "3"
		// in both.
		param.put("page", mPage + "");
		param.put("per_page", PER_PAGE + "");
		param.put("api_sig", getMd5());
	}

	String getMd5() {
		String md5 = "YOUR_API_SECRET" + "api_key" + "YOUR_API_KEY" + "auth_token" + MyApp.auth_token
				+ "log_id" + mLogId + "method" + getMethod() + "page" + mPage + "per_page" + PER_PAGE;
		return MD5(md5);
	}

	@Override
	String getMethod() {
		return "jin.accounts.deals";
	}

	@Override
	void doSuccess(JSONObject obj) throws Exception {
		ArrayList<DealBean> list = new ArrayList<DealBean>();
		// A missing result or deals throws out of doSuccess, so the listener is not called from
		// here. An empty deals array gives an empty list.
		JSONArray array = obj.getJSONObject("result").getJSONArray("deals");
		for (int i = 0; i < array.length(); i++) {
			JSONObject json = array.getJSONObject(i);
			DealBean bean = new DealBean();
			// Every field is required: one missing getString throws and loses the whole page, not
			// just that entry.
			bean.setName(json.getString("stock_name"));
			bean.setBusinessDate(json.getString("business_date"));
			bean.setBusinessPrice(json.getString("business_price"));
			bean.setBusinessAmount(json.getString("business_amount"));
			bean.setProfit(json.getString("profit"));
			// TransactionAdapter shows 0 as 买 and anything else as 卖.
			if (json.getString("entrust_direction").equals("买入")) {
				bean.setEntrust_direction(0);
			} else {
				bean.setEntrust_direction(1);
			}
			list.add(bean);
		}
		if (mListener != null)
			mListener.doSuccess(list);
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
