package com.android.huawei.pay.plugin;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.huawei.android.hwpay.service.IHuaweiPayService;

final class PayServiceConnection implements ServiceConnection {
    final MobileSecurePayHelper payHelper;

    PayServiceConnection(MobileSecurePayHelper helper) {
        super();
        this.payHelper = helper;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder) {
        PayLog.i(MobileSecurePayHelper.TAG, "onServiceConnected 1");
        synchronized(this.payHelper.lock) {
            this.payHelper.huaweiPayService = IHuaweiPayService.Stub.asInterface(binder);
            try {
                this.payHelper.huaweiPayService.finishedPayAction();
            }
            catch(RemoteException e) {
            }

            this.payHelper.lock.notify();
        }
    }

    public final void onServiceDisconnected(ComponentName name) {
        PayLog.i(MobileSecurePayHelper.TAG, "onServiceDisconnected ");
        this.payHelper.huaweiPayService = null;
        this.payHelper.isPaying = false;
    }
}
