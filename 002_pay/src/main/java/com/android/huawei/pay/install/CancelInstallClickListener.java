/*
 * Negative-button listener for the install confirmation dialog: dismisses it and, when a callback
 * is set, reports failWhat with the code string "100002", so the caller learns the install was
 * declined.
 */
package com.android.huawei.pay.install;

import android.content.DialogInterface;
import android.os.Message;

final class CancelInstallClickListener implements DialogInterface.OnClickListener {
    final PayApkInstaller installer;
    CancelInstallClickListener(PayApkInstaller installer) {
        this.installer = installer;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
            dialog.dismiss();
            if (installer.callback != null) {
                Message message = new Message();
                message.what = installer.failWhat;
                message.obj = "100002";
                installer.callback.sendMessage(message);
            }
    }
}
