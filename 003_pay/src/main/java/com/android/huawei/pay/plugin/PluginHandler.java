/*
 * Dispatches messages for a MobileSecurePayHelper on the looper of the thread that created this
 * handler, since it uses the no-argument Handler constructor. One code starts payment through
 * topay, one turns the string in msg.obj into a JSON result for dealResult, and one shows a long
 * toast on the helper's context. Other codes are dropped.
 */
package com.android.huawei.pay.plugin;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

final class PluginHandler extends Handler {
    final MobileSecurePayHelper helper;

    PluginHandler(MobileSecurePayHelper helper) {
        this.helper = helper;
    }

    @Override
    public final void handleMessage(Message msg) {
        PayLog.i(MobileSecurePayHelper.TAG, "handleMessage  handleMessage");
        switch(msg.what) {
            case MobileSecurePayHelper.toPay: {
                this.helper.topay();
                return;
            }
            case MobileSecurePayHelper.toback: {
                String msgObj = (String)msg.obj;
                // A null result becomes returnCode 2. A code such as "10000" becomes
                // {"returnCode":"10000",...}. Any other string is passed on unchanged.
                if(msgObj == null) {
                    msgObj = "{\"returnCode\":\"2\",\"errMsg\":\" unknow reason.\"}";
                }
                else if(msgObj.startsWith("10000")) {
                    msgObj = "{\"returnCode\":\"" + msgObj + "\",\"errMsg\":\" not install huaweipay plugin.\"}";
                }

                this.helper.dealResult(msgObj);
                return;
            }
            case MobileSecurePayHelper.toNullParameterIntrupt: {
                Toast.makeText(this.helper.mContext, "\u652f\u4ed8\u53c2\u6570\u5fc5\u586b\u9879\u4e3a\u7a7a", Toast.LENGTH_LONG).show();
                return;
            }
            default: {
                return;
            }
        }
    }
}
