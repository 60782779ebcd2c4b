/*
 * Checks confirming a web login's QR code against the local server's /ids/qr/ endpoints. The test
 * starts the server, sets up MyOAApp with account 1001 and asks the server for a new uuid. confirm
 * places a ScanLoginFragment for that uuid in a bare FragmentActivity and taps its confirm button.
 * A good confirmation finishes the activity and leaves the server's state as confirmed for 1001.
 * The same uuid confirmed again must keep the activity open and show the oa_server_err toast.
 */
package cn.com.quarelor.oa.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.models.PersonModel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import stub.server.StandIns;

/**
 * A web login's QR code, scanned in the app, is confirmed for the signed-in user; the same code
 * scanned again is refused and the screen stays with the server error shown.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanLoginFragmentTest {
    /**
     * Base URL of the server's QR-login endpoints; "new", "state" and others are appended to it.
     */
    static final String IDS = "http://127.0.0.1:" + StandIns.HTTP_PORT + "/ids/qr/";

    /**
     * Reads the whole response body in 1 KB chunks and decodes it as UTF-8; read returns -1 at end
     * of stream, which ends the loop.
     */
    static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int n;
            while ((n = in.read(b)) > 0) {
                out.write(b, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    /** Opens the confirmation screen for the scanned code and taps "confirm". */
    static FragmentActivity confirm(String uuid) throws Exception {
        // setupActivity creates, starts and resumes the activity, so a fragment can be added at
        // once.
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        ScanLoginFragment fragment = new ScanLoginFragment();
        Bundle args = new Bundle();
        args.putString("uuid", uuid);
        fragment.setArguments(args);
        // commitNow attaches the fragment at once, so getView is not null on the next lines.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Cleared so a toast from an earlier confirm cannot end the wait or the final assertion.
        ShadowToast.reset();
        fragment.getView().findViewById(R.id.button1).performClick();
        // Polls for up to 200 rounds of 25 ms, about 5 s. It stops once the activity finishes
        // (accepted) or any toast appears (refused), since those are the two outcomes checked.
        for (int i = 0; i < 200 && !activity.isFinishing() && ShadowToast.getLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        return activity;
    }

    @Test
    public void confirmsOnceAndRefusesTheSecondScan() throws Exception {
        StandIns.start();
        Application app = RuntimeEnvironment.getApplication();
        // Initialises the app object before an account is set on its instance.
        MyOAApp.onCreate(app);
        PersonModel me = new PersonModel();
        me.setUserId("1001");
        MyOAApp.getInstance().setAccount(me);
        // A fresh uuid from the server, so the first confirm meets an unused code.
        String uuid = new JSONObject(get(IDS + "new")).getString("uuid");

        assertTrue(confirm(uuid).isFinishing());
        JSONObject state = new JSONObject(get(IDS + "state?uuid=" + uuid));
        assertEquals("confirmed", state.getString("state"));
        assertEquals("1001", state.getString("userId"));

        FragmentActivity again = confirm(uuid);
        // On refusal the screen must stay open.
        assertFalse(again.isFinishing());
        assertEquals(app.getString(R.string.oa_server_err), ShadowToast.getTextOfLatestToast());
    }
}
