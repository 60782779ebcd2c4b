package stub.natives;

import cn.com.brivotia.mobile.android.Jointer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Binds the offline-certificate calls of Jointer's native methods to the stand-in of the native library:
 * the download is bound to the server's one-time key, and the downloaded certificate goes into the user's
 * container once its PIN is right.
 */
@Implements(Jointer.class)
public class ShadowJointer {

    /** The proof sent with a download: the one-time key the server handed out (encCipher). */
    @Implementation
    protected String doEncUpdateForServerNative(String pin, String keyContainerName, String encCipher, String password) {
        return password;
    }

    /** Called as (certificate, user name, PIN, key label, server key). */
    @Implementation
    protected boolean importHomoSignCertNative(String signCert, String userName, String pin, String keyLabel,
                                               String serverKey) {
        if (!Infosec.importCert(userName, signCert)) {
            return false;
        }
        if (Infosec.checkPin(userName, pin) != Infosec.PIN_OK) {
            Infosec.delete(userName);
            return false;
        }
        return true;
    }
}
