package cn.com.quarelor.ldbook.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.event.ReceiveMsgEvent;
import cn.com.quarelor.ldbook.model.ConversationPojo;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.web.RequestTCPMessage;
import stub.server.ImTcp;
import stub.server.StandIns;

import com.activeandroid.query.Select;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

/**
 * After login the IM service connects to the chat server, logs in over TCP, keeps the heartbeat going,
 * acknowledges a message another user sends, sends one of its own that the server routes to that user, and
 * connects again when the connection drops.
 */
@RunWith(RobolectricTestRunner.class)
public class AutostartServerTest {

    @Test
    public void staysConnectedAndExchangesMessages() throws Exception {
        // what earlier tests in this JVM left running (their IM services) would answer for this app
        cn.com.quarelor.gctx.Screen.stop();
        // StandIns is started before the service below, which is pointed at StandIns.TCP_PORT.
        StandIns.start();
        String[] users = twoUsers();
        final String me = users[0];
        final String other = users[1];
        final MyApp app = MyApp.getInstance();
        // commit() writes synchronously, so the uid, names and cid are in place before the service
        // is created.
        app.getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE).edit()
                .putString("uid", me).putString("username", me).putString("urealname", me).putString("cid", "1").commit();
        app.setAccount(null);
        app.parseChatAddress("127.0.0.1:" + StandIns.TCP_PORT);
        app.setLoginOut(false);

        Intent intent = new Intent(AutostartServer.class.getName());
        // startCommand(0, 1) passes no flags and start id 1.
        ServiceController<AutostartServer> service = Robolectric.buildService(AutostartServer.class, intent).create().startCommand(0, 1);
        // Binding yields the ISocketService used to send a packet and, in the finally block, to
        // shut the service down.
        ISocketService binder = (ISocketService) service.get().onBind(intent);
        try {
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return app.isConnected() && ImTcp.isOnline(me) && ImTcp.lastHeartBeat(me) > 0;
                }
            });

            final String incoming = ImTcp.send(other, me, "hello from " + other);
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    for (ImTcp.Msg m : ImTcp.messagesBetween(other, me)) {
                        if (m.id.equals(incoming) && m.received) return true;
                    }
                    return false;
                }
            });

            // The packet goes as raw bytes under the "data" key, and the last argument is a fresh
            // guid on each run.
            Bundle data = new Bundle();
            data.putByteArray("data", RequestTCPMessage.UserMessage2(other, me, me, Method.MessageType.MessageType_Text,
                    "reply from " + me, new Method.FontInfo(), "guid-" + System.nanoTime()));
            // The test requires request to return 1 for this packet.
            assertEquals(1, binder.request(data));
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    for (ImTcp.Msg m : ImTcp.messagesBetween(me, other)) {
                        if (m.from.equals(me) && m.text.equals("reply from " + me)) return true;
                    }
                    return false;
                }
            });

            ImTcp.drop(me);
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return ImTcp.isOnline(me) && app.isConnected();
                }
            });
        } finally {
            // exit runs even when a wait times out, so this service does not stay connected into
            // later tests in the same JVM.
            binder.exit();
        }
    }

    /**
     * Polls the condition and runs pending main-looper tasks between tries, so work the service
     * posts to the main thread gets done. It fails with "timed out" after 15 s; at 50 ms per sleep
     * that is at most about 300 tries. A condition that is already true returns at once.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    /** The first two users of the stand-in's data, or two made-up ids when it has none. */
    private static String[] twoUsers() throws Exception {
        // The path is resolved against the working directory.
        File f = new File("stubs/data/users.json");
        List<String> ids = new ArrayList<>();
        if (f.exists()) {
            // Picks each "uid" value in file order, quoted or not: "uid": "1001", gives 1001 and
            // "uid":42} gives 42.
            Matcher m = Pattern.compile("\"uid\"\\s*:\\s*\"?([^\",}]+)").matcher(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
            while (m.find()) ids.add(m.group(1).trim());
        }
        // With no file, or fewer than two ids found, the test falls back to 9001 and 9002.
        return ids.size() >= 2 ? new String[]{ids.get(0), ids.get(1)} : new String[]{"9001", "9002"};
    }

    /** The IM service, created (not connected) with me as the saved account. */
    private static ServiceController<AutostartServer> createdFor(String me) {
        // Writes the same login entry as staysConnectedAndExchangesMessages.
        MyApp.getInstance().getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE).edit()
                .putString("uid", me).putString("username", me).putString("urealname", me).putString("cid", "1").commit();
        MyApp.getInstance().setAccount(null);
        return Robolectric.buildService(AutostartServer.class, new Intent(AutostartServer.class.getName())).create();
    }

    /**
     * EventBus subscriber that keeps the last ReceiveMsgEvent posted while it is registered; event
     * stays null if none arrives.
     */
    public static class Received {
        ReceiveMsgEvent event;

        @Subscribe
        public void onEvent(ReceiveMsgEvent e) {
            event = e;
        }
    }

    @Test
    public void aMessageOfAGroupNotStoredHereIsHandedOn() throws Exception {
        String[] users = twoUsers();
        ServiceController<AutostartServer> service = createdFor(users[0]);
        Received received = new Received();
        // Registered on the default bus only around the call and unregistered in finally, so it
        // does not catch events from other tests.
        EventBus.getDefault().register(received);
        try {
            // A group message for a group id that has nothing stored locally.
            service.get().OnGroupMessage(users[1], "g-none", Method.MessageType.MessageType_Text, System.currentTimeMillis(),
                    "大家好", new Method.FontInfo(), "gm-" + System.nanoTime());
        } finally {
            EventBus.getDefault().unregister(received);
            service.destroy();
        }
        // The event carries the group id as its talker.
        assertEquals("g-none", received.event.getmPojo().getTalker());
    }

    @Test
    public void anOwnRecallOfTheLastTextDropsThatChatNotMyComputer() throws Exception {
        String[] users = twoUsers();
        ServiceController<AutostartServer> service = createdFor(users[0]);
        // Two conversations are saved for me: one with myself (tid equal to pid) and one with the
        // other user.
        for (String tid : users) {
            ConversationPojo conv = new ConversationPojo();
            conv.setPid(users[0]);
            conv.setTid(tid);
            conv.setCid("1");
            conv.save();
        }
        try {
            // A recall made by me in a user chat with the other user.
            service.get().OnRevoCationUserMsgSuccess(users[0], users[1], "m-" + System.nanoTime(), Method.ChatType.User_Chat, 0,
                    "", users[0], Method.MessageType.MessageType_Text, false, true, "0", System.currentTimeMillis());
        } finally {
            service.destroy();
        }
        // The conversation with myself stays, while the one with the other user is removed.
        assertTrue(new Select().from(ConversationPojo.class).where("pid=? and tid=?", users[0], users[0]).exists());
        assertFalse(new Select().from(ConversationPojo.class).where("pid=? and tid=?", users[0], users[1]).exists());
    }
}
