/*
 * Helpers that drain an InputStream in 1024-byte chunks into memory and turn the bytes into a
 * String with the platform default charset. readString delegates to readBytes, while
 * readMyInputStream runs its own loop.
 */
package com.sybelio.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class HttpUtils {
	public static String readMyInputStream(InputStream is) {
		byte[] result;
		// try-with-resources closes is on every path; readBytes, by contrast, leaves closing to
		// its caller.
		try (is) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = is.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			bos.close();
			result = bos.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			// On a read error the caller gets a fixed message string rather than null, so the
			// result is a String either way.
			return "获取数据失败。";
		}
		return new String(result);
	}

	/**
	 * 将输入流转化成字符数组
	 * 
	 * @param is
	 * @return byte[] 字符数据，出错时为null
	 */
	public static byte[] readBytes(InputStream is) {
		try {
			byte[] buffer = new byte[1024];
			int len = 0;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			while ((len = is.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			// 做一次清理
			bos.close();
			return bos.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any exception, an IOException or a null stream alike, ends here with null.
		return null;
	}

	/**
	 * 将输入流转化成String 字符串
	 * 
	 * @param is
	 * @return String 字符串，出错时为null
	 */
	public static String readString(InputStream is) {
		byte[] bytes = readBytes(is);
		return bytes == null ? null : new String(bytes);
	}
}
