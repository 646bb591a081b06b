/*
 * Receives the bind result for the pay service and shares it with PayWorker through the helper's
 * fields.
 */
package com.android.huawei.pay.plugin;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.huawei.android.hwpay.service.IHuaweiPayService;

final class PayServiceConnection implements ServiceConnection {

		final MobileSecurePayHelper helper;

		PayServiceConnection(MobileSecurePayHelper payHelper) {
			helper = payHelper;
		}

		/**
		 * this method is called when the service is connected.
		 */
		@Override
		public final void onServiceConnected(ComponentName services, IBinder binder) {
			Log.e(MobileSecurePayHelper.TAG, "onServiceConnected 1");
			// The service is stored before notify, and both happen under lock. A worker waking
			// from wait therefore sees it set, and a worker that checks later skips waiting.
			synchronized (helper.lock) {
				helper.huaweiPayService = IHuaweiPayService.Stub
						.asInterface(binder);
				try {
					helper.huaweiPayService.finishedPayAction();
				} catch (RemoteException e) {
				}
				// 唤醒等待服务连接的支付线程
				helper.lock.notify();
			}
		}

		/**
		 * this method is called when the service is disconnected.
		 */
		@Override
		public final void onServiceDisconnected(ComponentName arg0) {
			DebugLog.logError(MobileSecurePayHelper.TAG, "onServiceDisconnected ");
			helper.huaweiPayService = null;
			// Clearing isPaying lets topay start a new payment and bind again after the service
			// goes away.
			helper.isPaying = false;
		}
	}
