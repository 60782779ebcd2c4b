/*
 * Wraps a native certificate and key store in which every entry is addressed by an alias string.
 * Most public methods forward straight to a native method. The Java side adds three things: it
 * turns Base64 certificate strings from native code into X509Certificate objects with the X.509
 * CertificateFactory, it returns early on empty aliases, and it checks algorithm and key size
 * before asking native code for a PKCS#10 request. Nothing is held in Java fields, so all state
 * lives on the native side.
 */
package cn.com.brivotia.mobile.android.cert;

import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

@SuppressWarnings("unused")
@Keep
public class InfosecCert {

    @Keep
    private native String[] getAliasNative();

    @Keep
    private native boolean checkCertExistNative(String alias);

    @Keep
    private native String getPublicKeyNative(String alias);

    /**
     * getCert passes mode 0 and reads only element 0 of the returned array.
     */
    @Keep
    private native String[] getCertNative(String alias, int mode);

    @Keep
    private native String[] getCertsNative();

    @Keep
    private native boolean importCertNative(String alias, String base64Str);

    /**
     * Public and without a Java wrapper, so callers reach native code directly with no empty-alias
     * check.
     */
    @Keep
    public native boolean deleteCertNative(String alias);

    @Keep
    private native boolean importPfxCertNative(String alias, String base64Str, String pinStr);

    @Keep
    private native byte[] exportPFXNative(String alias, String pinStr);

    @Keep
    private native boolean clearDataNative(String alias);

    @Keep
    private native String[] createP10DoubleNative(String alias, String radomStr, String signAlgorithm, int keySize, boolean smSign);

    @Keep
    private native String[] genP10PubKeyNative(String alias, int smsignValue, int keysize, String randomFactor, String digestAlgo);

    @Keep
    private native boolean importDoubleCertNative(String alias, String scertBase64, String encrptBase64,
                                                  String sKeyBase64, String eKeyBase64, String pwdStr);

    @Keep
    private native byte[] getP10RequestPublicKeyNative(String alias);

    @Keep
    public native String createP10Native(String alias, String radomStr, String signAlgorithm, int keySize, boolean smSign);

    @Keep
    public native String getCertInfoNative(String alias, int type);

    @Keep
    public native boolean changePINNative(String alias, String oldStr, String newStr);

    @Keep
    public native String getEncryptCertNative(String alias);

    @Keep
    public native byte[] getPublicKeyWithCertNative(String alias);

    @Keep
    public native byte[] certEncryptDataNative(String alias, byte[] data);

    @Keep
    public native int checkPINNative(String alias, String pin);

    @Keep
    public native byte[] certDecryptCipherNative(String alias, String pin, byte[] cipher);

    public boolean importDoubleCert(@NonNull String alias, @NonNull String signCertBase64, @NonNull String encCertBase64,
                                    @NonNull String signKeyBase64, @NonNull String encKeyBase64, @NonNull String pin) {
        return importDoubleCertNative(alias, signCertBase64, encCertBase64, signKeyBase64, encKeyBase64, pin);
    }


    public boolean importCert(@NonNull String alias, @NonNull String base64Str) {
        return importCertNative(alias, base64Str);
    }

    /**
     * An empty or null alias returns false without entering native code. getPublicKey depends on
     * this check.
     */
    public boolean checkCertExist(@NonNull String alias) {
        if (TextUtils.isEmpty(alias)) {
            return false;
        }
        return checkCertExistNative(alias);
    }

    /**
     * Returns null in three cases: native code returns null, it returns an empty array, or the
     * first element does not parse as an X.509 certificate. The parse exception is printed and not
     * rethrown. Base64.DEFAULT accepts line breaks inside the encoded text.
     */
    public X509Certificate getCert(@NonNull String alias) {
        String[] ret = getCertNative(alias, 0);
        X509Certificate cert = null;
        if (ret != null && ret.length > 0) {
            String certBase64eInB64 = ret[0];
            InputStream inputStream = new ByteArrayInputStream(Base64.decode(certBase64eInB64, Base64.DEFAULT));
            try {
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                cert = (X509Certificate) cf.generateCertificate(inputStream);
            } catch (CertificateException e) {
                e.printStackTrace();
            }
        }
        return cert;
    }


    /**
     * All or nothing: if any element fails to parse, the whole call returns null instead of a
     * partly filled array. It also returns null when native code yields no entries. One factory
     * instance serves every element.
     */
    public X509Certificate[] getCerts() {
        String[] ret = getCertsNative();
        if (ret != null && ret.length > 0) {
            X509Certificate[] certs = new X509Certificate[ret.length];
            InputStream inputStream;
            try {
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                for (int i = 0; i < ret.length; i++) {
                    String certBase64eInB64 = ret[i];
                    inputStream = new ByteArrayInputStream(Base64.decode(certBase64eInB64, Base64.DEFAULT));
                    certs[i] = (X509Certificate) cf.generateCertificate(inputStream);
                }
                return certs;
            } catch (CertificateException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public String[] getAlias() {
        return getAliasNative();
    }

    public String getCertInfo(@NonNull String alias, int certInfo) {
        return getCertInfoNative(alias, certInfo);
    }

    /**
     * Returns null for an empty alias or a missing certificate, so native code is only asked for a
     * key that checkCertExist has confirmed.
     */
    public String getPublicKey(@NonNull String alias) {
        String PublicKeyBase64 = null;
        if (TextUtils.isEmpty(alias)) {
            return PublicKeyBase64;
        }
        if (!checkCertExist(alias)) {
            return PublicKeyBase64;
        }
        PublicKeyBase64 = getPublicKeyNative(alias);
        return PublicKeyBase64;
    }

    /**
     * Returns null if any string is empty or keySize is 0. An algorithm name ending in "RSA" must
     * use 1024 or 2048, and one ending in "SM2" must use 256. For example, "SHA256withRSA" with
     * 4096 returns null, while "SM3withSM2" with 256 goes through. A name ending in neither suffix
     * reaches native code with no size check. p10SubjectInfo fills the native parameter named
     * radomStr, and smSign is always false here.
     */
    public String[] createP10DoubleCert(@NonNull String alias, @NonNull String p10SubjectInfo, @NonNull String signAlgorithm, int keySize) {
        if (TextUtils.isEmpty(alias) || TextUtils.isEmpty(p10SubjectInfo) || TextUtils.isEmpty(signAlgorithm) || (keySize == 0)) {
            return null;
        }
        String signAlgoRSA = "RSA";
        String signAlgoSM2 = "SM2";
        if (signAlgorithm.endsWith(signAlgoRSA) & (keySize != 1024) & (keySize != 2048)) {
            return null;
        }
        if (signAlgorithm.endsWith(signAlgoSM2) & (keySize != 256)) {
            return null;
        }
        return createP10DoubleNative(alias, p10SubjectInfo, signAlgorithm, keySize, false);
    }

    /**
     * Forwards with no validation. outFlag goes into the native randomFactor slot and algo into
     * digestAlgo, so the argument order matters.
     */
    public String[] genP10PubKey(String alias, int isSmPublicKey, int keysize, String outFlag, String algo) {
        return genP10PubKeyNative(alias, isSmPublicKey, keysize, outFlag, algo);
    }

    public boolean clearData(@NonNull String alias) {
        return clearDataNative(alias);
    }
}
