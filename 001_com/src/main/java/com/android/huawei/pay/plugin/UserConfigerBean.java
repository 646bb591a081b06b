/*
 * Holds the app ID, user ID and Base64 RSA key pair that signed pay needs.
 */
package com.android.huawei.pay.plugin;

import android.text.TextUtils;

/**
 * 签名支付所需的应用配置：应用ID、用户ID以及RSA密钥（Base64）
 */
public class UserConfigerBean {
	public String appId;

	public String userId;

	public String rsaPrivate;

	public String rsaPublic;

	/**
	 * True only when none of the four fields is null or empty.
	 */
	public boolean isBeanComplete() {
		return !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(userId)
				&& !TextUtils.isEmpty(rsaPrivate) && !TextUtils.isEmpty(rsaPublic);
	}
}
