/*
 * Background job that puts the service APK at apkPath, first by copying a bundled asset and, if
 * that fails, by asking a server for a download URL and checksum and then downloading with
 * verification. Each branch ends by calling sendResult on the installer with success or failure,
 * which posts the outcome to the installer's handler.
 */
package com.android.huawei.pay.install;

import android.app.Activity;

import com.android.huawei.pay.plugin.PayLog;
import com.android.huawei.pay.util.DownloadUrlFetcher;

import org.json.JSONObject;

final class DownloadTask implements Runnable {
	final PluginInstaller installer;
	final String apkPath;

	DownloadTask(PluginInstaller installer, String apkPath) {
		this.installer = installer;
		this.apkPath = apkPath;
	}

	public final void run() {
		// 先从assets中拷贝，失败后再从网络下载
		boolean result = installer.copyAsset(installer.context,
				"HuaweiPayService.apk", apkPath);
		PayLog.i("HuaweiPayInstall", "HuaweiPayInstall context "
				+ installer.context + " has " + result);
		// The cast assumes the installer's context is an Activity.
		if (installer.context != null) {
			PayLog.i("HuaweiPayInstall", "HuaweiPayInstall context"
					+ ((Activity) installer.context).isFinishing());
		}

		if (result) {
			installer.sendResult(true, apkPath);
		} else {
			// These stay empty when the fetch, the JSON parse or the rtnCode check fails;
			// downloadAndVerify then fails, because an empty URL cannot be opened and
			// MalformedURLException is an IOException.
			String downloadUrl = "";
			String md5 = "";
			try {
				String responseJson = DownloadUrlFetcher
						.fetchDownloadUrl((String) installer.params
								.get("applicationID"));

				PayLog.is("NetRequestUtil Back", responseJson);

				if (DownloadUrlFetcher.isJsonObject(responseJson)) {
					JSONObject myJonsonObject = new JSONObject(
							responseJson);

					// Only rtnCode 0 counts as success; a missing key or any other code leaves the
					// URL and checksum empty.
					if (myJonsonObject.has("rtnCode")
							&& myJonsonObject.getInt("rtnCode") == 0) {
						if (myJonsonObject.has("downloadUrl")) {
							downloadUrl = myJonsonObject
									.getString("downloadUrl");
						}

						if (myJonsonObject.has("md5")) {
							md5 = myJonsonObject.getString("md5");
						}

					}

					PayLog.is("DownloadUrl", downloadUrl);
				}

			} catch (Exception e) {
				PayLog.e("HuaweiPayInstall", "fetch download url error " + e);
			}

			boolean result2 = installer.downloadAndVerify(installer.context,
					downloadUrl, apkPath, md5);
			if (result2) {
				installer.sendResult(true, apkPath);
			} else {
				installer.sendResult(false, apkPath);
			}
		}
	}
}
