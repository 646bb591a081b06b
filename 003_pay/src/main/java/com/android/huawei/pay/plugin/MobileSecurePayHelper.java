package com.android.huawei.pay.plugin;

import android.app.Activity;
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
import com.huawei.android.hwpay.service.IHuaweiPayService;
import com.huawei.android.hwpay.service.IRemoteServiceCallback;
import com.huawei.gamebox.buoy.sdk.core.util.StringUtil;
import com.huawei.gamebox.buoy.sdk.impl.BuoyOpenSDK;
import com.huawei.hwid.openapi.OpenHwID;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MobileSecurePayHelper implements IHuaweiPay {
    Activity mContext;
    IHuaweiPayService huaweiPayService;
    IRemoteServiceCallback mCallback;
    Map<String, Object> payInfo;
    private Handler preHandler;
    Integer lock;
    private PackageInfo assertsApkInfo;
    private IPayHandler prePayHandler;
    private static final int sdk_version = 1;
    private static final int toPay = 2;
    private static final int toback = 3;
    private static final int toNullParameterIntrupt = 4;
    private int what;
    boolean isPaying;
    final Handler pluginHandler = new PluginHandler(this);
    final static String TAG = "k";
    ServiceConnection conn = new PayServiceConnection(this);

    public MobileSecurePayHelper() {
        super();
        this.mContext = null;
        this.lock = 1;
        this.isPaying = false;
        this.mCallback = new RemoteCallback(this);
    }

    private void getDefaultAT() {
        if(this.payInfo == null) {
            return;
        }

        String accesstoken = this.getDefaultAccessToken();
        PayLog.is(TAG, " AT " + (TextUtils.isEmpty(accesstoken) ? "null" : "******"));
        if(!TextUtils.isEmpty(accesstoken)) {
            this.payInfo.put("accessToken", accesstoken);
        }
    }

    final boolean topay() {
        if(this.isPaying) {
            return false;
        }

        if(!SignatureChecker.isWalletSigned(this.mContext)) {
            return false;
        }

        this.isPaying = true;
        if(this.huaweiPayService == null) {
            Intent conIntent = new Intent(IHuaweiPayService.class.getName());
            conIntent.setPackage("com.huawei.appmarket.wallet");
            this.mContext.getApplicationContext().bindService(conIntent, this.conn, 1);
        }

        this.getDefaultAT();
        this.getRoleParam();
        new Thread(new PayTask(this)).start();
        return this.isPaying;
    }

    private void getRoleParam() {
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

    private boolean dealService() {
        this.payInfo.put("payPluginVersion", 2);
        if(!this.ParameterCheck()) {
            Message msg = this.pluginHandler.obtainMessage(4);
            this.pluginHandler.sendMessage(msg);
            return false;
        }

        PluginInstaller pi = new PluginInstaller(this.mContext, this.payInfo);
        if(!pi.checkPlugin(this.pluginHandler)) {
            return false;
        }

        // a bundled plugin apk newer than the installed one gets installed first
        if(this.isAsserts_spExist("HuaweiPayService.apk")) {
            File cacheDir = this.mContext.getCacheDir();
            String apkpath = cacheDir.getAbsolutePath() + File.separator + "HuaweiPayService.apk";
            if(PluginInstaller.copyAsset(this.mContext, "HuaweiPayService.apk", apkpath)) {
                this.assertsApkInfo = PluginInstaller.getApkInfo(this.mContext, apkpath);
                if(this.assertsApkInfo.versionCode > this.getLocalApkVersion(this.mContext, "com.huawei.appmarket.wallet")) {
                    pi.installApk(this.mContext, this.pluginHandler, apkpath);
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

    private boolean isAsserts_spExist(String fileName) {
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

    private boolean ParameterCheck() {
        String[] keys = RequiredParams.requiredKeys;
        int count = keys.length;
        int i;
        for(i = 0; i < count; ++i) {
            Object value = this.payInfo.get(keys[i]);
            if(value == null) {
                return false;
            }

            if(String.class.cast(value).equals("")) {
                return false;
            }
        }

        return true;
    }

    private void analysisResult(String result) {
        Map<String, String> resultMap = this.parseResultString(result);
        this.prePayHandler.onFinish(resultMap);
    }

    private Map<String, String> parseResultString(String result) {
        Map<String, String> resultMap = new HashMap<>();
        try {
            JSONObject json = new JSONObject(result);
            resultMap.put("returnCode", json.getString("returnCode"));
            String nullValue = null;
            String value = json.isNull("userName") ? nullValue : json.getString("userName");
            resultMap.put("userName", value);
            value = json.isNull("errMsg") ? nullValue : json.getString("errMsg");
            resultMap.put("errMsg", value);
            value = json.isNull("amount") ? nullValue : json.getString("amount");
            resultMap.put("amount", value);
            value = json.isNull("sign") ? nullValue : json.getString("sign");
            resultMap.put("sign", value);
            value = json.isNull("orderID") ? nullValue : json.getString("orderID");
            resultMap.put("orderID", value);
            value = json.isNull("requestId") ? nullValue : json.getString("requestId");
            resultMap.put("requestId", value);
            value = json.isNull("time") ? nullValue : json.getString("time");
            resultMap.put("time", value);
            value = nullValue;
            if(!json.isNull("isCheckReturnCode")) {
                value = json.getString("isCheckReturnCode");
            }

            resultMap.put("isCheckReturnCode", value);
        }
        catch(Exception e) {
            e.printStackTrace();
            resultMap.put("returnCode", "-1");
        }

        return resultMap;
    }

    final void dealResult(String result) {
        if(this.preHandler != null) {
            Message msg = this.preHandler.obtainMessage(this.what);
            msg.obj = result;
            this.preHandler.sendMessage(msg);
            return;
        }

        if(this.prePayHandler != null) {
            this.analysisResult(result);
        }
    }

    public boolean startPay(Activity mContext, Map<String, Object> payInfo, Handler preHandler, int what) {
        this.mContext = mContext;
        this.preHandler = preHandler;
        this.what = what;
        this.payInfo = payInfo;
        return this.dealService();
    }

    public boolean startPay(Activity mContext, Map<String, Object> payInfo, IPayHandler prePayHandler) {
        this.mContext = mContext;
        this.prePayHandler = prePayHandler;
        this.payInfo = payInfo;
        return this.dealService();
    }

    private String getDefaultAccessToken() {
        String accessToken = null;
        HashMap userInfo = OpenHwID.getDefaultUserInfo();
        if(userInfo != null) {
            accessToken = (String) userInfo.get("accesstoken");
        }

        return accessToken;
    }
}
