package cn.com.quarelor.ldbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.gctx.Screen;
import cn.com.quarelor.ldbook.model.ImageMsgItem;
import cn.com.quarelor.ldbook.model.MessagePojo;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.model.SimpleMsgItem;
import cn.com.quarelor.ldbook.model.TalkerRow;
import cn.com.quarelor.ldbook.tools.Utils;

import com.activeandroid.query.Select;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.ImTcp;

/**
 * Signed in through the login form (the IM socket service up, the conversation list under
 * the chat), the chat with another user: a typed text is sent, shown and kept, and the input is
 * emptied; an empty input sends nothing; a text the other user sends shows in the open chat and
 * its receipt reaches the server; a sent text can be recalled, and the next text keeps the time row they shared; a
 * tapped face opens the viewer on the chat's pictures alone; a sent picture is uploaded and sent; the
 * switch on a contact's card that lets a user of another level write (NotifyUserSendStatus) outlasts the
 * list the server gives at login; a second account on the phone finds its chat though the first one stored its messages.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    @After
    public void signOff() throws Exception {
        Logged.out();
    }

    /** Opens the chat with 李四 as the contact card and the conversation list do: the talker row in "user". */
    private ChatActivity openChatWithLisi() throws Exception {
        return openChatWith("1002", "李四");
    }

    private ChatActivity openChatWith(String pid, String name) throws Exception {
        Foreground.onTop(Logged.in("zhangsan", "abc12345"));
        Screen.pause(1500);
        // the IM sign-in done (a busy machine may take longer): what the chat sends before it is lost
        for (int i = 0; i < 40 && !MyApp.getInstance().isConnected(); i++) {
            Screen.pause(250);
        }
        TalkerRow row = new TalkerRow();
        row.setPid(pid);
        row.setName(name);
        row.setRowType(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        intent.putExtra("user", row);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        Screen.pause(1000);
        return chat;
    }

    private static int rowOf(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof SimpleMsgItem && text.equals(((SimpleMsgItem) item).getMsg())) {
                return i;
            }
        }
        return -1;
    }

    private static void send(ChatActivity chat, String text) throws Exception {
        ((TextView) chat.findViewById(R.id.msg_box)).setText(text);
        chat.findViewById(R.id.send).performClick();
        Screen.pause(1500);
    }

    @Test
    public void aTypedTextIsSentShownAndKept() throws Exception {
        ChatActivity chat = openChatWithLisi();
        send(chat, "你好，李四");

        assertEquals("", ((TextView) chat.findViewById(R.id.msg_box)).getText().toString());
        assertTrue(rowOf((ListView) chat.findViewById(android.R.id.list), "你好，李四") >= 0);
        MessagePojo kept = new Select().from(MessagePojo.class)
                .where("talker=? and content=?", "1002", "你好，李四").executeSingle();
        assertNotNull(kept);
        boolean routed = false;
        for (ImTcp.Msg m : ImTcp.messagesBetween("1001", "1002")) {
            routed |= m.id.equals(kept.getServerId()) && m.from.equals("1001");
        }
        assertTrue("the server has it for 李四", routed);
    }

    @Test
    public void anEmptyInputSendsNothing() throws Exception {
        ChatActivity chat = openChatWithLisi();
        ListView list = (ListView) chat.findViewById(android.R.id.list);
        int before = list.getAdapter().getCount();
        int kept = new Select().from(MessagePojo.class).where("talker=?", "1002").execute().size();
        chat.findViewById(R.id.send).performClick();
        Screen.pause(500);
        assertEquals(before, list.getAdapter().getCount());
        assertEquals(kept, new Select().from(MessagePojo.class).where("talker=?", "1002").execute().size());
    }

    @Test
    public void aTextFromTheOtherUserShowsInTheOpenChat() throws Exception {
        ChatActivity chat = openChatWithLisi();
        String id = ImTcp.send("1002", "1001", "收到，几点？");
        Screen.pause(1500);

        ListView list = (ListView) chat.findViewById(android.R.id.list);
        int at = rowOf(list, "收到，几点？");
        assertTrue("shown in the chat", at >= 0);
        assertFalse("on the other side", ((SimpleMsgItem) list.getAdapter().getItem(at)).getIsSend());
        boolean received = false;
        for (ImTcp.Msg m : ImTcp.messagesBetween("1002", "1001")) {
            received |= m.id.equals(id) && m.received;
        }
        assertTrue("the receipt reached the server", received);
    }

    @Test
    public void aSecondAccountOnThePhoneSeesItsChat() throws Exception {
        String id = ImTcp.send("1002", "1001", "请周五前交合同");
        // 张三, signed in on this phone before, stored his copy of the message
        com.activeandroid.Cache.openDatabase().execSQL("insert into message (server_id, cid, mid, sender, talker, content)"
                + " values (?, ?, ?, ?, ?, ?)", new Object[] {id, "1", "1001", "1001", "1002", "请周五前交合同"});
        // 李四 signs in on the same phone: the chat with 张三 fetches the history and shows his own copy
        ImUser.login(ImUser.LISI, "李四");
        ChatActivity chat = ImUser.open(ChatActivity.class, new Intent().putExtra("user", ImUser.row("1001", "张三", 0)));
        ImUser.waitShows(chat, "请周五前交合同");
    }

    @Test
    public void aSentTextIsRecalled() throws Exception {
        ChatActivity chat = openChatWithLisi();
        send(chat, "下午开会");
        ListView list = (ListView) chat.findViewById(android.R.id.list);
        int at = rowOf(list, "下午开会");
        String serverId = new Select().from(MessagePojo.class)
                .where("talker=? and content=?", "1002", "下午开会").<MessagePojo>executeSingle().getServerId();
        // the app sends it from its shared executor, which the sign-in's work may still hold: the recall
        // (sent at once from the menu) has to find it on the server
        for (int i = 0; i < 40 && !onServer(serverId); i++) {
            Screen.pause(250);
        }
        assertTrue("sent to the server", onServer(serverId));

        // a long press on the message opens its menu; 撤回 asks the server to recall it
        View msg = list.getChildAt(at - list.getFirstVisiblePosition()).findViewById(R.id.msg);
        msg.performLongClick();
        Screen.idle();
        Screen.find(chat, "button4").performClick();
        for (int i = 0; i < 20 && rowOf(list, "下午开会") >= 0; i++) {
            Screen.pause(250);
        }

        assertEquals(-1, rowOf(list, "下午开会"));
        assertFalse(new Select().from(MessagePojo.class).where("server_id=?", serverId).exists());
        assertFalse("gone from the server", onServer(serverId));
    }

    private static boolean onServer(String id) {
        return onServer("1002", id);
    }

    private static boolean onServer(String peer, String id) {
        for (ImTcp.Msg m : ImTcp.messagesBetween("1001", peer)) {
            if (m.id.equals(id)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aRecalledTextLeavesItsTimeRowToTheNext() throws Exception {
        ChatActivity chat = openChatWith("1003", "王五");
        // both texts and the recall in one minute: they share one time row and 撤回 is offered
        while (java.util.Calendar.getInstance().get(java.util.Calendar.SECOND) > 45) {
            Screen.pause(500);
        }
        send(chat, "第一条");
        send(chat, "第二条");
        ListView list = (ListView) chat.findViewById(android.R.id.list);
        int at = rowOf(list, "第一条");
        Object above = list.getAdapter().getItem(at - 1);
        String serverId = new Select().from(MessagePojo.class)
                .where("talker=? and content=?", "1003", "第一条").<MessagePojo>executeSingle().getServerId();
        for (int i = 0; i < 40 && !onServer("1003", serverId); i++) {
            Screen.pause(250);
        }
        list.getChildAt(at - list.getFirstVisiblePosition()).findViewById(R.id.msg).performLongClick();
        Screen.idle();
        Screen.find(chat, "button4").performClick();
        for (int i = 0; i < 20 && rowOf(list, "第一条") >= 0; i++) {
            Screen.pause(250);
        }

        assertEquals(-1, rowOf(list, "第一条"));
        assertSame("第二条 keeps the time row", above, list.getAdapter().getItem(rowOf(list, "第二条") - 1));
    }

    @Test
    public void aTappedFaceOpensThePicturesOfTheChatOnly() throws Exception {
        ChatActivity chat = openChatWithLisi();
        send(chat, "看这个");
        // a face from 李四, stored and announced as the IM service does with one it receives
        MessagePojo face = faceFromLisi("face/smile.png");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("im_receive_msg").putExtra("messageid", face.getId()));
        Screen.idle();
        ListView list = (ListView) chat.findViewById(android.R.id.list);
        int at = list.getAdapter().getCount() - 1;
        assertEquals("face/smile.png", ((ImageMsgItem) list.getAdapter().getItem(at)).getBigImg());

        Logged.drain();
        list.getChildAt(at - list.getFirstVisiblePosition()).findViewById(R.id.frame).performClick();
        Intent viewer = Logged.started(ImageViewPagerActivity.class.getName());
        java.util.List<String> pictures = viewer.getStringArrayListExtra("bigurl");
        assertTrue(pictures.contains("face/smile.png"));
        assertFalse("no text in the pager", pictures.contains(null));
    }

    /** A face from 李四, stored as the IM service stores one it receives. */
    private static MessagePojo faceFromLisi(String path) {
        MessagePojo face = new MessagePojo();
        face.setMsgType(99);
        face.setContent(path);
        face.setFilePath(path);
        face.setSender("1001");
        face.setTalker("1002");
        face.setMid("1002");
        face.setCid("1");
        face.setCreateTime(System.currentTimeMillis());
        face.save();
        return face;
    }

    /** A GIF face from 李四 shows in the chat as a 140dp square (its row threw a ClassCastException when the list was measured). */
    @Test
    public void aReceivedGifFaceIsShown() throws Exception {
        Foreground.onTop(Logged.in("zhangsan", "abc12345"));
        faceFromLisi("face/wave.gif");
        ChatActivity chat = ImUser.open(ChatActivity.class, new Intent().putExtra("user", ImUser.row("1002", "李四", 0)));
        ListView list = (ListView) chat.findViewById(android.R.id.list);
        View img = list.getChildAt(list.getChildCount() - 1).findViewById(R.id.img);
        assertEquals(Utils.convertDIP2PX(chat, 140), img.getWidth());
    }

    /** A picture of mine that failed, sent again: once it counts as sent, its resend mark goes. */
    @Test
    public void aFailedPictureSentAgainLosesItsResendMark() throws Exception {
        Foreground.onTop(Logged.in("zhangsan", "abc12345"));
        ImUser.waitFor(() -> new Select().from(PersonPojo.class).where("pid=?", "1002").exists());
        MessagePojo picture = ImUser.failed("1002", 1, "img/plan.png", "img/plan.png");
        ChatActivity chat = ImUser.open(ChatActivity.class, new Intent().putExtra("user", ImUser.row("1002", "李四", 0)));
        assertEquals(View.GONE, ImUser.resend(chat, picture).getVisibility());
    }

    @Test
    public void aSentPictureIsUploadedAndSent() throws Exception {
        ChatActivity chat = openChatWithLisi();
        java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.OutputStream out = new java.io.FileOutputStream(file)) {
            bmp.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // what ChatActivity.sendImageMsg does with a picture from the camera or the gallery
        ImageMsgItem picture = new ImageMsgItem();
        picture.setIsSend(true);
        picture.setSendTo("1002");
        picture.setTime(cn.com.quarelor.ldbook.util.DateUtil.currentTime());
        picture.setLocalPath(file.getAbsolutePath());
        picture.setType(1);
        chat.savePojo(picture, 1, "", true);
        String serverId = new Select().from(MessagePojo.class).where("Id=?", picture.getId()).<MessagePojo>executeSingle().getServerId();
        ImTcp.Msg sent = null;
        for (int i = 0; i < 40 && sent == null; i++) {
            Screen.pause(250);
            for (ImTcp.Msg m : ImTcp.messagesBetween("1001", "1002")) {
                sent = m.id.equals(serverId) ? m : sent;
            }
        }
        assertNotNull("the server has it for 李四", sent);
        assertEquals(cn.com.quarelor.ldbook.web.Method.MessageType.MessageType_Image.ordinal(), sent.type);
        // thumbnail||picture, both on the file server
        assertTrue(sent.text, sent.text.matches("image/[\\w.-]+\\|\\|image/[\\w.-]+"));
    }

    @Test
    public void aContactsSendSwitchIsKeptByTheServer() throws Exception {
        ImUser.login(ImUser.ZHANGSAN, "张三");
        final android.content.SharedPreferences xiaShu = RuntimeEnvironment.getApplication()
                .getSharedPreferences("XIASHU_USERID", 0);
        ImUser.send(cn.com.quarelor.ldbook.web.SendRequest.NotifyUserSendStatus(ImUser.ZHANGSAN, ImUser.WANGWU, true));
        ImUser.waitFor(() -> xiaShu.contains(ImUser.WANGWU));
        // the list the app asks for at login replaces what it keeps
        ImUser.send(cn.com.quarelor.ldbook.web.SendRequest.GetUserSendStatusList(ImUser.ZHANGSAN));
        Screen.pause(1500);
        assertTrue(xiaShu.contains(ImUser.WANGWU));
        ImUser.send(cn.com.quarelor.ldbook.web.SendRequest.NotifyUserSendStatus(ImUser.ZHANGSAN, ImUser.WANGWU, false));
        ImUser.waitFor(() -> !xiaShu.contains(ImUser.WANGWU));
    }

    /** 按住 说话 held still, with no move of the finger: the recording goes to 李四. */
    @Test
    public void aVoiceHeldStillIsSent() throws Exception {
        ChatActivity chat = openChatWithLisi();
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        org.robolectric.Shadows.shadowOf((android.app.NotificationManager) chat.getSystemService(android.content.Context.NOTIFICATION_SERVICE))
                .setNotificationPolicyAccessGranted(true);
        View record = chat.findViewById(R.id.record_btn);
        long t = android.os.SystemClock.uptimeMillis();
        record.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        Screen.pause(2000);
        record.dispatchTouchEvent(android.view.MotionEvent.obtain(t, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, 10, 10, 0));
        Screen.pause(2000);
        assertTrue(new Select().from(MessagePojo.class).where("talker=? and msg_type=?", "1002", 2).exists());
    }
}
