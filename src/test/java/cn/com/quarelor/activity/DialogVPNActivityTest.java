package cn.com.quarelor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import cn.com.brivotia.mobile.android.IMSSdk;
import cn.com.brivotia.mobile.android.managers.CertManager;
import cn.com.brivotia.mobile.android.result.Result;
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

import java.io.OutputStream;

import stub.natives.ShadowIMSSdk;
import stub.natives.ShadowInfosecCert;
import stub.natives.ShadowJointer;
import stub.natives.ShadowSDKJni;
import stub.natives.ShadowTunDescriptor;
import stub.natives.ShadowVpnServiceBuilder;
import stub.server.StandIns;

/**
 * Job 5: with a certificate on the device, the VPN dial-in screen starts the VPN SDK, takes the gateway,
 * its settings and the user's consent, logs in through the stand-in gateway, checks the PIN, uploads a
 * certificate request, downloads the offline certificate, signs the challenge and opens the main screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowIMSSdk.class, ShadowInfosecCert.class, ShadowJointer.class, ShadowSDKJni.class,
        ShadowVpnServiceBuilder.class, ShadowTunDescriptor.class})
public class DialogVPNActivityTest {

    static void until(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 400 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    @Test
    public void dialsInSignsAndOpensTheMainScreen() throws Exception {
        cn.com.quatetix.vpnsdk.module.SDKManagerTest.newProcess();
        StandIns.start();
        final Application app = RuntimeEnvironment.getApplication();
        ContentValues v = new ContentValues();
        v.put(MediaStore.MediaColumns.DISPLAY_NAME, "UDID.mp3");
        v.put(MediaStore.MediaColumns.RELATIVE_PATH, "Podcasts/udid");
        Uri uri = app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
        try (OutputStream out = app.getContentResolver().openOutputStream(uri)) {
            out.write("device-0005".getBytes("UTF-8"));
        }
        QuatetixVpnService service = Robolectric.buildService(QuatetixVpnService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, QuatetixVpnService.class),
                service.onBind(new Intent()));
        // the certificate the user got earlier, opened by the account's password
        final Result[] r = new Result[1];
        IMSSdk.initialization(app, Constant.getValue("IMS_URL"), null, Constant.getValue("IMS_APPID"),
                Constant.getValue("IMS_APPKEY"), new Result.ResultListener() {
                    @Override
                    public void handleResult(Result result) {
                        new CertManager(app).requestCert("zhaoliu", "123456", new Result.ResultListener() {
                            @Override
                            public void handleResult(Result result) {
                                r[0] = result;
                            }
                        });
                    }
                });
        until(() -> r[0] != null);
        assertEquals("000000", r[0].getResultID());
        app.getSharedPreferences("oa_sp", 0).edit().putString("vpnName", "zhaoliu").putString("vpnPass", "123456").commit();

        ActivityController<DialogVPNActivity> c = Robolectric.buildActivity(DialogVPNActivity.class).setup();
        final DialogVPNActivity a = c.get();
        until(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        assertNotNull("asks for the VPN consent", shadowOf(a).getNextStartedActivityForResult());
        a.onActivityResult(10000, Activity.RESULT_OK, null);
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog modes = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(modes).clickOnItem(0);
        until(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(MainTabActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
