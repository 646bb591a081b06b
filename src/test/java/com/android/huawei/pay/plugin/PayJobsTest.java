package com.android.huawei.pay.plugin;

import static com.android.huawei.pay.TestDevice.activity;
import static com.android.huawei.pay.TestDevice.payInfo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {
	private static final String REQUIRED_FIELDS_TOAST = "\u652f\u4ed8\u53c2\u6570\u5fc5\u586b\u9879\u4e3a\u7a7a";

	private final Activity activity = activity();
	private final MobileSecurePayHelper helper = new MobileSecurePayHelper();
	private Map<String, String> result;

	@Test
	public void emptyUserNameShowsTheRequiredFieldsToast() {
		Map<String, Object> payInfo = payInfo();
		payInfo.put(PayParameters.userName, "");
		assertFalse(helper.startPay(activity, payInfo, map -> result = map));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(REQUIRED_FIELDS_TOAST, ShadowToast.getTextOfLatestToast());
	}
}
