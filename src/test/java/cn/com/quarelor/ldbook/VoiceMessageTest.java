/*
 * Opens a chat with user 1004 straight from a TalkerRow extra, after signing in and handing the
 * main screen to Foreground.onTop. It then presses, moves and releases the record button as one
 * gesture. The result is checked in the IM server's record of messages between 1001 and 1004, not
 * on screen. The user is signed off after the test.
 */
package cn.com.quarelor.ldbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;
import java.util.concurrent.Callable;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.gctx.Screen;
import cn.com.quarelor.ldbook.model.TalkerRow;
import cn.com.quarelor.ldbook.web.Method;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.ImTcp;

/** 按住 说话 held for two seconds records with the phone's recorder, uploads it and sends it to the other user. */
@RunWith(RobolectricTestRunner.class)
public class VoiceMessageTest {

    @After
    public void signOff() throws Exception {
        Logged.out();
    }

    @Test
    public void aHeldRecordButtonSendsAVoiceMessage() throws Exception {
        Foreground.onTop(Logged.in("zhangsan", "abc12345"));
        // The pause gives the sign-in time to finish before the chat screen is built.
        Screen.pause(1500);
        TalkerRow row = new TalkerRow();
        row.setPid("1004");
        row.setName("赵六");
        row.setRowType(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("user", row);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        Screen.pause(1000);
        // the user has given the app do-not-disturb access once
        shadowOf((NotificationManager) chat.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
        View button = chat.findViewById(R.id.record_btn);
        long t = SystemClock.uptimeMillis();
        // All three events share the down time t, so they form one gesture. The 2 px move and the
        // 2-second pause between down and up make it the held press the class comment describes.
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 12, 12, 0));
        Screen.pause(2000);
        // The up time is read after the pause, so the gesture spans about 2000 ms from t.
        button.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 12, 12, 0));
        // The upload and send run asynchronously, so this polls until any message from 1001 to
        // 1004 exists on the server.
        ImUser.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !ImTcp.messagesBetween("1001", "1004").isEmpty();
            }
        });
        List<ImTcp.Msg> sent = ImTcp.messagesBetween("1001", "1004");
        // The newest message is the one just sent; any earlier messages between the same pair are
        // passed over.
        ImTcp.Msg voice = sent.get(sent.size() - 1);
        assertEquals(Method.MessageType.MessageType_Sound.ordinal(), voice.type);
        // A voice message's text is the path of the uploaded recording, which is expected under
        // sound/.
        assertTrue(voice.text, voice.text.startsWith("sound/"));
    }
}
