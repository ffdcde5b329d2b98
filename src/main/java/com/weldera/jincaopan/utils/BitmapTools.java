/*
 * Writes a Bitmap as a JPEG at quality 90 to a path, creating any missing parent folders first.
 */
package com.weldera.jincaopan.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具
 */
public class BitmapTools {

	/**
	 * 把bitmap以JPEG格式保存到path
	 */
	public static void saveBitmap(String path, Bitmap bitmap) throws IOException {
		// A null bitmap is reported as an IOException rather than a NullPointerException.
		if (bitmap == null) {
			throw new IOException("bitmap is null");
		}
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
		} finally {
			out.close();
		}
	}
}
