package cn.com.quarelor.oa.write;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import cn.com.quarelor.gctx.Screen;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.models.PersonModel;
import cn.com.quarelor.oa.models.TaskModel;
import cn.com.quarelor.oa.tools.WordTool;
import cn.com.quarelor.oa.write.activity.CallActivity;
import cn.com.quarelor.oa.write.activity.SimplePdfActivity;
import cn.com.quarelor.word.view.MuPDFReaderView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 33: a document from the inbox opens, is written on and sent to the next handler. */
@RunWith(RobolectricTestRunner.class)
public class DocumentProcessTest {

    static Activity open(String processId) throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        stub.server.StandIns.start();
        PersonModel me = new PersonModel();
        me.setUserId("1001");
        me.setRealName("张三");
        MyOAApp.getInstance().setAccount(me);
        TaskModel task = new TaskModel();
        task.setTitle("关于年度预算的请示");
        task.setProcessId(processId);
        task.setWorkFlowId("w1");
        task.setType(0);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        WordTool.callHand(from, null, task, false);
        Intent call = shadowOf(from).getNextStartedActivity();
        Activity callActivity = Robolectric.buildActivity(CallActivity.class, call).setup().get();
        Intent doc = shadowOf(callActivity).getNextStartedActivity();
        Activity pdf = Robolectric.buildActivity(SimplePdfActivity.class, doc).setup().get();
        for (int i = 0; i < 50 && reader(pdf).getChildCount() == 0; i++) {
            Screen.pause(100);
        }
        return pdf;
    }

    static MuPDFReaderView reader(Activity a) {
        return (MuPDFReaderView) ((android.view.ViewGroup) a.findViewById(cn.com.quarelor.oa.R.id.canvas)).getChildAt(0);
    }

    static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void documentOpens() throws Exception {
        Activity pdf = open("d101");
        MuPDFReaderView reader = reader(pdf);
        System.out.println("DBG children=" + reader.getChildCount() + " size=" + reader.getWidth() + "x" + reader.getHeight());
        pdf.findViewById(cn.com.quarelor.oa.R.id.normal_edit).performClick();
        touch(reader, MotionEvent.ACTION_DOWN, 60, 100);
        for (int i = 1; i <= 10; i++) {
            touch(reader, MotionEvent.ACTION_MOVE, 60 + i * 10, 100 + i * 5);
            Screen.pause(20);
        }
        touch(reader, MotionEvent.ACTION_UP, 160, 150);
        Screen.pause(300);
        System.out.println("DBG shapes=" + reader.getCurrentShapes() + " n=" + (reader.getCurrentShapes() == null ? -1 : reader.getCurrentShapes().getShapes().size()));
        System.out.println(Screen.dump(pdf.getWindow().getDecorView()));
    }
}
