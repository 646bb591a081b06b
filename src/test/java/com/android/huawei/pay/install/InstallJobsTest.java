/*
 * Drives the plug-in's install path against a local MarketServer that serves the APK named by the
 * wallet.apk property. Tests start from startPay or from the installer classes directly, let the
 * main looper and worker threads run until a titled dialog shows, press a button or back, then
 * read the result map or the what/obj pairs recorded by the caller handler. Codes seen by the
 * caller: 100000 when the market refuses the request, 100001 when the install goes to the system
 * screen or back is pressed, 100002 on cancel. A fresh MarketServer runs for each test and is
 * stopped afterwards.
 */
package com.android.huawei.pay.install;

import static com.android.huawei.pay.TestDevice.activity;
import static com.android.huawei.pay.TestDevice.awaitDialog;
import static com.android.huawei.pay.TestDevice.awaitTrue;
import static com.android.huawei.pay.TestDevice.installPayService;
import static com.android.huawei.pay.TestDevice.payInfo;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;

import com.android.huawei.pay.http.PayHttpClient;
import com.android.huawei.pay.plugin.MobileSecurePayHelper;
import com.android.huawei.pay.util.DownloadUrlFetcher;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.MarketServer;

@RunWith(RobolectricTestRunner.class)
public class InstallJobsTest {
	/**
	 * Title of the install confirm dialog; awaitDialog matches it exactly.
	 */
	static final String INSTALL_TITLE = "\u5b89\u88c5\u63d0\u793a";
	/**
	 * Title of the dialog shown when the APK cannot be fetched.
	 */
	private static final String FAILED_TITLE = "\u5b89\u88c5\u5931\u8d25";
	/**
	 * Downloads are compared byte for byte with this file; without the property, new File(null)
	 * throws NullPointerException while the class loads.
	 */
	private static final File WALLET_APK = new File(System.getProperty("wallet.apk"));

	/**
	 * JUnit builds a new test instance per method, so each test gets its own activity and package
	 * state.
	 */
	private final Activity activity = activity();
	/**
	 * Filled by the caller handler in pairs: [3, "100002"] is one message with what 3 and obj
	 * "100002".
	 */
	private final List<Object> toCaller = new ArrayList<Object>();
	/**
	 * Bound to the main looper, so messages are recorded only when a test idles it.
	 */
	private final Handler caller = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			toCaller.add(msg.what);
			toCaller.add(msg.obj);
		}
	};
	private MarketServer market;
	private Map<String, String> result;

	@Before
	public void startMarket() throws Exception {
		market = new MarketServer(MarketServer.SECRETS, WALLET_APK);
	}

	@After
	public void stopMarket() {
		market.stop();
	}

	/**
	 * No service installed: startPay returns false, shows a progress dialog while checking,
	 * downloads the APK into the cache and offers the install; confirming without install
	 * permission ends with 100001 and a system view of the file.
	 */
	@Test
	public void aMissingPayServiceIsDownloadedFromTheMarketAndOfferedForInstall() throws Exception {
		assertFalse(new MobileSecurePayHelper().startPay(activity, payInfo(), map -> result = map));
		// Already the latest dialog when startPay returns, before the looper has run.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog); // checking the version
		AlertDialog install = awaitDialog(INSTALL_TITLE);
		File apk = new File(activity.getCacheDir(), "hwpay.apk");
		// The cached file must equal the served APK byte for byte.
		assertArrayEquals(Files.readAllBytes(WALLET_APK.toPath()), Files.readAllBytes(apk.toPath()));

		install.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		awaitTrue(() -> result != null);
		// No INSTALL_PACKAGES here, so the confirm listener opens the system screen and reports
		// 100001.
		assertEquals("100001", result.get("returnCode"));
		Intent installer = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("file://" + apk.getAbsolutePath(), installer.getDataString());
	}

	/**
	 * PayApkInstaller works without startPay: startInstall returns false and later reports through
	 * the given handler.
	 */
	@Test
	public void payApkInstallerDownloadsThroughPayHttpClientAndOffersTheInstall() throws Exception {
		assertFalse(new PayApkInstaller(activity, payInfo()).startInstall(caller));
		AlertDialog install = awaitDialog(INSTALL_TITLE);
		File apk = new File(activity.getCacheDir(), "hwpay.apk");
		assertArrayEquals(Files.readAllBytes(WALLET_APK.toPath()), Files.readAllBytes(apk.toPath()));
		// Cancel sends failWhat, here 3, with 100002; the idle below delivers it to the caller
		// handler.
		install.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(3, "100002"), toCaller);
	}

	/**
	 * A market that holds a different secret for this client refuses the request: the failure
	 * dialog's OK gives 100000 and no APK is left in the cache.
	 */
	@Test
	public void aMarketThatRefusesTheSignatureEndsInTheFailureDialogAnd100000() throws Exception {
		// Replaces the server from @Before; the field keeps the new one so @After stops it.
		market.stop();
		market = new MarketServer(Map.of("YOUR_SP_ID", "not the client's secret"), WALLET_APK);
		new MobileSecurePayHelper().startPay(activity, payInfo(), map -> result = map);
		awaitDialog(FAILED_TITLE).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		awaitTrue(() -> result != null);
		assertEquals("100000", result.get("returnCode"));
		assertFalse(new File(activity.getCacheDir(), "hwpay.apk").exists());
	}

	/**
	 * Both market clients take their secrets from the pay.clientSecret and pay.hmacKey system
	 * properties; rtnCode 0 shows the server accepted each signed request.
	 */
	@Test
	public void theMarketClientsSignWithTheSecretsOfTheSettings() throws Exception {
		market.stop();
		market = new MarketServer(Map.of("YOUR_SP_ID", "secret 1", "payClient_00001", "secret 2"), WALLET_APK);
		// The previous values are kept so finally can restore them for later tests.
		String clientSecret = System.setProperty("pay.clientSecret", "secret 1");
		String hmacKey = System.setProperty("pay.hmacKey", "secret 2");
		try {
			// DownloadUrlFetcher and PayHttpClient are checked against the same server and app ID.
			assertEquals(0, new JSONObject(DownloadUrlFetcher.fetchDownloadUrl("10086")).getInt("rtnCode"));
			assertEquals(0, new JSONObject(PayHttpClient.getDownloadUrl("10086")).getInt("rtnCode"));
		} finally {
			System.setProperty("pay.clientSecret", clientSecret);
			System.setProperty("pay.hmacKey", hmacKey);
		}
	}

	@Test
	public void aDownloadWhoseMd5DiffersIsDeleted() {
		File apk = new File(activity.getCacheDir(), "hwpay.apk");
		// A checksum that does not match makes downloadAndVerify return false and delete the file.
		assertFalse(PluginInstaller.downloadAndVerify(activity,
				"http://market-api.example:8080/download/HuaweiPayService.apk", apk.getPath(), "00112233"));
		assertFalse(apk.exists());
	}

	/**
	 * Calls the installer's dialogs directly once checkVersion(caller) has returned true for the
	 * installed version 200, then answers each one: cancel and back on the install dialog report
	 * failWhat 3 with 100002 and 100001; cancel and back on the upgrade dialog send successWhat 2
	 * with no object.
	 */
	@Test
	public void cancelAndBackKeyOnTheInstallAndUpgradeDialogsTellTheCaller() throws Exception {
		installPayService(activity, 200, "5374616e642d696e");
		PluginInstaller installer = new PluginInstaller(activity, payInfo());
		assertTrue(installer.checkVersion(caller));
		// The path is never opened, because neither cancel nor back touches the file.
		installer.showInstallConfirmDialog(activity, "/nowhere/hwpay.apk");
		awaitDialog(INSTALL_TITLE).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		installer.showInstallConfirmDialog(activity, "/nowhere/hwpay.apk");
		pressBack(awaitDialog(INSTALL_TITLE));
		installer.showUpgradeDialog(activity, caller, "/nowhere/hwpay.apk");
		awaitDialog(BundledAppTest.UPGRADE_TITLE).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		installer.showUpgradeDialog(activity, caller, "/nowhere/hwpay.apk");
		pressBack(awaitDialog(BundledAppTest.UPGRADE_TITLE));
		// One idle delivers all four queued messages in the order they were sent.
		shadowOf(Looper.getMainLooper()).idle();
		// failWhat with the install code; successWhat, so the pay goes on with the installed service
		assertEquals(Arrays.asList(3, "100002", 3, "100001", 2, null, 2, null), toCaller);
	}

	/**
	 * The key listeners check only the key code, not the action, so a single key-down event is
	 * enough.
	 */
	private static void pressBack(AlertDialog dialog) {
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}
}
