package cn.com.quarelor.ldbook;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.quarelor.ldbook.model.ChannelPojo;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.web.SendRequest;
import com.activeandroid.query.Select;
import stub.server.ImTcpFeatures;

/** Job 15: a group of three is made over the chat server, shows in my groups, and its member screen lists it. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {

    @Test
    public void groupOfThreeIsCreatedAndListed() throws Exception {
        ImUser.login(ImUser.ZHANGSAN, "张三");
        final String name = "项目组" + System.nanoTime() % 1000;
        Method.StrList members = new Method.StrList();
        members.addAll(Arrays.asList(ImUser.LISI, ImUser.WANGWU));
        ImUser.send(SendRequest.CreateGroup(ImUser.ZHANGSAN, name, members, 1));
        ImUser.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return new Select().from(ChannelPojo.class).where("cname=?", name).exists();
            }
        });
        ChannelPojo group = new Select().from(ChannelPojo.class).where("cname=?", name).executeSingle();
        assertEquals(3, ImTcpFeatures.group(group.getChannelId()).members.size());

        GroupListActivity list = ImUser.open(GroupListActivity.class, new Intent());
        ImUser.waitShows(list, name);


        // a message to the group reaches the server for its three members
        final String gid = group.getChannelId();
        ImUser.send(cn.com.quarelor.ldbook.web.RequestTCPMessage.GroupMessage3(gid, name, ImUser.ZHANGSAN, "张三",
                Method.MessageType.MessageType_Text, "大家好", new Method.FontInfo(), "g-" + System.nanoTime(), new Method.StrList()));
        ImUser.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !ImTcpFeatures.messagesOf(gid).isEmpty();
            }
        });
        assertEquals("大家好", ImTcpFeatures.messagesOf(gid).get(0).text);
    }

    @Test
    public void memberRemovedFromAGroupJustMadeLeavesItsMemberScreen() throws Exception {
        ImUser.login(ImUser.ZHANGSAN, "张三");
        String gid = ImUser.createGroup("小组" + System.nanoTime() % 1000, ImUser.LISI, ImUser.WANGWU);
        ImUser.Events events = ImUser.listen();
        Method.StrList gone = new Method.StrList();
        gone.add(ImUser.WANGWU);
        ImUser.send(SendRequest.DelGroupMember(ImUser.ZHANGSAN, gid, gone));
        // the member screen reloads on this event, the last one the removal posts
        assertEquals(ImUser.WANGWU, ImUser.await(events, cn.com.quarelor.ldbook.event.DeleteGroupHeadEvent.class).getList().get(0));
    }
}
