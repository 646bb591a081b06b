/*
 * OK button of the dialog shown when the APK cannot be fetched: closes it and reports 100000,
 * reaching the installer through the handler's field.
 */
package com.android.huawei.pay.install;

import android.content.DialogInterface;

/** 获取安装包失败提示框的确定：通知调用方 100000 */
final class PluginInstallFailedClickListener implements DialogInterface.OnClickListener {
	final PluginInstallHandler handler;

	PluginInstallFailedClickListener(PluginInstallHandler handler) {
		this.handler = handler;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// Skipped when no result handler is set.
		if (handler.installer.resultHandler != null) {
			handler.installer.resultHandler.obtainMessage(handler.installer.failWhat, "100000").sendToTarget();
		}
	}
}
