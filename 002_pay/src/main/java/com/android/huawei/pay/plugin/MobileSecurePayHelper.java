/*
 * Drives one payment. Each startPay overload stores the activity, the payment map and one place to
 * report to. dealService then checks the required fields and the plugin version, and topay binds
 * to the wallet's pay service and starts a PayWorker thread. PayServiceConnection, PayWorker and
 * PayMessageHandler read and write this object's package-private fields, and lock hands the bound
 * service to the worker. The worker posts the reply to pluginHandler, which calls dealResult on
 * the handler's thread.
 */
package com.android.huawei.pay.plugin;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.android.huawei.pay.install.PluginInstaller;
import com.android.huawei.pay.util.Rsa;
import com.huawei.android.hwpay.service.IHuaweiPayService;
import com.huawei.android.hwpay.service.IRemoteServiceCallback;
import com.huawei.gamebox.buoy.sdk.core.util.StringUtil;
import com.huawei.gamebox.buoy.sdk.impl.BuoyOpenSDK;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MobileSecurePayHelper implements IHuaweiPay {
	IHuaweiPayService huaweiPayService;

	static final String TAG = "MobileSecurePayHelper";

	Activity mContext = null;

	ServiceConnection conn;

	/**
	 * Monitor shared with PayServiceConnection and PayWorker: the connection sets huaweiPayService
	 * and notifies under it, and the worker waits on it while the service is null.
	 */
	Integer lock = 1;

	/**
	 * True from topay until the worker finishes or the service disconnects; while it is true,
	 * topay refuses a second payment.
	 */
	boolean isPaying = false;

	Map<String, Object> payInfo;

	/**
	 * Created in the constructor with the default Handler constructor, so it handles messages on
	 * the thread that built this helper, which must have a Looper.
	 */
	final Handler pluginHandler;

	IRemoteServiceCallback mCallback;

	private PackageInfo assetsApkInfo;
	private IPayHandler prePayHandler;
	private Handler preHandler;
	private int what;
	private IPayResultCallBack payCallBack;

	private UserConfigerBean userConfigerBean;// 签名调ID参数

	public MobileSecurePayHelper() {

		conn = new PayServiceConnection(this); // 连接服务
		pluginHandler = new PayMessageHandler(this); //处理返回的handler
		mCallback = new PayRemoteCallback(this); //处理返回的callback
	}

	// token 默认取
	private void getDefaultAT() {
		if (payInfo == null) {
			return;
		}
		String accessToken = AccessTokenProvider.getAccessToken();
		DebugLog.logError(TAG, " AT " + (TextUtils.isEmpty(accessToken) ? "empty" : "***"));
		// A token is added only when one is found, so an accessToken the caller put in payInfo
		// stays when none is available.
		if (!TextUtils.isEmpty(accessToken))
			payInfo.put("accessToken", accessToken);
	}

	final boolean topay() {
		if (isPaying)
			return false;

		if(!SignatureChecker.isWalletSigned(this.mContext)) {
			return false;
		}

		// isPaying is set before binding and starting the worker, so a second call during this
		// payment returns false.
		isPaying = true;
		// Binding happens only when no service is held. The bind is asynchronous, and
		// PayServiceConnection supplies the service later while the worker waits.
		if (huaweiPayService == null) {
			Intent inte = new Intent(IHuaweiPayService.class.getName());
			inte.setPackage("com.huawei.appmarket.wallet");
			ComponentName name = inte.getComponent();
			String packag = inte.getPackage();
			DebugLog.logError(TAG, "inte name " + name + " name " + packag
					+ " inte " + inte.getAction());
			mContext.getApplicationContext().bindService(inte, conn,
					Context.BIND_AUTO_CREATE);
		}

		// These calls add the token and role fields to payInfo before the worker thread starts,
		// because the worker hands payInfo to the service.
		getDefaultAT(); // 包装AT默认值
		this.getRoleParam();

		final PayWorker worker = new PayWorker(this);
		new Thread(worker).start();

		return isPaying;
	}

	private void getRoleParam() {
		// A null or empty role map adds nothing; otherwise each of the three role keys is copied
		// when StringUtil.isNull does not reject its value.
		HashMap roleInfo = BuoyOpenSDK.getIntance().getRoleInfo(this.mContext);
		if(roleInfo != null) {
			if(roleInfo.isEmpty()) {
				return;
			}

			this.dealRoleParam("gameRole", roleInfo);
			this.dealRoleParam("gameRank", roleInfo);
			this.dealRoleParam("gameArea", roleInfo);
		}
	}

	private void dealRoleParam(String key, HashMap<String, String> roleInfo) {
		String value = roleInfo.get(key);
		if(!StringUtil.isNull(value)) {
			this.payInfo.put(key, value);
		}
	}
	
	private static final int sdk_version = 1;
	/**
	 * Message codes for pluginHandler: toPay reruns topay, toback delivers a result string, and
	 * toNullParameterIntrupt shows a toast about empty required fields.
	 */
	static final int toPay = 2;
	static final int toback = 3;
	static final int toNullParameterIntrupt = 4;

	private boolean dealService() {
		// The version is set before the check, so it is in payInfo on every path past this line.
		this.payInfo.put("payPluginVersion", 2);
		if(!this.ParameterCheck()) {
			Message msg = this.pluginHandler.obtainMessage(toNullParameterIntrupt);
			this.pluginHandler.sendMessage(msg);
			return false;
		}

		PluginInstaller pi = new PluginInstaller(this.mContext, this.payInfo);
		// When checkVersion returns false, the payment stops here and topay is not reached.
		if(!pi.checkVersion(this.pluginHandler)) {
			return false;
		}

		// a bundled plugin apk newer than the installed one gets installed first
		if(this.isAssetExist("HuaweiPayService.apk")) {
			File cacheDir = this.mContext.getCacheDir();
			String apkpath = cacheDir.getAbsolutePath() + File.separator + "HuaweiPayService.apk";
			if(PluginInstaller.copyAsset(this.mContext, "HuaweiPayService.apk", apkpath)) {
				this.assetsApkInfo = PluginInstaller.getArchiveInfo(this.mContext, apkpath);
				// getLocalApkVersion returns -1 when the wallet package is not installed, so any
				// bundled copy then counts as newer. For example, bundled 5 against installed 3
				// shows the upgrade dialog and returns false, while installed 5 goes on to pay.
				if(this.assetsApkInfo.versionCode > this.getLocalApkVersion(this.mContext, "com.huawei.appmarket.wallet")) {
					pi.showUpgradeDialog(this.mContext, this.pluginHandler, apkpath);
					return false;
				}
			}
		}

		PayLog.is(TAG, "enter startPay() payInfo = " + this.payInfo.toString() + ", is in paying " + this.isPaying + " huaweiPayService " + this.huaweiPayService);
		return this.topay();
	}

	private int getLocalApkVersion(Context context, String packageName) {
		PackageManager packageManager = context.getPackageManager();
		try {
			return packageManager.getPackageInfo(packageName, 0).versionCode;
		}
		catch(PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return -1;
		}
	}

	private boolean isAssetExist(String fileName) {
		String[] names = null;
		AssetManager assets = this.mContext.getApplicationContext().getAssets();
		try {
			names = assets.list("");
		}
		catch(IOException e) {
			e.printStackTrace();
		}

		int count = names.length;
		int i;
		for(i = 0; i < count; ++i) {
			if(names[i].equals(fileName)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Each key in PayParamKeys.requiredParams must map to a value that is neither null nor the
	 * empty string; values are cast to String for the comparison.
	 */
	private boolean ParameterCheck() { // 判断必须项
		List<String> requiredParams = PayParamKeys.requiredParams;
		for (String key : requiredParams) {
			Object v = payInfo.get(key);
			if (v == null || "".equals((String) v))
				return false;
		}
		return true;
	}

	/**
	 * 支付请求
	 * 
	 */
	@Override
	public boolean startPay(Activity ac, Map<String, Object> payInfo,
			final IPayHandler prePayHandler) {
		this.mContext = ac; // 支付activity
		this.prePayHandler = prePayHandler;
		this.payInfo = payInfo; // 支付参数
		
		return dealService();
	}

	private void analysisResult(String result) {
		Map<String, String> map = parseResultString(result);
		prePayHandler.onFinish(map);
	}

	/**
	 * returnCode is read with getString, so malformed JSON or a missing returnCode throws and
	 * yields a map holding only returnCode "-1". The other keys map to null when they are absent
	 * or JSON null.
	 */
	private Map<String, String> parseResultString(String result) {
		Map<String, String> map = new HashMap<String, String>();
		try {
			JSONObject jsonobject = new JSONObject(result);
			map.put("returnCode", jsonobject.getString("returnCode"));
			map.put("userName",
					(jsonobject.isNull("userName")) ? null : jsonobject
							.getString("userName"));
			map.put("errMsg",
					jsonobject.isNull("errMsg") ? null : jsonobject
							.getString("errMsg"));
			map.put("amount",
					jsonobject.isNull("amount") ? null : jsonobject
							.getString("amount"));
			map.put("sign",
					jsonobject.isNull("sign") ? null : jsonobject
							.getString("sign"));
			map.put("orderID",
					jsonobject.isNull("orderID") ? null : jsonobject
							.getString("orderID"));
			map.put("requestId",
					jsonobject.isNull("requestId") ? null : jsonobject
							.getString("requestId"));
			map.put("time",
					jsonobject.isNull("time") ? null : jsonobject
							.getString("time"));
			map.put("isCheckReturnCode",
					jsonobject.isNull("isCheckReturnCode") ? null : jsonobject
							.getString("isCheckReturnCode"));
		} catch (Exception e) {
			e.printStackTrace();
			map.put("returnCode", "-1");
		}
		return map;
	}

	/**
	 * One target is used, checked in the order Handler, IPayHandler, IPayResultCallBack, and
	 * targets set by earlier startPay calls stay set. The Handler gets the raw string under the
	 * caller's what code. With no target set, the result is dropped.
	 */
	final void dealResult(String result) {
		if (preHandler != null) {
			final Message msg = preHandler.obtainMessage(what);
			msg.obj = result;
			preHandler.sendMessage(msg);
			return;
		}
		if (prePayHandler != null) {
			// 根据返回数据调用支付回调
			analysisResult(result);
			return;
		}
		if (payCallBack != null) {
			analysisResultForCallBack(result);
			return;
		}
	}

	private void analysisResultForCallBack(String returnStr) {
		// 把return里面的内容放到反回的对象和map中
		Map<String, String> params = parseResultString(returnStr);
		PayResult result = ResultMapToBean(params);

		// Stays -1 unless the reply reports success and its RSA signature verifies against the
		// configured public key.
		int responseCode = -1;

		if ("0".equals(result.returnCode) && "success".equals(result.errMsg)) {
			Map<String, String> map1 = new HashMap<String, String>();
			map1.put("userName", result.userName);
			map1.put("orderID", result.orderID);
			map1.put("amount", result.amount);
			map1.put("errMsg", result.errMsg);
			map1.put("time", result.time);
			map1.put("requestId", result.requestId);
			// returnCode joins the verified string only when the reply sets isCheckReturnCode to
			// "yes".
			if ("yes".equals(result.isCheckReturnCode)) {
				map1.put("returnCode", result.returnCode);
			}
			// 获取原始的待签名字符串
			String signStr = ParamJoiner.buildSignString(map1);
			// ParamJoiner sorts the keys and drops null values, so absent reply fields are left
			// out of the verified string.
			if (Rsa.doCheck(signStr, result.sign, userConfigerBean.rsaPublic)) {
				responseCode = 0;
			}
		}
		this.payCallBack.onFinish(responseCode, result.returnCode,result.errMsg);
	}

	private PayResult ResultMapToBean(Map<String, String> mapResult) {
		PayResult result = new PayResult();
		result.returnCode = mapResult.get("returnCode");
		result.errMsg = mapResult.get("errMsg");
		result.userName = mapResult.get("userName");
		result.amount = mapResult.get("amount");
		result.sign = mapResult.get("sign");
		result.orderID = mapResult.get("orderID");
		result.requestId = mapResult.get("requestId");
		result.time = mapResult.get("time");
		result.isCheckReturnCode = mapResult.get("isCheckReturnCode");
		return result;
	}

	@Override
	public boolean startPay(Activity ac, Map<String, Object> payInfo,
			Handler prePayHandler, int what) {
		this.mContext = ac; // 支付activity
		this.preHandler = prePayHandler;
		this.what = what;
		this.payInfo = payInfo; // 支付参数
		
		return dealService();
	}

	/**
	 * 校验并签名支付参数后发起支付
	 * 
	 * @return 是否发起支付
	 */
	@Override
	public boolean startPay(Activity ac, Map<String, Object> payInfo,
			final IPayResultCallBack callBack, UserConfigerBean conf) {
		this.mContext = ac; // 支付activity
		this.payCallBack = callBack;
		this.payInfo = payInfo; // 支付参数
		// userConfigerBean must be set before ParameterMustCheck, which reads it.
		this.userConfigerBean = conf; // 签名调ID参数

		String parameterCheck = ParameterMustCheck(payInfo); 
		// Any text other than the pass string means a check failed. Only the toast message is
		// posted, and the detail text is not passed on.
		if (!parameterCheck.equals("pass ParameterMustCheck")) {
			final Message msg = pluginHandler.obtainMessage(toNullParameterIntrupt);
			pluginHandler.sendMessage(msg);
			return false;
		}

		// The RSA signature covers only the signedParams fields, joined in sorted order, and is
		// stored in payInfo under "sign" for the service.
		String noSign = ParamJoiner.buildSignString(filterMap(payInfo));
		String sign = Rsa.sign(noSign, userConfigerBean.rsaPrivate);
		DebugLog.logError("rsa sign", "pre noSign: " + noSign + "  sign: "
				+ sign);
		payInfo.put("sign", sign);

		return dealService();
	}

	/**
	 * 取出需要签名的字段
	 * 
	 */
	private Map<String, String> filterMap(Map<String, Object> payInfo) {
		// Copies the signedParams entries, casting each value to String; ParameterMustCheck has
		// already checked that none is null or empty.
		Map<String, String> map = new HashMap<String, String>();
		List<String> signedParamsKey = PayParamKeys.signedParams;
		for (String key : signedParamsKey) {
			map.put(key, (String) payInfo.get(key));
		}
		return map;
	}

	/**
	 * 正式接口参数校验，参数为Null或“”
	 * 
	 * @return 校验结果，通过时为 "pass ParameterMustCheck"
	 */
	private String ParameterMustCheck(Map<String, Object> payInfo) {
		String back = "pass ParameterMustCheck";

		boolean uCheck = userConfigerBean.isBeanComplete();
		if (!uCheck)
			return "userConfigerBean is broken.user config error.";

		// applicationID and userID come from the config and overwrite any caller values before the
		// signed-field check runs.
		payInfo.put("applicationID", userConfigerBean.appId);
		payInfo.put("userID", userConfigerBean.userId);

		List<String> signedParams = PayParamKeys.signedParams;
		for (String key : signedParams) {
			Object v = payInfo.get(key);
			if (v == null || "".equals((String) v))
				return "sign param:" + key + " is null or \"\",  plz check.";
		}
		return back;
	}
}
