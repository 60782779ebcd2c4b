package com.example.sslvpn_android_client;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stub.server.StandIns;

/**
 * The SSL VPN client's account sign-in against the stand-in gateway: the gateway's session cookie is taken
 * on success; a wrong password is reported with the gateway's code for it; every registered handler gets a reply.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VPNServiceManagerTest {

    /**
     * Runs one sign-in and returns its parsed reply. box is a one-slot holder the anonymous
     * handler can write into. The finally block removes the handler even when the wait or the
     * parse throws, so it receives no replies meant for later calls.
     */
    static JSONObject signIn(String user, String password) throws Exception {
        final Object[] box = new Object[1];
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                box[0] = msg.obj;
            }
        };
        VPNServiceManager vpn = VPNServiceManager.getVpnServiceManager();
        vpn.addHandler(handler);
        try {
            vpn.authWithAccount(RuntimeEnvironment.getApplication(), "127.0.0.1", 18443, user, password);
            // Up to 400 rounds: run the queued main-looper messages, then sleep 25 ms, about ten
            // seconds of sleeping in all. This gives the sign-in work time to post its reply, and
            // the loop stops as soon as the handler has stored one.
            for (int i = 0; i < 400 && box[0] == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(25);
            }
            // If no reply came, box[0] is still null here, so the parse throws and the calling
            // test fails.
            return new JSONObject((String) box[0]);
        } finally {
            vpn.removeHandler(handler);
        }
    }

    @Test
    public void accountSignInTakesTheGatewaySession() throws Exception {
        // The gateway that authWithAccount connects to must be up before the first sign-in.
        StandIns.start();
        JSONObject ok = signIn("VPN_USER_PLACEHOLDER", "VPN_PASSWORD_PLACEHOLDER");
        assertEquals(VPNServiceManager.AUTHENTICATION_SUCCESS, ok.getInt("result"));
        // The test expects a 32-character session after success, and checks it before the
        // wrong-password call below runs.
        assertEquals(32, VPNServiceManager.session.length());

        JSONObject bad = signIn("VPN_USER_PLACEHOLDER", "wrong");
        assertEquals(VPNServiceManager.VPN_SERVICE_USER_PASSWD_ERROR, bad.getInt("result"));
    }

    @Test
    public void everyHandlerGetsTheReply() throws Exception {
        final List<Object> replies = new ArrayList<>();
        Handler first = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                replies.add(msg.obj);
            }
        };
        Handler second = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                replies.add(msg.obj);
            }
        };
        VPNServiceManager vpn = VPNServiceManager.getVpnServiceManager();
        vpn.addHandler(first);
        vpn.addHandler(second);
        try {
            // no password: the reply (invalid parameter) is sent at once
            vpn.authWithAccount(RuntimeEnvironment.getApplication(), "127.0.0.1", 18443, "VPN_USER_PLACEHOLDER", "");
            // A single idle is enough to deliver the reply to both handlers, because nothing is
            // waited for on another thread.
            shadowOf(Looper.getMainLooper()).idle();
            // Each handler adds one entry, so a count of two shows that both got the reply.
            assertEquals(2, replies.size());
            assertEquals(VPNServiceManager.PARAMETER_INVALID, new JSONObject((String) replies.get(1)).getInt("result"));
        } finally {
            vpn.removeHandler(first);
            vpn.removeHandler(second);
        }
    }
}
