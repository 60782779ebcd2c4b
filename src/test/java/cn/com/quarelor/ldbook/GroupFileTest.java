/*
 * Exercises group files against the stub chat server: each test signs in, makes a group through
 * ImUser.createGroup, then puts a file in it by a raw file message, the chat's file chooser or the
 * 群文件 screen's upload, and checks either the server's stored group messages or the GroupFileEvent
 * that a GetGroupFileRecord request brings back. Group names get a nanoTime suffix below 1000 so
 * groups from separate tests seldom share a name. Files handed to a chooser result are first made
 * real on disk by written(), in the activity's cache directory.
 */
package cn.com.quarelor.ldbook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.gctx.Screen;
import cn.com.quarelor.ldbook.event.GroupFileEvent;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.web.RequestTCPMessage;
import cn.com.quarelor.ldbook.web.SendRequest;
import cn.com.quarelor.ldbook.widget.DownLoadMoreListView;

/** A file sent into a group comes back in the group's file record; one uploaded under 群文件 is deleted there. */
@RunWith(RobolectricTestRunner.class)
public class GroupFileTest {

    @Test
    public void fileSentToTheGroupIsInItsFileRecord() throws Exception {
        ImUser.login(ImUser.ZHANGSAN, "张三");
        String gid = ImUser.createGroup("文件组" + System.nanoTime() % 1000, ImUser.LISI, ImUser.WANGWU);
        // The file message's content is path, name and size joined by "||"; the asserts below show
        // the record splitting it: "file/abc.txt||周报.txt||12" comes back as szFilePath
        // "file/abc.txt" and szFileName "周报.txt".
        ImUser.send(RequestTCPMessage.GroupMessage3(gid, "文件组", ImUser.ZHANGSAN, "张三",
                Method.MessageType.MessageType_File, "file/abc.txt||周报.txt||12", new Method.FontInfo(),
                "f-" + System.nanoTime(), new Method.StrList()));
        // Listening starts after the file message and before the record request, so the awaited
        // event is that request's reply.
        ImUser.Events events = ImUser.listen();
        ImUser.send(SendRequest.GetGroupFileRecord(ImUser.ZHANGSAN, gid));
        GroupFileEvent files = ImUser.await(events, GroupFileEvent.class);
        assertEquals(1, files.getmGroupFileInfoList().size());
        assertEquals("周报.txt", files.getmGroupFileInfoList().get(0).szFileName);
        assertEquals("file/abc.txt", files.getmGroupFileInfoList().get(0).szFilePath);
    }

    @Test
    public void fileChosenFromTheGroupChatsToolsIsSentToTheGroup() throws Exception {
        ImUser.login(ImUser.WANGWU, "王五");
        String gid = ImUser.createGroup("报表组" + System.nanoTime() % 1000, ImUser.LISI);
        ChatActivity chat = ImUser.open(ChatActivity.class, new Intent().putExtra("user", ImUser.row(gid, "报表组", 1)));
        File file = written(new File(chat.getCacheDir(), "季度报表.txt"), "报表");
        // the title bar's 文件 (a one-to-one chat's) is hidden in a group: the tools' 文件 opens the chooser
        Screen.tap(Screen.find(chat, "showToolClickk"));
        Screen.tap(Screen.find(chat, "文件"));
        // The chooser's answer carries the file's absolute path under "path"; the chat sends it,
        // and the server then holds exactly one message for the group.
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("path", file.getAbsolutePath()));
        ImUser.waitFor(() -> stub.server.ImTcpFeatures.messagesOf(gid).size() == 1);
    }

    @Test
    public void fileUploadedUnderGroupFilesIsDeletedForEveryMember() throws Exception {
        ImUser.login(ImUser.WANGWU, "王五");
        String gid = ImUser.createGroup("资料组" + System.nanoTime() % 1000, ImUser.LISI);
        GroupFileActivity screen = ImUser.open(GroupFileActivity.class, new Intent().putExtra("user", ImUser.row(gid, "资料组", 1)));
        File file = written(new File(screen.getCacheDir(), "会议纪要.txt"), "纪要");
        // The title bar's right button starts the chooser for result, whose intent is answered
        // just below.
        screen.findViewById(R.id.btn_right).performClick();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("path", file.getAbsolutePath()));
        ImUser.waitFor(() -> stub.server.ImTcpFeatures.messagesOf(gid).size() == 1);
        // The uploaded row must read as downloaded before it is long-pressed.
        ImUser.waitShows(screen, "已下载");
        // the long press offers 转发 and 删除
        screen.findViewById(R.id.frame).performLongClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list)).performItemClick(null, 1, 1);
        // Item 1 of the long-press dialog is 删除; the row's name vanishing shows the screen took
        // the deletion.
        ImUser.waitFor(() -> !ImUser.shows(screen, "会议纪要.txt"));
        ImUser.Events events = ImUser.listen();
        // Asked as 李四, another member, the record comes back empty, so the file is gone for the
        // group and not only from the uploader's screen.
        ImUser.send(SendRequest.GetGroupFileRecord(ImUser.LISI, gid));
        assertEquals(0, ImUser.await(events, GroupFileEvent.class).getmGroupFileInfoList().size());
    }

    @Test
    public void groupWithoutFilesSaysSo() throws Exception {
        ImUser.login(ImUser.LISI, "李四");
        String gid = ImUser.createGroup("空组" + System.nanoTime() % 1000, ImUser.WANGWU);
        GroupFileActivity screen = ImUser.open(GroupFileActivity.class, new Intent().putExtra("user", ImUser.row(gid, "空组", 1)));
        ImUser.waitShows(screen, "暂无共享文件");
    }

    /** Scrolled to the end, the list asks for more; the reply holds the group's files, each shown once. */
    @Test
    public void loadingMoreShowsEachFileOnce() throws Exception {
        ImUser.login(ImUser.ZHANGSAN, "张三");
        String gid = ImUser.createGroup("周报组" + System.nanoTime() % 1000, ImUser.LISI);
        ImUser.send(RequestTCPMessage.GroupMessage3(gid, "周报组", ImUser.ZHANGSAN, "张三",
                Method.MessageType.MessageType_File, "file/w.txt||周报.txt||12", new Method.FontInfo(),
                "f-" + System.nanoTime(), new Method.StrList()));
        ImUser.waitFor(() -> stub.server.ImTcpFeatures.messagesOf(gid).size() == 1);
        GroupFileActivity screen = ImUser.open(GroupFileActivity.class, new Intent().putExtra("user", ImUser.row(gid, "周报组", 1)));
        ImUser.waitShows(screen, "周报.txt");
        DownLoadMoreListView list = screen.findViewById(R.id.list);
        // The count taken before onLoadMore holds the one file already shown; after the pause it
        // must be the same, so the reply to the request for more adds no second row for that file.
        int rows = list.getAdapter().getCount();
        list.onLoadMore();
        Screen.pause(2000);
        assertEquals(rows, list.getAdapter().getCount());
    }

    /**
     * Writes the text as UTF-8 and closes the stream before handing back the same File.
     */
    private static File written(File file, String text) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
        return file;
    }
}
