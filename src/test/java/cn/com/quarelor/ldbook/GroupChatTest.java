package cn.com.quarelor.ldbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.gctx.Screen;

import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.model.ChannelPojo;
import cn.com.quarelor.ldbook.model.MessagePojo;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.web.SendRequest;
import com.activeandroid.query.Select;
import stub.server.ImTcpFeatures;

/**
 * A group of three is made over the chat server, shows in my groups, and its member screen lists it; there
 * its creator makes a member an admin and renames the group.
 */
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
    public void creatorSetsAnAdminAndRenamesTheGroupWithNoTimeOut() throws Exception {
        // signed in from the form: the directory the member screen names its members from comes down
        Logged.in("zhangsan", "abc12345");
        ImUser.waitFor(() -> MyApp.getInstance().isConnected()
                && IMCache.getInstance().getPersonsCache().containsKey(ImUser.LISI));
        final String gid = ImUser.createGroup("管理组" + System.nanoTime() % 1000, ImUser.LISI, ImUser.WANGWU);
        ChannelMemberActivity screen = ImUser.open(ChannelMemberActivity.class,
                new Intent().putExtra("user", ImUser.row(gid, "管理组", 1)));
        ImUser.waitShows(screen, "王五");
        // a long press on 李四, 确定: the creator's screen tells the group
        GridView grid = screen.findViewById(R.id.menu_gridView);
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, grid.getPositionForView(Screen.find(screen, "李四")), 0);
        Screen.idle();
        Screen.tap(Screen.find(screen, "确定"));
        ImUser.waitFor(() -> ImTcpFeatures.messagesOf(gid).stream().anyMatch(m -> "李四已被设为管理员".equals(m.text)));
        // 群名称: a new name
        screen.findViewById(R.id.mumber_editname).performClick();
        Screen.idle();
        ((TextView) Screen.find(screen, "custom_bar")).setText("研发组");
        Screen.tap(Screen.find(screen, "确定"));
        ImUser.waitShows(screen, "研发组(3)");
        // past both 15 s time-outs
        ShadowLooper.idleMainLooper(16, TimeUnit.SECONDS);
        assertNotEquals(screen.getString(R.string.request_fail), ShadowToast.getTextOfLatestToast());
        Logged.out();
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

    /** A member whom the directory on this phone lacks stays in the group: the member screen takes a removal and reloads. */
    @Test
    public void memberScreenTakesARemovalBesideAMemberNotInTheDirectory() throws Exception {
        Logged.in("zhangsan", "abc12345");
        ImUser.waitFor(() -> MyApp.getInstance().isConnected()
                && IMCache.getInstance().getPersonsCache().containsKey(ImUser.LISI));
        final String gid = ImUser.createGroup("外部组" + System.nanoTime() % 1000, ImUser.LISI, ImUser.WANGWU);
        // destroyed at the end, and the removal handed to it alone: a member screen left open takes every later one
        final org.robolectric.android.controller.ActivityController<ChannelMemberActivity> c =
                org.robolectric.Robolectric.buildActivity(ChannelMemberActivity.class, new Intent(MyApp.getContext(),
                        ChannelMemberActivity.class).putExtra("user", ImUser.row(gid, "外部组", 1))).setup();
        try {
            ImUser.waitShows(c.get(), "王五");
            new com.activeandroid.query.Delete().from(cn.com.quarelor.ldbook.model.PersonPojo.class)
                    .where("pid = ?", ImUser.LISI).execute();
            Method.StrList gone = new Method.StrList();
            gone.add(ImUser.WANGWU);
            synchronized (ImTcpFeatures.class) {
                ImTcpFeatures.group(gid).members.removeAll(gone);
            }
            c.get().onUserEvent(new cn.com.quarelor.ldbook.event.DeleteGroupHeadEvent(gid, gone));
            ImUser.waitFor(() -> !ImUser.shows(c.get(), "王五"));
        } finally {
            c.destroy();
        }
        Logged.out();
    }

    /** A group not stored on this phone: its member screen opens empty and takes a change of who is online. */
    @Test
    public void memberScreenOfAGroupNotStoredHereTakesAnOnlineChange() throws Exception {
        ImUser.login(ImUser.ZHANGSAN, "张三");
        ChannelMemberActivity screen = ImUser.open(ChannelMemberActivity.class,
                new Intent().putExtra("user", ImUser.row("g-none", "无名组", 1)));
        screen.sendBroadcast(new Intent("im_online_msg"));
        Screen.idle();
        assertTrue(((TextView) screen.findViewById(R.id.text_info)).getText().toString().endsWith("(0/0)"));
    }

    /** @ in a group: the people picked go with the message while their "@name " is in the text, and no longer once deleted. */
    @Test
    public void onlyMentionsLeftInTheTextAreSent() throws Exception {
        ImUser.login(ImUser.ZHANGSAN, "张三");
        String gid = ImUser.createGroup("提醒组" + System.nanoTime() % 1000, ImUser.LISI, ImUser.WANGWU);
        ChatActivity chat = ImUser.open(ChatActivity.class, new Intent().putExtra("user", ImUser.row(gid, "提醒组", 1)));
        TextView box = chat.findViewById(R.id.msg_box);
        box.setText("@");
        Intent picker = shadowOf(chat).getNextStartedActivity();
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("personids", new ArrayList<>(Arrays.asList(ImUser.LISI, ImUser.WANGWU)))
                .putStringArrayListExtra("names", new ArrayList<>(Arrays.asList("李四", "王五"))));
        assertEquals("@李四 @王五 ", box.getText().toString());

        chat.getAtlistatlast("@李四 你好");
        assertEquals(Arrays.asList(ImUser.LISI), new ArrayList<>(chat.getuserlist()));
        chat.getAtlistatlast("你好");
        assertTrue(chat.getuserlist().isEmpty());
    }

    /** A picture of mine that failed in a group, sent again: once it counts as sent, its resend mark goes. */
    @Test
    public void aFailedPictureSentAgainLosesItsResendMark() throws Exception {
        ImUser.login(ImUser.ZHANGSAN, "张三");
        String gid = ImUser.createGroup("补发组" + System.nanoTime() % 1000, ImUser.LISI, ImUser.WANGWU);
        MessagePojo picture = ImUser.failed(gid, 1, "img/plan.png", "img/plan.png");
        ChatActivity chat = ImUser.open(ChatActivity.class, new Intent().putExtra("user", ImUser.row(gid, "补发组", 1)));
        assertEquals(View.GONE, ImUser.resend(chat, picture).getVisibility());
    }

    /** The group picker opened before the directory is on the phone: a search finds nothing and the picker stays. */
    @Test
    public void groupPickerSearchesBeforeTheDirectoryIsHere() throws Exception {
        ImUser.login(ImUser.ZHANGSAN, "张三");
        // destroyed at the end: a picker left open answers every later group made with its own tip message
        org.robolectric.android.controller.ActivityController<ChoosePostActivity> c =
                org.robolectric.Robolectric.buildActivity(ChoosePostActivity.class).setup();
        try {
            ((TextView) c.get().findViewById(cn.com.quarelor.oa.R.id.cit_search)).setText("李");
            Screen.pause(500);
            assertEquals(0, ((android.widget.ListView) c.get().findViewById(R.id.company)).getAdapter().getCount());
        } finally {
            c.destroy();
        }
    }
}
