package cn.com.quarelor.ldbook;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import cn.com.quarelor.gctx.Screen;
import cn.com.quarelor.ldbook.push.PushSDK;

import java.util.Collections;

/** The signed-in app in front of the user, as the IM service sees it. */
public final class Foreground {
    private Foreground() {
    }

    /**
     * The device's task list as the activity manager reports it, the app's screen on top (what the IM service's
     * isForeground() asks before it shows the kick dialog or leaves a recalled message to the open chat); then waits
     * until the IM connection is up. A connect attempt can be torn down by a second one made at the same moment (the
     * service's own rule); the app then connects again when it comes to the front, as here.
     */
    public static <T extends Activity> T onTop(T a) throws Exception {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = a.getComponentName();
        shadowOf((ActivityManager) a.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        for (int i = 0; i < 40 && !MyApp.getInstance().isConnected(); i++) {
            if (i == 20) {
                PushSDK.getInstance().checkSocket();
            }
            Screen.pause(100);
        }
        return a;
    }
}
