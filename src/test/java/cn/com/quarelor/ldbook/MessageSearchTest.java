/*
 * Two lines from 李四 to 张三 are sent through ImTcp, and only one holds the searched word. The test
 * listens for events, sends a search request for that word, awaits the SearchUserMsgEvent and
 * expects exactly that one line with its sender.
 */
package cn.com.quarelor.ldbook;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.quarelor.ldbook.event.SearchUserMsgEvent;
import cn.com.quarelor.ldbook.web.SendRequest;
import stub.server.ImTcp;

/** A word searched in a chat finds the message that holds it and no other. */
@RunWith(RobolectricTestRunner.class)
public class MessageSearchTest {

    @Test
    public void searchFindsTheMessageWithTheWord() throws Exception {
        ImUser.login(ImUser.ZHANGSAN, "张三");
        // The % 10000 suffix (0 to 9999) keeps lines from earlier runs from matching the word.
        String word = "合同" + System.nanoTime() % 10000;
        ImTcp.send(ImUser.LISI, ImUser.ZHANGSAN, word + "已签好");
        ImTcp.send(ImUser.LISI, ImUser.ZHANGSAN, "明天见");
        // The listener is registered before the request, so the reply event cannot arrive unheard.
        ImUser.Events events = ImUser.listen();
        ImUser.send(SendRequest.SearchUserMsg(ImUser.ZHANGSAN, ImUser.LISI, word));
        SearchUserMsgEvent found = ImUser.await(events, SearchUserMsgEvent.class);
        assertEquals(1, found.getvUserMsgInfoList3().size());
        assertEquals(word + "已签好", found.getvUserMsgInfoList3().get(0).szText);
        assertEquals(ImUser.LISI, found.getvUserMsgInfoList3().get(0).szSrcUserID);
    }
}
