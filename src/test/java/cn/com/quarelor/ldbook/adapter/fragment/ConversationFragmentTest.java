package cn.com.quarelor.ldbook.adapter.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.gctx.Screen;
import cn.com.quarelor.ldbook.Foreground;
import cn.com.quarelor.ldbook.Logged;
import cn.com.quarelor.ldbook.MainTabActivity;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.web.SendRequest;
import cn.com.quarelor.ldbook.widget.AdBannerView;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.ImTcp;
import stub.server.ImTcpFeatures;

/**
 * Signed in through the login form, with the conversation list on screen, each message another user
 * sends updates that user's row (its last text) and its unread count; notices read clear their row's count.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationFragmentTest {

    @After
    public void signOff() throws Exception {
        Logged.out();
    }

    /** The one list row whose last text is the text. */
    private static View row(MainTabActivity main, String last) {
        ListView list = (ListView) main.findViewById(android.R.id.list);
        View found = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View r = list.getChildAt(i);
            if (last.equals(text(r, R.id.msg))) {
                assertEquals("one row for the talker", null, found);
                found = r;
            }
        }
        if (found == null) {
            throw new AssertionError("no row showing " + last + ":\n" + Screen.dump(main));
        }
        return found;
    }

    private static String text(View row, int id) {
        TextView t = (TextView) row.findViewById(id);
        return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "";
    }

    @Test
    public void messagesFromAnotherUserShowInTheirRowWithTheUnreadCount() throws Exception {
        MainTabActivity main = Foreground.onTop(Logged.in("zhangsan", "abc12345"));
        // the contacts tab loads the company's people, whose names the list shows
        Screen.find(main, "通讯录").performClick();
        Screen.pause(1500);
        Screen.find(main, "消息").performClick();
        Screen.pause(500);

        ImTcp.send("1002", "1001", "收到，几点？");
        Screen.pause(1500);
        // the count the server kept from earlier unread messages, and this one
        View lisi = row(main, "收到，几点？");
        assertEquals("李四", text(lisi, R.id.name));
        int unread = Integer.parseInt(text(lisi, R.id.num));
        assertTrue(unread >= 1);

        ImTcp.send("1002", "1001", "三点");
        Screen.pause(1500);
        lisi = row(main, "三点");
        assertEquals("李四", text(lisi, R.id.name));
        assertEquals(String.valueOf(unread + 1), text(lisi, R.id.num));
    }

    /** After a fresh log-in the list's title reads 消息 and the banner shows an ad of the server's list; a tap opens it. */
    @Test
    public void theTitleAndTheBannerShowAfterLogIn() throws Exception {
        MainTabActivity main = Foreground.onTop(Logged.in("zhangsan", "abc12345"));
        Screen.pause(1000);
        assertEquals("消息", ((TextView) main.findViewById(R.id.tv)).getText().toString());
        View banner = main.findViewById(R.id.topBar);
        assertEquals(View.VISIBLE, banner.getVisibility());
        banner.performClick();
        AdBannerView.AdModel ad = (AdBannerView.AdModel) shadowOf(main).getNextStartedActivity().getSerializableExtra("pojo");
        assertTrue(ad.imgUrl, ad.imgUrl.contains("/static/ads/"));
    }

    /**
     * The follow alerts read (关注提醒, then back) clear their own row's count and their share of the 消息 tab's;
     * the system notices' row, which the zwtx build shows beside it, keeps its count.
     */
    @Test
    public void readFollowAlertsClearTheirRowAndNotTheSystemNotices() throws Exception {
        System.setProperty("meta.CustomizeID", "zwtx");
        try {
            MainTabActivity main = Foreground.onTop(Logged.in("zhangsan", "abc12345"));
            ImTcpFeatures.notifyUser("1001", "oa", "办公系统", "{\"text\":\"请审批报销单\"}", false);
            ImTcpFeatures.notifyUser("1001", "1003", "王五", "{\"text\":\"王五关注了你的日程\"}", true);
            Screen.pause(1500);
            // the 消息 tab's count (the list's title reads 消息 too): the tab bar's first tab, beside 通讯录's
            View tab = ((ViewGroup) ((ViewGroup) Screen.find(main, "通讯录").getParent().getParent()).getChildAt(0)).getChildAt(1);
            int before = Integer.parseInt(((TextView) tab).getText().toString());

            Activity follow = Logged.row(main, "关注提醒");
            follow.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            Screen.pause(800);
            assertEquals("", text(row(main, "王五关注了你的日程"), R.id.num));
            assertEquals("1", text(row(main, "请审批报销单"), R.id.num));
            assertEquals(String.valueOf(before - 1), tab.getVisibility() == View.VISIBLE ? ((TextView) tab).getText().toString() : "0");
        } finally {
            System.clearProperty("meta.CustomizeID");
        }
    }

    /**
     * The list rebuilt from the server's recent chats (as after a log-in): the meeting made here is named in its
     * row, and the file sent reads [文件] in its receiver's row.
     */
    @Test
    public void recentChatsNameTheMeetingAndSumUpTheFile() throws Exception {
        MainTabActivity main = Logged.in("zhangsan", "abc12345");
        Screen.find(main, "通讯录").performClick();
        Screen.pause(1500);
        Screen.find(main, "消息").performClick();
        String title = "碰头会" + System.nanoTime() % 1000;
        Method.StrList members = new Method.StrList();
        members.add("1002");
        PushSDK.getInstance().sendData(main, SendRequest.CreateMeeting("1001", title, members, "2030-01-01 09:00:00"));
        Screen.pause(1500);
        List<ImTcpFeatures.Meeting> meetings = ImTcpFeatures.meetingsOf("1002");
        PushSDK.getInstance().sendData(main, SendRequest.MeetMessage(meetings.get(meetings.size() - 1).id, title, "1001",
                "张三", Method.MessageType.MessageType_Tip, title + "开始", null, "m" + System.nanoTime()));
        PushSDK.getInstance().sendData(main, SendRequest.UserMessage2("1002", "1001", "张三",
                Method.MessageType.MessageType_File, "file/f1||README.md||10", null, "f" + System.nanoTime()));
        Screen.pause(1000);
        main.sendBroadcast(new Intent("cn.com.quarelor.chat.conversation"));
        Screen.pause(1500);
        assertEquals(title, text(row(main, title + "开始"), R.id.name));
        assertEquals("李四", text(row(main, "[文件]"), R.id.name));
    }

    /** A tap on the banner before its ads have come opens nothing. */
    @Test
    public void aTapOnTheBannerBeforeItsAdsOpensNothing() throws Exception {
        new AdBannerView(RuntimeEnvironment.getApplication(), null).performClick();
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
