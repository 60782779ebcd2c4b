package cn.com.quarelor.ldbook;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.quarelor.ldbook.event.GroupFileEvent;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.web.RequestTCPMessage;
import cn.com.quarelor.ldbook.web.SendRequest;

/** Job 16: a file sent into a group comes back in the group's file record. */
@RunWith(RobolectricTestRunner.class)
public class GroupFileTest {

    @Test
    public void fileSentToTheGroupIsInItsFileRecord() throws Exception {
        ImUser.login(ImUser.ZHANGSAN, "张三");
        String gid = ImUser.createGroup("文件组" + System.nanoTime() % 1000, ImUser.LISI, ImUser.WANGWU);
        ImUser.send(RequestTCPMessage.GroupMessage3(gid, "文件组", ImUser.ZHANGSAN, "张三",
                Method.MessageType.MessageType_File, "file/abc.txt||周报.txt||12", new Method.FontInfo(),
                "f-" + System.nanoTime(), new Method.StrList()));
        ImUser.Events events = ImUser.listen();
        ImUser.send(SendRequest.GetGroupFileRecord(ImUser.ZHANGSAN, gid));
        GroupFileEvent files = ImUser.await(events, GroupFileEvent.class);
        assertEquals(1, files.getmGroupFileInfoList().size());
        assertEquals("周报.txt", files.getmGroupFileInfoList().get(0).szFileName);
        assertEquals("file/abc.txt", files.getmGroupFileInfoList().get(0).szFilePath);
    }
}
