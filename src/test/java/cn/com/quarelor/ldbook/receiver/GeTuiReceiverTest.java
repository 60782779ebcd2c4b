package cn.com.quarelor.ldbook.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import cn.com.quarelor.gctx.Screen;
import cn.com.quarelor.ldbook.Logged;
import cn.com.quarelor.ldbook.MainTabActivity;
import cn.com.quarelor.ldbook.push.PushSDK;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.ImTcp;

/** With its socket closed (the app in the background), a message reaches the user as a notification. */
@RunWith(RobolectricTestRunner.class)
public class GeTuiReceiverTest {
    /**
     * Signs out after each test so the next one starts from a logged-out app.
     */
    @After
    public void signOff() throws Exception {
        Logged.out();
    }

    @Test
    public void messageInTheBackgroundIsNotified() throws Exception {
        MainTabActivity main = Logged.in("lisi", "abc12345");
        Screen.pause(1000);
        // what the app does when it goes to the background
        PushSDK.getInstance().exit();
        Screen.pause(1000);
        ImTcp.send("1004", "1002", "明早九点开会");
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits up to 50 times for 100 ms each, about 5 s, and stops as soon as any notification
        // is posted.
        for (int i = 0; i < 50 && shadowOf(manager).getAllNotifications().isEmpty(); i++) {
            Screen.pause(100);
        }
        assertEquals("赵六: 明早九点开会",
                String.valueOf(shadowOf(manager).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT)));
    }
}
