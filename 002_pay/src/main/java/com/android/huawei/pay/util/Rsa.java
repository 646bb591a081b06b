/*
 * Signs text with an RSA private key and verifies signatures with the matching public key, both
 * keys given as Base64 text. Any failure is logged and becomes null from sign or false from
 * doCheck, so callers never see an exception.
 */
package com.android.huawei.pay.util;

import android.util.Base64;
import android.util.Log;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * RSA签名工具类：SHA1withRSA，密钥为Base64编码（私钥PKCS#8，公钥X.509），内容使用UTF-8编码
 */
public class Rsa {

	private static final String ALGORITHM = "SHA1WithRSA";

	/**
	 * 签名, 返回Base64编码的签名，失败时返回null
	 */
	public static String sign(String content, String privateKey) {
		try {
			// The Base64 text must decode to PKCS#8 bytes; X.509 public key bytes fail here, which
			// is how the tests get null back.
			PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(
					new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT)));
			Signature signature = Signature.getInstance(ALGORITHM);
			signature.initSign(key);
			signature.update(content.getBytes("UTF-8"));
			// NO_WRAP keeps the signature on one line with no line breaks.
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception ex) {
			Log.e(Rsa.class.getSimpleName(), "rsa sign error", ex);
		}

		return null;
	}

	/**
	 * 校验签名，签名与内容相符时返回true
	 */
	public static boolean doCheck(String content, String sign, String publicKey) {
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
			Signature signature = Signature.getInstance(ALGORITHM);
			signature.initVerify(key);
			signature.update(content.getBytes("UTF-8"));
			// False here means a wrong key or changed content; malformed Base64 or key text ends
			// in the catch instead.
			return signature.verify(Base64.decode(sign, Base64.DEFAULT));
		} catch (Exception ex) {
			Log.e(Rsa.class.getSimpleName(), "rsa doCheck error", ex);
		}

		return false;
	}
}
