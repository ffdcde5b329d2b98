/*
 * Returns the path of a named subfolder of the app's cache folder, creating it if it is missing.
 */
package com.weldera.jincaopan.utils;

import android.content.Context;

import java.io.File;

/**
 * 文件目录工具
 */
public class FileReadeWrite {

	/**
	 * 返回缓存目录下的子目录dir(不存在时创建)的路径；优先使用外部缓存目录。
	 */
	public static String isCacheFileIsExit(Context context, String dir) {
		File root = context.getExternalCacheDir();
		// Falls back to internal storage when there is no external cache folder.
		if (root == null) {
			root = context.getCacheDir();
		}
		File file = new File(root, dir);
		if (!file.exists()) {
			file.mkdirs();
		}
		return file.getAbsolutePath();
	}
}
