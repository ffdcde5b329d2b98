/*
 * Offers two helpers. The first shows a dialog for a low balance whose confirm button opens
 * TextActivity. The second posts a JSON object to a URL and returns the reply text, or null on any
 * failure. The dialog must be built on the UI thread, while the POST blocks and belongs on a
 * worker thread.
 */
package com.weldera.jincaopan;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.weldera.jincaopan.ui.activity.TextActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * 公共方法：余额不足提示框，快捷支付网关请求
 */
public class Utils {

	/**
	 * 余额不足提示框，可以去充值(TextActivity)。message为空时显示布局中的默认提示。
	 */
	public static void showDig(final Context context, String message) {
		// Inflated with a null parent; the dialog's setView supplies the window it lives in.
		View view = LayoutInflater.from(context).inflate(R.layout.add_money_message, null);
		TextView title = (TextView) view.findViewById(R.id.message_title);
		// A null or empty message keeps the layout's own text.
		if (message != null && message.length() > 0) {
			title.setText(message);
		}
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setView(view);
		// Confirm dismisses the dialog first and then starts TextActivity from the same context.
		view.findViewById(R.id.sure_add_money).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent();
				intent.setClass(context, TextActivity.class);
				context.startActivity(intent);
			}
		});
		view.findViewById(R.id.quxiao_add_money).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * 把json以POST方式提交到url，返回应答文本；失败时返回null。会阻塞，需在子线程中调用。
	 */
	public static String PayGetJsonObject(JSONObject json, String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Allows 10 s to connect and 30 s between reads; a timeout throws and is caught below
			// as null.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			// The body is the JSON text as UTF-8 bytes, which matches the charset named in the
			// header.
			out.write(json.toString().getBytes("UTF-8"));
			out.close();
			// Any status other than 200, even another 2xx code, is logged with the URL and returns
			// null without reading the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.e("PayGetJsonObject", url + " " + conn.getResponseCode());
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// read returns -1 at end of stream, and the loop also stops if it returns 0.
			while ((n = in.read(buf)) > 0) {
				body.write(buf, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
