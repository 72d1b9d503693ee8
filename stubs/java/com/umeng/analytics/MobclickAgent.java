/*
 * Stand-in for the Umeng analytics SDK's MobclickAgent: the analytics service can't be had here,
 * so the page calls are accepted and nothing is sent.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	/**
	 * Empty in this stub, while the Umeng SDK records the page session.
	 */
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
