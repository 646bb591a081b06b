/*
 * Declares only public static final String keys, and each key's value is spelled exactly like its
 * field name, so code may write either the constant or the same literal. The class has no state or
 * methods, so it works purely as a shared vocabulary of entry names.
 */
package com.android.huawei.pay.plugin;

/**
 * 参数用来解析bundle或者用map数据结构传递
 */
public class PayParameters {

	/**
	 * Keys are matched case-sensitively, so this entry must be written "userID" with a capital D,
	 * unlike accountId below.
	 */
	public static final String userID = "userID";

	public static final String userName = "userName";

	public static final String applicationID = "applicationID";

	public static final String amount = "amount";

	public static final String productName = "productName";

	public static final String productDesc = "productDesc";

	public static final String requestId = "requestId";

	public static final String notifyUrl = "notifyUrl";

	public static final String extReserved = "extReserved";

	public static final String urlver = "urlver";

	public static final String sign = "sign";

	/**
	 * This key uses an underscore, unlike the camel-case keys around it, and callers must match it
	 * exactly.
	 */
	public static final String sso_st = "sso_st";

	public static final String orderID = "orderID";

	public static final String currency = "currency";

	public static final String time = "time";

	public static final String smsMaxPayAmount = "smsMaxPayAmount";

	public static final String isUserApkAppId = "isUserApkAppId";
	
	public static final String errMsg = "errMsg";

	public static final String returnCode = "returnCode";

	public static final String sdkChannel = "sdkChannel";
	
	public static final String showLog = "showLog";
	
	public static final String partnerIDs = "partnerIDs";
	
	public static final String accessToken = "accessToken";
	
	public static final String environment = "environment";
	
	public static final String payTypes = "payTypes";
	
	public static final String accountId = "accountId";
	
	public static final String accountName = "accountName";
	
	public static final String canChangeAccount = "canChangeAccount";

	public static final String serviceCatalog = "serviceCatalog";
	
	public static final String packageName = "packageName";  
}
