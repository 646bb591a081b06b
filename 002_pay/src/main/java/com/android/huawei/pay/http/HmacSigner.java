/*
 * Computes an HMAC-SHA1 over UTF-8 text and returns it Base64-encoded. Every failure is logged and
 * turned into a null result instead of an exception.
 */
package com.android.huawei.pay.http;

import android.util.Base64;
import android.util.Log;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * hmacSigner工具类
 */
public class HmacSigner {

	/**
	 * Hmac sha1签名, 使用UTF-8编码
	 */
	public static String hmacSha1Base64(String content, String key) {
		try {
			byte[] bytes = hmacSha1(content.getBytes("UTF-8"), key.getBytes("UTF-8"));
			if(bytes == null){
				return null;
			}
			// Base64.DEFAULT wraps lines and ends the text with a newline, so callers trim the
			// result before using it.
			bytes = Base64.encode(bytes, Base64.DEFAULT);
			return new String(bytes, "UTF-8");
		} catch (Exception ex) {
			Log.e(HmacSigner.class.getSimpleName(), "hmacSha1 error", ex);
		}

		return null;
	}

	/**
	 * Hmac sha1签名
	 */
	private static byte[] hmacSha1(byte[] value, byte[] key) {
		// A null value or key yields null here. From hmacSha1Base64 a null argument already throws
		// on getBytes and ends in its catch, which also returns null.
		if(value == null || key == null){
			return null;
		}
		
		try {
			String algorithm = "HmacSHA1";
			SecretKeySpec secretKey = new SecretKeySpec(key, algorithm);
			Mac mac = Mac.getInstance(algorithm);
			mac.init(secretKey);
			byte[] signature = mac.doFinal(value);
			return signature;
		} catch (Exception ex) {
			Log.e(HmacSigner.class.getSimpleName(), "hmacSha1 error", ex);
		}

		return null;
	}

}
