/*
 * Small static helpers: a bounded int-array copy, dp-to-pixel conversion, a null-or-empty string
 * test, and the MD5 of a uid as lowercase hex.
 */
package com.sybelio.util;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utils {

	/**
	 * Returns a new array of the first count entries of src, or a copy of all of src when count is
	 * 0 (no class size known yet) or larger than src.
	 */
	public static int[] doCopy(int[] src, int count) {
		// A negative count also takes the whole array. For example, count 3 on a length-5 src
		// copies indices 0 to 2.
		int len = (count <= 0 || count > src.length) ? src.length : count;
		int[] dest = new int[len];
		System.arraycopy(src, 0, dest, 0, len);
		return dest;
	}

	/**
	 * dp to pixels at the display density, rounded.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to nearest for non-negative values: 3 dp at
		// density 1.5 is 4.5, plus 0.5 is 5.0, which casts to 5.
		return (int) (dpValue * scale + 0.5f);
	}

	public static boolean isStringEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * The lowercase hex MD5 of uid.
	 */
	public static String getTokenSign(String uid) {
		try {
			// A null uid throws at getBytes, before any digest is made.
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					uid.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff turns each signed byte into an int from 0 to 255, so every
				// byte prints as exactly two hex digits and the result is always 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
