package com.android.huawei.pay.plugin;

import android.app.Activity;
import android.os.Handler;

import java.util.Map;

public interface IHuaweiPay {
	public static final String interfaceName = "HuaweiPayApk";
	
	public boolean startPay(Activity activity, Map<String, Object> bundle, IPayHandler handler);
	
	/**
	 * Overload reporting through a platform Handler plus an int code, not IPayHandler.
	 */
	public boolean startPay(Activity activity, Map<String, Object> bundle, Handler handler, int retCode);

	/**
	 * Signed pay: the parameters are signed with the bean's RSA key and the result is checked with it.
	 */
	public boolean startPay(Activity activity, Map<String, Object> bundle, IPayResultCallBack callBack, UserConfigerBean conf);
}
