/*
 * Exercises the pay path past the installer: required-field checks, signed pay, the RSA and
 * string-joining helpers, result handling, and the worker's error and timeout paths. The installed
 * service carries a signature the check refuses, so startPay stops there; payBehindTheCheck then
 * connects the helper to a service binder itself and runs a PayWorker on the test thread, reaching
 * the service call without the genuine signature. Results can also be posted straight to the
 * helper's pluginHandler under what 3. They come back as the IPayHandler map, a caller Handler
 * message or the IPayResultCallBack triple.
 */
package com.android.huawei.pay.plugin;

import static com.android.huawei.pay.TestDevice.activity;
import static com.android.huawei.pay.TestDevice.installPayService;
import static com.android.huawei.pay.TestDevice.payInfo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Base64;

import com.android.huawei.pay.util.Rsa;
import com.huawei.android.hwpay.service.IHuaweiPayService;
import com.huawei.android.hwpay.service.IRemoteServiceCallback;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.WalletPayService;

@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {
	/**
	 * Toast text for an empty required field, compared exactly.
	 */
	private static final String REQUIRED_FIELDS_TOAST = "\u652f\u4ed8\u53c2\u6570\u5fc5\u586b\u9879\u4e3a\u7a7a";

	private final Activity activity = activity();
	private final MobileSecurePayHelper helper = new MobileSecurePayHelper();
	private Map<String, String> result;
	private final List<Object> callBack = new ArrayList<Object>();

	/** The service is installed, so startPay reaches the signature check, which refuses it. */
	private void installRefusedService() {
		installPayService(activity, 300, "5374616e642d696e");
	}

	/** Behind the signature check: the helper is bound to the service and its worker pays. */
	private void payBehindTheCheck(IHuaweiPayService service) {
		// Calls the helper's connection as the system would after binding, so the worker finds a
		// connected service.
		helper.conn.onServiceConnected(null, service.asBinder());
		// run() on the test thread makes the service call synchronous; the idle then delivers the
		// result posted to the main looper.
		new PayWorker(helper).run();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The service answer comes back as a map that echoes the request's requestId, amount and user
	 * name, with WalletPayService.UNPAID as returnCode.
	 */
	@Test
	public void payWithIPayHandlerGetsTheServiceAnswerAsMap() {
		installRefusedService();
		assertFalse(helper.startPay(activity, payInfo(), map -> result = map));
		payBehindTheCheck(new WalletPayService());
		assertEquals(WalletPayService.UNPAID, result.get("returnCode"));
		assertEquals("r1", result.get("requestId"));
		assertEquals("1.00", result.get("amount"));
		assertEquals("alice", result.get("userName"));
	}

	@Test
	public void payWithHandlerGetsTheAnswerInAMessageOfItsWhat() throws Exception {
		installRefusedService();
		List<Message> messages = new ArrayList<Message>();
		Handler caller = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Message.obtain copies the message, since the looper recycles the original once
				// handleMessage returns.
				messages.add(Message.obtain(msg));
			}
		};
		// With a Handler and what 7, the answer arrives as exactly one message whose obj is the
		// JSON text.
		assertFalse(helper.startPay(activity, payInfo(), caller, 7));
		payBehindTheCheck(new WalletPayService());
		assertEquals(1, messages.size());
		assertEquals(7, messages.get(0).what);
		assertEquals("r1", new JSONObject((String) messages.get(0).obj).getString("requestId"));
	}

	/**
	 * Signed pay writes userID from the bean into the map and signs the sorted key=value string of
	 * amount, applicationID, productDesc, productName, requestId and userID. applicationID becomes
	 * the bean's app1 and not the map's 10086, and userName and serviceCatalog are left out.
	 */
	@Test
	public void signedPaySignsTheRequestAndChecksTheResultSignature() throws Exception {
		KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		installRefusedService();
		Map<String, Object> payInfo = payInfo();
		assertFalse(helper.startPay(activity, payInfo, this::onFinish, bean(keys)));
		assertEquals("u1", payInfo.get(PayParameters.userID));
		assertTrue(verify("amount=1.00&applicationID=app1&productDesc=100 gems&productName=Gems&requestId=r1&userID=u1",
				(String) payInfo.get(PayParameters.sign), keys));

		// The result signature covers every field except returnCode and sign, joined in sorted key
		// order.
		String signed = "amount=1.00&errMsg=success&orderID=o1&requestId=r1&time=20261212&userName=alice";
		String sign = sign(signed, keys);
		// A matching sign gives responseCode 0.
		postResult("{\"returnCode\":\"0\",\"errMsg\":\"success\",\"userName\":\"alice\",\"orderID\":\"o1\",\"amount\":\"1.00\","
				+ "\"time\":\"20261212\",\"requestId\":\"r1\",\"sign\":\"" + sign + "\"}");
		// The same sign with amount changed to 9.00 fails the check: responseCode -1, while
		// returnCode and errMsg are still passed through.
		postResult("{\"returnCode\":\"0\",\"errMsg\":\"success\",\"userName\":\"alice\",\"orderID\":\"o1\",\"amount\":\"9.00\","
				+ "\"time\":\"20261212\",\"requestId\":\"r1\",\"sign\":\"" + sign + "\"}");
		// Each callback adds responseCode, returnCode and errMsg, so this list holds two answers.
		assertEquals(List.of(0, "0", "success", -1, "0", "success"), callBack);
	}

	/**
	 * An empty rsaPublic fails isBeanComplete, and an empty productDesc is refused too; in both
	 * cases a toast shows and no sign is written into the map.
	 */
	@Test
	public void signedPayRefusesAnIncompleteBeanOrAnEmptySignedField() throws Exception {
		KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		UserConfigerBean incomplete = bean(keys);
		incomplete.rsaPublic = "";
		assertFalse(helper.startPay(activity, payInfo(), this::onFinish, incomplete));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(REQUIRED_FIELDS_TOAST, ShadowToast.getTextOfLatestToast());

		// Reset so the second check cannot pass on the first toast.
		ShadowToast.reset();
		Map<String, Object> payInfo = payInfo();
		payInfo.put(PayParameters.productDesc, "");
		assertFalse(new MobileSecurePayHelper().startPay(activity, payInfo, this::onFinish, bean(keys)));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(REQUIRED_FIELDS_TOAST, ShadowToast.getTextOfLatestToast());
		assertNull(payInfo.get(PayParameters.sign));
	}

	/**
	 * An empty userName is refused by the plain IPayHandler variant as well.
	 */
	@Test
	public void emptyUserNameShowsTheRequiredFieldsToast() {
		Map<String, Object> payInfo = payInfo();
		payInfo.put(PayParameters.userName, "");
		assertFalse(helper.startPay(activity, payInfo, map -> result = map));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(REQUIRED_FIELDS_TOAST, ShadowToast.getTextOfLatestToast());
	}

	/**
	 * SignatureChecker accepts neither of these two signatures.
	 */
	@Test
	public void theSignatureCheckRefusesServicesWithoutTheGenuineSignature() {
		installRefusedService();
		assertFalse(SignatureChecker.isWalletSigned(activity));
		installPayService(activity, 300, "308201a2a003020102");
		assertFalse(SignatureChecker.isWalletSigned(activity));
	}

	/**
	 * Verification fails with the other pair's public key and with changed content; signing with
	 * public-key bytes returns null because they are not PKCS#8.
	 */
	@Test
	public void rsaChecksFailOnAWrongKeyOrTamperedContent() throws Exception {
		KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		KeyPair other = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		String sign = Rsa.sign("amount=1.00", encode(keys.getPrivate().getEncoded()));
		assertTrue(Rsa.doCheck("amount=1.00", sign, encode(keys.getPublic().getEncoded())));
		assertFalse(Rsa.doCheck("amount=1.00", sign, encode(other.getPublic().getEncoded())));
		assertFalse(Rsa.doCheck("amount=9.00", sign, encode(keys.getPublic().getEncoded())));
		assertNull(Rsa.sign("amount=1.00", encode(keys.getPublic().getEncoded())));
	}

	/**
	 * Keys are joined in sorted order and sign is left out: amount, errMsg, userName.
	 */
	@Test
	public void paramJoinerSortsTheKeysAndSkipsSign() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("userName", "alice");
		map.put("amount", "1.00");
		map.put("sign", "xyz");
		map.put("errMsg", "success");
		assertEquals("amount=1.00&errMsg=success&userName=alice", ParamJoiner.buildSignString(map));
	}

	/**
	 * Even after startPay with an empty map, the pluginHandler answers: a null result becomes
	 * returnCode 2 and non-JSON text becomes -1.
	 */
	@Test
	public void resultHandlerWrapsAMissingResultAndAnswersNonJsonWithMinusOne() {
		helper.startPay(activity, new HashMap<String, Object>(), map -> result = map);
		postResult(null);
		assertEquals("2", result.get("returnCode"));
		postResult("not json");
		assertEquals("-1", result.get("returnCode"));
	}

	/**
	 * A RemoteException from pay() reaches the caller as returnCode 30099.
	 */
	@Test
	public void aPayServiceThatThrowsGives30099() {
		installRefusedService();
		helper.startPay(activity, payInfo(), map -> result = map);
		payBehindTheCheck(new IHuaweiPayService.Stub() {
			@Override
			public String pay(Map params, IRemoteServiceCallback callback) throws RemoteException {
				throw new RemoteException("service died");
			}

			@Override
			public void finishedPayAction() {
			}
		});
		assertEquals("30099", result.get("returnCode"));
	}

	/**
	 * No service ever connects: with connectTimeout cut to 100, the worker gives up, clears
	 * isPaying and delivers a result, so a later pay is not blocked.
	 */
	@Test
	public void aPayServiceThatNeverConnectsEndsThePaySoTheNextOneCanStart() throws Exception {
		installRefusedService();
		helper.startPay(activity, payInfo(), map -> result = map);
		helper.isPaying = true; // as topay, once it has asked to bind
		// Static and shared by all workers; finally puts back 30 * 1000 so later tests are not
		// affected.
		PayWorker.connectTimeout = 100;
		try {
			// A separate thread, because the worker waits for a connection; join stops waiting
			// after 5 seconds.
			Thread worker = new Thread(new PayWorker(helper));
			worker.start();
			worker.join(5000);
		} finally {
			PayWorker.connectTimeout = 30 * 1000;
		}
		// Delivers what the worker posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(helper.isPaying);
		assertNotNull(result);
	}

	/**
	 * Records one IPayResultCallBack answer as three list entries.
	 */
	private void onFinish(int responseCode, String returnCode, String errMsg) {
		callBack.add(responseCode);
		callBack.add(returnCode);
		callBack.add(errMsg);
	}

	/**
	 * Posts a result message with what 3 straight to the helper's pluginHandler, as if the service
	 * had answered, then delivers it.
	 */
	private void postResult(String json) {
		helper.pluginHandler.obtainMessage(3, json).sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Bean whose keys are the pair's encodings, PKCS#8 private and X.509 public, each in Base64
	 * without line breaks.
	 */
	private static UserConfigerBean bean(KeyPair keys) {
		UserConfigerBean bean = new UserConfigerBean();
		bean.appId = "app1";
		bean.userId = "u1";
		bean.rsaPrivate = encode(keys.getPrivate().getEncoded());
		bean.rsaPublic = encode(keys.getPublic().getEncoded());
		return bean;
	}

	private static String encode(byte[] key) {
		return Base64.encodeToString(key, Base64.NO_WRAP);
	}

	/**
	 * Signs with SHA1withRSA over UTF-8 bytes, as Rsa.sign does, so the plug-in's check can verify
	 * the result.
	 */
	private static String sign(String content, KeyPair keys) throws Exception {
		java.security.Signature signer = java.security.Signature.getInstance("SHA1withRSA");
		signer.initSign(keys.getPrivate());
		signer.update(content.getBytes("UTF-8"));
		return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
	}

	/**
	 * Verifies the way Rsa.doCheck does, independently of the plug-in's code.
	 */
	private static boolean verify(String content, String sign, KeyPair keys) throws Exception {
		java.security.Signature verifier = java.security.Signature.getInstance("SHA1withRSA");
		verifier.initVerify(keys.getPublic());
		verifier.update(content.getBytes("UTF-8"));
		return verifier.verify(Base64.decode(sign, Base64.DEFAULT));
	}
}
