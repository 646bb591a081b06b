/*
 * Runs on a worker thread to install the APK at the installer's apkPath. It tries pm install
 * first, and when pm answers without "Success" it opens the system package installer screen
 * instead. It then posts message 5 with the outcome, which dismisses the progress dialog.
 */
package com.android.huawei.pay.install;

import android.content.Intent;
import android.net.Uri;
import android.os.Message;

final class InstallTask implements Runnable {
	final PluginInstaller installer;

	InstallTask(PluginInstaller installer) {
		this.installer = installer;
	}

	public final void run() {
		boolean isInstall = false;

		// 系统级安装
		String process = installer.runPmInstall(installer.apkPath);

		// A null result means runPmInstall has already opened the installer screen itself, so it
		// is not opened a second time here.
		if ((null != process) && (process.contains("Success"))) {
			isInstall = true;
		} else if (null != process) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.parse("file://"
					+ installer.apkPath),
					"application/vnd.android.package-archive");
			installer.context.startActivity(intent);
		}

		if (null != installer.installDialog) {
			Message message = new Message();
			message.what = 5;
			message.obj = isInstall;
			installer.handler.sendMessage(message);
		}
	}
}
