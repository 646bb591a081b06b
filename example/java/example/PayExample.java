// The example: the host app's part, run by Robolectric. It starts the market stand-in, sets up the
// device (the pay service absent or installed) from properties, builds the pay map from the
// PayParameters keys given as -D properties, calls startPay as an app would and prints what the
// user would see: startPay's answer, each dialog, the toast and the result map. README tells how.
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;

import com.android.huawei.pay.plugin.MobileSecurePayHelper;
import com.android.huawei.pay.plugin.PayParameters;
import com.android.huawei.pay.plugin.SignatureChecker;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.MarketServer;

@RunWith(RobolectricTestRunner.class)
public class PayExample {
	private Map<String, String> result;

	@Test
	public void pay() throws Exception {
		MarketServer market = new MarketServer(MarketServer.SECRETS, new File(System.getProperty("wallet.apk")));
		try {
			Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
			// Without serviceVersion no pay service is installed, so the plug-in has to download
			// it.
			String serviceVersion = System.getProperty("serviceVersion");
			if (serviceVersion != null) {
				PackageInfo service = new PackageInfo();
				service.packageName = "com.huawei.appmarket.wallet";
				service.versionCode = Integer.parseInt(serviceVersion);
				service.signatures = new Signature[] {new Signature("5374616e642d696e")}; // the stand-in's own
				shadowOf(activity.getPackageManager()).installPackage(service);
				// Shows whether the signature check accepts the installed service.
				System.out.println("pay service " + serviceVersion + " genuinely signed: " + SignatureChecker.isWalletSigned(activity));
			}
			Map<String, Object> payInfo = new HashMap<String, Object>();
			// Each public PayParameters constant is a key; only keys given as -D properties go in,
			// so missing required fields can be tried.
			for (Field field : PayParameters.class.getFields()) {
				String key = (String) field.get(null);
				if (System.getProperty(key) != null) {
					payInfo.put(key, System.getProperty(key));
				}
			}

			// The lambda stores the result map, which ends the wait loop below.
			boolean started = new MobileSecurePayHelper().startPay(activity, payInfo, map -> result = map);
			System.out.println("startPay: " + started);
			runUntilTheUserIsAsked(System.getProperty("answer"));
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			System.out.println("result: " + result);
		} finally {
			market.stop();
		}
	}

	/** Runs the main looper while the plug-in works; answers a dialog with the given button, if any. */
	private void runUntilTheUserIsAsked(String answer) throws InterruptedException {
		Dialog printed = null;
		// Stops once a result arrives, after 60 s, when no dialog shows, or when a dialog waits
		// with no answer left.
		for (long end = System.currentTimeMillis() + 60000; result == null && System.currentTimeMillis() < end; Thread.sleep(100)) {
			shadowOf(Looper.getMainLooper()).idle();
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog != printed) {
				printed = dialog;
				print((AlertDialog) dialog);
			}
			if (dialog == null || !dialog.isShowing()) {
				return;
			}
			// A progress dialog means the plug-in is still working, so keep idling.
			if (dialog instanceof ProgressDialog) {
				continue;
			}
			if (answer == null) {
				return;
			}
			System.out.println("answer: " + answer);
			// "back" presses back, "ok" the positive button, any other answer the negative one.
			if ("back".equals(answer)) {
				dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			} else {
				((AlertDialog) dialog).getButton("ok".equals(answer) ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
			}
			// The answer is used once; the next dialog that asks ends the loop.
			answer = null;
		}
	}

	private static void print(AlertDialog dialog) {
		ShadowAlertDialog shadow = shadowOf(dialog);
		StringBuilder buttons = new StringBuilder();
		for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
			Button button = dialog.getButton(which);
			// Only visible buttons are printed, so dialogs with just one button show just one.
			if (button != null && button.getVisibility() == Button.VISIBLE) {
				buttons.append(" [").append(button.getText()).append(']');
			}
		}
		System.out.println("dialog: " + shadow.getTitle() + " | " + shadow.getMessage() + " |" + buttons);
	}
}
