/*
 * Remote callback stub passed along with a pay request; it keeps the helper it was created for.
 */
package com.android.huawei.pay.plugin;

import com.huawei.android.hwpay.service.IRemoteServiceCallback;

/**
 * 随支付请求交给支付服务的回调
 */
final class PayRemoteCallback extends IRemoteServiceCallback.Stub {
	final MobileSecurePayHelper helper;

	PayRemoteCallback(MobileSecurePayHelper payHelper) {
		helper = payHelper;
	}
}
