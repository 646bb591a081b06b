/*
 * Computes a file's MD5 digest as 32 uppercase hex characters, returning null on any failure such
 * as a missing file.
 */
package com.android.huawei.pay.install;

import java.io.FileInputStream;
import java.security.MessageDigest;

public final class Md5Util {

	public static String fileMd5(String filePath) {

		FileInputStream in = null;

		try {
			MessageDigest md5Digest = MessageDigest.getInstance("md5");
			in = new FileInputStream(filePath);

			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = in.read(buffer)) != -1) {
				md5Digest.update(buffer, 0, len);
			}

			byte[] array = md5Digest.digest();

			StringBuffer sb = new StringBuffer("");
			for (int i = 0; i < array.length; i++) {
				byte b = array[i];

				char[] d = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
						'A', 'B', 'C', 'D', 'E', 'F' };

				char[] cs = new char[2];
				// Each byte becomes two digits, high nibble first: for b = (byte) 0xA7 the
				// sign-extended int shifted right and masked gives 0xA, and b & 0xf gives 7, so
				// "A7".
				cs[0] = d[b >>> 4 & 0xf];
				cs[1] = d[b & 0xf];

				sb.append(new String(cs));
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception ex) {
				}
			}
		}

	}
}
