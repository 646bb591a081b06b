/*
 * Checks the upgrade path when version 200 of the pay service is installed and the host app
 * bundles a newer one. startPay returns false and shows the upgrade dialog; accepting it with
 * install permission granted ends the pay with 100003 and a package-archive view started.
 */
package com.android.huawei.pay.install;

import static com.android.huawei.pay.TestDevice.activity;
import static com.android.huawei.pay.TestDevice.awaitDialog;
import static com.android.huawei.pay.TestDevice.awaitTrue;
import static com.android.huawei.pay.TestDevice.installPayService;
import static com.android.huawei.pay.TestDevice.payInfo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.android.huawei.pay.plugin.MobileSecurePayHelper;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Runs with the app that bundles the pay service stand-in (version 300) as an asset. */
@RunWith(RobolectricTestRunner.class)
public class BundledAppTest {
	/**
	 * Compared exactly with the shown dialog title; InstallJobsTest reuses it.
	 */
	static final String UPGRADE_TITLE = "\u63d0\u793a\u5347\u7ea7";

	private Map<String, String> result;

	@Test
	public void aBundledNewerServiceIsOfferedAndAFailedInstallGives100003() throws Exception {
		Activity activity = activity();
		installPayService(activity, 200, "5374616e642d696e");
		// Without this permission the confirm click takes the system-screen branch and reports
		// 100001, as InstallJobsTest shows.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INSTALL_PACKAGES);
		// False: the pay does not start while the upgrade is being offered.
		assertFalse(new MobileSecurePayHelper().startPay(activity, payInfo(), map -> result = map));

		awaitDialog(UPGRADE_TITLE).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		awaitTrue(() -> result != null);
		assertEquals("100003", result.get("returnCode"));
		// Even after the failed install, the next started activity is a view of the APK.
		Intent installer = shadowOf(activity).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", installer.getType());
	}
}
