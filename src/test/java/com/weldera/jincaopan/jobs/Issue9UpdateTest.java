package com.weldera.jincaopan.jobs;

import static com.weldera.jincaopan.TestSupport.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weldera.jincaopan.R;
import com.weldera.jincaopan.TestSupport;
import com.weldera.jincaopan.ui.activity.MainActivity;
import com.weldera.jincaopan.ui.activity.RuleActivity;
import com.weldera.jincaopan.utils.VersionUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import apiserver.ApiServer;

/** Issue 9: the about page, the update check and download, the forced update at start. */
@RunWith(RobolectricTestRunner.class)
public class Issue9UpdateTest {

	static MainActivity about() throws Exception {
		MainActivity main = TestSupport.startApp();
		TestSupport.settle();
		Issue9MenuTest.tap(main, 6);
		return main;
	}

	/** Taps "check for update" and confirms the offer: the download's progress dialog. */
	static Dialog update(MainActivity main) throws Exception {
		ShadowAlertDialog.reset();
		main.findViewById(R.id.tv_update).performClick();
		// the "getting the version" dialog shows first, then the offer
		idleUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
				&& ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("有新的版本，是否要更新？", shadowOf(offer).getMessage().toString());
		click(offer, DialogInterface.BUTTON_POSITIVE);
		return ShadowDialog.getLatestDialog();
	}

	static void click(Dialog d, int button) {
		((AlertDialog) d).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void newerVersionDownloadsWithProgressAndAsksToInstall() throws Exception {
		MainActivity main = about();
		assertEquals("版本1.0", ((TextView) main.findViewById(R.id.tv_code)).getText().toString());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ApiServer.start().setVersion("1.1", false);
		Dialog progress = update(main);
		TextView msg = (TextView) progress.findViewById(R.id.upda_text_msg);
		idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		idleUntil(() -> !progress.isShowing());
		assertEquals("下载进度100%", msg.getText().toString());
		assertEquals(100, ((ProgressBar) progress.findViewById(R.id.progress)).getProgress());
		InputStream in = new URL(ApiServer.BASE + "/files/jincaopan.apk").openStream();
		byte[] served = in.readAllBytes();
		in.close();
		assertArrayEquals(served, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	@Test
	public void downloadAgainAfterACancelledOneStillInstalls() throws Exception {
		MainActivity main = about();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ApiServer.start().setVersion("1.1", false);
		click(update(main), DialogInterface.BUTTON_NEGATIVE);
		TestSupport.settle();
		while (shadowOf(main).getNextStartedActivity() != null) {
			// a download that ended before the cancel asked to install
		}
		update(main);
		idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
	}

	@Test
	public void sameOrOlderVersionIsTheNewestAndRulesLinksOpenTheirPages() throws Exception {
		MainActivity main = about();
		for (String v : new String[] { "1.0", "0.9" }) {
			ApiServer.start().setVersion(v, false);
			ShadowToast.reset();
			main.findViewById(R.id.tv_update).performClick();
			idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals("当前为最新版本", ShadowToast.getTextOfLatestToast());
		}
		main.findViewById(R.id.tv_about_rule).performClick();
		Intent rule = shadowOf(main).getNextStartedActivity();
		assertEquals("服务协议", text(Robolectric.buildActivity(RuleActivity.class, rule).setup().get()));
		main.findViewById(R.id.tv_about_private).performClick();
		Intent privacy = shadowOf(main).getNextStartedActivity();
		assertEquals("隐私政策", text(Robolectric.buildActivity(RuleActivity.class, privacy).setup().get()));
	}

	static String text(RuleActivity a) {
		return ((TextView) a.findViewById(R.id.tv_second_title)).getText().toString();
	}

	@Test
	public void forcedNewerVersionIsOfferedAtStartAndCancelClosesTheApp() throws Exception {
		ApiServer.start().reset();
		ApiServer.start().setVersion("1.0.1", true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("有新的版本，是否要更新？", shadowOf(offer).getMessage().toString());
		assertFalse(shadowOf(offer).isCancelable());
		click(offer, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(main.isFinishing());

		ShadowAlertDialog.reset();
		ApiServer.start().setVersion("1.1", false);
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestSupport.settle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(again.isFinishing());
	}

	@Test
	public void versionComparisonAsTheUpdateCheckUsesIt() {
		assertEquals(0, VersionUtil.compare("1.0", "1.0"));
		assertTrue(VersionUtil.compare("1.0", "1.0.1") < 0);
		assertTrue(VersionUtil.compare("1.9", "1.10") < 0);
		assertTrue(VersionUtil.compare("2.0", "1.10") > 0);
		assertTrue(VersionUtil.compare("1.0", "1.0-beta") < 0);
	}
}
