/*
 * Cancel button of the install dialog: closes it and reports code 100002 on the caller's handler
 * under failWhat.
 */
package com.android.huawei.pay.install;

import android.content.DialogInterface;

/** 安装提示框的取消：通知调用方 100002 */
final class InstallCancelClickListener implements DialogInterface.OnClickListener {
	final PluginInstaller installer;

	InstallCancelClickListener(PluginInstaller installer) {
		this.installer = installer;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// With no result handler set, nobody hears of the cancel.
		if (installer.resultHandler != null) {
			installer.resultHandler.obtainMessage(installer.failWhat, "100002").sendToTarget();
		}
	}
}
