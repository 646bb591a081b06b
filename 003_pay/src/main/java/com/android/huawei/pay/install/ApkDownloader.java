/*
 * Downloads a URL's body into a local file, going through the platform's default HTTP proxy when
 * the active network is mobile and a proxy host is set. The constructor installs a process-wide
 * default hostname verifier for HTTPS. download then opens the connection and copies the stream to
 * the file in 1 KB chunks. It returns true only when the whole copy finished without an
 * IOException.
 */
package com.android.huawei.pay.install;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public final class ApkDownloader {
	Context context;
	private int connectTimeout = 30 * 1000;
	private int readTimeout = 30 * 1000;
	/**
	 * Stays null until a mobile connection with a default proxy host is seen; once set, later
	 * download calls on this instance keep using it.
	 */
	Proxy proxy = null;

	public ApkDownloader(Context ctx) {
		this.context = ctx;

		// Applies to every HttpsURLConnection in the process that has no verifier of its own, not
		// only to this downloader's connections.
		HttpsURLConnection.setDefaultHostnameVerifier(new PlatformHostnameVerifier(this));
	}

	public final boolean download(String urlString, String filePath) {
		boolean result = false;

		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if ((info != null) && (info.isAvailable())
				&& (info.getType() == ConnectivityManager.TYPE_MOBILE)) {
			String proxyHost = android.net.Proxy.getDefaultHost();
			if (proxyHost != null) {
				int proxyPort = android.net.Proxy.getDefaultPort();
				InetSocketAddress sa = new InetSocketAddress(proxyHost,
						proxyPort);
				proxy = new Proxy(Proxy.Type.HTTP, sa);
			}
		}
		HttpURLConnection conn = null;
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			URL url = new URL(urlString);

			if (proxy != null) {
				conn = (HttpURLConnection) url.openConnection(proxy);
			} else {
				conn = (HttpURLConnection) url.openConnection();
			}
			conn.setConnectTimeout(this.connectTimeout);
			conn.setReadTimeout(this.readTimeout);
			conn.setDoInput(true);
			conn.connect();

			is = conn.getInputStream();

			File tempPath = new File(filePath);
			tempPath.createNewFile();
			fos = new FileOutputStream(tempPath);
			byte[] buffer = new byte[1024];
			int count = 0;
			// A read of 0 or -1 ends the loop; -1 marks the end of the stream.
			while ((count = is.read(buffer)) > 0) {
				fos.write(buffer, 0, count);
			}

			fos.close();
			is.close();

			result = true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closing again here covers the paths where an exception skipped the closes above.
			try {
				if (fos != null) {
					fos.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}

		return result;
	}
}
