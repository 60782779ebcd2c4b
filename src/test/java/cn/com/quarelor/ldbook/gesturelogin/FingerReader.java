package cn.com.quarelor.ldbook.gesturelogin;

import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

/**
 * The device's fingerprint reader, for the steps (call cn.com.quarelor.ldbook.gesturelogin.FingerReader#enrolled)
 * and the tests: a reader with one finger enrolled and a screen lock set, and a finger laid on it.
 */
public final class FingerReader {
    private FingerReader() {}

    /** A reader is present, one finger is enrolled and the screen is locked with a secret. */
    public static void enrolled() {
        Context app = RuntimeEnvironment.getApplication();
        reader().setIsHardwareDetected(true);
        reader().setDefaultFingerprints(1);
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
        // the user allowed the app the reader (the manifest's USE_FINGERPRINT)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.USE_FINGERPRINT);
    }

    /** The enrolled finger on the reader: the check that is waiting passes. */
    public static void touch() {
        reader().authenticationSucceeds();
    }

    /** Another finger on the reader: the check that is waiting fails, and may be tried again. */
    public static void wrongFinger() {
        reader().authenticationFails();
    }

    private static ShadowFingerprintManager reader() {
        return Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
    }
}
