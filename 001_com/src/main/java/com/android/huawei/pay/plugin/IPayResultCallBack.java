package com.android.huawei.pay.plugin;

/**
 * 签名支付的结果回调，由调用方（宿主应用）实现
 */
public interface IPayResultCallBack {
	/**
	 * @param responseCode 0 表示支付成功且结果签名校验通过，否则 -1
	 */
	public void onFinish(int responseCode, String returnCode, String errMsg);
}
