/*
 * Robolectric tests of LoginActivity with the LoginIDS meta-data on and need_encrypt set to "1".
 * signIn types a user name and password into the form and taps the login button; each test then
 * checks the outcome through Logged, the toasts, the tunnel status or the stored account. One test
 * switches LoginIDS off in the package's meta-data to take the path where the IM server checks the
 * typed password.
 */
package cn.com.quarelor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.Logged;
import cn.com.quarelor.ldbook.MainTabActivity;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.tools.Constant;

import com.garsadex.sdk.SFMobileSecuritySDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The VPN login screen opens the tunnel at the stand-in gateway, has the password digested by the
 * identity server and signs in with the digest; the identity server refuses a wrong password behind the tunnel.
 * Without the identity server (LoginIDS off) the IM server checks the typed password.
 */
@RunWith(RobolectricTestRunner.class)
public class VpnLoginTest {

    @Before
    public void setUp() throws Exception {
        Application app = Logged.unit("LoginIDS", "true");
        // what the login button checks for besides the manifest's
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_SETTINGS, Manifest.permission.READ_CALL_LOG);
        // tearDown clears this value again after every test.
        Constant.putValue("need_encrypt", "1");
    }

    @After
    public void tearDown() {
        Constant.putValue("need_encrypt", "");
    }

    LoginActivity signIn(String password) {
        // Obtained from Logged.screen, its fields are written directly to mimic typing.
        LoginActivity a = Logged.screen(LoginActivity.class);
        a.nameText.setText("zhangsan");
        a.passText.setText(password);
        a.findViewById(R.id.but_login).performClick();
        return a;
    }

    @Test
    public void signsInThroughTheVpnWithTheDigestedPassword() throws Exception {
        LoginActivity a = signIn("abc12345");
        // The latest toast is the assertion message, so a failed login shows the screen's own
        // error text.
        assertNotNull(ShadowToast.getTextOfLatestToast(), Logged.started(a, MainTabActivity.class, false));
        assertEquals(SFMobileSecuritySDK.TUNNEL_STATUS_ONLINE, SFMobileSecuritySDK.getInstance().queryTunnelStatus());
        assertEquals("1001", MyOAApp.getInstance().getAccount().getUserId());
    }

    @Test
    public void signsInWithTheTypedPasswordWithoutTheIdentityServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Changes the installed package's meta-data for this test only, which the login code reads
        // as LoginIDS off.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putBoolean("LoginIDS", false);
        LoginActivity a = signIn("abc12345");
        assertNotNull(ShadowToast.getTextOfLatestToast(), Logged.started(a, MainTabActivity.class, false));
        // Without the identity server, the user id lands in LOGIN_PREFERENCE instead.
        assertEquals("1001", app.getSharedPreferences("LOGIN_PREFERENCE", 0).getString("uid", ""));
    }

    @Test
    public void identityServerRefusesAWrongPasswordBehindTheTunnel() throws Exception {
        LoginActivity a = signIn("wrong-pass");
        // The refusal arrives asynchronously; waiting for its toast keeps the later checks from
        // running too early.
        Logged.until(() -> ShadowToast.showedToast("用户名或密码错误"));
        // The tunnel was up before the refusal, so the wrong password is judged behind it.
        assertTrue(ShadowToast.showedToast("VPN连接成功"));
        assertTrue(ShadowToast.showedToast("用户名或密码错误"));
        // No screen starts after a refusal.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void signsInWithAPasswordHoldingReservedCharacters() throws Exception {
        // Sets the account's password on the server first; URLEncoder turns #, & and + into %23,
        // %26 and %2B, which would otherwise split or change the query.
        new java.net.URL("http://127.0.0.1:18080/ids/TrueIDS/user/modifyPwd?loginName=wujiu&oldPwd=abc12345&pwd="
                + java.net.URLEncoder.encode("wj#20&24+x", "UTF-8")).openStream().close();
        LoginActivity a = Logged.screen(LoginActivity.class);
        a.nameText.setText("wujiu");
        a.passText.setText("wj#20&24+x");
        a.findViewById(R.id.but_login).performClick();
        assertNotNull(ShadowToast.getTextOfLatestToast(), Logged.started(a, MainTabActivity.class, false));
        assertEquals("1007", MyOAApp.getInstance().getAccount().getUserId());
    }
}
