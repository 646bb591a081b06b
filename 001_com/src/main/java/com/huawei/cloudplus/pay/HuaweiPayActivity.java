/*
 * Exposes the SDK version both as a display string and as an integer.
 */
package com.huawei.cloudplus.pay;

public class HuaweiPayActivity {
	public static final String sdkVersion = "1.8.0";
	public static final int sdk_version = 80;
}
