package cn.com.quarelor.ldbook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.gctx.Screen;
import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.model.ContactGridItem;
import cn.com.quarelor.ldbook.model.MeetingPojo;
import cn.com.quarelor.ldbook.model.MessagePojo;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.web.SendRequest;
import com.activeandroid.query.Select;
import stub.server.ImTcpFeatures;

/**
 * A net meeting is created with two members, shows in the meeting list, and is ended; its
 * creator dissolves one from the title bar's more menu of its detail screen: gone on the server and here.
 * Phone contacts join a new meeting as temporary users and one is taken out; a meeting file is deleted from
 * the meeting chat's drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class NetMeetingTest {

    /** A device preset: the phone's contacts hold 陈七 and 周八. Steps: {@code call cn.com.quarelor.ldbook.NetMeetingTest#phoneContacts}. */
    static void phoneContacts() {
        for (String[] p : new String[][] {{"陈七", "chen qi"}, {"周八", "zhou ba"}}) {
            ContentValues person = new ContentValues();
            person.put("display_name", p[0]);
            person.put("sort_key", p[1]);
            MyApp.getContext().getContentResolver().insert(Uri.parse("content://com.android.contacts/contacts"), person);
        }
    }

    /**
     * A device preset after DeviceFiles#preset: the agenda beside 季度报表.pdf at the top of the phone's storage, as
     * 会议议程.pdf and as 会议议程.txt (a kind the file chooser refuses). Steps: {@code call cn.com.quarelor.ldbook.NetMeetingTest#agenda}.
     */
    static void agenda() throws Exception {
        java.io.File top = android.os.Environment.getExternalStorageDirectory();
        java.nio.file.Files.copy(new java.io.File(top, "季度报表.pdf").toPath(), new java.io.File(top, "会议议程.pdf").toPath());
        java.nio.file.Files.write(new java.io.File(top, "会议议程.txt").toPath(), "1. 访客介绍\n".getBytes("UTF-8"));
    }

    @Test
    public void meetingIsCreatedListedAndEnded() throws Exception {
        ImUser.login(ImUser.ZHANGSAN, "张三");
        final String title = "周例会" + System.nanoTime() % 1000;
        Method.StrList members = new Method.StrList();
        members.addAll(Arrays.asList(ImUser.LISI, ImUser.WANGWU));
        ImUser.send(SendRequest.CreateMeeting(ImUser.ZHANGSAN, title, members, "2030-01-01 09:00:00"));
        ImUser.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return new Select().from(MeetingPojo.class).where("meetingName=?", title).exists();
            }
        });
        NetMeetingListActivity list = ImUser.open(NetMeetingListActivity.class, new Intent());
        ImUser.waitShows(list, title);

        final ImTcpFeatures.Meeting meeting = ImTcpFeatures.meetingsOf(ImUser.LISI).get(ImTcpFeatures.meetingsOf(ImUser.LISI).size() - 1);
        assertEquals(3, meeting.members.size());
        ImUser.send(SendRequest.EndMeeting(ImUser.ZHANGSAN, meeting.id, "已结束"));
        ImUser.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                MeetingPojo p = new Select().from(MeetingPojo.class).where("meetingId=?", meeting.id).executeSingle();
                return p != null && p.getStatus() == 0;
            }
        });
    }

    @Test
    public void creatorDissolvesTheMeetingFromTheDetailMenu() throws Exception {
        final MeetingPojo pojo = meetingWithLisi("碰头会");
        MeetingDetailActivity detail = ImUser.open(MeetingDetailActivity.class, new Intent().putExtra("mId", pojo.getId()));
        // the title bar's more button (R.id.btn_right) opens the creator's menu
        Screen.tap(Screen.find(detail, "btn_right"));
        Screen.idle();
        Screen.tap(Screen.find(detail, "结束会议"));
        Screen.idle();
        Screen.tap(Screen.find(detail, "确定"));
        ImUser.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (ImTcpFeatures.Meeting m : ImTcpFeatures.meetingsOf(ImUser.ZHANGSAN)) {
                    if (m.id.equals(pojo.getMeetId())) return false;
                }
                return true;
            }
        });
        ImUser.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !new Select().from(MeetingPojo.class).where("meetingId=?", pojo.getMeetId()).exists();
            }
        });
    }

    /** A line of mine that failed in a meeting's chat, sent again: once it counts as sent, its resend mark goes. */
    @Test
    public void aFailedLineSentAgainLosesItsResendMark() throws Exception {
        final MeetingPojo meeting = meetingWithLisi("补发会");
        MessagePojo line = ImUser.failed(meeting.getMeetId(), 0, "议程稍后发", null);
        ChatActivity chat = ImUser.open(ChatActivity.class, new Intent().putExtra("user", ImUser.row(meeting.getMeetId(), meeting.getMeetingName(), 2)));
        assertEquals(android.view.View.GONE, ImUser.resend(chat, line).getVisibility());
    }

    /** A picture tapped in a meeting's chat that also holds a mixed line without a "[..||..]" picture part opens the viewer. */
    @Test
    public void pictureBesideAMixedLineWithoutPictureOpens() throws Exception {
        MeetingPojo meeting = meetingWithLisi("看图会");
        fromLisi(meeting, 6, "纪要[草稿]", null);
        fromLisi(meeting, 1, "img/plan.png", "img/plan.png");
        ChatActivity chat = ImUser.open(ChatActivity.class, new Intent().putExtra("user", ImUser.row(meeting.getMeetId(), meeting.getMeetingName(), 2)));
        ListView list = (ListView) chat.findViewById(android.R.id.list);
        Screen.tap(list.getChildAt(list.getChildCount() - 1).findViewById(R.id.frame));
        assertEquals(ImageViewPagerActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
    }

    /** The create screen shows the time to the minute, and 完成 refuses a time the clock has passed: open it early in a minute. */
    private static void earlyInAMinute() throws InterruptedException {
        long second = System.currentTimeMillis() % 60000;
        if (second > 45000) {
            Screen.pause(60500 - second);
        }
    }

    /** A line 李四 wrote in the meeting, as this phone stored it. */
    private static void fromLisi(MeetingPojo meeting, int type, String content, String file) {
        MessagePojo line = new MessagePojo();
        line.setTalker(meeting.getMeetId());
        line.setSender(ImUser.LISI);
        line.setMsgType(type);
        line.setContent(content);
        line.setFilePath(file);
        line.setCreateTime(MyApp.getInstance().getCurrentTime());
        line.setCid(MyApp.getInstance().getAccount().getCid());
        line.setMid(ImUser.ZHANGSAN);
        line.setServerId("l" + System.nanoTime());
        line.setSuccess(true);
        line.save();
    }

    /** Signed in as 张三, a meeting named name (and a number) made with 李四, as the app stored it. */
    private static MeetingPojo meetingWithLisi(String name) throws Exception {
        ImUser.login(ImUser.ZHANGSAN, "张三");
        final String title = name + System.nanoTime() % 1000;
        Method.StrList members = new Method.StrList();
        members.add(ImUser.LISI);
        ImUser.send(SendRequest.CreateMeeting(ImUser.ZHANGSAN, title, members, "2030-01-01 09:00:00"));
        ImUser.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return new Select().from(MeetingPojo.class).where("meetingName=?", title).exists();
            }
        });
        return new Select().from(MeetingPojo.class).where("meetingName=?", title).executeSingle();
    }

    /** The temporary users (ids "#...") among a meeting's members on the IM stand-in. */
    static int guests(String creator) {
        int n = 0;
        for (String m : ImTcpFeatures.meetingsOf(creator).get(ImTcpFeatures.meetingsOf(creator).size() - 1).members) {
            n += m.startsWith("#") ? 1 : 0;
        }
        return n;
    }

    @Test
    public void phoneContactsJoinAsTemporaryUsersAndOneIsTakenOut() throws Exception {
        ImUser.login(ImUser.ZHANGSAN, "张三");
        earlyInAMinute();
        MeetingDetailActivity create = ImUser.open(MeetingDetailActivity.class, new Intent().putExtra("isCreate", true));
        ((EditText) Screen.find(create, "alertTitle")).setText("访客会" + System.nanoTime() % 1000);
        // 来自通讯录's 邀请: the phone contacts picker gives back 陈七 and 周八
        Screen.tap(Screen.find(create, "contact_index_listview#0"));
        ArrayList<ContactGridItem> picked = new ArrayList<>();
        for (String name : new String[] {"陈七", "周八"}) {
            ContactGridItem item = new ContactGridItem();
            item.setLocalID(picked.size() + 1);
            item.setName(name);
            picked.add(item);
        }
        shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivity(), 1, new Intent().putParcelableArrayListExtra("ids", picked));
        Screen.tap(Screen.find(create, "完成"));
        // made on the server, they are the meeting's members, listed with the link to their accounts
        ImUser.waitShows(create, "临时账号");
        assertEquals(2, guests(ImUser.ZHANGSAN));
        ImUser.waitShows(create, "来自通讯录(2)");
        // the first one's delete mark, confirmed
        Screen.tap(Screen.find(create, "contact_index_listview#0#3"));
        Screen.idle();
        Screen.tap(Screen.find(create, "确定"));
        ImUser.waitShows(create, "来自通讯录(1)");
        assertEquals(1, guests(ImUser.ZHANGSAN));
    }

    @Test
    public void meetingMadeWithAGuestClosesOnItsTemporaryAccount() throws Exception {
        ImUser.login(ImUser.ZHANGSAN, "张三");
        earlyInAMinute();
        ActivityController<MeetingDetailActivity> screen = Robolectric.buildActivity(MeetingDetailActivity.class,
                new Intent(MyApp.getContext(), MeetingDetailActivity.class).putExtra("isCreate", true)).setup();
        MeetingDetailActivity create = screen.get();
        ((EditText) Screen.find(create, "alertTitle")).setText("座谈会" + System.nanoTime() % 1000);
        Screen.tap(Screen.find(create, "contact_index_listview#0"));
        ContactGridItem guest = new ContactGridItem();
        guest.setLocalID(1);
        guest.setName("陈七");
        shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivity(), 1,
                new Intent().putParcelableArrayListExtra("ids", new ArrayList<>(Arrays.asList(guest))));
        Screen.tap(Screen.find(create, "完成"));
        // added, the screen closes and the guest's account is shown to be passed on
        ImUser.waitFor(create::isFinishing);
        assertEquals(TmpUserActivity.class.getName(), shadowOf(create).getNextStartedActivity().getComponent().getClassName());
        // closed, as the device does with a finished screen
        screen.pause().stop().destroy();
    }

    @Test
    public void aMeetingFileIsDeletedFromTheChatDrawer() throws Exception {
        final MeetingPojo meeting = meetingWithLisi("资料会");
        final String mid = meeting.getMeetId();
        Method.AttachFile file = new Method.AttachFile();
        file.szFileID = "f" + System.nanoTime();
        file.szFileName = "议程.pdf";
        file.szDownPath = "file/agenda.pdf";
        file.szUpUserID = ImUser.ZHANGSAN;
        ImUser.send(SendRequest.UpFileFinishInMeet(ImUser.ZHANGSAN, mid, file));
        ImUser.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return IMCache.getInstance().containsMeeting(mid);
            }
        });
        final Method.AttachFileList shown = IMCache.getInstance().getFileByMeetingId(mid);
        ChatActivity chat = ImUser.open(ChatActivity.class, new Intent().putExtra("user", ImUser.row(mid, meeting.getMeetingName(), 2)));
        Screen.tap(Screen.find(chat, "drawerUp#0"));
        Screen.tap(Screen.find(chat, "删除"));
        Screen.idle();
        // the meeting's files as the server now lists them
        ImUser.send(SendRequest.GetMeetingDetailInfo(ImUser.ZHANGSAN, mid));
        ImUser.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return IMCache.getInstance().getFileByMeetingId(mid) != shown && IMCache.getInstance().getFileByMeetingId(mid).isEmpty();
            }
        });
    }

    @Test
    public void aMeetingChatIsTitledNetMeeting() throws Exception {
        MeetingPojo meeting = meetingWithLisi("晨会");
        ChatActivity chat = ImUser.open(ChatActivity.class, new Intent().putExtra("user", ImUser.row(meeting.getMeetId(), meeting.getMeetingName(), 2)));
        assertEquals("网络会议", ((TextView) chat.findViewById(R.id.title)).getText().toString());
    }
}
