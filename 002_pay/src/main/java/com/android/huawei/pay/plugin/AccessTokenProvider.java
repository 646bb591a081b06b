/*
 * Reads the access token from the default user's info map, giving null when there is no such map
 * or it has no "accesstoken" entry. getAccessToken is static and needs no instance.
 */
package com.android.huawei.pay.plugin;

import android.content.Context;

import com.huawei.hwid.openapi.OpenHwID;

import java.util.HashMap;

public class AccessTokenProvider {

	private static final String TAG = AccessTokenProvider.class
			.getSimpleName();
	Context context;

	public AccessTokenProvider(Context context) {
		this.context = context;
	}

	@SuppressWarnings("unchecked")
	public static String getAccessToken() {
		String accessToken = null;
		HashMap<String, String> ut = OpenHwID.getDefaultUserInfo();
		if (ut != null) {
			accessToken = ut.get("accesstoken");
		}

		return accessToken;
	}

}
