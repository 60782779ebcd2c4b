/*
 * Stand-in for the native libraries of the certificate SDK (libInfosecMSSL, libInfosecSMT, libcryptoGM), which
 * can't be loaded on a JVM: the device's key containers and certificates. A container holds an EC P-256 key
 * pair made for a certificate request (PKCS#10) and opened by its PIN (6 tries, then locked); a certificate
 * imported for a user is linked to the container whose key it certifies. Kept in memory for the process.
 * The SDK's native methods reach it through the Robolectric shadows in src/test/java/stub/natives.
 */
package stub.natives;

import stub.server.IdsDer;

import java.io.ByteArrayInputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Infosec {
    /** checkPin's answer for the right PIN; other positive answers are the tries left. */
    public static final int PIN_OK = 10000;
    static final int MAX_TRIES = 6;

    static final class Container {
        KeyPair keys;
        String pin;
        int tries = MAX_TRIES;
        String cert;
    }

    /** Containers by the name they were made under (the request's subject) and by the users linked to them. */
    static final Map<String, Container> containers = new LinkedHashMap<>();

    private Infosec() {
    }

    public static synchronized void reset() {
        containers.clear();
    }

    /** Makes a key pair for subject, opened by pin, and its certificate request (Base64 DER). */
    public static synchronized String createP10(String subject, String pin) {
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("EC");
            g.initialize(new ECGenParameterSpec("secp256r1"));
            Container c = new Container();
            c.keys = g.generateKeyPair();
            c.pin = pin;
            containers.put(subject, c);
            return Base64.getEncoder().encodeToString(IdsDer.p10(subject, c.keys));
        } catch (Exception e) {
            return null;
        }
    }

    static X509Certificate parse(String b64) {
        try {
            return (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(Base64.getMimeDecoder().decode(b64)));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Imports a certificate for a user: a and b are the user name and the certificate (Base64 X.509), in
     * either order. The certificate must certify the key of a container made here.
     */
    public static synchronized boolean importCert(String a, String b) {
        X509Certificate cert = parse(b);
        String alias = a;
        String b64 = b;
        if (cert == null) {
            cert = parse(a);
            alias = b;
            b64 = a;
        }
        if (cert == null || alias == null) {
            return false;
        }
        for (Container c : containers.values()) {
            if (Arrays.equals(c.keys.getPublic().getEncoded(), cert.getPublicKey().getEncoded())) {
                c.cert = b64.replaceAll("\\s", "");
                containers.put(alias, c);
                return true;
            }
        }
        return false;
    }

    public static synchronized boolean hasCert(String alias) {
        Container c = alias == null ? null : containers.get(alias);
        return c != null && c.cert != null;
    }

    public static synchronized String getCert(String alias) {
        return hasCert(alias) ? containers.get(alias).cert : null;
    }

    public static synchronized String[] aliases() {
        return containers.keySet().stream().filter(Infosec::hasCert).toArray(String[]::new);
    }

    public static synchronized String publicKey(String alias) {
        Container c = containers.get(alias);
        return c == null ? null : Base64.getEncoder().encodeToString(c.keys.getPublic().getEncoded());
    }

    /** PIN_OK for the right PIN, else the tries left (0: locked); -1 without a container. */
    public static synchronized int checkPin(String alias, String pin) {
        Container c = alias == null ? null : containers.get(alias);
        if (c == null) {
            return -1;
        }
        if (c.tries <= 0) {
            return 0;
        }
        if (c.pin != null && c.pin.equals(pin)) {
            c.tries = MAX_TRIES;
            return PIN_OK;
        }
        return --c.tries;
    }

    public static synchronized boolean changePin(String alias, String oldPin, String newPin) {
        if (checkPin(alias, oldPin) != PIN_OK) {
            return false;
        }
        containers.get(alias).pin = newPin;
        return true;
    }

    /** ECDSA-with-SHA256 signature (DER) of data with the user's key, or null on a wrong PIN. */
    public static synchronized byte[] sign(String alias, String pin, byte[] data) {
        if (checkPin(alias, pin) != PIN_OK) {
            return null;
        }
        try {
            Signature s = Signature.getInstance("SHA256withECDSA");
            s.initSign(containers.get(alias).keys.getPrivate());
            s.update(data);
            return s.sign();
        } catch (Exception e) {
            return null;
        }
    }

    /** As sign, over the SHA-256 digest of the data that the caller made: it verifies against the data. */
    public static synchronized byte[] signHash(String alias, String pin, byte[] hash) {
        if (checkPin(alias, pin) != PIN_OK) {
            return null;
        }
        try {
            Signature s = Signature.getInstance("NONEwithECDSA");
            s.initSign(containers.get(alias).keys.getPrivate());
            s.update(hash);
            return s.sign();
        } catch (Exception e) {
            return null;
        }
    }

    /** Checks a signature against the key of a certificate (Base64 X.509). */
    public static boolean verify(String certB64, byte[] data, byte[] signature) {
        X509Certificate cert = parse(certB64);
        if (cert == null || signature == null) {
            return false;
        }
        try {
            Signature s = Signature.getInstance("SHA256withECDSA");
            s.initVerify(cert.getPublicKey());
            s.update(data);
            return s.verify(signature);
        } catch (Exception e) {
            return false;
        }
    }

    /** Seals data to the user's key: ephemeral EC key (X.509) length-prefixed, 12-byte IV, AES-GCM text. */
    public static synchronized byte[] seal(String alias, byte[] data) {
        Container c = alias == null ? null : containers.get(alias);
        if (c == null || data == null) {
            return null;
        }
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("EC");
            g.initialize(new ECGenParameterSpec("secp256r1"));
            KeyPair eph = g.generateKeyPair();
            byte[] iv = new byte[12];
            new java.security.SecureRandom().nextBytes(iv);
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, aes(eph.getPrivate(), c.keys.getPublic()),
                    new javax.crypto.spec.GCMParameterSpec(128, iv));
            byte[] epk = eph.getPublic().getEncoded();
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            out.write(epk.length);
            out.write(epk);
            out.write(iv);
            out.write(cipher.doFinal(data));
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    /** Opens what seal made for the user, once the PIN is right; null otherwise. */
    public static synchronized byte[] open(String alias, String pin, byte[] sealed) {
        if (sealed == null || checkPin(alias, pin) != PIN_OK) {
            return null;
        }
        try {
            int n = sealed[0] & 0xff;
            java.security.PublicKey epk = java.security.KeyFactory.getInstance("EC").generatePublic(
                    new java.security.spec.X509EncodedKeySpec(Arrays.copyOfRange(sealed, 1, 1 + n)));
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(javax.crypto.Cipher.DECRYPT_MODE, aes(containers.get(alias).keys.getPrivate(), epk),
                    new javax.crypto.spec.GCMParameterSpec(128, Arrays.copyOfRange(sealed, 1 + n, 13 + n)));
            return cipher.doFinal(Arrays.copyOfRange(sealed, 13 + n, sealed.length));
        } catch (Exception e) {
            return null;
        }
    }

    static javax.crypto.spec.SecretKeySpec aes(java.security.PrivateKey mine, java.security.PublicKey theirs)
            throws Exception {
        javax.crypto.KeyAgreement ka = javax.crypto.KeyAgreement.getInstance("ECDH");
        ka.init(mine);
        ka.doPhase(theirs, true);
        return new javax.crypto.spec.SecretKeySpec(
                java.security.MessageDigest.getInstance("SHA-256").digest(ka.generateSecret()), "AES");
    }

    public static synchronized boolean delete(String alias) {
        return containers.remove(alias) != null;
    }
}
