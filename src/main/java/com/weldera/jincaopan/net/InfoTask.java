/*
 * Requests platform info with only category=android, sending neither token nor signature, and
 * passes the "apply" and "profit" strings from the reply's "stat" object to the listener in a
 * VersionBean.
 */
package com.weldera.jincaopan.net;

import com.weldera.jincaopan.bean.VersionBean;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * @description 版本更新
 */
public class InfoTask extends BaseTask {

	public InfoTask(Listener l) {
		
		mListener = l;
	}

	@Override
	void setParams(AjaxParams param) {
		param.put("category", "android");
	}

	@Override
	String getMethod() {
		return "jin.auth.info";
	}

	@Override
	void doSuccess(JSONObject result) throws Exception {
		// getJSONObject and getString throw on missing keys, so an incomplete reply never reaches
		// the listener.
		JSONObject stat = result.getJSONObject("stat");
		VersionBean bean = new VersionBean();
		bean.setApply(stat.getString("apply"));
		bean.setProfit(stat.getString("profit"));
		if(mListener!=null)
			mListener.doSuccess(bean);
			
	}

	@Override
	void doFailure(Throwable t, String strMsg) {
		if(mListener!=null)
			mListener.doFail(strMsg);
	}

	@Override
	void updateUI(long count, long current) {
		
	}

	@Override
	void doCancel() {
		
		
	}

	
}
