/*
 * Shows the page from the extra "web_url" in a WebView with JavaScript and zoom on, and lets that
 * page end the screen through app: links. The webviewdemo client intercepts each navigation.
 * "app:back" switches the main screen to MENU_MYSP and closes this activity, "app:match" only
 * closes it, and any other URL is loaded in the same WebView. The back key steps through the
 * WebView history before it closes the screen.
 */
package com.weldera.jincaopan.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.weldera.jincaopan.R;
import com.weldera.jincaopan.ui.fragment.MenuFragment;

public class MatcheActivity extends Activity{
	private WebView webview;
	private Activity activity;
	private String web_url;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_match_webview_activity);
		web_url = getIntent().getStringExtra("web_url");
		activity = this;
		init();
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void init() {
		webview = (WebView)findViewById(R.id.match_webview);
		webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webview.getSettings().setBuiltInZoomControls(true);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webview.setWebViewClient(new webviewdemo(activity));
		webview.loadUrl(web_url);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
			webview.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public class webviewdemo extends WebViewClient{
		private Activity activity;
		public webviewdemo(Activity ac) {
			this.activity = ac;
		}
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Requires MainActivity.ac to hold a MainActivity that has already run onCreate, since
			// its menu fragment is used to switch pages.
			if(url.startsWith("app:back")){
				((MainActivity) MainActivity.ac).switchMySpFragment(MenuFragment.MENU_MYSP);
				activity.finish();
				return false;
			}else if(url.startsWith("app:match")){
				activity.finish();
				return false;
			}else{
				// Loading the URL here and returning true keeps the navigation inside this WebView
				// instead of handing it to another app.
				view.loadUrl(url);
				Log.e("url", url);
				return true;
			}
		}
	}
}
