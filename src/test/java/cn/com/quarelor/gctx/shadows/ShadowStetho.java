package cn.com.quarelor.gctx.shadows;

import android.content.Context;
import com.facebook.stetho.Stetho;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The host's part of Stetho under Robolectric: there is no debugging bridge on the JVM. */
@Implements(Stetho.class)
public class ShadowStetho {
    @Implementation
    protected static void initializeWithDefaults(Context context) {
    }
}
