/*
 * Types a user name and password into the launcher's login form, taps login and checks the
 * outcome. A wrong password gives the app's error string as a toast; the right one starts
 * MainTabActivity and saves uid 1001 in LOGIN_PREFERENCE. The second test makes every HTTP request
 * fail by routing it through a proxy, then checks the server-list failure toast and that the
 * dialog is gone. Each test launches the screen through Screen.launch in try-with-resources, so
 * its controller is closed at the end.
 */
package cn.com.quarelor.ldbook.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.gctx.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Logging in with user name and password through the launcher's login form, against the
 * IM HTTP stand-in (discovery, then api/userlogin checking stubs/data/users.json).
 */
@RunWith(RobolectricTestRunner.class)
public class ImLoginTest {

    /**
     * The fixed 3 s pause is the only wait for the login round trip. Callers read toasts or
     * started activities only after it returns.
     */
    private static void login(Activity a, String user, String password) throws Exception {
        ((EditText) Screen.find(a, "username")).setText(user);
        ((EditText) Screen.find(a, "password")).setText(password);
        Screen.find(a, "but_login").performClick();
        Screen.pause(3000);
    }

    @Test
    public void wrongPasswordShowsTheAppsErrorAndRightOneOpensTheMainTabs() throws Exception {
        try (ActivityController<Activity> c = Screen.launch()) {
            Activity a = c.get();
            login(a, "zhangsan", "wrong-pass1");
            // The toast is compared with the app's own string resource, so the check follows the
            // app's wording.
            assertEquals(a.getString(R.string.yhmhmmcw), ShadowToast.getTextOfLatestToast());

            login(a, "zhangsan", "abc12345");
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertNotNull(next);
            assertEquals("cn.com.quarelor.ldbook.MainTabActivity", next.getComponent().getClassName());
            // uid defaults to an empty string, so a missing save fails the comparison instead of
            // throwing.
            assertEquals("1001", a.getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE)
                    .getString("uid", ""));
        }
    }

    /** The server list can't be fetched and no unit is kept from an earlier login: the screen says so and lets go. */
    @Test
    public void aFailedServerListWithNoUnitKeptIsToldAndTheScreenLetsGo() throws Exception {
        try (ActivityController<Activity> c = Screen.launch()) {
            Activity a = c.get();
            // no server answers: every address goes through a proxy port where nothing listens
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", "9");
            System.setProperty("http.nonProxyHosts", "");
            // Emptying the pool stops earlier connections from being reused, so every request
            // takes the proxy route set above.
            com.zhy.http.okhttp.OkHttpUtils.getInstance().getOkHttpClient().connectionPool().evictAll();
            try {
                login(a, "zhangsan", "abc12345");
            } finally {
                System.clearProperty("http.proxyHost");
                System.clearProperty("http.proxyPort");
                System.clearProperty("http.nonProxyHosts");
            }
            assertEquals(a.getString(R.string.request_ip_config_failed), ShadowToast.getTextOfLatestToast());
            // The latest dialog no longer showing means the screen let the user go after the
            // failure, instead of staying blocked.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }
}
