package cn.com.quarelor.gctx.shadows;

import android.content.Context;
import com.tencent.smtt.sdk.QbSdk;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The host's part of the X5 SDK under Robolectric: no X5 core is on the machine and none is fetched, so pages use the system WebView. */
@Implements(QbSdk.class)
public class ShadowQbSdk {
    @Implementation
    protected static void initX5Environment(Context context, QbSdk.PreInitCallback callback) {
        if (callback != null) {
            callback.onCoreInitFinished();
            callback.onViewInitFinished(false);
        }
    }
}
