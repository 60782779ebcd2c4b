package stub.natives;

import android.content.Context;

import cn.com.brivotia.mobile.android.IMSSdk;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Binds IMSSdk's native methods to the stand-in of its native libraries (stub.natives.Infosec), and keeps
 * its System.loadLibrary calls from running on the JVM.
 */
@Implements(IMSSdk.class)
public class ShadowIMSSdk {

    @Implementation
    protected static String getVersionNative() {
        return "stand-in";
    }

    @Implementation
    protected static boolean initializationNative(Context context) {
        return context != null;
    }
}
