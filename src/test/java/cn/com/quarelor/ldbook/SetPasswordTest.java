/*
 * Drives the change-password screen, reached through the 我的 tab's settings, and then checks the
 * outcome at the local server's userlogin endpoint, outside the app. The first test depends on its
 * order: the refused same-password attempt must leave the screen open. Logged.drain then clears
 * earlier starts, so Logged.started sees only the login screen started by the accepted change. The
 * type helper fills all three fields and taps button1, and get returns the server's raw JSON
 * reply.
 */
package cn.com.quarelor.ldbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import cn.com.quarelor.gctx.Screen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * "me" tab, settings, change password. The server refuses a new password equal to the old
 * one; it accepts another, and the app goes back to the login form, where only the new one works.
 */
@RunWith(RobolectricTestRunner.class)
public class SetPasswordTest {
    @After
    public void signOff() throws Exception {
        Logged.out();
    }

    @Test
    public void refusedThenAcceptedThenLoginWithTheNewOne() throws Exception {
        MainTabActivity main = Logged.in("lisi", "abc12345");
        Screen.find(main, "我的").performClick();
        Screen.pause(500);
        android.widget.ListView rows = (android.widget.ListView) Screen.find(main, "android:list");
        // Scrolling to the last row brings the lower rows, 设置 among them, on screen before it is
        // looked up by text.
        rows.setSelection(rows.getCount() - 1);
        Screen.pause(300);
        Activity settings = Logged.open(main, "设置");
        Screen.pause(500);
        Activity pass = Logged.row(settings, "修改密码");
        assertTrue(pass instanceof SetPasswordActivity);

        type(pass, "abc12345", "abc12345");
        Screen.pause(1500);
        assertEquals("新密码不能与原密码相同", ShadowToast.getTextOfLatestToast());
        assertTrue(!pass.isFinishing());

        Logged.drain();
        type(pass, "abc12345", "lisi2024x");
        Screen.pause(1500);
        assertTrue(pass.isFinishing());
        assertTrue(Logged.started(LoginActivity.class.getName()) != null);
        // These checks go to the server itself: the old password now fails there and the new one
        // succeeds, not only in the app.
        assertTrue(get("lisi", "abc12345").startsWith("{\"success\":false"));
        assertTrue(get("lisi", "lisi2024x").startsWith("{\"success\":true"));
    }

    @Test
    public void newPasswordWithReservedCharactersSignsIn() throws Exception {
        Logged.in("zhangsan", "abc12345");
        Activity pass = Logged.screen(SetPasswordActivity.class);
        // The new password holds #, & and +, and the later sign-in with it is the proof that it
        // reached the server whole.
        type(pass, "abc12345", "zs#20&24+x");
        Screen.pause(1500);
        assertTrue(pass.isFinishing());
        Logged.out();
        Logged.in("zhangsan", "zs#20&24+x");
    }

    private static void type(Activity a, String old, String fresh) {
        ((TextView) Screen.find(a, "old_pass")).setText(old);
        ((TextView) Screen.find(a, "new_pass")).setText(fresh);
        ((TextView) Screen.find(a, "pass")).setText(fresh);
        Screen.find(a, "button1").performClick();
    }

    private static String get(String user, String password) throws Exception {
        // The query is built by plain concatenation, and this test calls it only with passwords of
        // letters and digits.
        java.net.URL url = new java.net.URL("http://127.0.0.1:18080/api/userlogin?username=" + user + "&password=" + password);
        try (java.io.InputStream in = url.openStream()) {
            // The callers compare only the start of the reply, checking for success true or
            // success false.
            return new String(in.readAllBytes(), "UTF-8");
        }
    }
}
