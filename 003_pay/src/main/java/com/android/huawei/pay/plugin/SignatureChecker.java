/*
 * Decides whether the installed wallet package is signed with one expected certificate. It finds
 * that package, turns its first signature into a hex string, hashes that string with SHA-256 and
 * compares the result with a constant kept in rotated form. The two methods share no state, so
 * calls need no order.
 */
package com.android.huawei.pay.plugin;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;

public final class SignatureChecker {
    /**
     * Hashes the text's bytes in the platform default charset and returns the digest as hex from
     * HexEncoder, or null when SHA-256 is not available.
     */
    private static String sha256Hex(String text) {
        String result = null;
        byte[] bytes = text.getBytes();
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(bytes);
            return HexEncoder.toHex(digest.digest());
        }
        catch(NoSuchAlgorithmException e) {
            return result;
        }
    }

    public static boolean isWalletSigned(Context context) {
        Context ctx = context;
        String walletPackage = "com.huawei.appmarket.wallet";
        // Flag 64 is PackageManager.GET_SIGNATURES, so each PackageInfo carries its signatures
        // array.
        Iterator packages = ctx.getPackageManager().getInstalledPackages(64).iterator();
        String signatureHex = null;
        while(true) {
            if(!packages.hasNext()) {
                break;
            }

            PackageInfo info = (PackageInfo)packages.next();
            if(!info.packageName.equals(walletPackage)) {
                continue;
            }

            // Only the first signature is used. Its hex string is parsed back two characters per
            // byte, so "ff" gives 255, which is wrapped to -1 below.
            char[] chars = info.signatures[0].toCharsString().toCharArray();
            byte[] bytes = new byte[chars.length / 2];
            int i;
            for(i = 0; i < bytes.length; ++i) {
                int value = Character.digit(chars[i * 2], 16) << 4 | Character.digit(chars[i * 2 + 1], 16);
                if(value > 127) {
                    value -= 256;
                }

                bytes[i] = ((byte)value);
            }

            signatureHex = HexEncoder.toHex(bytes);
            // The loop stops at the first package with that name.
            break;
        }

        String hash = SignatureChecker.sha256Hex(signatureHex);
        String expected = "yLeCLRgZ0R85Mx+eye8hV9/hUUCxn3bKnBYL8/rSI=En";
        int length = "yLeCLRgZ0R85Mx+eye8hV9/hUUCxn3bKnBYL8/rSI=En".length();
        // the expected hash is stored rotated; move the last character to the front twice
        for(int i = 0; i < 2; ++i) {
            // For a constant "abcd" the two passes give "dabc" and then "cdab".
            String head = expected.substring(0, length - 1);
            expected = expected.substring(length - 1) + head;
        }

        // Only an exact, case-sensitive match of the computed string and the restored constant
        // returns true.
        if(expected.equals(hash)) {
            return true;
        }

        return false;
    }
}
