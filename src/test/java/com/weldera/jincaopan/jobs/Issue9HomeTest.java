/*
 * Checks the home page's links under Robolectric against the local ApiServer: notices and their
 * list, the lucky-wheel page behind login, the contests tab with its web pages and sign-up, the
 * service call, and the number grouping for home figures. Screens started by a click are picked up
 * with next, which checks the intent's target and builds that activity from it. Contest lists are
 * read by building row views from the adapter, and settle waits for requests still running.
 */
package com.weldera.jincaopan.jobs;

import static com.weldera.jincaopan.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.weldera.jincaopan.MyApp;
import com.weldera.jincaopan.R;
import com.weldera.jincaopan.TestSupport;
import com.weldera.jincaopan.stroe.UserSetting;
import com.weldera.jincaopan.ui.activity.ChoujiangWebView;
import com.weldera.jincaopan.ui.activity.GonggaoActivity;
import com.weldera.jincaopan.ui.activity.MainActivity;
import com.weldera.jincaopan.ui.activity.MatcheActivity;
import com.weldera.jincaopan.ui.activity.MoreGonggaoActivity;
import com.weldera.jincaopan.ui.activity.RegisterPhoneActivity;
import com.weldera.jincaopan.ui.fragment.IndexFragment;
import com.weldera.jincaopan.ui.fragment.MySPFragment;
import com.weldera.jincaopan.ui.fragment.ToolsFragment;
import com.weldera.jincaopan.utils.Md5;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import apiserver.ApiServer;

/** Issue 9: the home page's notices, the lucky wheel, the contests. */
@RunWith(RobolectricTestRunner.class)
public class Issue9HomeTest {

	/**
	 * Reads a TextView's text from an activity by id.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Robolectric only records started intents, so this checks the target class and builds and
	 * sets up that activity from the intent.
	 */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	@Test
	public void noticeOpensItsPageAndMoreListsThemAll() throws Exception {
		MainActivity main = TestSupport.startApp();
		// The third notice slot filling marks the notices as loaded, so the second is safe to
		// click.
		idleUntil(() -> text(main, R.id.index_gonggao_3).length() > 0);
		main.findViewById(R.id.index_gonggao_2).performClick();
		GonggaoActivity notice = next(main, GonggaoActivity.class);
		assertEquals("T+9实盘延期规则调整", text(notice, R.id.tv_gonggao_title));
		assertEquals("2026-12-01 10:30:00", text(notice, R.id.tv_gonggao_time));
		assertTrue(text(notice, R.id.tv_gonggao_content).startsWith("T+9实盘延期费"));

		main.findViewById(R.id.more_gonggao).performClick();
		MoreGonggaoActivity more = next(main, MoreGonggaoActivity.class);
		ListView list = (ListView) more.findViewById(R.id.lv_gonggao);
		idleUntil(() -> list.getAdapter() != null);
		assertEquals(3, list.getAdapter().getCount());
		// The list holds three notices; row 2 opens its own notice page.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		assertEquals("免费实盘活动开启", text(next(more, GonggaoActivity.class), R.id.tv_gonggao_title));
	}

	@Test
	public void wheelAsksForLoginThenOpensTheSignedWheelPage() throws Exception {
		// Set before starting the app, since the assertion below shows the wheel entry is visible
		// with app type 0.
		UserSetting.putAppType(0);
		MainActivity main = TestSupport.startApp();
		View wheel = main.findViewById(R.id.tv_index_sp_choujiang);
		assertEquals(View.VISIBLE, wheel.getVisibility());
		wheel.performClick();
		// Without a login the wheel shows a toast and starts the registration screen.
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		next(main, RegisterPhoneActivity.class);

		TestSupport.loginNewUser("13900000009", "secret9");
		wheel.performClick();
		ChoujiangWebView page = next(main, ChoujiangWebView.class);
		String url = shadowOf((WebView) page.findViewById(R.id.choujiang_web_view)).getLastLoadedUrl();
		String base = page.getString(R.string.choujiang_url);
		// The wheel address comes from a string resource pointing to the local server, and the
		// loaded URL must start with it.
		assertTrue(url, base.startsWith("http://127.0.0.1:") && url.startsWith(base));
		Uri uri = Uri.parse(url);
		String id = UserSetting.getUserId();
		assertEquals(String.valueOf(ApiServer.start().user("13900000009").id), id);
		// The "phone" parameter carries the user's server id, not the phone number.
		assertEquals(id, uri.getQueryParameter("phone"));
		// Recomputes the MD5 signature from the id, the fixed fields and the URL's own timestamp,
		// so the check does not depend on the clock.
		assertEquals(Md5.getMD5(id + "|30002|" + id + "|129180588|" + uri.getQueryParameter("timestamp") + "|YOUR_SIGN_KEY"),
				uri.getQueryParameter("sign"));
	}

	@Test
	public void contestsListBothTabsAndARowOpensItsPageWhoseLinkCloses() throws Exception {
		MainActivity main = TestSupport.startApp();
		TestSupport.loginNewUser("13900000019", "secret9");
		// The user joins the autumn contest, so tab 1 lists both contests and tab 2 only the
		// joined one.
		ApiServer.start().enterMatch("13900000019", "秋季实盘大赛");
		main.findViewById(R.id.spds_img).performClick();
		idleUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ToolsFragment);
		ListView list = (ListView) main.findViewById(R.id.lv_tools);
		idleUntil(() -> list.getAdapter().getCount() == 2);
		// The list is requested twice at its first show, so settling first keeps the second answer
		// from replacing rows mid-check.
		TestSupport.settle(); // the list is asked for twice at its first show
		assertEquals("冬季实盘大赛", text(list, 0, R.id.match_name));
		main.findViewById(R.id.head_tab2).performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("秋季实盘大赛", text(list, 0, R.id.match_name));
		assertEquals("2026-09-07——2026-11-06", text(list, 0, R.id.match_time));
		main.findViewById(R.id.iv_first_right).performClick(); // a refresh keeps the chosen tab
		TestSupport.settle();
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		// The contest address carries the current auth token as a query parameter.
		String url = "http://127.0.0.1:18080/files/match-1.html?token=" + MyApp.auth_token;
		assertEquals(url, intent.getStringExtra("web_url"));
		main.findViewById(R.id.head_tab1).performClick();
		assertEquals(2, list.getAdapter().getCount());

		MatcheActivity match = Robolectric.buildActivity(MatcheActivity.class, intent).setup().get();
		WebView web = (WebView) match.findViewById(R.id.match_webview);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		WebViewClient client = shadowOf(web).getWebViewClient();
		// An http link loads inside the same web view and returns true, so it does not leave the
		// screen.
		assertTrue(client.shouldOverrideUrlLoading(web, "http://127.0.0.1:18080/files/rank.html"));
		assertEquals("http://127.0.0.1:18080/files/rank.html", shadowOf(web).getLastLoadedUrl());
		// The app:match link returns false and finishes the contest screen.
		assertFalse(client.shouldOverrideUrlLoading(web, "app:match"));
		assertTrue(match.isFinishing());
	}

	@Test
	public void contestsListShowsWhenTheAnswerHasNoUserListAndStopsItsSpinnerOnFailure() throws Exception {
		// The canned answer has no list of the user's contests, so tab 2 shows no rows and tab 1
		// still lists the one contest.
		MainActivity main = TestSupport.startApp();
		ApiServer.start().answer("jin.match.matches", new JSONObject("{\"status\":\"ok\",\"result\":{\"matches\":[{\"name\":"
				+ "\"冬季实盘大赛\",\"start_at\":\"2026-12-07 09:30:00\",\"end_at\":\"2027-02-05 15:00:00\"}]}}"));
		main.findViewById(R.id.spds_img).performClick();
		idleUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ToolsFragment);
		View page = main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
		ListView list = (ListView) page.findViewById(R.id.lv_tools);
		idleUntil(() -> list.getAdapter().getCount() == 1);
		TestSupport.settle();
		assertEquals("2026-12-07——2027-02-05", text(list, 0, R.id.match_time));
		page.findViewById(R.id.head_tab2).performClick();
		assertEquals(0, list.getAdapter().getCount());

		ApiServer.start().answer("jin.match.matches", new JSONObject("{\"status\":\"fail\",\"msg\":\"1000 服务器错误\"}"));
		page.findViewById(R.id.iv_first_right).performClick();
		// The refresh button hides while loading and returns once the failed answer arrives, with
		// the spinner hidden again.
		assertEquals(View.GONE, page.findViewById(R.id.iv_first_right).getVisibility());
		idleUntil(() -> page.findViewById(R.id.iv_first_right).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, page.findViewById(R.id.mp_first_right).getVisibility());
	}

	@Test
	public void serviceCallOpensTheDialer() throws Exception {
		MainActivity main = TestSupport.startApp();
		main.findViewById(R.id.tv_index_service_call).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, intent.getAction());
		assertEquals("tel:4000123456", intent.getDataString());
	}

	@Test
	public void contestPageSignsUpAndItsAccountShowsInMyAccounts() throws Exception {
		MainActivity main = TestSupport.startApp();
		TestSupport.loginNewUser("13900000029", "secret9");
		main.findViewById(R.id.spds_img).performClick();
		idleUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ToolsFragment);
		ListView list = (ListView) main.findViewById(R.id.lv_tools);
		idleUntil(() -> list.getAdapter().getCount() == 2);
		TestSupport.settle();
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		MatcheActivity match = next(main, MatcheActivity.class);
		WebView web = (WebView) match.findViewById(R.id.match_webview);
		URL page = new URL(shadowOf(web).getLastLoadedUrl());
		String html = new String(page.openStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(html, html.contains("冬季实盘大赛") && html.contains("T+9实盘收益率排名赛") && html.contains("href=\"app:match\""));
		Matcher signUp = Pattern.compile("href=\"([^\"]*enter[^\"]*)\"").matcher(html);
		assertTrue(html, signUp.find());
		// The link is read from HTML, so its escaped ampersands are restored before building the
		// URL.
		HttpURLConnection c = (HttpURLConnection) new URL(page, signUp.group(1).replace("&amp;", "&")).openConnection();
		// Redirects are not followed so the Location header can be handed to the web view's
		// client, as a browser would.
		c.setInstanceFollowRedirects(false);
		assertEquals(302, c.getResponseCode());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, c.getHeaderField("Location"));
		assertTrue(match.isFinishing());
		// The redirect target sends the user to the account list, where the new contest account
		// shows.
		idleUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MySPFragment);
		ListView accounts = (ListView) main.findViewById(R.id.lv_sp);
		idleUntil(() -> accounts.getAdapter() != null && accounts.getAdapter().getCount() == 1);
		assertEquals("本实盘参加【冬季实盘大赛】", text(accounts, 0, R.id.match_name_id));
	}

	@Test
	public void homeFigureGetsThousandsSeparators() {
		assertEquals("1,234,567.890", IndexFragment.addComma("1234567.890"));
		assertEquals("-123,456", IndexFragment.addComma("-123456"));
		assertEquals("999.5", IndexFragment.addComma("999.5"));
	}

	/**
	 * Builds the row view fresh from the adapter so the text reflects the current data.
	 */
	static String text(ListView list, int row, int id) {
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}
}
