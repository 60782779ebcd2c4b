package cn.com.brivotia.mobile.android.sign;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import cn.com.brivotia.mobile.android.IMSSdk;

import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signing, verifying and envelopes with a user's signing key. Stand-in for the signing part of the
 * native library: each user's key container (an EC key pair opened by the user's PIN, made with
 * the first signature) is kept in the SDK's preferences. A raw signature is Base64 DER ECDSA over
 * SHA-256; an attached signature carries the data, the certificate and the raw signature, a
 * detached one the certificate and the raw signature (both Base64 JSON). A signature carries the
 * signer's public key, so it can be checked without the certificate store.
 */
public class InfosecSign {

    private SharedPreferences prefs() {
        return IMSSdk.mContext.getSharedPreferences("InfosecSign", Context.MODE_PRIVATE);
    }

    private KeyPair container(String user, String pin, boolean create) throws Exception {
        SharedPreferences p = prefs();
        String prk = p.getString(user + ".prk", null);
        String pinHash = sha256(user + ":" + pin);
        if (prk == null) {
            if (!create) {
                return null;
            }
            KeyPairGenerator kpg = KeyPairGenerator.getInstance("EC");
            kpg.initialize(new ECGenParameterSpec("secp256r1"));
            KeyPair kp = kpg.generateKeyPair();
            p.edit().putString(user + ".prk", Base64.encodeToString(kp.getPrivate().getEncoded(), Base64.NO_WRAP))
                    .putString(user + ".pub", Base64.encodeToString(kp.getPublic().getEncoded(), Base64.NO_WRAP))
                    .putString(user + ".pin", pinHash).commit();
            return kp;
        }
        if (!pinHash.equals(p.getString(user + ".pin", null))) {
            return null;
        }
        KeyFactory kf = KeyFactory.getInstance("EC");
        return new KeyPair(kf.generatePublic(new X509EncodedKeySpec(Base64.decode(p.getString(user + ".pub", ""), Base64.NO_WRAP))),
                kf.generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(prk, Base64.NO_WRAP))));
    }

    private static String sha256(String s) throws Exception {
        return Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(s.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    /** Raw signature of plain with the user's key; null on a wrong PIN. */
    public String signNative(byte[] plain, String user, String pin, String algorithm) {
        try {
            KeyPair kp = container(user, pin, true);
            if (kp == null) {
                return null;
            }
            Signature s = Signature.getInstance("SHA256withECDSA");
            s.initSign(kp.getPrivate());
            s.update(plain);
            JSONObject raw = new JSONObject();
            raw.put("pub", Base64.encodeToString(kp.getPublic().getEncoded(), Base64.NO_WRAP));
            raw.put("sig", Base64.encodeToString(s.sign(), Base64.NO_WRAP));
            return Base64.encodeToString(raw.toString().getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** As signNative, over a digest the caller made. */
    public String signHashNative(byte[] hash, String user, String pin, String algorithm) {
        return signNative(hash, user, pin, algorithm);
    }

    public String makeAttachedSignNative(byte[] plain, String cert, String rawSign, String extra) {
        return wrap(plain, cert, rawSign);
    }

    public String makeDetachedSignNative(String cert, String rawSign, String extra) {
        return wrap(null, cert, rawSign);
    }

    private static String wrap(byte[] plain, String cert, String rawSign) {
        if (rawSign == null) {
            return null;
        }
        try {
            JSONObject o = new JSONObject();
            if (plain != null) {
                o.put("data", Base64.encodeToString(plain, Base64.NO_WRAP));
            }
            o.put("cert", cert == null ? "" : cert);
            o.put("sign", rawSign);
            return Base64.encodeToString(o.toString().getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean check(byte[] plain, String rawSign) throws Exception {
        JSONObject raw = new JSONObject(new String(Base64.decode(rawSign, Base64.NO_WRAP), "UTF-8"));
        PublicKey pub = KeyFactory.getInstance("EC").generatePublic(
                new X509EncodedKeySpec(Base64.decode(raw.getString("pub"), Base64.NO_WRAP)));
        Signature s = Signature.getInstance("SHA256withECDSA");
        s.initVerify(pub);
        s.update(plain);
        return s.verify(Base64.decode(raw.getString("sig"), Base64.NO_WRAP));
    }

    /** @return the signed data (Base64) when the attached signature holds, else null */
    public String attachedVerifyNative(String attached) {
        try {
            JSONObject o = new JSONObject(new String(Base64.decode(attached, Base64.NO_WRAP), "UTF-8"));
            byte[] plain = Base64.decode(o.getString("data"), Base64.NO_WRAP);
            return check(plain, o.getString("sign")) ? o.getString("data") : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** @return the signer's certificate field when the detached signature holds for origin, else null */
    public String detachedVerifyNative(byte[] origin, String detached) {
        try {
            JSONObject o = new JSONObject(new String(Base64.decode(detached, Base64.NO_WRAP), "UTF-8"));
            return check(origin, o.getString("sign")) ? o.optString("cert", "") + " " : null;
        } catch (Exception e) {
            return null;
        }
    }

    public boolean rawVerifyNative(byte[] origin, String cert, String rawSign, String certInfo) {
        try {
            return check(origin, rawSign);
        } catch (Exception e) {
            return false;
        }
    }

    /** Encrypts data to the user's key container (ECDH with a fresh key, AES-GCM). */
    public String makeEnvelopeNative(String user, String pin, byte[] data) {
        try {
            KeyPair kp = container(user, pin, true);
            if (kp == null) {
                return null;
            }
            KeyPairGenerator kpg = KeyPairGenerator.getInstance("EC");
            kpg.initialize(new ECGenParameterSpec("secp256r1"));
            KeyPair eph = kpg.generateKeyPair();
            byte[] key = agree(eph.getPrivate(), kp.getPublic());
            byte[] iv = new byte[12];
            new java.security.SecureRandom().nextBytes(iv);
            Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
            JSONObject o = new JSONObject();
            o.put("epk", Base64.encodeToString(eph.getPublic().getEncoded(), Base64.NO_WRAP));
            o.put("iv", Base64.encodeToString(iv, Base64.NO_WRAP));
            o.put("ct", Base64.encodeToString(c.doFinal(data), Base64.NO_WRAP));
            return Base64.encodeToString(o.toString().getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public byte[] openEnvelopeNative(String pin, String user, String envelope) {
        try {
            KeyPair kp = container(user, pin, false);
            if (kp == null) {
                return null;
            }
            JSONObject o = new JSONObject(new String(Base64.decode(envelope, Base64.NO_WRAP), "UTF-8"));
            PublicKey epk = KeyFactory.getInstance("EC").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(o.getString("epk"), Base64.NO_WRAP)));
            byte[] key = agree(kp.getPrivate(), epk);
            Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
                    new GCMParameterSpec(128, Base64.decode(o.getString("iv"), Base64.NO_WRAP)));
            return c.doFinal(Base64.decode(o.getString("ct"), Base64.NO_WRAP));
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] agree(PrivateKey prk, PublicKey pub) throws Exception {
        javax.crypto.KeyAgreement ka = javax.crypto.KeyAgreement.getInstance("ECDH");
        ka.init(prk);
        ka.doPhase(pub, true);
        return MessageDigest.getInstance("SHA-256").digest(ka.generateSecret());
    }
}
