/*
 * Checks whether a recent enough wallet service app is installed and, if not, fetches its APK in
 * the background and walks the user through installing it. checkVersion records the caller's
 * result handler and codes and starts a DownloadTask, whose result comes back to the internal
 * handler as message 1 or 3. Message 4 leads to startInstall, which runs an InstallTask on a new
 * thread. That task tries pm install, can fall back to the system installer screen, and reports
 * through message 5.
 */
package com.android.huawei.pay.install;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.huawei.pay.plugin.PayLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

public class PluginInstaller {
	/** TAG */
	private String logTag = PluginInstaller.class.getSimpleName();

	Context context;
	ProgressDialog installDialog;
	ProgressDialog checkDialog;
	Map<String, Object> params;

	Handler resultHandler;
	int failWhat;
	int successWhat;
	String apkPath;
	/**
	 * Created in the constructor, so it uses the looper of the thread that builds this installer;
	 * that thread receives messages 1, 3, 4 and 5.
	 */
	Handler handler = new PluginInstallHandler(this);

	public PluginInstaller(Context context, Map<String, Object> params) {
		this.context = context;
		this.params = params;
	}

	/**
	 * Expects message.obj to hold the APK path; the non-cancelable progress dialog stays until
	 * InstallTask's message 5 dismisses it.
	 */
	public final void startInstall(Message message) {
		installDialog = ProgressDialog.show(context, "",
				"\u6b63\u5728\u5b89\u88c5\u201c\u5feb\u6377\u652f\u4ed8-\u534e\u4e3a\u5e94\u7528\u5e02\u573a\u201d\u670d\u52a1,\u8bf7\u7a0d\u7b49...", true);

		apkPath = (String) message.obj;
		new Thread(new InstallTask(this)).start();
	}

	public final static PackageInfo getArchiveInfo(Context context,
			String archiveFilePath) {
		PackageManager pm = context.getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(archiveFilePath,
				PackageManager.GET_META_DATA);
		return info;
	}

	/**
	 * Returns true when the wallet package is installed at versionCode 200 or above. Otherwise it
	 * returns false at once and fetches the APK into the cache directory as hwpay.apk on a new
	 * thread, with the outcome arriving later through the handlers.
	 */
	public final boolean checkVersion(Handler handler) {
		boolean check = isInstalled("com.huawei.appmarket.wallet");

		File cacheDirectory = context.getCacheDir();

		this.resultHandler = handler;
		this.successWhat = 2;
		this.failWhat = 3;
		String apkFilePath = cacheDirectory.getAbsolutePath() + "/hwpay.apk";

		if (!check) {
			checkDialog = ProgressDialog.show(context, "",
					"\u6b63\u5728\u68c0\u6d4b\u201c\u5feb\u6377\u652f\u4ed8-\u534e\u4e3a\u5e94\u7528\u5e02\u573a\u201d\u7248\u672c", true);
			new Thread(new DownloadTask(this, apkFilePath)).start();
		}

		return check;
	}

	/**
	 * Called from the download thread; posting through the handler moves the dialog work onto its
	 * looper thread, where message 1 carries the APK path and message 3 the failed path.
	 */
	protected final void sendResult(boolean success, String content) {
		Message message = new Message();
		if (success) {
			message.what = 1;
		} else {
			message.what = 3;
		}
		message.obj = content;

		handler.sendMessage(message);
	}

	/**
	 * A missing package makes getPackageInfo throw, which ends in false; versionCode 199 also
	 * gives false, and 200 gives true.
	 */
	private boolean isInstalled(String packageName) {// 判断该包名的程序是否已经安装
		try {
			if (packageName == null) {
				return false;
			}

			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(packageName, 0);
			return ((packageInfo != null)
					&& (200L <= packageInfo.versionCode));
		} catch (Exception e) {
		}
		return false;
	}

	/** end of 自动化检测升级服务条件 */

	/** start of 基于检测升级服务的升级实现 */
	public final void showUpgradeDialog(Context context, Handler handler,
			String apkPath) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("\u63d0\u793a\u5347\u7ea7");
		builder.setMessage(
				"\u68c0\u6d4b\u5230\u9ad8\u7248\u672c\u201c\u5feb\u6377\u652f\u4ed8-\u534e\u4e3a\u5e94\u7528\u5e02\u573a\u201d\u670d\u52a1\u3002\n\n\u70b9\u51fb\u201c\u786e\u5b9a\u201d\uff0c\u7acb\u5373\u5b89\u88c5");
		builder.setCancelable(true);
		builder.setOnKeyListener(new UpgradeKeyListener(this, handler));
		builder.setPositiveButton("\u786e\u5b9a", new InstallConfirmClickListener(this, apkPath, context));
		builder.setNegativeButton("\u53d6\u6d88", new UpgradeCancelClickListener(this, handler));

		builder.create().show();
	}

	/**
	 * 提示安装升级服务
	 */
	public final void showInstallConfirmDialog(Context context, String apkPath) {
		PayLog.i("HuaweiPayInstall", "showInstallConfirmDialog:"
				+ apkPath);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("\u5b89\u88c5\u63d0\u793a");
		builder.setMessage(
				"\u4e3a\u4e86\u60a8\u7684\u4ea4\u6613\u5b89\u5168\uff0c\u9700\u8981\u5b89\u88c5\u201c\u5feb\u6377\u652f\u4ed8-\u534e\u4e3a\u5e94\u7528\u5e02\u573a\u201d\u670d\u52a1\uff0c\u624d\u80fd\u8fdb\u884c\u4ed8\u6b3e\u3002\n\n\u70b9\u51fb\u201c\u786e\u5b9a\u201d\uff0c\u7acb\u5373\u5b89\u88c5");
		builder.setCancelable(true);
		builder.setOnKeyListener(new InstallConfirmKeyListener(this));
		builder.setPositiveButton("\u786e\u5b9a", new InstallConfirmClickListener(this, apkPath, context));
		builder.setNegativeButton("\u53d6\u6d88", new InstallCancelClickListener(this));

		builder.show();
	}

	public final boolean hasInstallPermission(Context context) {
		// PERMISSION_GRANTED is 0, so the logged value is 0 when the permission is held.
		int permisstionGranted = context
				.checkCallingOrSelfPermission("android.permission.INSTALL_PACKAGES");
		Log.e(logTag, "permisstionGranted is 0 ?:" + permisstionGranted);
		if (permisstionGranted == PackageManager.PERMISSION_GRANTED) {
			return true;
		}

		return false;
	}

	/** 自动安装服务 */
	public final String runPmInstall(String content) {
		String result = "";

		String cmd[] = new String[4];
		cmd[0] = "pm";
		cmd[1] = "install";
		cmd[2] = "-f";
		
		cmd[3] = content;

		ProcessBuilder processBuilder = new ProcessBuilder(cmd);
		Process process = null;
		InputStream errIs = null;
		InputStream inIs = null;

		try {
			int read = -1;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			process = processBuilder.start();

			errIs = process.getErrorStream();
			while ((read = errIs.read()) != -1) {
				baos.write(read);
			}

			inIs = process.getInputStream();
			while ((read = inIs.read()) != -1) {
				baos.write(read);
			}

			byte[] data = baos.toByteArray();
			result = new String(data);
		} catch (Exception e) {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.setDataAndType(Uri.parse("file://" + apkPath),
					"application/vnd.android.package-archive");
			this.context.startActivity(i);
			result = null; // the installer is open already
		} finally {
			if (process != null) {
				process.destroy();
			}
		}
		Log.e(logTag, "result is :" + result);
		return result;
	}

	/** 自动下载升级安装包 */
	public final static boolean downloadAndVerify(Context context,
			String downloadPath, String savePath, String md5) {
		boolean result = false;
		try {
			ApkDownloader apkDownloader = new ApkDownloader(context);

			result = apkDownloader.download(downloadPath, savePath);
			if (result) {
				File file = new File(savePath);
				if (file.exists()) {
					String md5Str = Md5Util.fileMd5(savePath);
					if (md5Str != null && md5Str.equalsIgnoreCase(md5)) {
						result = true;
					} else {
						file.delete();
						result = false;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/** 修改安装包权限 */
	public final static void chmod(String permission, String path) {
		try {
			String command = "chmod " + permission + " " + path;
			Runtime runtime = Runtime.getRuntime();
			runtime.exec(command);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies an application asset to savePath and returns false when the asset is missing or any
	 * I/O step fails; a partly written file can remain after a failure.
	 */
	public final static boolean copyAsset(Context context, String assetPath,
			String savePath) {
		boolean result = false;

		InputStream is = null;
		OutputStream os = null;
		try {
			is = context.getApplicationContext().getAssets().open(assetPath);

			// save
			File saveFile = new File(savePath);
			saveFile.createNewFile();

			os = new FileOutputStream(savePath);
			byte[] buffer = new byte[1024];
			int count = 0;
			while ((count = is.read(buffer)) > 0) {
				os.write(buffer, 0, count);
			}
			result = true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (os != null) {
					os.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return result;
	}
}
