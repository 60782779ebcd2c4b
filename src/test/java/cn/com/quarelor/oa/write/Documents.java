package cn.com.quarelor.oa.write;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.com.quarelor.gctx.Screen;
import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.models.PersonModel;
import cn.com.quarelor.oa.models.TaskModel;
import cn.com.quarelor.oa.tools.WordTool;
import cn.com.quarelor.oa.write.activity.CallActivity;
import cn.com.quarelor.oa.write.activity.SimplePdfActivity;
import cn.com.quarelor.word.view.MuPDFReaderView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

/** Opening a document of the inbox the way its list does, and writing on it, for the documents tests. */
public final class Documents {
    private Documents() {}

    /** Signs in user 1001 and opens the to-do document processId of type taskType; waits for its pages. */
    static Activity open(String processId, int taskType) throws Exception {
        return open(processId, taskType, "1001", "张三");
    }

    /** The same as the user userId (name). */
    static Activity open(String processId, int taskType, String userId, String name) throws Exception {
        // A device with its storage card in, where the documents module keeps its files.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        stub.server.StandIns.start();
        PersonModel me = new PersonModel();
        me.setUserId(userId);
        me.setRealName(name);
        MyOAApp.getInstance().setAccount(me);
        TaskModel task = new TaskModel();
        task.setTitle("关于年度预算的请示");
        task.setProcessId(processId);
        task.setInstanceId(processId);
        task.setWorkFlowId("w1");
        task.setType(taskType);
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        WordTool.callHand(list, null, task, false);
        Activity call = Robolectric.buildActivity(CallActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        Intent doc = shadowOf(call).getNextStartedActivity();
        Activity pdf = Robolectric.buildActivity(SimplePdfActivity.class, doc).setup().get();
        for (int i = 0; i < 50 && reader(pdf).getChildCount() == 0; i++) {
            Screen.pause(100);
        }
        return pdf;
    }

    static MuPDFReaderView reader(Activity a) {
        return (MuPDFReaderView) ((ViewGroup) a.findViewById(R.id.canvas)).getChildAt(0);
    }

    /** A finger drawn across the page from (x1, y1) to (x2, y2). */
    public static void drag(View v, float x1, float y1, float x2, float y2) {
        touch(v, MotionEvent.ACTION_DOWN, x1, y1);
        for (int i = 1; i <= 10; i++) {
            touch(v, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
        }
        touch(v, MotionEvent.ACTION_UP, x2, y2);
    }

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }
}
