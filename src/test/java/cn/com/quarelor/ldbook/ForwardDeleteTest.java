package cn.com.quarelor.ldbook;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.quarelor.ldbook.event.DeleteMsgEvent;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.web.SendRequest;
import stub.server.ImTcp;

/** Job 20: of two messages in a chat, the one deleted is gone and the chat shows the other as its last. */
@RunWith(RobolectricTestRunner.class)
public class ForwardDeleteTest {

    @Test
    public void deletedMessageLeavesTheOtherAsLast() throws Exception {
        ImUser.login(ImUser.ZHANGSAN, "张三");
        String keep = ImTcp.send(ImUser.WANGWU, ImUser.ZHANGSAN, "留下这条");
        String drop = ImTcp.send(ImUser.WANGWU, ImUser.ZHANGSAN, "删掉这条");
        ImUser.Events events = ImUser.listen();
        Method.StrList ids = new Method.StrList();
        ids.add(drop);
        ImUser.send(SendRequest.DeleteUserMsg(ImUser.ZHANGSAN, ImUser.WANGWU, ids, Method.ChatType.User_Chat, true));
        DeleteMsgEvent deleted = ImUser.await(events, DeleteMsgEvent.class);
        assertEquals("留下这条", deleted.getLastMsg());
        List<ImTcp.Msg> left = ImTcp.messagesBetween(ImUser.ZHANGSAN, ImUser.WANGWU);
        for (ImTcp.Msg m : left) {
            assertEquals(false, m.id.equals(drop));
        }
    }
}
