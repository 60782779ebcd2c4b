package cn.com.quarelor.ldbook;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.activeandroid.query.Select;

import cn.com.quarelor.gctx.Screen;
import cn.com.quarelor.ldbook.event.DeleteMsgEvent;
import cn.com.quarelor.ldbook.model.MessagePojo;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.model.SimpleMsgItem;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.web.SendRequest;
import stub.server.ImTcp;

/**
 * Of two messages in a chat, the one deleted is gone and the chat shows the other as its last;
 * a line forwarded from the forward screen (to my own PC) is sent and counts as sent; a merged message opens
 * with its lines.
 */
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

    @Test
    public void forwardedLineCountsAsSent() throws Exception {
        ImUser.login(ImUser.ZHANGSAN, "张三");
        SimpleMsgItem line = new SimpleMsgItem();
        line.setMsg("下午开会");
        line.setType(0);
        line.setIsSend(true);
        line.setSendTo(ImUser.LISI);
        ForwardActivity screen = ImUser.open(ForwardActivity.class,
                new Intent().putExtra("model", "forward").putExtra("checked", false).putExtra("msg", line));
        ImUser.waitShows(screen, "我的电脑");
        Screen.tap(Screen.find(screen, "我的电脑"));
        Screen.idle();
        Screen.tap(Screen.find(screen, "button1"));
        ImUser.waitFor(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return new Select().from(MessagePojo.class).where("talker=? and content=?", ImUser.ZHANGSAN, "下午开会").exists();
            }
        });
        MessagePojo sent = new Select().from(MessagePojo.class).where("talker=? and content=?", ImUser.ZHANGSAN, "下午开会").executeSingle();
        // a forwarded line shows as sent (no resend mark) unless the server fails to take it
        assertEquals(true, sent.isSuccess());
    }

    /** A video of mine that failed, sent again from the multi-select screen: once it counts as sent, its resend mark goes. */
    @Test
    public void failedVideoSentAgainFromMultiSelectLosesItsResendMark() throws Exception {
        Logged.in("zhangsan", "abc12345");
        ImUser.waitFor(() -> new Select().from(PersonPojo.class).where("pid=?", ImUser.LISI).exists());
        MessagePojo video = ImUser.failed(ImUser.LISI, 5, "video/plan.jpg", "video/plan.mp4");
        ChooseMoreActivity screen = ImUser.open(ChooseMoreActivity.class, new Intent().putExtra("pid", ImUser.LISI)
                .putExtra("moretitle", "李四").putExtra("chattype", 0).putExtra("checkid", video.getId()).putExtra("querycount", 20));
        ImUser.waitFor(() -> ((ListView) screen.findViewById(android.R.id.list)).getChildCount() > 0);
        assertEquals(View.GONE, ImUser.resend(screen, video).getVisibility());
    }

    @Test
    public void mergedMessageOpensWithItsLines() throws Exception {
        ImUser.login(ImUser.ZHANGSAN, "张三");
        String a = ImTcp.send(ImUser.LISI, ImUser.WANGWU, "明天的会改到十点");
        String b = ImTcp.send(ImUser.WANGWU, ImUser.LISI, "收到");
        // as the chat's merged bubble opens it
        MergedDetailsActivity screen = ImUser.open(MergedDetailsActivity.class, new Intent()
                .putExtra("mergedcontent", "李四和王五聊天记录||0||" + a + ";" + b).putExtra("mergedsender", ImUser.LISI));
        // its lines are laid out in the list (the mark above it left the list no height)
        ImUser.waitShows(screen, "明天的会改到十点");
        ImUser.waitShows(screen, "收到");
    }

    @Test
    public void mergedMessageOfOneLineOpensWithIt() throws Exception {
        ImUser.login(ImUser.ZHANGSAN, "张三");
        String a = ImTcp.send(ImUser.LISI, ImUser.WANGWU, "材料已经发出");
        MergedDetailsActivity screen = ImUser.open(MergedDetailsActivity.class, new Intent()
                .putExtra("mergedcontent", "李四和王五聊天记录||0||" + a).putExtra("mergedsender", ImUser.LISI));
        ImUser.waitShows(screen, "材料已经发出");
    }
}
