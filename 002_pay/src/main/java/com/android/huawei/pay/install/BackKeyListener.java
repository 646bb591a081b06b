/*
 * Key listener for the install confirmation dialog: the back key closes the dialog and reports a
 * failure to the installer's callback.
 */
package com.android.huawei.pay.install;

import android.content.DialogInterface;
import android.os.Message;
import android.view.KeyEvent;

final class BackKeyListener implements DialogInterface.OnKeyListener {
    final PayApkInstaller installer;
    BackKeyListener(PayApkInstaller installHandler) {
        this.installer = installHandler;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

        // The back key dismisses the dialog and, if a callback is set, sends failWhat with the
        // code string "100001".
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
            dialog.dismiss();
            if (installer.callback != null) {
                Message message = new Message();
                message.what = installer.failWhat;
                message.obj = "100001";
                installer.callback.sendMessage(message);
            }
            // Returning true consumes the back key; returning false for other keys leaves them to
            // the dialog's normal handling.
            return true;
        }
        return false;
    }
}
