/*
 * Worker job started by InstallHandler case 4 that runs pm install on the installer's apkPath and
 * posts what 5 with the Boolean outcome back to InstallHandler.
 */
package com.android.huawei.pay.install;

import android.content.Intent;
import android.net.Uri;
import android.os.Message;

final class PmInstallRunnable implements Runnable {

    final InstallHandler handler;

    PmInstallRunnable(InstallHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        String result = handler.installer.runPmInstall(handler.installer.apkPath);
        boolean data = false;
        // Text containing "Success" counts as installed. Other text opens the system installer and
        // leaves data false. Null means runPmInstall already opened the installer.
        if (result != null && result.contains("Success")) {
            data = true;
        } else if (result != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri
                    .parse("file://"+handler.installer.apkPath), "application/vnd.android.package-archive");
            handler.installer.context.startActivity(intent);
        }
        if (handler.installer.installDialog != null) {
            Message message = new Message();
            message.what = 5;
            message.obj = data;
            handler.installer.handler.sendMessage(message);
        }
    }
}
