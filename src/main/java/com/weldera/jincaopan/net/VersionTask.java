/*
 * Asks for the latest android version, with no token or signature, and turns the reply into a
 * VersionBean for the listener.
 */
package com.weldera.jincaopan.net;

import com.weldera.jincaopan.bean.VersionBean;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class VersionTask extends BaseTask {

	public VersionTask(Listener mListener) {
		this.mListener = mListener;
	}

	@Override
	void setParams(AjaxParams params) {
		params.put("category", "android");
	}

	@Override
	String getMethod() {
		return "jin.startup.version";
	}

	@Override
	void doSuccess(JSONObject result) throws Exception {
		// Notice is read from the top level of the reply, while version, url and force come from
		// the nested version object. Any missing key throws JSONException, and the listener is not
		// called.
		JSONObject json = result.getJSONObject("version");
		VersionBean bean = new VersionBean();
		bean.setNotice(result.getString("notice"));
		bean.setVersion(json.getString("version"));
		bean.setUrl(json.getString("url"));
		bean.setIsforce(json.getBoolean("force"));
		if(mListener != null)
			mListener.doSuccess(bean);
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
