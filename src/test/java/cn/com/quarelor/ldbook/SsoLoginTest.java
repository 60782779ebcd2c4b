package cn.com.quarelor.ldbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.TextView;

import cn.com.quarelor.gctx.Screen;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.tools.Constant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * A build for a unit with its own sign-on (meta-data Customized and LoginIDS) signs in at the SSO
 * server first: the right password opens the main screen with the OA account set, a wrong one is refused;
 * the supervisor system (FLAG_SUPERVISOR) signs in its checked accounts only, on the IM server too.
 */
@RunWith(RobolectricTestRunner.class)
public class SsoLoginTest {

    @Before
    public void setUp() throws Exception {
        // the IM password the unit's IDS-managed accounts share
        Logged.unit("LoginIDS", "true", "LoginIDSPassWord", "abc12345");
        Constant.putValue("FLAG_SUPERVISOR", "");
    }

    @After
    public void tearDown() {
        Constant.putValue("FLAG_SUPERVISOR", "");
    }

    /** Signs in on a new login screen; the start of the main screen, or null when a toast shows. */
    Intent signIn(String name, String password) throws Exception {
        MyApp.getInstance().setLoginOut(true);
        LoginActivity a = Logged.screen(LoginActivity.class);
        a.nameText.setText(name);
        a.passText.setText(password);
        a.findViewById(R.id.but_login).performClick();
        return Logged.started(a, MainTabActivity.class, true);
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
        // the IM account too: the main screen's IM session is the user's
        assertEquals("1002", MyApp.getInstance().getAccount().getUserid());

        assertNull(signIn("sunqi", "abc12345"));
        assertEquals("账号暂未审核或审核不通过，请联系项目经理", ShadowToast.getTextOfLatestToast());
    }

    /** A password changed in such a unit: the changed password is the sign-on server's; IM goes on with the unit's shared one. */
    @Test
    public void passwordChangedInTheSettingsSignsInTheOldOneIsRefused() throws Exception {
        assertNotNull(signIn("wangwu", "abc12345"));
        final SetPasswordActivity pass = Logged.screen(SetPasswordActivity.class);
        ((TextView) Screen.find(pass, "old_pass")).setText("abc12345");
        ((TextView) Screen.find(pass, "new_pass")).setText("wangwu2024x");
        ((TextView) Screen.find(pass, "pass")).setText("wangwu2024x");
        Screen.find(pass, "button1").performClick();
        Logged.until(() -> pass.isFinishing());
        assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());

        assertNotNull(ShadowToast.getTextOfLatestToast(), signIn("wangwu", "wangwu2024x"));
        assertNull(signIn("wangwu", "abc12345"));
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
    }

    /** A password holding "#", "&" and "+" is changed whole, and signs in, on the supervisor system too. */
    @Test
    public void passwordWithReservedCharactersIsChangedAndSignsIn() throws Exception {
        assertNotNull(signIn("zhouba", "abc12345"));
        final SetPasswordActivity pass = Logged.screen(SetPasswordActivity.class);
        ((TextView) Screen.find(pass, "old_pass")).setText("abc12345");
        ((TextView) Screen.find(pass, "new_pass")).setText("zb#20&24+x");
        ((TextView) Screen.find(pass, "pass")).setText("zb#20&24+x");
        Screen.find(pass, "button1").performClick();
        Logged.until(() -> pass.isFinishing());
        assertNotNull(ShadowToast.getTextOfLatestToast(), signIn("zhouba", "zb#20&24+x"));
        Constant.putValue("FLAG_SUPERVISOR", "1");
        assertNotNull(ShadowToast.getTextOfLatestToast(), signIn("zhouba", "zb#20&24+x"));
    }
}
