/*
 * Passes every hostname check to the verifier that was the default when this class was first
 * loaded. That value is read before ApkDownloader replaces the default.
 */
package com.android.huawei.pay.install;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

final class PlatformHostnameVerifier implements HostnameVerifier {
	// 在替换默认校验器之前保存系统自带的校验器
	private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection
			.getDefaultHostnameVerifier();

	PlatformHostnameVerifier(ApkDownloader downloader) {
	}

	@Override
	public final boolean verify(String hostname, SSLSession session) {
		return PLATFORM_VERIFIER.verify(hostname, session);
	}
}
