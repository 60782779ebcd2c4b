package cn.com.quarelor.ldbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.gctx.Screen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.server.ImTcp;

/**
 * The chat server ends a signed-in session (the user was kicked off); the app says so in
 * DialogActivity, and its OK goes back to the login form with the saved login forgotten.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogActivityTest {
    @After
    public void signOff() throws Exception {
        Logged.out();
    }

    @Test
    public void aKickedUserGoesBackToTheLoginForm() throws Exception {
        Foreground.onTop(Logged.in("zhangsan", "abc12345"));
        Logged.drain();

        ImTcp.kick("1001");
        Screen.pause(1500);
        Intent shown = Logged.started(DialogActivity.class.getName());
        assertNotNull("the kick is shown", shown);
        Activity dialog = Robolectric.buildActivity(DialogActivity.class, shown).setup().get();
        Screen.idle();
        Screen.find(dialog, dialog.getString(R.string.kicked));

        Screen.find(dialog, dialog.getString(R.string.ok)).performClick();
        Screen.idle();
        Intent next = shadowOf(dialog).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(dialog.isFinishing());
        assertNull(dialog.getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE).getString("uid", null));
        assertTrue(MyApp.getInstance().isLoginOut());
    }

    /** The server's console disables the signed-in user: the app shows its own words for it. */
    @Test
    public void aDisabledUserIsToldSo() throws Exception {
        Foreground.onTop(Logged.in("lisi", "abc12345"));
        Logged.drain();
        try {
            ImTcp.enable("1002", false);
            Screen.pause(1500);
            Intent shown = Logged.started(DialogActivity.class.getName());
            assertNotNull("the disabling is shown", shown);
            assertEquals(MyApp.getContext().getString(R.string.im_closed_tip), shown.getStringExtra("model"));
        } finally {
            ImTcp.enable("1002", true);
        }
    }

    /** A disabled account whose login was saved on the phone: the chat server turns it away at the start. */
    @Test
    public void aSavedLoginOfADisabledAccountEndsInTheSameDialog() throws Exception {
        MyApp.getContext().getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE).edit()
                .putString("username", "sunqi").putString("uid", "1005")
                .putString("urealname", "孙七").putString("cid", "1").commit();
        MyApp.getInstance().parseChatAddress("127.0.0.1:" + stub.server.StandIns.TCP_PORT);
        MyApp.getInstance().setLoginOut(false);
        Screen.launch();
        Screen.pause(2000);
        assertNotNull("the chat server refuses the login", Logged.started(DialogActivity.class.getName()));
        assertTrue(!ImTcp.isOnline("1005"));
    }
}
