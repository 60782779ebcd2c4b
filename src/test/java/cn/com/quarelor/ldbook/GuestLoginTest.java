package cn.com.quarelor.ldbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.Intent;
import android.app.Activity;
import android.os.Looper;

import cn.com.quarelor.gctx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stub.server.StandIns;

/**
 * Job 6: a guest gets a temporary account and is signed in with it; a guest whose time is over (the
 * stand-in's seeded guest yk0900) is told so and stays on the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class GuestLoginTest {

    static void until(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 400 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    /**
     * Waits until the app starts cls (other starts are passed over) or, when toastEnds, a toast shows; the
     * start or null.
     */
    static Intent started(Activity a, Class<?> cls, boolean toastEnds) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent next; (next = shadowOf(a).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName())) {
                    return next;
                }
            }
            if (toastEnds && ShadowToast.getLatestToast() != null) {
                return null;
            }
            Thread.sleep(25);
        }
        return null;
    }

    /** The permissions the app asks for, granted as a user would. */
    static void grantAll(Application app) throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    @Test
    public void guestIsSignedInAndAnExpiredGuestIsRefused() throws Exception {
        StandIns.start();
        Application app = RuntimeEnvironment.getApplication();
        grantAll(app);
        // a unit's build: the IM server's address comes with it
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.applicationInfo.metaData.putBoolean("Customized", true);
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        while (shadowOf(a).getNextStartedActivity() != null) {
            // the permission request of the screen's start
        }
        ShadowToast.reset();
        a.findViewById(R.id.btn_yk).performClick();
        assertNotNull(ShadowToast.getTextOfLatestToast(), started(a, MainTabActivity.class, true));
        assertEquals("yk0001", app.getSharedPreferences("LOGIN_PREFERENCE", 0).getString("tourist", ""));

        // the stand-in's guest yk0900 (uuid 8900) is past its time
        MyApp.getInstance().setLoginOut(true);
        app.getSharedPreferences("LOGIN_PREFERENCE", 0).edit().putString("tourist", "yk0900").putString("uuid", "8900").commit();
        LoginActivity b = Robolectric.buildActivity(LoginActivity.class).setup().get();
        while (shadowOf(b).getNextStartedActivity() != null) {
            // the permission request of the screen's start
        }
        b.nameText.setText("yk0900");
        b.passText.setText("123456");
        ShadowToast.reset();
        b.findViewById(R.id.but_login).performClick();
        assertNull(started(b, MainTabActivity.class, true));
        assertEquals(app.getString(R.string.yk_expired), ShadowToast.getTextOfLatestToast());
    }
}
