/*
 * Shows a web page in a WebView. The URL's query carries the user id, fixed system and activity
 * codes, a timestamp and an MD5 signature over those values. JavaScript alerts from the page
 * appear as a native dialog that cannot be cancelled, and confirming it closes the activity.
 */
package com.weldera.jincaopan.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldera.jincaopan.R;
import com.weldera.jincaopan.stroe.UserSetting;
import com.weldera.jincaopan.utils.Md5;

import net.tsz.afinal.http.AjaxParams;

public class ChoujiangWebView extends Activity {

	private WebView webview;
	private TextView title_text;
	private ImageView back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choujiang_web);
		init();
	}

	private void init() {
		webview = (WebView) findViewById(R.id.choujiang_web_view);
		
		title_text = (TextView) findViewById(R.id.tv_second_title);
		title_text.setText("开心大转盘");
		back = (ImageView)findViewById(R.id.iv_second_return);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// JavaScript must be on for the page's script to run and raise the alerts handled below.
		webview.getSettings().setJavaScriptEnabled(true);
		String loadURL = getURL();
		Log.e("loadURL", loadURL);
		webview.loadUrl(loadURL);
		webview.setWebChromeClient(new WebChromeClient(){
			//定义一个JavaScript的消息框
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				 // confirm() releases the page's pending alert before finish closes the screen.
				 // Returning true tells the WebView that the alert was handled here, so it shows
				 // no dialog of its own.
				 new android.app.AlertDialog.Builder(ChoujiangWebView.this)
				 .setTitle("提示")
				 .setMessage(message)
				 .setPositiveButton("知道了！", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
						finish();
					}
				})
				 .setCancelable(false)
				 .create().show();
				return true;
			}
			
			
		});
	}

	/**
	 * The timestamp is made once and passed to getMd5, so the signed value matches the one sent.
	 * AjaxParams.toString renders the pairs appended to the choujiang_url string resource.
	 */
	private String getURL() {
		AjaxParams parm = new AjaxParams();
		String timestamp = String.valueOf(System.currentTimeMillis());
		parm.put("phone", UserSetting.getUserId());
		parm.put("systemcode", "30002");
		parm.put("bizno", UserSetting.getUserId());
		parm.put("timestamp", timestamp);
		parm.put("activeId", "129180588");
		parm.put("sign", getMd5(timestamp));
		return getString(R.string.choujiang_url) + parm.toString();
	}

	// MD5 of user|systemcode|bizno|activeId|timestamp|key
	private String getMd5(String timestamp) {
		String user_id = UserSetting.getUserId();
		String systemcode = "30002";
		String bizno = UserSetting.getUserId();
		String activeId = "129180588";
		String key = "YOUR_SIGN_KEY";
		return Md5.getMD5(user_id + "|" + systemcode + "|" + bizno + "|"
				+ activeId + "|" + timestamp + "|" + key);
	}
}
