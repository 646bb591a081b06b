// Stand-in for the pay service's callback interface (its AIDL is not shipped with the plug-in).
package com.huawei.android.hwpay.service;

import android.os.Binder;

public interface IRemoteServiceCallback {
	public static abstract class Stub extends Binder implements IRemoteServiceCallback {
	}
}
