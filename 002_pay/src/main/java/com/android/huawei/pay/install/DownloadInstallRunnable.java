/*
 * Worker-thread job started by startInstall that puts the service APK at apkPath and reports
 * through sendResult, which posts what 1 (success) or 3 (failure) to InstallHandler. The bundled
 * asset is tried first. Only if copying it fails is a download URL requested for the applicationID
 * parameter and the file downloaded.
 */
package com.android.huawei.pay.install;

import android.app.Activity;

import com.android.huawei.pay.http.PayHttpClient;
import com.android.huawei.pay.plugin.DebugLog;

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
        DebugLog.logError("HuaweiPayInstall", "HuaweiPayInstall context "
                + installer.context + " has " + copySuccess);
        if (installer.context != null) {
            // The context must be an Activity here; the finishing state is only logged.
            boolean hasFinish = ((Activity)installer.context).isFinishing();
            DebugLog.logError("HuaweiPayInstall", "HuaweiPayInstall context" + hasFinish);
        }
        if (copySuccess) {
            installer.sendResult( true, apkPath);
            return;
        }
        // url stays empty when the request fails or the reply is not JSON; downloadFromUrl then
        // returns false because new URL("") throws MalformedURLException, an IOException caught in
        // downloadFile.
        String url = "";
        try {
            String back = PayHttpClient.getDownloadUrl((String) installer.params.get("applicationID"));
            DebugLog.logError("NetRequestUtil Back", back);
            if (PayHttpClient.isJsonObject(back)) {
                JSONObject jsonOBJ = new JSONObject(back);
                url = jsonOBJ.getString("downloadUrl");
                DebugLog.logError("DownloadUrl", url);
            }
        } catch (Exception e) {
            // 请求或解析失败时 url 保持为空
            DebugLog.logError("HuaweiPayInstall", "fetch download url error " + e);
        }

        if (PayApkInstaller.downloadFromUrl(installer.context, url, apkPath)) {
            installer.sendResult(true, apkPath);
        } else {
            installer.sendResult(false, apkPath);
        }
    }
}
