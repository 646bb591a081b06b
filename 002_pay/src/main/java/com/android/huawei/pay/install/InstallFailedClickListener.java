/*
 * Button listener for the install-failure dialog shown by InstallHandler case 3: closes the dialog
 * and, when a callback is set, sends failWhat with the code string "100000" to it.
 */
package com.android.huawei.pay.install;

import android.content.DialogInterface;
import android.os.Message;

final class InstallFailedClickListener implements DialogInterface.OnClickListener {
    final InstallHandler handler;
    InstallFailedClickListener(InstallHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (handler.installer.callback != null) {
            Message message = new Message();
            message.what = handler.installer.failWhat;
            message.obj = "100000";
            handler.installer.callback.sendMessage(message);
        }
    }
}
