package cn.com.brivotia.mobile.android.algorithm;

import android.util.SparseArray;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.interfaces.ECPrivateKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.KeyAgreement;

/**
 * Public-key encryption of short secrets for the PC-login password. Stand-in for the native SM2
 * code on the JDK's P-256 curve, with the SM2 cipher layout C1 || C3 || C2: C1 the sender's
 * ephemeral point (65 bytes, uncompressed), C3 a 32-byte digest of the shared secret and the
 * plain text, C2 the plain text XORed with a key stream derived from the shared secret.
 */
public class SM2 {

    /** @return 0: private key (PKCS#8), 1: public key (X.509) */
    public SparseArray<byte[]> generateKeyPair(byte[] seed) {
        SparseArray<byte[]> pair = new SparseArray<>();
        try {
            KeyPairGenerator kpg = KeyPairGenerator.getInstance("EC");
            kpg.initialize(new ECGenParameterSpec("secp256r1"));
            KeyPair kp = kpg.generateKeyPair();
            pair.put(0, kp.getPrivate().getEncoded());
            pair.put(1, kp.getPublic().getEncoded());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pair;
    }

    /** @return the plain text, or null when the cipher does not open with this key */
    public byte[] decodeNative(byte[] privateKey, byte[] cipher) {
        try {
            if (privateKey == null || cipher == null || cipher.length < 97 || cipher[0] != 4) {
                return null;
            }
            KeyFactory kf = KeyFactory.getInstance("EC");
            ECPrivateKey prk = (ECPrivateKey) kf.generatePrivate(new PKCS8EncodedKeySpec(privateKey));
            ECPoint c1 = new ECPoint(new java.math.BigInteger(1, Arrays.copyOfRange(cipher, 1, 33)),
                    new java.math.BigInteger(1, Arrays.copyOfRange(cipher, 33, 65)));
            KeyAgreement ka = KeyAgreement.getInstance("ECDH");
            ka.init(prk);
            ka.doPhase(kf.generatePublic(new ECPublicKeySpec(c1, prk.getParams())), true);
            byte[] z = ka.generateSecret();
            byte[] c3 = Arrays.copyOfRange(cipher, 65, 97);
            byte[] c2 = Arrays.copyOfRange(cipher, 97, cipher.length);
            byte[] t = kdf(z, c2.length);
            byte[] m = new byte[c2.length];
            for (int i = 0; i < m.length; i++) {
                m[i] = (byte) (c2[i] ^ t[i]);
            }
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(z);
            md.update(m);
            return MessageDigest.isEqual(md.digest(), c3) ? m : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static byte[] kdf(byte[] z, int len) throws Exception {
        byte[] out = new byte[len];
        int ct = 1;
        for (int off = 0; off < len; ct++) {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(z);
            md.update(new byte[]{(byte) (ct >>> 24), (byte) (ct >>> 16), (byte) (ct >>> 8), (byte) ct});
            byte[] h = md.digest();
            int n = Math.min(h.length, len - off);
            System.arraycopy(h, 0, out, off, n);
            off += n;
        }
        return out;
    }
}
