/*
 * Performs the blocking pay call off the calling thread and posts its reply to the helper's
 * pluginHandler as a toback message.
 */
package com.android.huawei.pay.plugin;

import android.os.Message;

final class PayWorker implements Runnable {

		/** How long the worker waits for the pay service to connect. */
		static long connectTimeout = 30 * 1000;

		final MobileSecurePayHelper helper;

		PayWorker(MobileSecurePayHelper payHelper) {
			helper = payHelper;
		}

		@Override
		public final void run() {
			String result;
			try {
				synchronized (helper.lock) {
					// The null check is made under lock, so a connection that has already arrived
					// is not waited for. With no connection after 30 s, the pay call below throws
					// and the failure result is sent.
					if (helper.huaweiPayService == null) {
						helper.lock.wait(connectTimeout);
					}
				}
				// 掉起HuaweiPay支付
				String orderId = helper.huaweiPayService.pay(helper.payInfo,
						helper.mCallback);
				// After the call, the pay state is reset and the service unbound, so a later topay
				// binds afresh.
				helper.isPaying = false;
				helper.mContext.getApplicationContext().unbindService(
						helper.conn);
				helper.huaweiPayService = null;
				helper.mContext = null;
				DebugLog.logError(MobileSecurePayHelper.TAG, "After Pay: " + orderId + " isPaying "
						+ helper.isPaying + " huaweiPayService "
						+ helper.huaweiPayService + " mContext"
						+ helper.mContext);
				// 返回支付服务的结果
				result = orderId;
			} catch (Exception ex) {
				// 支付后发生异常了，返回当前异常信息
				ex.printStackTrace();
				helper.isPaying = false;
				helper.mContext.getApplicationContext().unbindService(helper.conn);
				helper.huaweiPayService = null;
				// Any exception, including a missing service after the timeout, is reported as a
				// returnCode "30099" JSON result carrying the exception text.
				result = "{\"returnCode\":\"30099\",\"errMsg\":\""
						+ ex.toString() + "\"}";

			}

			final Message msg = helper.pluginHandler.obtainMessage(MobileSecurePayHelper.toback);
			msg.obj = result;
			helper.pluginHandler.sendMessage(msg);
		}
	}
