package com.weldera.jincaopan.ui;

import static com.weldera.jincaopan.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldera.jincaopan.R;
import com.weldera.jincaopan.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import apiserver.ApiServer;

/**
 * The app's start as its users start it: the launcher activity against the server stand-in. Run
 * alone (README) it prints the text of the screen and saves a picture of it in target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void startShowsHomePageWithServerFiguresAndNotices() throws Exception {
		ApiServer.start().reset();
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		final TextView notice = (TextView) activity.findViewById(R.id.first_index_layout_textview);
		idleUntil(() -> notice.getText().length() > 0);
		TextView money = (TextView) activity.findViewById(R.id.tv_index_money);
		idleUntil(() -> money.getText().length() > 0);

		View root = activity.getWindow().getDecorView();
		StringBuilder text = new StringBuilder();
		collectText(root, text);
		System.out.println("---- screen ----\n" + text + "----------------");
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		assertEquals("关于元旦休市安排的公告", notice.getText().toString());
		assertEquals("T+9实盘延期规则调整",
				((TextView) activity.findViewById(R.id.index_gonggao_2)).getText().toString());
		assertEquals("0.000", money.getText().toString());
		assertTrue(text.toString().contains("金操盘"));
	}

	static void collectText(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collectText(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}
}
