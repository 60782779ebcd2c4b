package cn.com.quarelor.ldbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.content.Intent;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.tools.Constant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stub.server.StandIns;

/**
 * Job 3: a build for a unit with its own sign-on (meta-data Customized and LoginIDS) signs in at the SSO
 * server first: the right password opens the main screen with the OA account set, a wrong one is refused;
 * the supervisor system (FLAG_SUPERVISOR) signs in its checked accounts only.
 */
@RunWith(RobolectricTestRunner.class)
public class SsoLoginTest {
    private Application app;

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

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        app = RuntimeEnvironment.getApplication();
        grantAll(app);
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        Bundle meta = info.applicationInfo.metaData;
        meta.putBoolean("Customized", true);
        meta.putBoolean("LoginIDS", true);
        // the IM password the unit's IDS-managed accounts share
        meta.putString("LoginIDSPassWord", "abc12345");
        Constant.putValue("FLAG_SUPERVISOR", "");
    }

    @After
    public void tearDown() {
        Constant.putValue("FLAG_SUPERVISOR", "");
    }

    /** Signs in on a new login screen; the start of the main screen, or null when a toast shows. */
    Intent signIn(String name, String password) throws Exception {
        MyApp.getInstance().setLoginOut(true);
        final LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        a.nameText.setText(name);
        a.passText.setText(password);
        while (shadowOf(a).getNextStartedActivity() != null) {
            // what the screen started before the tap (the permission request) is not the sign-in's
        }
        ShadowToast.reset();
        a.findViewById(R.id.but_login).performClick();
        return started(a, MainTabActivity.class, true);
    }

    @Test
    public void rightPasswordOpensTheMainScreenWrongOneIsRefused() throws Exception {
        assertNotNull(ShadowToast.getTextOfLatestToast(), signIn("zhangsan", "abc12345"));
        assertEquals("1001", MyOAApp.getInstance().getAccount().getUserId());

        assertNull(signIn("zhangsan", "wrong"));
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void supervisorSystemRefusesAnAccountNotYetChecked() throws Exception {
        Constant.putValue("FLAG_SUPERVISOR", "1");
        assertNotNull(signIn("lisi", "abc12345"));
        assertEquals("1002", MyOAApp.getInstance().getAccount().getUserId());

        assertNull(signIn("sunqi", "abc12345"));
        assertEquals("账号暂未审核或审核不通过，请联系项目经理", ShadowToast.getTextOfLatestToast());
    }
}
