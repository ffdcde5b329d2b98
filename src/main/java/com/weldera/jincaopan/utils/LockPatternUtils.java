/*
 * Stores a gesture pattern in Settings as a string of cell numbers and compares a drawn pattern
 * with it.
 */
package com.weldera.jincaopan.utils;

import android.content.Context;

import com.weldera.jincaopan.stroe.Settings;
import com.weldera.jincaopan.ui.view.LockPatternView;

import java.util.List;

/**
 * 手势密码的保存与校验。图案保存在Settings中，键为KEY_LOCK_PWD(由DrawLockActivity设为登录名)，
 * 值为各点序号(row*3+column)连成的字符串，如"0125"。
 */
public class LockPatternUtils {

	/**
	 * Not final, so the Settings key used is whatever value this holds when each method runs.
	 */
	public static String KEY_LOCK_PWD = "lock_pwd";

	public LockPatternUtils(Context context) {
	}

	/**
	 * @return -1 没有保存手势密码；0 不一致；1 一致
	 */
	public int checkPattern(List<LockPatternView.Cell> pattern) {
		String stored = Settings.getString(KEY_LOCK_PWD, "");
		// An empty stored value counts as "no pattern"; saving a null or empty pattern stores ""
		// and so also reads back as -1.
		if (stored == null || stored.length() == 0) {
			return -1;
		}
		return stored.equals(patternToString(pattern)) ? 1 : 0;
	}

	public void saveLockPattern(List<LockPatternView.Cell> pattern) {
		Settings.putString(KEY_LOCK_PWD, patternToString(pattern));
	}

	public void clearLock() {
		Settings.putString(KEY_LOCK_PWD, "");
	}

	private static String patternToString(List<LockPatternView.Cell> pattern) {
		StringBuilder sb = new StringBuilder();
		if (pattern != null) {
			for (LockPatternView.Cell cell : pattern) {
				// row*3+column numbers the cells 0 to 8, one digit each, so the string is
				// unambiguous: cells (0,0),(0,1),(0,2),(1,2) give "0125".
				sb.append(cell.getRow() * 3 + cell.getColumn());
			}
		}
		return sb.toString();
	}
}
