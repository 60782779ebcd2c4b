package cn.com.quarelor.ldbook;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.quarelor.gctx.Screen;
import cn.com.quarelor.ldbook.model.MeetingPojo;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.web.SendRequest;
import com.activeandroid.query.Select;
import stub.server.ImTcpFeatures;

/**
 * Job 18: a net meeting is created with two members, shows in the meeting list, and is ended; its
 * creator dissolves one from the title bar's more menu of its detail screen: gone on the server and here.
 */
@RunWith(RobolectricTestRunner.class)
public class NetMeetingTest {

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
        ImUser.login(ImUser.ZHANGSAN, "张三");
        final String title = "碰头会" + System.nanoTime() % 1000;
        Method.StrList members = new Method.StrList();
        members.add(ImUser.LISI);
        ImUser.send(SendRequest.CreateMeeting(ImUser.ZHANGSAN, title, members, "2030-01-01 09:00:00"));
        ImUser.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return new Select().from(MeetingPojo.class).where("meetingName=?", title).exists();
            }
        });
        final MeetingPojo pojo = new Select().from(MeetingPojo.class).where("meetingName=?", title).executeSingle();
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
}
