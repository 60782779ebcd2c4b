/*
 * Drives the notice screens and the stub IM server the way 张三 does. Some tests send a broadcast
 * and count the copies the server holds for each receiver. Others store a notice and its messages,
 * open PublicNoticeActivity on them and check which screen a tap starts. The last test checks that
 * the receiver list PersonActivity returns keeps people a search hid. The helpers count and voices
 * read the messages from 张三 on the stub server.
 */
package cn.com.quarelor.ldbook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.concurrent.Callable;

import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.gctx.Screen;
import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.model.NoticeList;
import cn.com.quarelor.ldbook.model.NoticeMsg;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.web.RequestTCPMessage;
import stub.server.ImTcp;

/** One broadcast notice reaches each of the people it is sent to as a message of its own. */
@RunWith(RobolectricTestRunner.class)
public class BroadcastNoticeTest {

    @Test
    public void broadcastReachesEachReceiver() throws Exception {
        ImUser.login(ImUser.ZHANGSAN, "张三");
        // The suffix, from 0 to 9999, makes the text unlikely to match messages from earlier runs,
        // so a count of exactly 1 means this send.
        final String text = "放假通知" + System.nanoTime() % 10000;
        Method.StrList to = new Method.StrList();
        to.addAll(Arrays.asList(ImUser.LISI, ImUser.WANGWU));
        ImUser.send(RequestTCPMessage.MultipleUsersMessage2(ImUser.ZHANGSAN, "张三", Method.MessageType.MessageType_Text,
                text, new Method.FontInfo(), to, "m-" + System.nanoTime()));
        // The condition holds only when 李四 and 王五 each have exactly one copy, so a broadcast
        // delivered twice to one of them fails too.
        ImUser.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return count(ImUser.LISI, text) == 1 && count(ImUser.WANGWU, text) == 1;
            }
        });
        // 1004 was left out of the receivers, so no copy may be addressed to it.
        assertEquals(0, count("1004", text));
    }

    /** A broadcast holding a forwarded face, a text and a merged message opens; the text offers its actions, the merged one opens. */
    @Test
    public void broadcastWithAFaceOpensAndItsRowsAnswer() throws Exception {
        // The notice must be saved before note runs, since each message stores notice.getId().
        NoticeList notice = toLisi();
        note(notice, 99, "face_1.png");
        note(notice, 0, "周五下午团建");
        // The tap further down finds this row by its title, the part before the first "||".
        note(notice, 11, "李四和王五聊天记录||0||m1;m2");
        // The notice goes in as "tid" and its id as "nid".
        PublicNoticeActivity screen = ImUser.open(PublicNoticeActivity.class,
                new Intent().putExtra("tid", notice).putExtra("nid", notice.getId()));
        ImUser.waitShows(screen, "周五下午团建");
        Screen.find(screen, "周五下午团建").performLongClick();
        Screen.idle();
        // This lookup's result is unused; it checks that the menu opened by the long press offers
        // 删除 besides 复制.
        Screen.find(screen, "删除");
        Screen.tap(Screen.find(screen, "复制"));
        Screen.idle();
        Screen.tap(Screen.find(screen, "李四和王五聊天记录"));
        // The merged row must start MergedDetailsActivity.
        assertEquals(MergedDetailsActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** A picture tapped in a broadcast that also holds a mixed message without a "[..||..]" picture part opens the viewer. */
    @Test
    public void pictureBesideAMixedMessageWithoutPictureOpens() throws Exception {
        NoticeList notice = toLisi();
        // A type-6 text with brackets but no "||" part, which the picture row beside it must not
        // depend on.
        note(notice, 6, "纪要[草稿]");
        note(notice, 1, "img/plan.png");
        PublicNoticeActivity screen = ImUser.open(PublicNoticeActivity.class,
                new Intent().putExtra("tid", notice).putExtra("nid", notice.getId()));
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        // The picture was stored last, so its row is the list's last child.
        Screen.tap(list.getChildAt(list.getChildCount() - 1).findViewById(R.id.img));
        assertEquals(ImageViewPagerActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** Signed in as 张三, his broadcast to 李四, as the app stored it. */
    private static NoticeList toLisi() throws Exception {
        ImUser.login(ImUser.ZHANGSAN, "张三");
        NoticeList notice = new NoticeList();
        notice.setPid(ImUser.ZHANGSAN);
        // Receivers are stored as a JSON array string of ids.
        notice.setTids("[\"" + ImUser.LISI + "\"]");
        notice.setPersonNames("李四");
        notice.save();
        return notice;
    }

    private static void note(NoticeList notice, int type, String content) {
        NoticeMsg m = new NoticeMsg();
        m.setNid(notice.getId());
        m.setMsgType(type);
        m.setContent(content);
        // Content and send body are the same text, and the message is marked as sent successfully
        // at the current time.
        m.setSendBody(content);
        m.setCreateTime(System.currentTimeMillis());
        m.setSuccess(true);
        m.save();
    }

    @Test
    public void newBroadcastWhoseReceiversWereChangedIsSent() throws Exception {
        ImUser.login(ImUser.ZHANGSAN, "张三");
        final String text = "值班安排" + System.nanoTime() % 10000;
        // This notice is never saved, so the screen opens with no nid, as for a new broadcast.
        NoticeList tid = new NoticeList();
        tid.setTids(new JSONArray().put(ImUser.LISI).toString());
        tid.setPid(ImUser.ZHANGSAN);
        PublicNoticeActivity screen = ImUser.open(PublicNoticeActivity.class, new Intent().putExtra("tid", tid));
        // 人员: 王五 added to the receivers
        screen.findViewById(R.id.btn_right).performClick();
        // Answers the picker that btn_right started with result code 1 and a pids list now holding
        // both 李四 and 王五.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, 1,
                new Intent().putExtra("pids", new JSONArray().put(ImUser.LISI).put(ImUser.WANGWU).toString()));
        ((TextView) Screen.find(screen, "msg_box")).setText(text);
        Screen.tap(Screen.find(screen, "send"));
        ImUser.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return count(ImUser.LISI, text) == 1 && count(ImUser.WANGWU, text) == 1;
            }
        });
    }

    /** 按住 说话 held still, with no move of the finger: the recording goes to the receiver. */
    @Test
    public void voiceHeldStillIsSent() throws Exception {
        ImUser.login(ImUser.ZHANGSAN, "张三");
        // A baseline count, so earlier voice messages to 李四 don't break the check at the end.
        final int before = voices(ImUser.LISI);
        NoticeList tid = new NoticeList();
        tid.setTids(new JSONArray().put(ImUser.LISI).toString());
        tid.setPid(ImUser.ZHANGSAN);
        PublicNoticeActivity screen = ImUser.open(PublicNoticeActivity.class, new Intent().putExtra("tid", tid));
        View record = screen.findViewById(R.id.record_btn);
        long t = SystemClock.uptimeMillis();
        // Down and up share the point (10, 10), so the finger never moves. The 2000 ms between
        // them gives the recorder time to write.
        record.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        Screen.pause(2000);
        record.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        // Passes once the server holds exactly one more sound message to 李四 than before.
        ImUser.waitFor(() -> voices(ImUser.LISI) == before + 1);
    }

    @Test
    public void receiversHiddenBySearchStayReceivers() throws Exception {
        Logged.in("zhangsan", "abc12345");
        // Waiting until the persons cache knows 1004 lets the 添加 result name a known person.
        ImUser.waitFor(() -> IMCache.getInstance().getPersonsCache().containsKey("1004"));
        PersonActivity screen = ImUser.open(PersonActivity.class,
                new Intent().putExtra("pids", new JSONArray().put(ImUser.LISI).put(ImUser.WANGWU).toString()));
        // 添加: 赵六, then a search for 李四 and back
        java.util.ArrayList<String> added = new java.util.ArrayList<>(Arrays.asList("1004"));
        Screen.tap(Screen.find(screen, "添加"));
        // The picker answers with result code 1 and 1004 under "ids", making three receivers.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, 1,
                new Intent().putStringArrayListExtra("ids", added));
        ((TextView) Screen.find(screen, "cit_search")).setText("李");
        // Back ends the screen while the search for 李 still hides the others. The result must
        // still list all three ids, none of them null.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        JSONArray pids = new JSONArray(shadowOf(screen).getResultIntent().getStringExtra("pids"));
        assertEquals(3, pids.length());
        for (int i = 0; i < pids.length(); i++) {
            assertEquals(false, pids.isNull(i));
        }
        Logged.out();
    }

    /**
     * Counts messages in 张三's conversation with the given user that are addressed to that user and
     * have the sound type's ordinal.
     */
    private static int voices(String to) {
        int n = 0;
        for (ImTcp.Msg m : ImTcp.messagesBetween(ImUser.ZHANGSAN, to)) {
            if (m.to.equals(to) && m.type == Method.MessageType.MessageType_Sound.ordinal()) n++;
        }
        return n;
    }

    private static int count(String to, String text) {
        int n = 0;
        for (ImTcp.Msg m : ImTcp.messagesBetween(ImUser.ZHANGSAN, to)) {
            // The m.to check drops messages sent the other way. Only exact text matches count.
            if (m.to.equals(to) && m.text.equals(text)) n++;
        }
        return n;
    }
}
