/*
 * Message loop that drives the install UI on the thread whose Looper was current when
 * PayApkInstaller was built. Worker results arrive as what 1 (APK ready: confirmation dialog), 3
 * (failure dialog), 4 (from the confirm button: progress dialog plus PmInstallRunnable) and 5
 * (install finished: report successWhat or failWhat to the caller). It shares apkPath, checkDialog
 * and installDialog with PayApkInstaller.
 */
package com.android.huawei.pay.install;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

final class InstallHandler extends Handler {
    final PayApkInstaller installer;
    InstallHandler(PayApkInstaller installer) {
        this.installer = installer;
    }

    @Override
    public final void handleMessage(Message msg) {
        // Any exception thrown while handling a message is printed and that message is dropped.
        try {
        switch (msg.what) {
            case 1://now show confirm dialog
                // startInstall shows checkDialog before it starts the worker thread, so the dialog
                // exists for both what 1 and what 3.
                installer.checkDialog.dismiss();
                // Stored so PmInstallRunnable and runPmInstall can read the path later.
                installer.apkPath = (String) msg.obj;
                PayApkInstaller.setFilePermission("644",  installer.apkPath);
                AlertDialog.Builder builder = new AlertDialog.Builder(installer.context);
                builder.setTitle("\u5b89\u88c5\u63d0\u793a");
                builder.setMessage("\u4e3a\u4e86\u60a8\u7684\u4ea4\u6613\u5b89\u5168\uff0c\u9700\u8981\u5b89\u88c5\u201c\u5feb\u6377\u652f\u4ed8-\u534e\u4e3a\u5e94\u7528\u5e02\u573a\u201d\u670d\u52a1\uff0c\u624d\u80fd\u8fdb\u884c\u4ed8\u6b3e\u3002\n\n\u70b9\u51fb\u201c\u786e\u5b9a\u201d\uff0c\u7acb\u5373\u5b89\u88c5");
                builder.setCancelable(true);
                builder.setOnKeyListener(new BackKeyListener(installer));
                builder.setPositiveButton("\u786e\u5b9a",
                        new ConfirmInstallClickListener(installer, installer.apkPath, installer.context));
                builder.setNegativeButton("\u53d6\u6d88", new CancelInstallClickListener(installer));
                builder.show();
                break;
            case 3://show failure infomation
                installer.checkDialog.dismiss();
                // The only button reports failure through InstallFailedClickListener, which
                // receives this handler to reach the installer.
                AlertDialog alertDialog = new AlertDialog.Builder(installer.context).setTitle("\u5b89\u88c5\u5931\u8d25")
                        .setMessage("\u201c\u5feb\u6377\u652f\u4ed8-\u534e\u4e3a\u5e94\u7528\u5e02\u573a\u201d\u670d\u52a1\u5b89\u88c5\u5931\u8d25\uff0c\u8bf7\u8054\u7cfb\u5e94\u7528\u5f00\u53d1\u5546\u6216\u534e\u4e3a\u5ba2\u670d")
                        .setPositiveButton("\u786e\u5b9a", new InstallFailedClickListener(this)).create();
                alertDialog.show();
                break;
            case 4://fork run pm install
                // installDialog is assigned before the thread starts, so PmInstallRunnable sees it
                // non-null and posts what 5.
                installer.installDialog = ProgressDialog.show(installer.context, "",
                        "\u6b63\u5728\u5b89\u88c5\u201c\u5feb\u6377\u652f\u4ed8-\u534e\u4e3a\u5e94\u7528\u5e02\u573a\u201d\u670d\u52a1,\u8bf7\u7a0d\u7b49...",
                        true);
                installer.apkPath = (String) msg.obj;
                new Thread(new PmInstallRunnable(this)).start();
                break;
            case 5: //after-install post process
                installer.installDialog.dismiss();
                // obj is the Boolean from PmInstallRunnable: true sends successWhat (2), false
                // sends failWhat (3) with code "100003".
                if (msg.obj != null) {
                    boolean result = (Boolean) msg.obj;
                    if (installer.callback != null) {
                        if (result) {
                            installer.callback.sendEmptyMessage(installer.successWhat);
                        } else {
                            Message message = new Message();
                            message.what = installer.failWhat;
                            message.obj = "100003";
                            installer.callback.sendMessage(message);
                        }
                    }
                }
                break;
            default:
                break;
        }
        super.handleMessage(msg);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }
}
