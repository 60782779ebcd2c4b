package cn.com.quarelor.ldbook;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.quarelor.ldbook.event.NotifyMsgEvent;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.web.SendRequest;

/** Job 17: the group's creator posts a notice and the group's notices bring it back. */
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
}
