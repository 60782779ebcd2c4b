package cn.com.quarelor.ldbook.adapter.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.gctx.Screen;
import cn.com.quarelor.ldbook.Foreground;
import cn.com.quarelor.ldbook.Logged;
import cn.com.quarelor.ldbook.MainTabActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.ImTcp;

/**
 * Job 13: signed in through the login form, with the conversation list on screen, each message another user
 * sends updates that user's row (its last text) and its unread count.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationFragmentTest {

    @After
    public void signOff() throws Exception {
        Logged.out();
    }

    /** The one list row whose last text is the text. */
    private static View row(MainTabActivity main, String last) {
        ListView list = (ListView) main.findViewById(android.R.id.list);
        View found = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View r = list.getChildAt(i);
            if (last.equals(text(r, R.id.msg))) {
                assertEquals("one row for the talker", null, found);
                found = r;
            }
        }
        if (found == null) {
            throw new AssertionError("no row showing " + last + ":\n" + Screen.dump(main));
        }
        return found;
    }

    private static String text(View row, int id) {
        TextView t = (TextView) row.findViewById(id);
        return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "";
    }

    @Test
    public void messagesFromAnotherUserShowInTheirRowWithTheUnreadCount() throws Exception {
        MainTabActivity main = Foreground.onTop(Logged.in("zhangsan", "abc12345"));
        // the contacts tab loads the company's people, whose names the list shows
        Screen.find(main, "通讯录").performClick();
        Screen.pause(1500);
        Screen.find(main, "消息").performClick();
        Screen.pause(500);

        ImTcp.send("1002", "1001", "收到，几点？");
        Screen.pause(1500);
        // the count the server kept from earlier unread messages, and this one
        View lisi = row(main, "收到，几点？");
        assertEquals("李四", text(lisi, R.id.name));
        int unread = Integer.parseInt(text(lisi, R.id.num));
        assertTrue(unread >= 1);

        ImTcp.send("1002", "1001", "三点");
        Screen.pause(1500);
        lisi = row(main, "三点");
        assertEquals("李四", text(lisi, R.id.name));
        assertEquals(String.valueOf(unread + 1), text(lisi, R.id.num));
    }
}
