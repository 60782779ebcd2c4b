package cn.com.quarelor.oa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import cn.com.quarelor.gctx.Screen;
import cn.com.quarelor.ldbook.adapter.fragment.OAFragment;
import cn.com.quarelor.oa.activity.WebViewFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stub.natives.ShadowGifInfoHandle;

/**
 * Job 35: the workflows the user may start come from the server; starting one makes a new document (it is in
 * the user's to-do list) and opens it on the document screen as the first step.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGifInfoHandle.class)
public class NewWorkflowTest {

    @Test
    public void startWorkflow() throws Exception {
        OaScreens.start("1001", "张三");
        final WebViewFragmentActivity home = OaScreens.open(OAFragment.class, new Bundle());
        final View page = home.getSupportFragmentManager().findFragmentById(cn.com.quarelor.oa.R.id.frame).getView();
        Screen.find(home, "发起").performClick();
        final GridView start = (GridView) page.findViewById(cn.com.quarelor.gctx.R.id.level_3);
        assertTrue(OaScreens.waitFor(() -> start.getVisibility() == View.VISIBLE && OaScreens.rows(start).contains("请假申请")));

        OaScreens.clickRow(start, "请假申请");
        assertTrue(OaScreens.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null));
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals("cn.com.quarelor.oa.write.activity.CallActivity", opened.getComponent().getClassName());
        Bundle doc = opened.getBundleExtra("true");
        assertTrue(doc.getBoolean("isFirstStep"));
        assertEquals("wf-qj", doc.getString("workflowId"));

        WebViewFragmentActivity todo = DocumentsTest.search(0, "请假申请");
        assertEquals(1, OaScreens.count(DocumentsTest.list(todo)));
    }
}
