/*
 * Cancel on the upgrade dialog: dismisses it and sends the given handler an empty successWhat
 * message, so the pay goes on with the service already installed.
 */
package com.android.huawei.pay.install;

import android.content.DialogInterface;
import android.os.Handler;

/** 升级提示框的取消：不升级，继续用已安装的服务支付 */
final class UpgradeCancelClickListener implements DialogInterface.OnClickListener {
	final PluginInstaller installer;
	private final Handler handler;

	UpgradeCancelClickListener(PluginInstaller installer, Handler handler) {
		this.installer = installer;
		this.handler = handler;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		handler.sendEmptyMessage(installer.successWhat);
	}
}
