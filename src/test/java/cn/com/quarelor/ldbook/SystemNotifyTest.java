package cn.com.quarelor.ldbook;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.quarelor.ldbook.event.SystemEvent;
import cn.com.quarelor.ldbook.web.SendRequest;
import stub.server.ImTcpFeatures;

/** Job 23: a system notification the server holds for the user comes back, unread, in the user's list. */
@RunWith(RobolectricTestRunner.class)
public class SystemNotifyTest {

    @Test
    public void notificationIsListedUnread() throws Exception {
        ImUser.login(ImUser.ZHANGSAN, "张三");
        String text = "请审批报销单" + System.nanoTime() % 10000;
        ImTcpFeatures.notifyUser(ImUser.ZHANGSAN, "oa", "办公系统", text, false);
        ImUser.Events events = ImUser.listen();
        ImUser.send(SendRequest.GetSystemNotifyMsg2(ImUser.ZHANGSAN, 0, 15));
        SystemEvent got = ImUser.await(events, SystemEvent.class);
        assertEquals(text, got.getvSystemNotifyMsgInfoList().get(0).szMsgContent);
        assertEquals(0, got.getvSystemNotifyMsgInfoList().get(0).iReadState);
    }
}
