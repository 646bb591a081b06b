/*
 * Computes HMAC-SHA1 of a string with a string key, both taken as UTF-8 bytes, and returns the
 * 20-byte result Base64-encoded. hmacSha1 does the MAC and returns null on failure, which
 * hmacSha1Base64 passes on as null.
 */
package com.android.huawei.pay.util;

import android.util.Base64;

import com.android.huawei.pay.plugin.PayLog;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacSigner {
    public static String hmacSha1Base64(String data, String key) {
        try {
            // A null data or key throws here and is caught below, so the method logs and returns
            // null.
            byte[] raw = hmacSha1(data.getBytes("UTF-8"), key.getBytes("UTF-8"));
            if(raw == null) {
                data = null;
            }
            else {
                // Base64.DEFAULT ends the output with a newline, so a 20-byte MAC gives 28
                // characters plus a newline. DownloadUrlFetcher trims it.
                raw = Base64.encode(raw, Base64.DEFAULT);
                data = new String(raw, "UTF-8");
            }

            return data;
        }
        catch(Exception e) {
            PayLog.e(HmacSigner.class.getSimpleName(), "hmacSha1 error" + e);
            return null;
        }
    }

    /**
     * Returns null if either array is null or if the MAC cannot be set up or run.
     */
    private static byte[] hmacSha1(byte[] data, byte[] key) {
        byte[] result = null;
        if(data != null && key != null) {
            try {
                SecretKeySpec spec = new SecretKeySpec(key, "HmacSHA1");
                Mac mac = Mac.getInstance("HmacSHA1");
                mac.init(spec);
                result = mac.doFinal(data);
            }
            catch(Exception e) {
                PayLog.e(HmacSigner.class.getSimpleName(), "hmacSha1 error" + e);
            }
        }

        return result;
    }
}
