package cn.com.quarelor.utils;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.os.Handler;

/**
 * The device's fingerprint reader and screen lock, through Android's own FingerprintManager and
 * KeyguardManager: whether there is a reader, whether the screen is locked with a secret, whether
 * a finger is enrolled, the screen-lock check as a fallback, and the fingerprint check itself.
 */
public class FingerPrintUtils {

    private static FingerPrintUtils instance;

    private final FingerprintManager fingerprintManager;
    private final KeyguardManager keyguardManager;

    private FingerPrintUtils(Context context) {
        Context app = context.getApplicationContext();
        fingerprintManager = (FingerprintManager) app.getSystemService(Context.FINGERPRINT_SERVICE);
        keyguardManager = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
    }

    public static synchronized FingerPrintUtils getInstance(Context context) {
        if (instance == null) {
            instance = new FingerPrintUtils(context);
        }
        return instance;
    }

    /** the device has a fingerprint reader */
    public boolean isHardFinger() {
        try {
            return fingerprintManager != null && fingerprintManager.isHardwareDetected();
        } catch (SecurityException e) {
            return false;
        }
    }

    /** the screen is locked with a PIN, pattern or password */
    public boolean isWindowSafe() {
        return keyguardManager != null && keyguardManager.isKeyguardSecure();
    }

    /** at least one finger is enrolled */
    public boolean isHaveHandler() {
        try {
            return fingerprintManager != null && fingerprintManager.hasEnrolledFingerprints();
        } catch (SecurityException e) {
            return false;
        }
    }

    /** the system's screen-lock check, for devices without a reader (null if the screen is not locked) */
    public Intent getIntent() {
        return keyguardManager == null ? null
                : keyguardManager.createConfirmDeviceCredentialIntent("验证", "请验证锁屏密码");
    }

    public void authenticate(FingerprintManager.CryptoObject crypto, CancellationSignal cancel,
                             int flags, FingerprintManager.AuthenticationCallback callback,
                             Handler handler) {
        fingerprintManager.authenticate(crypto, cancel, flags, callback, handler);
    }
}
