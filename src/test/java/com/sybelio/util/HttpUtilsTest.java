/*
 * Checks that both HttpUtils stream readers return UTF-8 text unchanged, both with Chinese
 * characters and with a body over 3000 characters long.
 */
package com.sybelio.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class HttpUtilsTest {

	@Test
	public void readsStreamToText() {
		String text = "{\"name\":\"张三\"}" + "x".repeat(3000);
		assertEquals(text, HttpUtils.readMyInputStream(
				new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8))));
		assertEquals(text, HttpUtils.readString(
				new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8))));
	}
}
