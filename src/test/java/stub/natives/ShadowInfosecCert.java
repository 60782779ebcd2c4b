/*
 * Each native certificate method of InfosecCert is routed to static calls on Infosec, which holds
 * the aliases, certificates, PINs and key operations between calls. List calls are built from
 * Infosec.aliases() and Infosec.getCert. Certificate parsing and public-key extraction are done
 * locally with the JDK's X.509 CertificateFactory on MIME-Base64 input, and a parse failure is
 * returned as null.
 */
package stub.natives;

import cn.com.brivotia.mobile.android.cert.InfosecCert;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;

/**
 * Binds InfosecCert's native methods (the certificate store of the native library) to its stand-in,
 * stub.natives.Infosec.
 */
@Implements(InfosecCert.class)
public class ShadowInfosecCert {

    @Implementation
    protected String[] getAliasNative() {
        return Infosec.aliases();
    }

    @Implementation
    protected boolean checkCertExistNative(String alias) {
        return Infosec.hasCert(alias);
    }

    @Implementation
    protected String getPublicKeyNative(String alias) {
        return Infosec.publicKey(alias);
    }

    @Implementation
    protected String[] getCertNative(String alias, int mode) {
        // The mode is ignored; a single certificate becomes a one-element array, and an unknown
        // alias gives null rather than an empty array.
        String cert = Infosec.getCert(alias);
        return cert == null ? null : new String[]{cert};
    }

    @Implementation
    protected String[] getCertsNative() {
        // Certificates come back in the same order as the aliases; an entry is null where getCert
        // returns null for its alias.
        String[] aliases = Infosec.aliases();
        String[] certs = new String[aliases.length];
        for (int i = 0; i < aliases.length; i++) {
            certs[i] = Infosec.getCert(aliases[i]);
        }
        return certs;
    }

    @Implementation
    protected boolean importCertNative(String alias, String base64Str) {
        return Infosec.importCert(alias, base64Str);
    }

    @Implementation
    protected boolean deleteCertNative(String alias) {
        return Infosec.delete(alias);
    }

    @Implementation
    protected boolean clearDataNative(String alias) {
        // The delete outcome is ignored, so clearing reports true even for an alias with nothing
        // stored.
        Infosec.delete(alias);
        return true;
    }

    @Implementation
    protected String createP10Native(String alias, String pin, String signAlgorithm, int keySize, boolean smSign) {
        // Only the alias and PIN reach Infosec; the algorithm, key size and smSign flag have no
        // effect.
        return Infosec.createP10(alias, pin);
    }

    /** Any field asked for gives the subject's name of the certificate (Base64 X.509). */
    @Implementation
    protected String getCertInfoNative(String cert, int type) {
        try {
            // The MIME decoder skips line breaks and other non-Base64 characters, so wrapped
            // PEM-style bodies decode.
            X509Certificate x = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(Base64.getMimeDecoder().decode(cert)));
            // getName() gives the subject in RFC 2253 string form.
            return x.getSubjectX500Principal().getName();
        } catch (Exception e) {
            return null;
        }
    }

    @Implementation
    protected boolean changePINNative(String alias, String oldPin, String newPin) {
        return Infosec.changePin(alias, oldPin, newPin);
    }

    @Implementation
    protected int checkPINNative(String alias, String pin) {
        return Infosec.checkPin(alias, pin);
    }

    @Implementation
    protected byte[] getPublicKeyWithCertNative(String cert) {
        try {
            // Returns the key's standard encoded bytes; any decoding or parsing failure yields
            // null.
            return CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(Base64.getMimeDecoder().decode(cert)))
                    .getPublicKey().getEncoded();
        } catch (Exception e) {
            return null;
        }
    }

    @Implementation
    protected byte[] certEncryptDataNative(String alias, byte[] data) {
        // Encryption goes to Infosec.seal under the alias.
        return Infosec.seal(alias, data);
    }

    /** The caller passes the PIN first (IMSCertAction.decryptCert); either order is taken. */
    @Implementation
    protected byte[] certDecryptCipherNative(String alias, String pin, byte[] cipher) {
        byte[] plain = Infosec.hasCert(alias) ? Infosec.open(alias, pin, cipher) : null;
        // If the alias is unknown, or opening with (alias, pin) gives null, the two strings are
        // tried swapped. Whatever that second attempt returns, null included, is the result.
        return plain != null ? plain : Infosec.open(pin, alias, cipher);
    }
}
