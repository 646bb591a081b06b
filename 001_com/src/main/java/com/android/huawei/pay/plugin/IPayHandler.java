/*
 * Single-method callback the host app implements to receive a pay result as a string map.
 */
package com.android.huawei.pay.plugin;

import java.util.Map;

/**
 * 支付结果回调，由调用方（宿主应用）实现
 */
public interface IPayHandler {
	public void onFinish(Map<String, String> payResp);
}
