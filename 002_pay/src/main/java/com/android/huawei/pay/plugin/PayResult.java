/*
 * Plain holder for the string fields of one pay service answer.
 */
package com.android.huawei.pay.plugin;

/**
 * 支付服务返回结果的各字段
 */
final class PayResult {
	String returnCode;
	String errMsg;
	String userName;
	String amount;
	String sign;
	String orderID;
	String requestId;
	String time;
	String isCheckReturnCode;
}
