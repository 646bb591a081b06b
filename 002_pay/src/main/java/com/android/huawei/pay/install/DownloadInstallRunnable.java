package com.android.huawei.pay.install;

import android.app.Activity;

import com.android.huawei.pay.net.NetRequestUtil;
import com.android.huawei.pay.plugin.LogUtil;

import org.json.JSONObject;

final class DownloadInstallRunnable implements Runnable {

    private final String apkPath;
    final PayApkInstaller installer;

    DownloadInstallRunnable(PayApkInstaller installer, String downloadPath) {
        this.installer = installer;
        this.apkPath = downloadPath;
    }

    @Override
    public final void run() {
        boolean copySuccess = PayApkInstaller.copyAssetToFile(installer.context,
                "HuaweiPayService.apk",
                apkPath);
        LogUtil.log("HuaweiPayInstall", "HuaweiPayInstall context "
                + installer.context + " has " + copySuccess);
        if (installer.context != null) {
            boolean hasFinish = ((Activity)installer.context).isFinishing();
            LogUtil.log("HuaweiPayInstall", "HuaweiPayInstall context" + hasFinish);
        }
        if (copySuccess) {
            installer.sendResult( true, apkPath);
            return;
        }
        String url = "";
        try {
            String back = NetRequestUtil.requestPayApkInfo((String) installer.params.get("applicationID"));
            LogUtil.log("NetRequestUtil Back", back);
            if (NetRequestUtil.isValidResponse(back)) {
                JSONObject jsonOBJ = new JSONObject(back);
                url = jsonOBJ.getString("downloadUrl");
                LogUtil.log("DownloadUrl", url);
            }
        } catch (Exception e) {
            // 请求或解析失败时 url 保持为空
        }

        if (PayApkInstaller.downloadFromUrl(installer.context, url, apkPath)) {
            installer.sendResult(true, apkPath);
        } else {
            installer.sendResult(false, apkPath);
        }
    }
}
