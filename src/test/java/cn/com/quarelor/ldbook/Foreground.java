package cn.com.quarelor.ldbook;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import java.util.Collections;

/**
 * The device's task list as the activity manager reports it, with the app's screen on top: what the IM service's
 * isForeground() asks before it shows the kick dialog or leaves a recalled message to the open chat.
 */
final class Foreground {
    private Foreground() {
    }

    static void onTop(Activity a) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = a.getComponentName();
        shadowOf((ActivityManager) a.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }
}
