// Stand-in for the pay service's interface (its AIDL is not shipped with the plug-in). Only the
// in-process binder is served: asInterface finds the service by queryLocalInterface.
package com.huawei.android.hwpay.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.Map;

public interface IHuaweiPayService extends IInterface {
	/** Pays with the request's parameters; answers the result as JSON. */
	public String pay(Map params, IRemoteServiceCallback callback) throws RemoteException;

	public void finishedPayAction() throws RemoteException;

	public static abstract class Stub extends Binder implements IHuaweiPayService {
		private static final String DESCRIPTOR = IHuaweiPayService.class.getName();

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IHuaweiPayService asInterface(IBinder binder) {
			// Remote binders give null, unlike AIDL, which returns a proxy.
			return binder == null ? null : (IHuaweiPayService) binder.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
