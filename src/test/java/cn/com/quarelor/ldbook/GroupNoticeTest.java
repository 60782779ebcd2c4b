package cn.com.quarelor.ldbook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.gctx.Screen;
import cn.com.quarelor.ldbook.event.NotifyMsgEvent;
import cn.com.quarelor.ldbook.model.NotifyItem;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.web.SendRequest;
import de.greenrobot.event.EventBus;

/** The group's creator posts a notice and the group's notices bring it back, also on the open list, each notice once, page after page. */
@RunWith(RobolectricTestRunner.class)
public class GroupNoticeTest {

    @Test
    public void postedNoticeComesBack() throws Exception {
        ImUser.login(ImUser.ZHANGSAN, "张三");
        String gid = ImUser.createGroup("公告组" + System.nanoTime() % 1000, ImUser.LISI, ImUser.WANGWU);
        ImUser.send(SendRequest.NoticeMessage(gid, "公告组", ImUser.ZHANGSAN, "张三", Method.MessageType.MessageType_NoticeText,
                "周五例会", "下午三点开会", "", new Method.FontInfo()));
        ImUser.Events events = ImUser.listen();
        ImUser.send(SendRequest.GetNoticeMessageByGroupID(ImUser.ZHANGSAN, gid, 0));
        NotifyMsgEvent notices = ImUser.await(events, NotifyMsgEvent.class);
        assertEquals(1, notices.getInfoList().size());
        assertEquals("周五例会", notices.getInfoList().get(0).szTitle);
        assertEquals("下午三点开会", notices.getInfoList().get(0).szText);
    }

    @Test
    public void olderNoticesLoadPastTheFirstPage() throws Exception {
        ImUser.login(ImUser.WANGWU, "王五");
        String gid = ImUser.createGroup("对账组" + System.nanoTime() % 1000, ImUser.ZHANGSAN, ImUser.LISI);
        NotifyActivity list = opened(gid, "对账组", post(gid, ImUser.WANGWU, "王五", "对账通知", 16));
        List<String> shown = titles(list);
        reloadAsTheChatDoes(gid, ImUser.WANGWU);
        assertEquals(shown, titles(list));
        // the list leaves, as on back (its onDestroy), so the next test's replies reach only its own list
        EventBus.getDefault().unregister(list);
    }

    @Test
    public void openListAsksAgainAfterPosting() throws Exception {
        ImUser.login(ImUser.LISI, "李四");
        String gid = ImUser.createGroup("周报组" + System.nanoTime() % 1000, ImUser.ZHANGSAN, ImUser.WANGWU);
        List<String> posted = post(gid, ImUser.LISI, "李四", "周报", 14);
        NotifyActivity list = opened(gid, "周报组", posted);
        Screen.tap(list.findViewById(R.id.btn_right));
        shadowOf(list.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.button1).performClick();
        Intent started = shadowOf(list).getNextStartedActivityForResult().intent;
        SendNotifyActivity send = ImUser.open(SendNotifyActivity.class, started);
        ((TextView) send.findViewById(R.id.editText1)).setText("周报提交");
        ((TextView) send.findViewById(R.id.editText2)).setText("每周五下班前提交周报。");
        send.findViewById(R.id.button1).performClick();
        ImUser.waitFor(send::isFinishing);
        shadowOf(list).receiveResult(started, shadowOf(send).getResultCode(), null);
        ImUser.waitFor(() -> titles(list).contains("周报提交"));
        // the chat's reload of page 0 on the echoed notice comes after the list's own
        reloadAsTheChatDoes(gid, ImUser.LISI);
        posted.add(0, "周报提交");
        assertEquals(posted, titles(list));
        EventBus.getDefault().unregister(list);
    }

    /** A notice's picture of one part (no "||") opens in the viewer when tapped. */
    @Test
    public void aPictureOfOnePartOpensInTheViewer() throws Exception {
        ImUser.login(ImUser.ZHANGSAN, "张三");
        String gid = ImUser.createGroup("图片组" + System.nanoTime() % 1000, ImUser.LISI, ImUser.WANGWU);
        ImUser.send(SendRequest.NoticeMessage(gid, "", ImUser.ZHANGSAN, "张三", Method.MessageType.MessageType_NoticeText,
                "新址", "见图", "notify_img/map.png", new Method.FontInfo()));
        List<String> posted = new ArrayList<>();
        posted.add("新址");
        NotifyActivity list = opened(gid, "图片组", posted);
        ListView rows = (ListView) list.findViewById(android.R.id.list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View img = rows.getChildAt(i).findViewById(R.id.imageView1);
            if (img != null && img.getVisibility() == View.VISIBLE) {
                Screen.tap(img);
            }
        }
        assertEquals("notify_img/map.png", shadowOf(list).getNextStartedActivity().getStringExtra("current"));
        EventBus.getDefault().unregister(list);
    }

    /** Posts n notices titled prefix01, prefix02...; gives their titles newest first, as the list shows them. */
    private static List<String> post(String gid, String uid, String name, String prefix, int n) {
        List<String> titles = new ArrayList<>();
        for (int i = 1; i <= n; i++) {
            titles.add(0, String.format("%s%02d", prefix, i));
            ImUser.send(SendRequest.NoticeMessage(gid, "", uid, name, Method.MessageType.MessageType_NoticeText,
                    titles.get(0), "请看公告", "", new Method.FontInfo()));
        }
        return titles;
    }

    /** Opens the group's notice list alone (no group chat below it, whose own reload on a notice would fill it) and waits until it holds the notices. */
    private static NotifyActivity opened(String gid, String group, List<String> posted) throws Exception {
        NotifyActivity list = ImUser.open(NotifyActivity.class, new Intent().putExtra("user", ImUser.row(gid, group, 1)));
        ImUser.waitFor(() -> titles(list).equals(posted));
        return list;
    }

    /** Asks for page 0 as the group chat does on an echoed notice, and lets its reply reach the open list. */
    private static void reloadAsTheChatDoes(String gid, String uid) throws Exception {
        ImUser.Events events = ImUser.listen();
        ImUser.send(SendRequest.GetNoticeMessageByGroupID(uid, gid, 0));
        ImUser.await(events, NotifyMsgEvent.class);
        Screen.pause(500);
    }

    private static List<String> titles(NotifyActivity list) {
        List<String> titles = new ArrayList<>();
        ListAdapter rows = ((ListView) list.findViewById(android.R.id.list)).getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) instanceof NotifyItem) {
                titles.add(((NotifyItem) rows.getItem(i)).getTitle());
            }
        }
        return titles;
    }
}
