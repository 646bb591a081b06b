/*
 * Back key on the upgrade dialog: same outcome as cancel, an empty successWhat message to the
 * given handler.
 */
package com.android.huawei.pay.install;

import android.content.DialogInterface;
import android.os.Handler;
import android.view.KeyEvent;

/** 升级提示框的返回键：不升级，继续用已安装的服务支付 */
final class UpgradeKeyListener implements DialogInterface.OnKeyListener {
	final PluginInstaller installer;
	private final Handler handler;

	UpgradeKeyListener(PluginInstaller installer, Handler handler) {
		this.installer = installer;
		this.handler = handler;
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			dialog.dismiss();
			handler.sendEmptyMessage(installer.successWhat);
			// True consumes the back press; other keys return false and reach the dialog.
			return true;
		}
		return false;
	}
}
