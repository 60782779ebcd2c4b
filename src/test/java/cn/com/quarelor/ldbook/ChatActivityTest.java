package cn.com.quarelor.ldbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.gctx.Screen;
import cn.com.quarelor.ldbook.model.MessagePojo;
import cn.com.quarelor.ldbook.model.SimpleMsgItem;
import cn.com.quarelor.ldbook.model.TalkerRow;

import com.activeandroid.query.Select;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 14: after the start with a saved login (the IM socket service up), a text typed in the chat
 * with another user is sent: it shows in the chat, is kept in the message table and the input is
 * emptied; an empty input sends nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    private ChatActivity openChatWithLisi() throws Exception {
        Context app = MyApp.getContext();
        app.getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE).edit()
                .putString("username", "zhangsan").putString("uid", "1001")
                .putString("urealname", "张三").putString("cid", "1").commit();
        MyApp.getInstance().setLoginOut(false);
        Screen.launch();
        // the start hands the socket to the IM service; the host runs what was started
        Intent svc;
        while ((svc = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            String cls = svc.getComponent() != null ? svc.getComponent().getClassName() : svc.getAction();
            @SuppressWarnings("unchecked")
            Class<Service> c = (Class<Service>) Class.forName(cls);
            Robolectric.buildService(c, svc).create().startCommand(0, 1);
        }
        Screen.pause(2000);
        TalkerRow row = new TalkerRow();
        row.setPid("1002");
        row.setName("李四");
        row.setRowType(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        intent.putExtra("user", row);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        Screen.pause(1000);
        return chat;
    }

    private static boolean listShows(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof SimpleMsgItem && text.equals(((SimpleMsgItem) item).getMsg())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aTypedTextIsSentShownAndKept() throws Exception {
        ChatActivity chat = openChatWithLisi();
        TextView box = (TextView) chat.findViewById(R.id.msg_box);
        box.setText("你好，李四");
        chat.findViewById(R.id.send).performClick();
        Screen.pause(1500);

        assertEquals("", box.getText().toString());
        assertTrue(listShows((ListView) chat.findViewById(android.R.id.list), "你好，李四"));
        MessagePojo kept = new Select().from(MessagePojo.class)
                .where("talker=? and content=?", "1002", "你好，李四").executeSingle();
        assertNotNull(kept);
    }

    @Test
    public void anEmptyInputSendsNothing() throws Exception {
        ChatActivity chat = openChatWithLisi();
        ListView list = (ListView) chat.findViewById(android.R.id.list);
        int before = list.getAdapter().getCount();
        chat.findViewById(R.id.send).performClick();
        Screen.pause(500);
        assertEquals(before, list.getAdapter().getCount());
        assertTrue(!new Select().from(MessagePojo.class).where("talker=?", "1002").exists());
    }
}
