package cn.com.quarelor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import cn.com.brivotia.mobile.android.IMSSdk;
import cn.com.brivotia.mobile.android.managers.CertManager;
import cn.com.brivotia.mobile.android.managers.CertManagerTest;
import cn.com.brivotia.mobile.android.result.Result;
import cn.com.quarelor.ldbook.Logged;
import cn.com.quarelor.ldbook.MainTabActivity;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quatetix.vpnsdk.module.QuatetixVpnService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVpnService;

import stub.natives.ShadowIMSSdk;
import stub.natives.ShadowInfosecCert;
import stub.natives.ShadowJointer;
import stub.natives.ShadowSDKJni;
import stub.natives.ShadowTunDescriptor;
import stub.natives.ShadowVpnServiceBuilder;
import stub.server.StandIns;

/**
 * With a certificate on the device, the VPN dial-in screen starts the VPN SDK, takes the gateway,
 * its settings and the user's consent, logs in through the stand-in gateway, checks the PIN, uploads a
 * certificate request, downloads the offline certificate, signs the challenge and opens the main screen; a
 * declined consent goes back to the login screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowIMSSdk.class, ShadowInfosecCert.class, ShadowJointer.class, ShadowSDKJni.class,
        ShadowVpnServiceBuilder.class, ShadowTunDescriptor.class})
public class DialogVPNActivityTest {

    /**
     * Device preset (steps: call cn.com.quarelor.activity.DialogVPNActivityTest#preset): the certificate SDK's
     * UDID file, and the certificate the user zhaoliu got earlier, opened by the account's password; the VPN
     * SDK's service as the host makes it on the SDK's bind (BIND_AUTO_CREATE), and the system's VPN consent
     * screen that VpnService.prepare names.
     */
    public static void preset() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        ShadowVpnService.setPrepareResult(new Intent().setComponent(
                new ComponentName("com.android.vpndialogs", "com.android.vpndialogs.ConfirmDialog")));
        Intent bind = new Intent(app, QuatetixVpnService.class);
        QuatetixVpnService service = Robolectric.buildService(QuatetixVpnService.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), service.onBind(bind));
        CertManagerTest.seedDeviceId(app);
        final Result[] r = new Result[1];
        IMSSdk.initialization(app, Constant.getValue("IMS_URL"), null, Constant.getValue("IMS_APPID"),
                Constant.getValue("IMS_APPKEY"), new Result.ResultListener() {
                    @Override
                    public void handleResult(Result result) {
                        new CertManager(app).requestCert("zhaoliu", "123456", CertManagerTest.into(r));
                    }
                });
        if (CertManagerTest.await(r) == null || !"000000".equals(r[0].getResultID())) {
            throw new IllegalStateException("no certificate: " + (r[0] == null ? "no answer" : r[0].getResultDesc()));
        }
    }

    /** The dial-in screen of zhaoliu, once it asks for the user's VPN consent. */
    static DialogVPNActivity askingForConsent() throws Exception {
        cn.com.quatetix.vpnsdk.module.SDKManagerTest.newProcess();
        StandIns.start();
        preset();
        final Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("oa_sp", 0).edit().putString("vpnName", "zhaoliu").putString("vpnPass", "123456").commit();

        ActivityController<DialogVPNActivity> c = Robolectric.buildActivity(DialogVPNActivity.class).setup();
        final DialogVPNActivity a = c.get();
        Logged.until(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        assertNotNull("asks for the VPN consent", shadowOf(a).getNextStartedActivityForResult());
        return a;
    }

    @Test
    public void dialsInSignsAndOpensTheMainScreen() throws Exception {
        final DialogVPNActivity a = askingForConsent();
        a.onActivityResult(10000, Activity.RESULT_OK, null);
        Logged.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog modes = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(modes).clickOnItem(0);
        Logged.until(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(MainTabActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void decliningTheVpnConsentGoesBackToTheLoginScreen() throws Exception {
        DialogVPNActivity a = askingForConsent();
        a.onActivityResult(10000, Activity.RESULT_CANCELED, null);
        assertNotNull("back to the login screen", Logged.started(a, LoginActivity.class, false));
    }
}
