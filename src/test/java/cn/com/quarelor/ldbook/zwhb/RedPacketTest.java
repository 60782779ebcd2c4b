package cn.com.quarelor.ldbook.zwhb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.ImUserAccess;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.event.RedBagEvent;
import cn.com.quarelor.ldbook.web.SendRequest;
import stub.server.ImTcpFeatures;

/**
 * In a group of three a red packet asking for more shares than members is refused on screen; one of
 * two shares is sent from the purse and then grabbed.
 */
@RunWith(RobolectricTestRunner.class)
public class RedPacketTest {

    @Before
    public void signIn() throws Exception {
        ImUserAccess.login("1001", "张三");
    }

    /** The group's red-packet screen, once the app holds 张三's purse as the server keeps it. */
    private static RedBagSendActivity sendScreen(String gid, final int purse) throws Exception {
        // Asks for the purse; the wait below ends when the answer is stored under "money", whose
        // -1 default means nothing has been stored yet.
        ImUserAccess.send(SendRequest.GetUserPacket("1001"));
        ImUserAccess.waitFor(() -> MyApp.getContext().getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE).getInt("money", -1) == purse);
        Intent intent = new Intent();
        // The screen is opened for a row built from the group id and name.
        intent.putExtra("user", ImUserAccess.row(gid, "红包组", 1));
        RedBagSendActivity send = ImUserAccess.open(RedBagSendActivity.class, intent);
        cn.com.quarelor.gctx.Screen.pause(1000);
        return send;
    }

    @Test
    public void redPacketIsCheckedSentAndGrabbed() throws Exception {
        // A creator plus two invitees makes three members, and the group name gets a suffix of 0
        // to 999 from nanoTime.
        final String gid = ImUserAccess.createGroup("红包组" + System.nanoTime() % 1000, "1002", "1003");
        final int purse = ImTcpFeatures.balance("1001");
        RedBagSendActivity send = sendScreen(gid, purse);
        ((TextView) send.findViewById(R.id.rgCountEdit)).setText("5");
        ((TextView) send.findViewById(R.id.rgAmountEdit)).setText("1");
        ((TextView) send.findViewById(R.id.msgEdit)).setText("恭喜发财");
        send.findViewById(R.id.btn_commit).performClick();
        // Runs the queued main-thread work so the toast has been shown before it is read.
        cn.com.quarelor.gctx.Screen.idle();
        assertEquals(send.getString(R.string.hbsbndyqrs), ShadowToast.getTextOfLatestToast());

        ((TextView) send.findViewById(R.id.rgCountEdit)).setText("2");
        send.findViewById(R.id.btn_commit).performClick();
        ImUserAccess.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (ImTcpFeatures.GroupMsg m : ImTcpFeatures.messagesOf(gid)) {
                    // The wait ends at the first group message of type 15.
                    if (m.type == 15) return true;
                }
                return false;
            }
        });
        ImTcpFeatures.RedPacket packet = null;
        for (ImTcpFeatures.GroupMsg m : ImTcpFeatures.messagesOf(gid)) {
            // The text before the #!@$# marker is the key handed to ImTcpFeatures.packet.
            if (m.type == 15) packet = ImTcpFeatures.packet(m.text.substring(0, m.text.indexOf("#!@$#")));
        }
        assertEquals(2, packet.count);
        // The amount of 1 leaves the purse as 100 cents.
        assertEquals(purse - 100, ImTcpFeatures.balance("1001"));

        Object events = ImUserAccess.listen();
        ImUserAccess.send(SendRequest.RobRedPacket("1001", "张三", gid, "红包组", packet.id));
        RedBagEvent got = ImUserAccess.await(events, RedBagEvent.class);
        int share = got.getiPacketMenoy();
        // Two shares of 100 cents, each at least 1 cent, leave one share between 1 and 99.
        assertTrue(share >= 1 && share <= 99);
        assertEquals(1, got.getiPacketType());
        // The grabbed share goes back into the same purse, since 1001 both sends and grabs.
        assertEquals(purse - 100 + share, ImTcpFeatures.balance("1001"));
    }

    /** An amount of 0.53 goes out as 53 cents, not the 52 that 0.53f * 100 truncates to. */
    @Test
    public void anAmountInYuanIsSentInWholeCents() throws Exception {
        // A group of two, so one share is allowed.
        final String gid = ImUserAccess.createGroup("红包组" + System.nanoTime() % 1000, "1002");
        final int purse = ImTcpFeatures.balance("1001");
        RedBagSendActivity send = sendScreen(gid, purse);
        ((TextView) send.findViewById(R.id.rgCountEdit)).setText("1");
        ((TextView) send.findViewById(R.id.rgAmountEdit)).setText("0.53");
        send.findViewById(R.id.btn_commit).performClick();
        // Waits for any change of balance, then requires exactly 53 cents to be gone.
        ImUserAccess.waitFor(() -> ImTcpFeatures.balance("1001") != purse);
        assertEquals(purse - 53, ImTcpFeatures.balance("1001"));
    }
}
