package cn.com.quarelor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.content.Intent;
import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.MainTabActivity;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.tools.Constant;

import com.garsadex.sdk.SFMobileSecuritySDK;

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
 * Job 4: the VPN login screen opens the tunnel at the stand-in gateway, has the password digested by the
 * identity server and signs in with the digest; the identity server refuses a wrong password behind the tunnel.
 */
@RunWith(RobolectricTestRunner.class)
public class VpnLoginTest {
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
        // what the login button checks for besides the manifest's
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_SETTINGS, Manifest.permission.READ_CALL_LOG);
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        Bundle meta = info.applicationInfo.metaData;
        meta.putBoolean("Customized", true);
        meta.putBoolean("LoginIDS", true);
        Constant.putValue("need_encrypt", "1");
    }

    @After
    public void tearDown() {
        Constant.putValue("need_encrypt", "");
    }

    @Test
    public void signsInThroughTheVpnWithTheDigestedPassword() throws Exception {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        while (shadowOf(a).getNextStartedActivity() != null) {
            // the permission request of the screen's start
        }
        a.nameText.setText("zhangsan");
        a.passText.setText("abc12345");
        ShadowToast.reset();
        a.findViewById(R.id.but_login).performClick();
        assertNotNull(ShadowToast.getTextOfLatestToast(), started(a, MainTabActivity.class, false));
        assertEquals(SFMobileSecuritySDK.TUNNEL_STATUS_ONLINE, SFMobileSecuritySDK.getInstance().queryTunnelStatus());
        assertEquals("1001", MyOAApp.getInstance().getAccount().getUserId());
    }

    @Test
    public void identityServerRefusesAWrongPasswordBehindTheTunnel() throws Exception {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        while (shadowOf(a).getNextStartedActivity() != null) {
            // the permission request of the screen's start
        }
        a.nameText.setText("zhangsan");
        a.passText.setText("wrong-pass");
        a.findViewById(R.id.but_login).performClick();
        for (int i = 0; i < 400 && !ShadowToast.showedToast("用户名或密码错误"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(ShadowToast.showedToast("VPN连接成功"));
        assertTrue(ShadowToast.showedToast("用户名或密码错误"));
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
