/*
 * Builds the text that is RSA-signed or verified: keys in ascending String order, joined as
 * key=value with '&', leaving out the "sign" key and null values. For example, {b=2, a=1, sign=x}
 * gives "a=1&b=2". Values are not URL-encoded.
 */
package com.android.huawei.pay.plugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class ParamJoiner {
	@SuppressWarnings("unchecked")
	public static String buildSignString(Map<String, String> map) {
		StringBuffer sb = new StringBuffer();
		List keys = new ArrayList(map.keySet());
		//按键值升序排列
		Collections.sort(keys);
		for (int i = 0; i < keys.size(); i++) {
			String key = (String) keys.get(i);
			if ("sign".equals(key)) {
				continue;
			}
			String value = map.get(key);
			if (value != null) {
				sb.append(((i == 0) ? "" : "&") + key + "="
						+ value);
			}
		}
		return sb.toString();
	}
}
