package com.android.huawei.pay;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import com.android.huawei.pay.plugin.PayParameters;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The device and host app that the tests pay on. */
public final class TestDevice {
	public static Activity activity() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Installs the pay service stand-in at the version, with a signature of its own. */
	public static void installPayService(Activity activity, int versionCode, String signatureHex) {
		// Package name the plug-in looks up; signatureHex is the signature's bytes in hex.
		PackageInfo service = new PackageInfo();
		service.packageName = "com.huawei.appmarket.wallet";
		service.versionCode = versionCode;
		service.signatures = new Signature[] {new Signature(signatureHex)};
		shadowOf(activity.getPackageManager()).installPackage(service);
	}

	public static Map<String, Object> payInfo() {
		Map<String, Object> payInfo = new HashMap<String, Object>();
		payInfo.put(PayParameters.userName, "alice");
		payInfo.put(PayParameters.serviceCatalog, "X6");
		payInfo.put(PayParameters.amount, "1.00");
		payInfo.put(PayParameters.productName, "Gems");
		payInfo.put(PayParameters.productDesc, "100 gems");
		payInfo.put(PayParameters.requestId, "r1");
		payInfo.put(PayParameters.applicationID, "10086");
		return payInfo;
	}

	/** Lets the main looper and the plug-in's threads run until a dialog with the title shows. */
	public static AlertDialog awaitDialog(String title) throws InterruptedException {
		// 300 rounds of 100 ms: about 30 s before the test fails.
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog instanceof AlertDialog && dialog.isShowing()
					&& title.equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
				return (AlertDialog) dialog;
			}
			Thread.sleep(100);
		}
		fail("no dialog " + title);
		// Not reached; fail throws.
		return null;
	}

	/** Lets the main looper and the plug-in's threads run until the condition holds. */
	public static void awaitTrue(BooleanSupplier condition) throws InterruptedException {
		// Returns quietly after about 30 s; the caller's assertions then report the failure.
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
	}
}
