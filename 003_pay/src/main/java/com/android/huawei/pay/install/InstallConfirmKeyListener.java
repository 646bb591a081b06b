/*
 * Back key on the install dialog: dismisses it and reports 100001 to the caller under failWhat.
 */
package com.android.huawei.pay.install;

import android.content.DialogInterface;
import android.view.KeyEvent;

/** 安装提示框的返回键：放弃安装，通知调用方 100001 */
final class InstallConfirmKeyListener implements DialogInterface.OnKeyListener {
	final PluginInstaller installer;

	InstallConfirmKeyListener(PluginInstaller installer) {
		this.installer = installer;
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			dialog.dismiss();
			if (installer.resultHandler != null) {
				installer.resultHandler.obtainMessage(installer.failWhat, "100001").sendToTarget();
			}
			// True consumes the back press so the dialog does not handle it again.
			return true;
		}
		// Any other key is left to the dialog's default handling.
		return false;
	}
}
