/*
 * Derives the param-encryption key once and caches it in a static field. Because getKey is
 * synchronized, concurrent first calls compute it only once. AppContext must already hold a
 * context by the first call. The result is 32 lowercase hex characters.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import app.core.AppContext;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * The key the request params are encrypted with: the MD5 (hex) of the app's signing certificate,
 * or of its package name when the certificate cannot be read.
 */
public class SignKeyProvider {
    private static String key;

    public static synchronized String getKey() {
        if (key == null) {
            Context context = AppContext.getContext();
            byte[] source = signingCertificate(context);
            if (source == null) {
                // With no readable certificate, the key depends only on the package name, so it is
                // still the same on every launch.
                source = context.getPackageName().getBytes(StandardCharsets.UTF_8);
            }
            key = md5Hex(source);
        }
        return key;
    }

    @SuppressWarnings("deprecation")
    private static byte[] signingCertificate(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            // Only the first signature is used, so any further signers do not affect the key.
            if (signatures != null && signatures.length > 0 && signatures[0] != null) {
                return signatures[0].toByteArray();
            }
        } catch (Exception ignore) {
            // no certificate readable
        }
        return null;
    }

    private static String md5Hex(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                // b & 0xff makes each byte non-negative so it formats as exactly two hex digits;
                // for example byte -1 becomes ff.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Failures surface as an unchecked exception, which getKey passes to its caller,
            // leaving key null so the next call tries again.
            throw new IllegalStateException(e);
        }
    }
}
