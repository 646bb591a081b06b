/*
 * Runs the helper's follow-up steps on the handler's thread. It restarts topay, turns a raw
 * service reply into a JSON result for dealResult, or shows a toast for missing required fields.
 */
package com.android.huawei.pay.plugin;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

final class PayMessageHandler extends Handler {

		final MobileSecurePayHelper helper;

		PayMessageHandler(MobileSecurePayHelper payHelper) {
			helper = payHelper;
		}

		@Override
		public final void handleMessage(Message msg) {
			Log.e(MobileSecurePayHelper.TAG, "handleMessage  handleMessage");
			String resultString;
			switch (msg.what) {
			case MobileSecurePayHelper.toPay:
				helper.topay();
				break;
			case MobileSecurePayHelper.toback:
				// A null reply becomes a returnCode "2" result. A reply starting with "10000" is
				// wrapped into JSON with that whole string as returnCode and a
				// plugin-not-installed message. Any other reply is passed through unchanged.
				if (msg.obj == null) {
					resultString = "{\"returnCode\":\"2\",\"errMsg\":\" unknow reason.\"}";
				} else {
					resultString = (String) msg.obj;
					if (resultString.startsWith("10000"))
						resultString = "{\"returnCode\":\""
								+ resultString
								+ "\""
								+ ","
								+ "\"errMsg\":\" not install huaweipay plugin.\"}";
				}
				helper.dealResult(resultString);
				break;

			case MobileSecurePayHelper.toNullParameterIntrupt:
				Toast.makeText(helper.mContext, "支付参数必填项为空", Toast.LENGTH_LONG)
						.show();
				break;
			}
		}
	}
