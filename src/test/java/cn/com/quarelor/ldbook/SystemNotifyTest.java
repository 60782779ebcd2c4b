/*
 * Covers two IM notification paths against the local server. The first test queues a system notice
 * for the user, then fetches it with GetSystemNotifyMsg2 and reads the SystemEvent it raises. The
 * second posts a follow alert over HTTP and waits for the local database to gain a conversation
 * row of type 4.
 */
package cn.com.quarelor.ldbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.activeandroid.query.Select;

import cn.com.quarelor.ldbook.event.SystemEvent;
import cn.com.quarelor.ldbook.model.ConversationPojo;
import cn.com.quarelor.ldbook.web.SendRequest;
import stub.server.ImTcpFeatures;
import stub.server.StandIns;

/** A system notification the server holds for the user comes back, unread, in the user's list. */
@RunWith(RobolectricTestRunner.class)
public class SystemNotifyTest {

    @Test
    public void notificationIsListedUnread() throws Exception {
        ImUser.login(ImUser.ZHANGSAN, "张三");
        // The nanoTime remainder, 0 to 9999, makes this run's text differ from notices earlier
        // runs may have queued.
        String text = "请审批报销单" + System.nanoTime() % 10000;
        ImTcpFeatures.notifyUser(ImUser.ZHANGSAN, "oa", "办公系统", text, false);
        // Listening starts before the request is sent, so the SystemEvent its reply raises cannot
        // arrive unseen.
        ImUser.Events events = ImUser.listen();
        ImUser.send(SendRequest.GetSystemNotifyMsg2(ImUser.ZHANGSAN, 0, 15));
        SystemEvent got = ImUser.await(events, SystemEvent.class);
        assertEquals(text, got.getvSystemNotifyMsgInfoList().get(0).szMsgContent);
        assertEquals(0, got.getvSystemNotifyMsgInfoList().get(0).iReadState);
    }

    /** A follow alert the stand-in's console sends (ImTcp follow) gets the 关注提醒 row (type 4), not the system row. */
    @Test
    public void followAlertHasItsOwnConversation() throws Exception {
        ImUser.login(ImUser.ZHANGSAN, "张三");
        final String text = "{\"text\":\"王五关注了你的日程\"}";
        // follow=1 marks the notice as a follow alert from user 1003. The JSON text is URL-encoded
        // so its quotes and braces survive the query string.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:" + StandIns.HTTP_PORT
                + "/im/admin/notify?uid=1001&follow=1&from=1003&content=" + java.net.URLEncoder.encode(text, "UTF-8")).openConnection();
        assertEquals(200, c.getResponseCode());
        // The alert arrives asynchronously over the IM connection, so waitFor polls until a type-4
        // row exists before it is read.
        ImUser.waitFor(() -> new Select().from(ConversationPojo.class).where("conversation_type = ?", 4).exists());
        assertEquals(text, new Select().from(ConversationPojo.class).where("conversation_type = ?", 4)
                .<ConversationPojo>executeSingle().getLastMsg());
        // The same alert must not also produce a type-3 row, the system row.
        assertNull(new Select().from(ConversationPojo.class).where("conversation_type = ?", 3).executeSingle());
    }
}
