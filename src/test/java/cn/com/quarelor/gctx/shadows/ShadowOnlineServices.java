package cn.com.quarelor.gctx.shadows;

import android.content.Context;
import com.tencent.bugly.crashreport.CrashReport;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The host's part of the crash-report service under Robolectric: nothing is sent to its cloud. */
@Implements(CrashReport.class)
public class ShadowOnlineServices {
    @Implementation
    protected static void initCrashReport(Context context, String appId, boolean debug) {
    }
}
