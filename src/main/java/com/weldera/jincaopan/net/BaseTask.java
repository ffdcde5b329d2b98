/*
 * Subclasses name the API method, add their parameters, and handle success, failure and cancel.
 * The base class builds the query, runs the request on a shared pool and hands the parsed answer
 * back through the main looper. A cancel flag, checked at hand-off time, decides whether a late
 * answer is dropped.
 */
package com.weldera.jincaopan.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.weldera.jincaopan.MyApp;
import com.weldera.jincaopan.R;
import com.weldera.jincaopan.utils.Md5;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A request to the API server: get() or post() sends the method and its parameters on a background
 * thread; an answer whose status is "ok" goes to doSuccess on the main thread, anything else to
 * doFailure with the server's message.
 */
public abstract class BaseTask {

	/**
	 * Subclasses keep this in mListener. The base class itself never calls it.
	 */
	public interface Listener {
		void doSuccess(Object obj);

		void doFail(Object obj);
	}

	public static final String API_KEY = "YOUR_API_KEY";

	/**
	 * One cached pool serves every task, creating threads as needed and reusing idle ones, so
	 * concurrent requests do not queue behind each other.
	 */
	static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

	Listener mListener;
	Context mContext;
	/**
	 * Volatile so that a write from setCancel is seen by the check in deliver on the main thread.
	 */
	private volatile boolean cancel;

	abstract void setParams(AjaxParams param);

	abstract String getMethod();

	abstract void doSuccess(JSONObject result) throws Exception;

	abstract void doFailure(Throwable t, String strMsg);

	abstract void doCancel();

	abstract void updateUI(long count, long current);

	/**
	 * Setting true calls doCancel at once and drops any answer not yet delivered, but the request
	 * already running still completes. Setting false does not resend anything.
	 */
	public void setCancel(boolean cancel) {
		this.cancel = cancel;
		if (cancel) {
			doCancel();
		}
	}

	public void get() {
		send(false);
	}

	public void post() {
		send(true);
	}

	String MD5(String str) {
		return Md5.getMD5(str);
	}

	/**
	 * Parameters and the API URL are gathered on the calling thread, and only the network call
	 * runs in the pool. getString needs MyApp.app, which is set only once the application's
	 * onCreate has run.
	 */
	private void send(final boolean post) {
		AjaxParams params = new AjaxParams();
		params.put("api_key", API_KEY);
		params.put("method", getMethod());
		setParams(params);
		final String query = params.toString();
		final String api = MyApp.app.getString(R.string.api_url);
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				JSONObject json = null;
				Throwable error = null;
				try {
					// Every failure ends here with json left null: no connection, an HTTP status
					// of 400 or above (getInputStream throws for these), or a reply that is not a
					// JSON object.
					json = new JSONObject(request(api, query, post));
				} catch (Throwable e) {
					error = e;
				}
				deliver(json, error);
			}
		});
	}

	private static String request(String api, String query, boolean post) throws Exception {
		// GET appends the query to the URL, while POST sends it as a form-encoded body.
		HttpURLConnection conn = (HttpURLConnection) new URL(post ? api : api + "?" + query).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		if (post) {
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(query.getBytes("UTF-8"));
			out.close();
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		// Reads until read returns -1, which marks end of stream.
		while ((n = in.read(buf)) > 0) {
			body.write(buf, 0, n);
		}
		in.close();
		return body.toString("UTF-8");
	}

	private void deliver(final JSONObject json, final Throwable error) {
		// Posted to the main looper, so the doSuccess and doFailure callbacks run on the UI
		// thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// The check happens at delivery, so a task cancelled while its request runs gets
				// neither callback.
				if (cancel) {
					return;
				}
				if (json == null) {
					doFailure(error, "网络连接失败");
				} else if (!"ok".equals(json.optString("status"))) {
					doFailure(null, json.optString("msg", "请求失败"));
				} else {
					try {
						doSuccess(json);
					} catch (Exception e) {
						// An exception thrown by doSuccess is only logged with the method name;
						// doFailure is not called.
						Log.w("BaseTask", getMethod(), e);
					}
				}
			}
		});
	}
}
