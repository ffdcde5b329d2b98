/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the digest as lower-case hex.
 */
package com.weldera.jincaopan.utils;

import java.security.MessageDigest;

/**
 * MD5 of a UTF-8 string as 32 lower-case hex digits.
 */
public class Md5 {

	public static String getMD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff makes the byte unsigned before formatting, so a byte of -1
				// gives "ff" and not a negative number.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Any failure, including a null str, is rethrown as an unchecked
			// IllegalStateException.
			throw new IllegalStateException(e);
		}
	}
}
