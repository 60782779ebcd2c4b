package cn.com.quarelor.oa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import cn.com.quarelor.fragment.LinkPlatFormFragment;
import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.WebViewFragmentActivity;
import cn.com.quarelor.oa.fragment.TaskNewFragment;
import cn.com.quarelor.oa.fragment.TaskSearchFragment;
import cn.com.quarelor.oa.tools.ApiUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;


/**
 * In the documents inbox two incoming documents are received (each once: the second try on the same
 * document is refused), a sent document that nobody has opened yet is recalled back into the to-do list, and
 * a search for a title no document has finds nothing; a document to read shows its sender and time.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {

    public static ListView list(WebViewFragmentActivity activity) {
        return (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.frame).getView()
                .findViewById(android.R.id.list);
    }

    /** Opens the inbox list of the type and searches it for the words (empty: the whole list). */
    public static WebViewFragmentActivity search(int type, String words) throws Exception {
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("loadUrl", ApiUtil.getInstance().getMainTodoList());
        final WebViewFragmentActivity activity = OaScreens.open(TaskSearchFragment.class, args);
        EditText field = (EditText) activity.findViewById(R.id.search);
        field.setText(words);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final android.view.View loading = ((android.view.View) list(activity).getParent()).findViewById(R.id.load);
        assertTrue(OaScreens.waitFor(() -> loading.getVisibility() != android.view.View.VISIBLE));
        return activity;
    }

    static String receive(WebViewFragmentActivity activity, String title) throws Exception {
        ShadowToast.reset();
        OaScreens.row(list(activity), title).findViewById(R.id.status).performClick();
        assertTrue(OaScreens.waitFor(() -> ShadowToast.getLatestToast() != null));
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void receiveRecallAndSearch() throws Exception {
        OaScreens.start("1001", "张三");
        WebViewFragmentActivity incoming = search(8, "");
        assertEquals(2, OaScreens.count(list(incoming)));
        assertEquals("收取成功!", receive(incoming, "市局关于安全检查的来文"));
        assertEquals("收取成功!", receive(incoming, "区政府会议纪要"));
        assertEquals("收取失败!", receive(incoming, "区政府会议纪要"));
        // a to-read row tells who sent it and when
        assertTrue(OaScreens.rows(list(search(11, ""))).contains("李四 2026-12-11 17:00:00"));

        final WebViewFragmentActivity sent = search(1, "");
        ShadowToast.reset();
        OaScreens.row(list(sent), "设备采购请示").findViewById(R.id.button1).performClick();
        assertTrue(OaScreens.waitFor(() -> "收回成功".equals(ShadowToast.getTextOfLatestToast())));
        WebViewFragmentActivity todo = search(0, "");
        assertTrue(OaScreens.rows(list(todo)).contains("设备采购请示"));

        WebViewFragmentActivity none = search(0, "没有这个标题");
        assertEquals(0, OaScreens.count(list(none)));
        assertFalse(OaScreens.rows(list(none)).contains("设备采购请示"));
    }

    /** The inbox of TASK_LEFT_COLUMN 1: after a receive the server refuses, another row's receive still goes out. */
    @Test
    public void aRefusedReceiveLeavesTheNextOneWorking() throws Exception {
        OaScreens.start("1001", "张三");
        final WebViewFragmentActivity inbox = OaScreens.open(TaskNewFragment.class, new Bundle());
        final android.view.View loading = inbox.findViewById(R.id.load);
        assertTrue(OaScreens.waitFor(() -> loading.getVisibility() != android.view.View.VISIBLE));
        ((android.view.ViewGroup) inbox.findViewById(R.id.main)).getChildAt(1).performClick();
        assertTrue(OaScreens.waitFor(() -> OaScreens.rows(list(inbox)).contains("区政府会议纪要")));
        receive(inbox, "市局关于安全检查的来文");
        assertTrue(OaScreens.waitFor(() -> loading.getVisibility() != android.view.View.VISIBLE));
        assertEquals("收取失败!", receive(inbox, "市局关于安全检查的来文"));
        assertTrue(receive(inbox, "区政府会议纪要").startsWith("收取"));
    }

    /** The linked-handling list ignores a refresh broadcast that carries no document. */
    @Test
    public void aRefreshWithoutItsDocumentLeavesTheLinkedListOpen() throws Exception {
        OaScreens.start("1001", "张三");
        Bundle args = new Bundle();
        args.putString("PLAT_DOCUMENTS", "[{\"title\":\"oa_tab_todo\",\"icon\":\"oa_icon_do\",\"type\":\"0\"}]");
        ActivityController<WebViewFragmentActivity> list = Robolectric.buildActivity(WebViewFragmentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WebViewFragmentActivity.class)
                        .putExtra(WebViewFragmentActivity.EXTRAS_FRAGMENT_CLASS_NAME, LinkPlatFormFragment.class.getName())
                        .putExtra(WebViewFragmentActivity.EXTRAS_BUNDLE, args)).setup();
        list.get().sendBroadcast(new Intent("cn.com.quarelor.pro.ui.RECVTODO_LISTVIEW"));
        OaScreens.idle();
        assertFalse(list.get().isFinishing());
        list.destroy();
    }
}
