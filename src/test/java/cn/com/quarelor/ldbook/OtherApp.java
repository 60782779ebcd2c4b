package cn.com.quarelor.ldbook;

import android.content.Intent;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

/**
 * Another app of the device, for the steps (call cn.com.quarelor.ldbook.OtherApp#opensAuthLink): it opens this
 * app's authorisation link, asking for the user's public details and to be called back on its own scheme.
 */
public final class OtherApp {
    private OtherApp() {}

    public static void opensAuthLink() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("gctx://auth?appname=会议室预约&callBackScheme=meeting://granted"));
        link.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        RuntimeEnvironment.getApplication().startActivity(link);
    }
}
