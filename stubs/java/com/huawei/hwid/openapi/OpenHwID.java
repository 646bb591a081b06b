// Stand-in for the account sign-in service's SDK, which is not rebuilt here: no one is signed in.
package com.huawei.hwid.openapi;

import java.util.HashMap;

public class OpenHwID {
	/** The signed-in user's info (with its "accesstoken"); null, as no one is signed in. */
	public static HashMap getDefaultUserInfo() {
		return null;
	}
}
