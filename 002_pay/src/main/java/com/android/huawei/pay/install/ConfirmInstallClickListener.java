/*
 * Positive-button listener for the install confirmation dialog. It makes the APK readable. Then it
 * either hands the path to InstallHandler as what 4 for a direct pm install when INSTALL_PACKAGES
 * is held, or opens the system package installer and reports failWhat with code "100001" to the
 * callback.
 */
package com.android.huawei.pay.install;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Message;
import android.util.Log;

final class ConfirmInstallClickListener implements DialogInterface.OnClickListener {
    final PayApkInstaller installer;

    private final String apkPath;
    private final Context context;

    ConfirmInstallClickListener(PayApkInstaller installer, String apkPath, Context context) {
        this.installer = installer;
        this.apkPath = apkPath;
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        // Mode 644 lets the system installer, which runs as a different user, read the file from
        // this app's cache directory.
        PayApkInstaller.setFilePermission("644", apkPath);
        int permissionResult = context.checkCallingOrSelfPermission(android.Manifest.permission.INSTALL_PACKAGES);
        Log.e(installer.logTag, "permisstionGranted is 0 ?:" + permissionResult);
        // PERMISSION_GRANTED is 0; any other value takes the system-installer branch.
        boolean permisstionCheck = permissionResult == PackageManager.PERMISSION_GRANTED;
        if (permisstionCheck) {
            //if permission is granted, install directly
            dialog.dismiss();
            Message msg = new Message();
            // InstallHandler case 4 shows the progress dialog and starts PmInstallRunnable on
            // apkPath.
            msg.what = 4;
            msg.obj = apkPath;
            installer.handler.sendMessage(msg);
        } else {
            //if permission is not granted, open the system install page
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.parse("file://" + apkPath),
                    "application/vnd.android.package-archive");
            context.startActivity(intent);
            if (installer.callback != null) {
                Message message = new Message();
                message.what = installer.failWhat;
                message.obj = "100001";
                installer.callback.sendMessage(message);
            }
        }
    }

}
