package cn.com.brivotia.mobile.android.sign;

import android.util.Base64;

import org.json.JSONObject;

import stub.natives.Infosec;

/**
 * Signing, verifying and envelopes with the key of a user's certificate, through the key store of the
 * native library (its stand-in stub.natives.Infosec on a JVM). A raw signature is Base64 DER
 * ECDSA-with-SHA256; an attached signature carries the data, the certificate and the raw signature,
 * a detached one the certificate and the raw signature (each a Base64 JSON text).
 */
public class InfosecSign {

    /** Raw signature of plain with the user's key; null on a wrong PIN. */
    public String signNative(byte[] plain, String user, String pin, String algorithm) {
        byte[] sig = Infosec.sign(user, pin, plain);
        return sig == null ? null : Base64.encodeToString(sig, Base64.NO_WRAP);
    }

    /** As signNative, over a digest the caller made of the data (signed as it is, not hashed again). */
    public String signHashNative(byte[] hash, String user, String pin, String algorithm) {
        byte[] sig = Infosec.signHash(user, pin, hash);
        return sig == null ? null : Base64.encodeToString(sig, Base64.NO_WRAP);
    }

    public String makeAttachedSignNative(byte[] plain, String cert, String rawSign, String extra) {
        return wrap(plain, cert, rawSign);
    }

    public String makeDetachedSignNative(String cert, String rawSign, String extra) {
        return wrap(null, cert, rawSign);
    }

    private static String wrap(byte[] plain, String cert, String rawSign) {
        if (rawSign == null || cert == null) {
            return null;
        }
        try {
            JSONObject o = new JSONObject();
            if (plain != null) {
                o.put("data", Base64.encodeToString(plain, Base64.NO_WRAP));
            }
            o.put("cert", cert);
            o.put("sign", rawSign);
            return Base64.encodeToString(o.toString().getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    private static JSONObject unwrap(String signed) throws Exception {
        return new JSONObject(new String(Base64.decode(signed, Base64.NO_WRAP), "UTF-8"));
    }

    /** @return the signed data (Base64) when the attached signature holds, else null */
    public String attachedVerifyNative(String attached) {
        try {
            JSONObject o = unwrap(attached);
            byte[] plain = Base64.decode(o.getString("data"), Base64.NO_WRAP);
            return Infosec.verify(o.getString("cert"), plain, Base64.decode(o.getString("sign"), Base64.NO_WRAP))
                    ? o.getString("data") : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** @return the signer's certificate when the detached signature holds for origin, else null */
    public String detachedVerifyNative(byte[] origin, String detached) {
        try {
            JSONObject o = unwrap(detached);
            return Infosec.verify(o.getString("cert"), origin, Base64.decode(o.getString("sign"), Base64.NO_WRAP))
                    ? o.getString("cert") : null;
        } catch (Exception e) {
            return null;
        }
    }

    public boolean rawVerifyNative(byte[] origin, String cert, String rawSign, String certInfo) {
        try {
            return Infosec.verify(cert, origin, Base64.decode(rawSign, Base64.NO_WRAP));
        } catch (Exception e) {
            return false;
        }
    }

    /** Seals data to the user's certificate key (Base64). */
    public String makeEnvelopeNative(String user, String pin, byte[] data) {
        byte[] sealed = Infosec.seal(user, data);
        return sealed == null ? null : Base64.encodeToString(sealed, Base64.NO_WRAP);
    }

    public byte[] openEnvelopeNative(String pin, String user, String envelope) {
        try {
            return Infosec.open(user, pin, Base64.decode(envelope, Base64.NO_WRAP));
        } catch (Exception e) {
            return null;
        }
    }
}
