package cn.com.brivotia.mobile.android;

import java.security.MessageDigest;

/**
 * Key derivation from a password. Stand-in for the native call: the digest of the password is
 * hashed again with the password counter times (at least once).
 */
class InfosecUtils {

    static byte[] deriveKeyFromPlainNative(byte[] password, int counter) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] h = md.digest(password);
            for (int i = 1; i < counter; i++) {
                md.update(h);
                md.update(password);
                h = md.digest();
            }
            return h;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
