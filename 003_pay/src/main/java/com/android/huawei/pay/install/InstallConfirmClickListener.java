/*
 * Confirm button of the install dialog: makes the APK readable by other processes, then either
 * hands the path to the installer's own handler or opens the system install screen and reports
 * 100001 to the caller.
 */
package com.android.huawei.pay.install;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/** 安装（升级）提示框的确定：有安装权限时静默安装，否则打开系统安装界面并通知调用方 100001 */
final class InstallConfirmClickListener implements DialogInterface.OnClickListener {
	final PluginInstaller installer;
	private final String apkPath;
	private final Context context;

	InstallConfirmClickListener(PluginInstaller installer, String apkPath, Context context) {
		this.installer = installer;
		this.apkPath = apkPath;
		this.context = context;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Mode 644 gives read access to everyone, so the system installer can open a file in this
		// app's storage.
		PluginInstaller.chmod("644", apkPath);
		if (installer.hasInstallPermission(context)) {
			dialog.dismiss();
			// Message 4 carries the path to the installer's handler; the caller is not told
			// anything from this branch.
			installer.handler.obtainMessage(4, apkPath).sendToTarget();
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.parse("file://" + apkPath),
					"application/vnd.android.package-archive");
			context.startActivity(intent);
			if (installer.resultHandler != null) {
				installer.resultHandler.obtainMessage(installer.failWhat, "100001").sendToTarget();
			}
		}
	}
}
