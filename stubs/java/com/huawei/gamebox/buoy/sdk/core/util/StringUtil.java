// Stand-in for the game-centre SDK's string helper.
package com.huawei.gamebox.buoy.sdk.core.util;

public class StringUtil {
	public static boolean isNull(String value) {
		return value == null || value.length() == 0;
	}
}
