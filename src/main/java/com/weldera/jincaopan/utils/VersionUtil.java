/*
 * Compares version strings, and reads the installed app's version name through PackageManager.
 */
package com.weldera.jincaopan.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class VersionUtil {

	/**
	 * Splits on runs of other characters. Numeric parts compare by difference; non-numeric parts
	 * count as Integer.MAX_VALUE, and String.compareTo breaks ties. Null sorts first, and a prefix
	 * is smaller: "1.2" against "1.10" gives -8, and against "1.2.1" gives -1.
	 */
	public static int compare(String version1, String version2) {
		if (version1 == null && version2 == null) {
			return 0;
		} else if (version1 == null) {
			return -1;
		} else if (version2 == null) {
			return 1;
		}
		String[] a = version1.split("[^a-zA-Z0-9]+");
		String[] b = version2.split("[^a-zA-Z0-9]+");

		for (int i = 0, max = Math.min(a.length, b.length); i <= max; i++) {
			if (i == a.length) {
				return i == b.length ? 0 : -1;
			} else if (i == b.length) {
				return 1;
			}
			int an = Integer.MAX_VALUE;
			try {
				an = Integer.parseInt(a[i]);
			} catch (Exception e) {
			}

			int bn = Integer.MAX_VALUE;
			try {
				bn = Integer.parseInt(b[i]);
			} catch (Exception e) {
			}

			if (an != bn) {
				return an - bn;
			} else {
				int c = a[i].compareTo(b[i]);
				if (c != 0) {
					return c;
				}
			}
		}
		return 0;
	}
	// 获得当前版本号
	public static String getVersion(Context context) {
		// Any failure returns a fixed message instead of a version.
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pinfo = pm.getPackageInfo(context.getPackageName(),
					0);
			return "版本" + pinfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "不能获取版本号";
	}

}
