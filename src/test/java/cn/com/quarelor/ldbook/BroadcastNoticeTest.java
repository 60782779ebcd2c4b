package cn.com.quarelor.ldbook;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.web.RequestTCPMessage;
import stub.server.ImTcp;

/** Job 22: one broadcast notice reaches each of the people it is sent to as a message of its own. */
@RunWith(RobolectricTestRunner.class)
public class BroadcastNoticeTest {

    @Test
    public void broadcastReachesEachReceiver() throws Exception {
        ImUser.login(ImUser.ZHANGSAN, "张三");
        final String text = "放假通知" + System.nanoTime() % 10000;
        Method.StrList to = new Method.StrList();
        to.addAll(Arrays.asList(ImUser.LISI, ImUser.WANGWU));
        ImUser.send(RequestTCPMessage.MultipleUsersMessage2(ImUser.ZHANGSAN, "张三", Method.MessageType.MessageType_Text,
                text, new Method.FontInfo(), to, "m-" + System.nanoTime()));
        ImUser.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return count(ImUser.LISI, text) == 1 && count(ImUser.WANGWU, text) == 1;
            }
        });
        assertEquals(0, count("1004", text));
    }

    private static int count(String to, String text) {
        int n = 0;
        for (ImTcp.Msg m : ImTcp.messagesBetween(ImUser.ZHANGSAN, to)) {
            if (m.to.equals(to) && m.text.equals(text)) n++;
        }
        return n;
    }
}
