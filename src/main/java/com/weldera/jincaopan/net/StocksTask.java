/*
 * Fetches one page of stock holdings for the account named by log_id and hands them to the
 * listener as a list of StockBean. setParams sends the session token, log_id, page and page size,
 * plus an api_sig that getMd5 builds from those same values. Sent and signed values must therefore
 * stay in step. doSuccess walks result.stocks and copies each field into a bean as a string.
 */
package com.weldera.jincaopan.net;

import com.weldera.jincaopan.MyApp;
import com.weldera.jincaopan.bean.StockBean;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class StocksTask extends BaseTask {
	private String log_id;
	private int mPage;
	/**
	 * Page size is read both when sending per_page and when signing, so changing this one constant
	 * keeps the request and its signature in agreement.
	 */
	final int PER_PAGE = 20;

	public StocksTask(String mLog_id, int mPage, Listener mListener) {
		this.mListener = mListener;
		this.log_id = mLog_id;
		this.mPage = mPage;
	}

	@Override
	void setParams(AjaxParams params) {
		params.put("auth_token", MyApp.auth_token);
		params.put("log_id", log_id);
		params.put("page", mPage + "");
		params.put("per_page", "" + PER_PAGE);
		params.put("api_sig", getMd5());
	}

	/**
	 * Builds the signed text from the secret, the api_key label and the key, then name/value pairs
	 * in sorted key order. For page 2 the text ends with page2per_page20. The method name is
	 * signed here even though setParams does not put it.
	 */
	String getMd5() {
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append("YOUR_API_SECRET").append("api_key").append("YOUR_API_KEY");
		strBuilder.append("auth_token").append(MyApp.auth_token);
		strBuilder.append("log_id").append(log_id);
		strBuilder.append("method").append(getMethod());
		strBuilder.append("page").append(mPage);
		strBuilder.append("per_page").append(PER_PAGE);
		return MD5(strBuilder.toString());
	}

	@Override
	String getMethod() {
		return "jin.accounts.stocks";
	}

	@Override
	void doSuccess(JSONObject result) throws Exception {
		ArrayList<StockBean> list = new ArrayList<StockBean>();
		JSONObject jsonObject = result.getJSONObject("result");
		JSONArray array = jsonObject.getJSONArray("stocks");
		// An empty stocks array still delivers an empty list to the listener. A missing key in any
		// entry throws JSONException, and no list is delivered.
		for (int i = 0; i < array.length(); i++) {
			StockBean bean = new StockBean();
			JSONObject json = array.getJSONObject(i);
			bean.setCode(json.getString("stock_code"));
			bean.setName(json.getString("stock_name"));
			bean.setBeginAmount(json.getString("begin_amount"));
			bean.setCurrentAmount(json.getString("current_amount"));
			bean.setEnableAmount(json.getString("enable_amount"));
			bean.setCostPrice(json.getString("cost_price"));
			bean.setProfit(json.getString("profit"));
			bean.setMarketValue(json.getString("market_value"));
			bean.setCurrent(json.getString("current"));
			bean.setBugAmount(json.getString("buy_amount"));
			bean.setSellAmount(json.getString("sell_amount"));
			bean.setInitDate(json.getString("init_date"));
			bean.setSyncDate(json.getString("sync_date"));
			list.add(bean);
		}
		if(mListener != null)
			mListener.doSuccess(list);
	}

	@Override
	void doFailure(Throwable t, String strMsg) {
		if(mListener != null)
			mListener.doFail(strMsg);
	}

	@Override
	void doCancel() {
		
	}
	@Override
	void updateUI(long count, long current) {

	}

}
