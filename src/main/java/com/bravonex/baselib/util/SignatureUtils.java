/*
 * Reads the app's own package info with its signatures and hashes the first one. A null context, a
 * missing or empty signature list, or any exception all end in the empty string rather than a
 * throw.
 */
package com.bravonex.baselib.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.security.MessageDigest;

/**
 * The app's signing certificate, as the Base64 of its SHA-1 digest ("" when it cannot be read).
 */
public class SignatureUtils {
    @SuppressWarnings("deprecation")
    public static String getSignatureHash(Context context) {
        if (context == null) {
            return "";
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            // Only signatures[0] is hashed, so with several signers the others do not change the
            // result.
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(signatures[0].toByteArray());
            return Base64.encodeToString(md.digest(), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Gives the same result as getSignatureHash.
     */
    public static String getSignature(Context context) {
        return getSignatureHash(context);
    }
}
