package com.weldera.jincaopan.net;

import com.weldera.jincaopan.MyApp;
import com.weldera.jincaopan.bean.MessageBean;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 收件箱：jin.messages.inbox
 * <p>
 * Params: auth_token, page, per_page (20), api_sig = MD5 of the secret, then api_key, auth_token,
 * method, page and per_page with their values, in that (alphabetical) order.
 * <p>
 * Answer: {"status":"ok","result":{"messages":[{"inbox_id":"12","title":"…","content":"…",
 * "created_at":"yyyy-MM-dd HH:mm:ss","is_read":0|1}, …]}}, newest first. created_at goes to
 * DataFormat.timeFormat, so it must hold a date and a time separated by a space; is_read 1 means
 * read. doSuccess hands an ArrayList&lt;MessageBean&gt; to the listener; a failure hands doFail
 * the message.
 */
public class MessagesTask extends BaseTask {

	/**
	 * Shared by the per_page param and the signature, so both carry "20".
	 */
	final int PER_PAGE = 20;
	private int mPage;

	public MessagesTask(int page, Listener l) {
		mListener = l;
		mPage = page;
	}

	@Override
	void setParams(AjaxParams param) {
		param.put("auth_token", MyApp.auth_token);
		param.put("page", mPage + "");
		param.put("per_page", PER_PAGE + "");
		param.put("api_sig", getMd5());
	}

	String getMd5() {
		// One literal holds the secret, "api_key" with its value, and "auth_token". The text is
		// the same as the split form used in the other tasks.
		String str = "YOUR_API_SECRETapi_keyYOUR_API_KEYauth_token" + MyApp.auth_token + "method" + getMethod() + "page" + mPage + "per_page" + PER_PAGE;
		return MD5(str);
	}

	@Override
	String getMethod() {
		return "jin.messages.inbox";
	}

	@Override
	void doSuccess(JSONObject obj) throws Exception {
		ArrayList<MessageBean> list = new ArrayList<MessageBean>();
		// An empty messages array gives an empty list.
		JSONArray array = obj.getJSONObject("result").getJSONArray("messages");
		for (int i = 0; i < array.length(); i++) {
			JSONObject json = array.getJSONObject(i);
			MessageBean bean = new MessageBean();
			bean.setInboxId(json.getString("inbox_id"));
			bean.setTitle(json.getString("title"));
			bean.setContent(json.getString("content"));
			bean.setCreateAt(json.getString("created_at"));
			// Any value but 1 counts as unread. A missing is_read throws and loses the whole page.
			bean.setRead(json.getInt("is_read") == 1);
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
	void updateUI(long count, long current) {

	}

	@Override
	void doCancel() {

	}
}
