/*
 * Holds two fixed key lists read by MobileSecurePayHelper: requiredParams is checked in
 * dealService, while signedParams is checked and then signed only by the startPay overload that
 * takes a UserConfigerBean.
 */
package com.android.huawei.pay.plugin;

import java.util.ArrayList;
import java.util.List;

public final class PayParamKeys {
	// 参数名
	public static final List<String> requiredParams = new ArrayList<String>(); // 必须的参数
	static {
		requiredParams.add("userName");
		requiredParams.add("serviceCatalog");
	};
	public static final List<String> signedParams = new ArrayList<String>(); // 需要签名的参数
	static {
		signedParams.add("amount");
		signedParams.add("productName");
		signedParams.add("productDesc");
		signedParams.add("requestId");
		signedParams.add("userID");
		signedParams.add("applicationID");
	};
}
