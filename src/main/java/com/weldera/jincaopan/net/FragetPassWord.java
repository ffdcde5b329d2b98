package com.weldera.jincaopan.net;

import java.util.HashMap;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 找回密码
 * <p>method: jin.auth.forget (sent with post())</p>
 * <p>params: phone, truename, idcard, and password when the map holds one. Without password the
 * server only checks truename and idcard against the phone's user; with it, it checks them and
 * sets the new password. Like the other jin.auth tasks no signature is sent.</p>
 * <p>answer: no field is read here; the whole answer goes to the listener (the screen reads
 * status). A mismatch is a "fail" answer, whose msg the screen shows.</p>
 */
public class FragetPassWord extends BaseTask {
	HashMap<String, String> map;

	/**
	 * The map is only read, since the screen hands the same map on to the next screen.
	 */
	public FragetPassWord(HashMap<String, String> map, Listener listener) {
		this.map = map;
		mListener = listener;
	}

	/**
	 * No auth_token or api_sig is sent, and the map is only read, never written.
	 */
	@Override
	void setParams(AjaxParams param) {
		param.put("phone", map.get("phone"));
		param.put("truename", map.get("truename"));
		param.put("idcard", map.get("idcard"));
		// The key's presence alone decides the step, whatever its value. With password the server
		// also sets it; without it, only truename and idcard are checked.
		if (map.containsKey("password")) {
			param.put("password", map.get("password"));
		}
	}

	@Override
	String getMethod() {
		return "jin.auth.forget";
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
