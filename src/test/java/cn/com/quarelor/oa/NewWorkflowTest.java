package cn.com.quarelor.oa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import cn.com.quarelor.gctx.Screen;
import cn.com.quarelor.ldbook.adapter.fragment.OAFragment;
import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.WebViewFragmentActivity;
import cn.com.quarelor.oa.write.activity.CallActivity;
import cn.com.quarelor.oa.write.activity.SelectPersonActivity;
import cn.com.quarelor.oa.write.activity.SimplePdfActivity;
import cn.com.quarelor.word.tools.ToolBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.natives.ShadowGifInfoHandle;

/**
 * The workflows the user may start come from the server; starting one makes a new document (it is in
 * the user's to-do list) and opens it on the document screen as the first step, with the text size of its notes;
 * sent on to a colleague, it is in his to-do list and in the sender's sent list, to recall; returned, it is the
 * sender's to do again, not sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGifInfoHandle.class)
public class NewWorkflowTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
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

        // sent on at once: the picker lists the next steps; 审核 to 李四 puts it in his 待办, and in 张三's 已办 to recall
        // no document opened before (the text size of notes as after log-in): the new one's answer gives it
        ToolBox.getInstance().setTextSize(0);
        Activity call = Robolectric.buildActivity(CallActivity.class, opened).setup().get();
        Activity pdf = Robolectric.buildActivity(SimplePdfActivity.class, shadowOf(call).getNextStartedActivity()).setup().get();
        assertTrue(OaScreens.waitFor(() -> pdf.findViewById(R.id.button2).getVisibility() == View.VISIBLE));
        assertEquals(32, ToolBox.getInstance().getTextSize());
        pdf.findViewById(R.id.button2).performClick();
        Activity select = Robolectric.buildActivity(SelectPersonActivity.class, shadowOf(pdf).getNextStartedActivity()).setup().get();
        assertTrue(OaScreens.waitFor(() -> ((ViewGroup) select.findViewById(R.id.node_layout)).getChildCount() > 0));
        ViewGroup nodes = (ViewGroup) ((ViewGroup) select.findViewById(R.id.node_layout)).getChildAt(0);
        assertEquals(3, nodes.getChildCount());
        nodes.getChildAt(0).performClick();
        shadowOf(select).receiveResult(shadowOf(select).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("data", "1002|李四"));
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        assertTrue(OaScreens.waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast())));
        WebViewFragmentActivity sent = DocumentsTest.search(1, "请假申请");
        assertTrue(OaScreens.rows(DocumentsTest.list(sent)).contains("撤回"));
        OaScreens.start("1002", "李四");
        WebViewFragmentActivity his = DocumentsTest.search(0, "请假申请");
        assertEquals(1, OaScreens.count(DocumentsTest.list(his)));

        // 李四 returns it (退回): it is in 张三's 待办 again, and no longer in his 已办
        OaScreens.clickRow(DocumentsTest.list(his), "请假申请");
        Activity call2 = Robolectric.buildActivity(CallActivity.class, shadowOf(his).getNextStartedActivity()).setup().get();
        Activity back = Robolectric.buildActivity(SimplePdfActivity.class, shadowOf(call2).getNextStartedActivity()).setup().get();
        assertTrue(OaScreens.waitFor(() -> back.findViewById(R.id.todo_back).getVisibility() == View.VISIBLE));
        // beside 退回, 发送 shows whole in the title bar (words measured in real fonts)
        android.graphics.Rect send = new android.graphics.Rect();
        assertTrue(back.findViewById(R.id.button2).getGlobalVisibleRect(send));
        assertEquals(back.findViewById(R.id.button2).getWidth(), send.width());
        back.findViewById(R.id.todo_back).performClick();
        Screen.pause(600);
        ((android.widget.EditText) Screen.find(back, "custom_bar")).setText("请补充请假天数");
        Screen.tap(Screen.find(back, "确定"));
        assertTrue(OaScreens.waitFor(() -> "退回成功".equals(ShadowToast.getTextOfLatestToast())));
        OaScreens.start("1001", "张三");
        assertEquals(1, OaScreens.count(DocumentsTest.list(DocumentsTest.search(0, "请假申请"))));
        assertEquals(0, OaScreens.count(DocumentsTest.list(DocumentsTest.search(1, "请假申请"))));
    }
}
