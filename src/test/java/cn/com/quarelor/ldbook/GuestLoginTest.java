package cn.com.quarelor.ldbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import cn.com.quarelor.gctx.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

/**
 * A guest gets a temporary account and is signed in with it; a guest whose time is over (the
 * stand-in's seeded guest yk0900) is told so and stays on the login screen. In a unit that binds accounts to
 * devices, a user on a new device registers it by phone number and then signs in.
 */
@RunWith(RobolectricTestRunner.class)
public class GuestLoginTest {

    /** Device preset (steps: call cn.com.quarelor.ldbook.GuestLoginTest#sim): a SIM in slot 0 and the IMEI. */
    public static void sim() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(SubscriptionInfoBuilder
                .newBuilder().setId(1).setIccId("89860000000000000006").setSimSlotIndex(0).buildSubscriptionInfo());
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("860000000000006");
    }

    @After
    public void tearDown() {
        System.clearProperty("stub.bindDevice");
    }

    @Test
    public void guestIsSignedInAndAnExpiredGuestIsRefused() throws Exception {
        Application app = Logged.unit();
        LoginActivity a = Logged.screen(LoginActivity.class);
        a.findViewById(R.id.btn_yk).performClick();
        assertNotNull(ShadowToast.getTextOfLatestToast(), Logged.started(a, MainTabActivity.class, true));
        assertEquals("yk0001", app.getSharedPreferences("LOGIN_PREFERENCE", 0).getString("tourist", ""));

        // the stand-in's guest yk0900 (uuid 8900) is past its time
        MyApp.getInstance().setLoginOut(true);
        app.getSharedPreferences("LOGIN_PREFERENCE", 0).edit().putString("tourist", "yk0900").putString("uuid", "8900").commit();
        LoginActivity b = Logged.screen(LoginActivity.class);
        b.nameText.setText("yk0900");
        b.passText.setText("123456");
        b.findViewById(R.id.but_login).performClick();
        assertNull(Logged.started(b, MainTabActivity.class, true));
        assertEquals(app.getString(R.string.yk_expired), ShadowToast.getTextOfLatestToast());
    }

    /** The guest button on a fresh login screen, answered without "success" (a server path of another kind), tells the failure. */
    @Test
    public void guestReplyWithoutSuccessIsToldOnAFreshScreen() throws Exception {
        Application app = Logged.unit();
        String web = cn.com.quarelor.oa.tools.Constant.WEB_URL();
        cn.com.quarelor.oa.tools.Constant.putValue("WEB_URL", web + "vpn/gw/");
        try {
            LoginActivity a = Logged.screen(LoginActivity.class);
            a.findViewById(R.id.btn_yk).performClick();
            assertNull(Logged.started(a, MainTabActivity.class, true));
            assertEquals(app.getString(R.string.dlsbqtccs), ShadowToast.getTextOfLatestToast());
        } finally {
            cn.com.quarelor.oa.tools.Constant.putValue("WEB_URL", web);
        }
    }

    @Test
    public void newDeviceIsRegisteredByPhoneThenSignsIn() throws Exception {
        System.setProperty("stub.bindDevice", "true");
        Logged.unit();
        sim();
        LoginActivity a = Logged.screen(LoginActivity.class);
        a.nameText.setText("zhangsan");
        a.passText.setText("abc12345");
        a.findViewById(R.id.but_login).performClick();
        Logged.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.custom_bar) != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.custom_bar).isShown());
        Dialog register = ShadowDialog.getLatestDialog();
        // zhangsan's phone number in the directory
        ((TextView) register.findViewById(R.id.custom_bar)).setText("13800000001");
        register.findViewById(R.id.button1).performClick();
        Logged.until(() -> !a.getSharedPreferences("LOGIN_PREFERENCE", 0).getString("tempusername", "").isEmpty());
        assertEquals("13800000001", a.getSharedPreferences("LOGIN_PREFERENCE", 0).getString("tempusername", ""));

        a.findViewById(R.id.but_login).performClick();
        assertNotNull(ShadowToast.getTextOfLatestToast(), Logged.started(a, MainTabActivity.class, true));
    }
}
