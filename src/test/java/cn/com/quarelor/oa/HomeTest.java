package cn.com.quarelor.oa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.quarelor.gctx.Screen;
import cn.com.quarelor.ldbook.adapter.fragment.OAFragment;
import cn.com.quarelor.ldbook.adapter.fragment.OAFragment1;
import cn.com.quarelor.oa.activity.TaskCenterActivity;
import cn.com.quarelor.oa.activity.WebViewFragmentActivity;
import cn.com.quarelor.oa.fragment.NotifyFragment;
import cn.com.quarelor.oa.models.MenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stub.natives.ShadowGifInfoHandle;

/**
 * The OA home shows the to-do documents, its menu comes from the server with the unread counters on
 * it (two documents to do, three unread notices), and a menu entry opens its screen (云盘 its page); the documents
 * inbox counts the documents to do on its 待办 tab and in its side menu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGifInfoHandle.class)
public class HomeTest {

    static String badge(GridView menu, String title) {
        return ((TextView) OaScreens.row(menu, title).findViewById(cn.com.quarelor.oa.R.id.num)).getText().toString();
    }

    @Test
    public void serverMenuWithCounters() throws Exception {
        OaScreens.start("1001", "张三");
        final WebViewFragmentActivity home = OaScreens.open(OAFragment.class, new Bundle());
        final View page = home.getSupportFragmentManager().findFragmentById(cn.com.quarelor.oa.R.id.frame).getView();
        final ListView todo = (ListView) page.findViewById(cn.com.quarelor.gctx.R.id.list);
        assertTrue(OaScreens.waitFor(() -> OaScreens.rows(todo).contains("关于年终总结的通知")));

        Screen.find(home, "应用").performClick();
        final GridView menu = (GridView) page.findViewById(cn.com.quarelor.gctx.R.id.level_2);
        assertTrue(OaScreens.waitFor(() -> menu.getVisibility() == View.VISIBLE && "2".equals(badge(menu, "公文处理"))));
        for (String entry : new String[]{"公文处理", "通知公告", "内部邮件", "工作日志", "个人日程", "通讯录", "文件柜"}) {
            assertTrue(entry, OaScreens.rows(menu).contains(entry));
        }
        assertEquals("3", badge(menu, "通知公告"));

        OaScreens.clickRow(menu, "通知公告");
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(NotifyFragment.class.getName(), next.getStringExtra(WebViewFragmentActivity.EXTRAS_FRAGMENT_CLASS_NAME));

        // 云盘 (82; the shipped settings set CLOUD_DISK_FLAG) opens the user's cloud disk page the server names
        cn.com.quarelor.oa.activity.MyOAApp.getInstance().getAccount().setUserName("zhangsan");
        OaScreens.clickRow(menu, "云盘");
        assertTrue(OaScreens.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null));
        assertTrue(shadowOf(home).getNextStartedActivity().getStringExtra("urladdress").endsWith("cloudDisk_index.do?loginname=zhangsan"));

        // 公文处理 opens the inbox, whose 待办 tab and side menu count the two documents to do
        OaScreens.clickRow(menu, "公文处理");
        final TaskCenterActivity inbox = Robolectric.buildActivity(TaskCenterActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        final ViewGroup tabs = (ViewGroup) inbox.findViewById(cn.com.quarelor.oa.R.id.main);
        assertTrue(OaScreens.waitFor(() -> "2".equals(((TextView) tabs.getChildAt(0).findViewById(cn.com.quarelor.oa.R.id.num)).getText().toString())));
        inbox.openMenu();
        assertTrue(OaScreens.rows((ListView) inbox.findViewById(android.R.id.list)).contains("公文处理 2"));
    }

    /** The second home's menu: a workflow link holding escaped words (%E8...) starts its document. */
    @Test
    public void aLinkWithEscapedWordsStartsItsDocument() throws Exception {
        OaScreens.start("1001", "张三");
        final WebViewFragmentActivity home = OaScreens.open(OAFragment1.class, new Bundle());
        MenuItem item = new MenuItem();
        item.setId("0");
        item.setTitle("请假申请");
        item.setLinkUrl("http://127.0.0.1:18080/oa/wf/table_getFirstOfMoblie.do?itemId=wf-qj&needFj=0&title=%E8%AF%B7%E5%81%87");
        ((OAFragment1) home.getSupportFragmentManager().findFragmentById(cn.com.quarelor.oa.R.id.frame)).pick(item);
        assertTrue(OaScreens.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null));
        assertEquals("cn.com.quarelor.oa.write.activity.CallActivity", shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
