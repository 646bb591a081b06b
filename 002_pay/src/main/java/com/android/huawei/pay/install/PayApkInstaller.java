/*
 * Ensures the payment service package is installed at version 200 or later; otherwise it obtains
 * the package's APK and installs it after user confirmation. startInstall returns the installed
 * state at once. If the package is missing, it shows a progress dialog and starts
 * DownloadInstallRunnable. That job's outcome flows through sendResult into InstallHandler, then
 * to the dialog listeners and PmInstallRunnable, and finally to the caller's Handler as
 * successWhat or failWhat. The fields are package-private state shared by those helper classes.
 */
package com.android.huawei.pay.install;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.huawei.pay.plugin.DebugLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * 检查并安装“快捷支付-华为应用市场”服务
 */
public class PayApkInstaller {
    /**
     * Caller's result Handler, set by startInstall; every sender checks it for null before use.
     */
    Handler callback;
    /**
     * Created with the no-argument Handler constructor, so this object must be constructed on a
     * thread with a Looper, and all install messages run on that thread.
     */
    Handler handler = new InstallHandler(this);
    Context context;
    Map<String, Object> params;
    String logTag = PayApkInstaller.class.getSimpleName();
    private int versionCode;
    int successWhat;
    int failWhat;
    /**
     * Written by InstallHandler for what 1 and 4; read by PmInstallRunnable and by runPmInstall's
     * fallback.
     */
    String apkPath;
    ProgressDialog checkDialog;
    ProgressDialog installDialog;

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param params  支付参数，下载时读取其中的 applicationID
     */
    public PayApkInstaller(Context context, Map<String, Object> params) {
        this.context = context;
        this.params = params;
    }

    /**
     * 校验安装服务。异步返回结果
     *
     * @param mhandler 结果的接受者
     * @return 是否已安装
     */
    public final boolean startInstall(Handler mhandler) {
        boolean retVal = false;
        retVal = isAppInstalled("com.huawei.appmarket.wallet");
        String downloadPath = context.getCacheDir().getAbsolutePath() + "/hwpay.apk";
        // These must be set before the worker starts, because every later result is delivered
        // through them.
        this.callback = mhandler;
        this.successWhat = 2;
        this.failWhat = 3;
        // When the package is already installed, nothing is posted to the callback and the return
        // value is the only result; the preference value (-10 when absent) is only logged.
        if (retVal) {
            int assetsVersion = SdkPrefsReader.getPrefsInt(context, "assetsPayApkVersionCode");
            DebugLog.logError(logTag, "assetsApkVersion " + assetsVersion + "versionCode" + versionCode);
        } else {
            checkDialog = ProgressDialog.show(context, "",
                    "\u6b63\u5728\u68c0\u6d4b\u201c\u5feb\u6377\u652f\u4ed8-\u534e\u4e3a\u5e94\u7528\u5e02\u573a\u201d\u7248\u672c",
                    true);
            // Results come back later through sendResult on InstallHandler.
            new Thread(new DownloadInstallRunnable(this, downloadPath)).start();
        }
        return retVal;
    }

    protected final void sendResult(boolean result, String apkPath) {
        Message msg = new Message();
        if (result) {
            // what 1 opens the confirmation dialog and what 3 the failure dialog; obj carries the
            // path for case 1.
            msg.what = 1;
        } else {
            msg.what = 3;
        }
        msg.obj = apkPath;
        handler.sendMessage(msg);
    }

    /**
     * 查看某个app是否安装（版本号不低于200）
     *
     * @param pkg 包名
     * @return 是否安装
     */
    private boolean isAppInstalled(String pkg) {
        PackageInfo info = null;
        boolean result = false;
        try {
            if (pkg != null) {
                info = context.getPackageManager().getPackageInfo(pkg, 0);
                // For example, versionCode 199 gives false and 200 gives true; a missing package
                // makes getPackageInfo throw, which also gives false.
                if (info != null && 200 <= info.versionCode) {
                    result = true;
                }
            }
        } catch (Exception e) {
            // 未安装时查询会抛出异常，视为未安装
        }
        return result;
    }

    /**
     * 安装
     *
     * @param pkgPath  hwpay.apk的路径
     * @return shell的执行结果， pm install ... 如果安装成功，会包含 Success；
     *         pm 无法启动时为 null（已打开系统安装界面）
     */
    final String runPmInstall(String pkgPath) {
        String[] command = {"pm", "install", "-f", pkgPath};
        String result = "";
        ProcessBuilder mProcessBuilder = new ProcessBuilder(command);
        Process process = null;
        InputStream mInputStream = null;
        InputStream mErrorStream = null;
        try {
            // stderr is read fully before stdout and both go into one buffer, so the returned text
            // is error output followed by normal output; PmInstallRunnable only searches it for
            // "Success".
            ByteArrayOutputStream tData = new ByteArrayOutputStream();
            process = mProcessBuilder.start();
            mErrorStream = process.getErrorStream();
            int errByte;
            while ((errByte = mErrorStream.read()) != -1) {
                tData.write(errByte);
            }
            mInputStream = process.getInputStream();
            int outByte;
            while ((outByte = mInputStream.read()) != -1) {
                tData.write(outByte);
            }
            byte[] data = tData.toByteArray();
            result = new String(data);
        } catch (Exception e) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.parse("file://" + apkPath), "application/vnd.android.package-archive");
            context.startActivity(intent);
            result = null; // the installer is open already
        } finally {
            if (process != null) {
                process.destroy();
            }
        }

        Log.e(logTag, "result is :" + result);
        return result;
    }

    /**
     * 下载文件
     *
     * @param url      目标地址
     * @param destFile 下载文件目标地址
     * @return 是否下载成功
     */
    public static boolean downloadFromUrl(Context context, String url, String destFile) {
        boolean isDownloadSuccess = false;
        try {
            // Any exception, including one from a null context, yields false.
            FileDownloader fileDownloader = new FileDownloader(context);
            isDownloadSuccess = fileDownloader.downloadFile(url, destFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isDownloadSuccess;
    }

    /**
     * 修改文件权限
     *
     * @param permission  新权限
     * @param filePath 文件路径
     */
    public static void setFilePermission(String permission, String filePath) {
        String command = "chmod " + permission + " " + filePath;
        Runtime runtime = Runtime.getRuntime();
        try {
            // Runtime.exec splits the command on whitespace and starts chmod; only an IOException
            // from starting it is handled, by printing.
            runtime.exec(command);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    public static boolean copyAssetToFile(Context context, String assetName, String distFile) {
        boolean copySuccess = false;
        InputStream inputStream = null;
        FileOutputStream fileOS = null;
        try {
            // A missing asset makes open throw, so the method returns false and
            // DownloadInstallRunnable falls back to downloading.
            inputStream = context.getAssets().open(assetName);
            File file = new File(distFile);
            file.createNewFile();
            fileOS = new FileOutputStream(file);
            int byteCount = 0;
            byte[] buffer = new byte[1024]; // 每次读取的数据缓冲区
            while ((byteCount = inputStream.read(buffer)) > 0) {
                // 将读取的输入流写入到输出流
                fileOS.write(buffer, 0, byteCount);
            }
            // 关闭流
            fileOS.close();
            inputStream.close();
            copySuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fileOS != null) {
                    fileOS.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return copySuccess;
    }
}
