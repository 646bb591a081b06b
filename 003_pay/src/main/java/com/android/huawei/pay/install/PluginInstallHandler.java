/*
 * Turns message codes into dialog steps. Code 1 means the APK is ready and shows the install
 * prompt, 3 means obtaining it failed and shows an alert, 4 starts installation, and 5 dismisses
 * the install progress dialog and relays the outcome to the caller's result handler. Exceptions
 * are printed and swallowed.
 */
package com.android.huawei.pay.install;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

import com.android.huawei.pay.plugin.PayLog;

/** 安装升级操作的主类的handler处理 */
final class PluginInstallHandler extends Handler {
	final PluginInstaller installer;

	PluginInstallHandler(PluginInstaller installer) {
		this.installer = installer;
	}

	@Override
	public final void handleMessage(Message message) {
		try {
			switch (message.what) {
			case 1:// 安装包已就绪，提示安装
				installer.checkDialog.dismiss();

				installer.apkPath = (String) message.obj;
				PayLog.i("HuaweiPayInstall",
						"chmod:" + installer.apkPath);
				// Makes the file world-readable before its path goes to the install prompt.
				PluginInstaller.chmod("644", installer.apkPath);
				installer.showInstallConfirmDialog(installer.context,
						installer.apkPath);
				break;
			case 3:// 获取安装包失败
				installer.checkDialog.dismiss();

				AlertDialog dialog = new AlertDialog.Builder(
						installer.context).setTitle("\u5b89\u88c5\u5931\u8d25")
						.setMessage("\u201c\u5feb\u6377\u652f\u4ed8-\u534e\u4e3a\u5e94\u7528\u5e02\u573a\u201d\u670d\u52a1\u5b89\u88c5\u5931\u8d25\uff0c\u8bf7\u8054\u7cfb\u5e94\u7528\u5f00\u53d1\u5546\u6216\u534e\u4e3a\u5ba2\u670d")
						.setPositiveButton("\u786e\u5b9a", new PluginInstallFailedClickListener(this)).create();

				dialog.show();

				break;
			case 4:// 调用检测升级时的安装
				installer.startInstall(message);
				break;
			case 5:
				installer.installDialog.dismiss();
				if (message.obj != null) {
					boolean ret = ((Boolean) message.obj).booleanValue();
					// On success only successWhat is sent (2 after checkVersion); on failure
					// failWhat (3) arrives with the string code as obj.
					if (installer.resultHandler != null) {
						if (ret) {
							installer.resultHandler
									.sendEmptyMessage(installer.successWhat);
						} else {
							Message failMessage = new Message();
							failMessage.what = installer.failWhat;
							failMessage.obj = "100003";
							installer.resultHandler.sendMessage(failMessage);
						}
					}
				}
				break;
			}

			super.handleMessage(message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
