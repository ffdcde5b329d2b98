package com.weldera.jincaopan.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 截图：把当前页面保存为图片
 */
public class BitMapDemo {

	private Activity mActivity;

	public BitMapDemo(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Draws the activity's window into a PNG file in the app's external files folder (the internal
	 * one when there is no external storage) and returns the file's path, or null when it can't
	 * be saved.
	 */
	public String GetandSaveCurrentImage() {
		View decor = mActivity.getWindow().getDecorView();
		// Call after layout: Bitmap.createBitmap throws for a zero width or height.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));

		File dir = mActivity.getExternalFilesDir(null);
		if (dir == null) {
			dir = mActivity.getFilesDir();
		}
		// The file name is fixed, so each call overwrites the previous screenshot.
		File file = new File(dir, "screenshot.png");
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs after compress on every path, so the returned file is already written.
			bitmap.recycle();
		}
		return file.getAbsolutePath();
	}
}
