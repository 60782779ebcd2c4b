package cn.com.quarelor.ldbook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.gctx.Screen;
import cn.com.quarelor.ldbook.event.NotifyMsgEvent;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.web.SendRequest;

/** Job 17: the group's creator posts a notice and the group's notices bring it back, also on the open list. */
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

    @Test
    public void openListAsksAgainAfterPosting() throws Exception {
        ImUser.login(ImUser.LISI, "李四");
        String gid = ImUser.createGroup("周报组" + System.nanoTime() % 1000, ImUser.ZHANGSAN, ImUser.WANGWU);
        // the list alone (no group chat below it, whose own reload on the notice would fill it)
        NotifyActivity list = ImUser.open(NotifyActivity.class, new Intent().putExtra("user", ImUser.row(gid, "周报组", 1)));
        ImUser.waitShows(list, "暂无公告");
        Screen.tap(list.findViewById(R.id.btn_right));
        shadowOf(list.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.button1).performClick();
        Intent started = shadowOf(list).getNextStartedActivityForResult().intent;
        SendNotifyActivity send = ImUser.open(SendNotifyActivity.class, started);
        ((TextView) send.findViewById(R.id.editText1)).setText("周报提交");
        ((TextView) send.findViewById(R.id.editText2)).setText("每周五下班前提交周报。");
        send.findViewById(R.id.button1).performClick();
        ImUser.waitFor(send::isFinishing);
        shadowOf(list).receiveResult(started, shadowOf(send).getResultCode(), null);
        ImUser.waitShows(list, "周报提交");
    }
}
