/*
 * Starts the authorisation screen with a custom-scheme link and checks its two outcomes. Signed
 * in, tapping button2 fires an ACTION_VIEW to the callBackScheme with the user's JSON in a data
 * parameter, and the screen finishes. Signed out, the screen forwards to LoginActivity with the
 * original link as the intent data. Logged.out after each test keeps sign-ins from carrying over.
 */
package cn.com.quarelor.ldbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import cn.com.quarelor.gctx.Screen;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A third-party app opens the authorisation screen by a link; once the user grants it, the
 * app is called back on its scheme with the user's name. Signed out, the link goes to the login.
 */
@RunWith(RobolectricTestRunner.class)
public class WebLauncherTest {
    @After
    public void signOff() throws Exception {
        Logged.out();
    }

    /**
     * appname is shown in the screen's title, and callBackScheme becomes the prefix of the link
     * the grant opens.
     */
    private static final String LINK = "gctx://auth?appname=会议室预约&callBackScheme=meeting://granted";

    @Test
    public void grantCallsTheAppBack() throws Exception {
        Logged.in("wangwu", "abc12345");
        Activity auth = Robolectric.buildActivity(WebLauncher.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(LINK))).setup().get();
        assertEquals("向【会议室预约】提供以下权限即可继续操作",
                ((TextView) Screen.find(auth, "title")).getText().toString());
        // Draining first makes the ACTION_VIEW looked up below one started by the click.
        Logged.drain();
        Screen.find(auth, "button2").performClick();
        Intent back = Logged.started(Intent.ACTION_VIEW);
        assertEquals(Intent.ACTION_VIEW, back.getAction());
        String data = back.getDataString();
        assertTrue(data, data.startsWith("meeting://granted?data="));
        assertEquals("王五", new JSONObject(data.substring(data.indexOf("data=") + 5)).getString("name"));
        assertTrue(auth.isFinishing());
    }

    @Test
    public void signedOutGoesToTheLoginWithTheLink() throws Exception {
        // The app starts without a sign-in, and setLoginOut(true) marks it as signed out before
        // the link arrives.
        Screen.launch();
        MyApp.getInstance().setLoginOut(true);
        Activity auth = Robolectric.buildActivity(WebLauncher.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(LINK))).setup().get();
        Intent login = Logged.started(LoginActivity.class.getName());
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login gets the link string unchanged, query included.
        assertEquals(LINK, login.getDataString());
    }
}
