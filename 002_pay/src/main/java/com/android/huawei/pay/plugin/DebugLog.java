/*
 * Sends error-level log lines to logcat only while the static isDebug flag is true.
 */
package com.android.huawei.pay.plugin;

import android.util.Log;

public final class DebugLog {
	private static boolean isDebug = true;

	public static void logError(String tag, String info) {
		if (isDebug)
			Log.e(tag, info);
	}
}
