package cn.com.quarelor.ldbook.gesturelogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;

import cn.com.quarelor.gctx.Screen;
import cn.com.quarelor.ldbook.Logged;
import cn.com.quarelor.ldbook.MainTabActivity;
import cn.com.quarelor.ldbook.facelogin.FaceLoginActivity;
import cn.com.quarelor.ldbook.isv.IsvDemo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The other ways to unlock on the lock screen (其他解锁方式): the fingerprint lock switched on in
 * the me tab's settings, a face enrolled in the apps tab's settings, the voiceprint screen.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherUnlockTest {
    @After
    public void signOff() throws Exception {
        Logged.out();
    }

    @Test
    public void fingerprintSetInSettingsThenUnlocks() throws Exception {
        MainTabActivity main = Logged.in("wangwu", "abc12345");
        FingerReader.enrolled();
        Screen.find(main, "我的").performClick();
        Screen.pause(500);
        // the settings row is the list's footer, below the first screen
        android.widget.ListView me = (android.widget.ListView) Screen.find(main, "android:list");
        me.setSelection(me.getCount() - 1);
        Screen.idle();
        Activity settings = Logged.open(main, "设置");
        Screen.find(settings, "btn_switch").performClick();
        Screen.idle();
        FingerReader.touch();
        Screen.idle();
        assertEquals(1, settings.getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE).getInt("FINGER_VERIFY", 0));

        Activity lock = otherWay("指纹识别");
        FingerReader.wrongFinger();
        Screen.idle();
        assertFalse(lock.isFinishing());
        FingerReader.touch();
        Screen.idle();
        assertTrue(lock.isFinishing());
        assertEquals("指纹验证成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void faceEnrolledInSettingsThenUnlocks() throws Exception {
        MainTabActivity main = Logged.in("wangwu", "abc12345");
        Activity lock = otherWay("人脸识别");
        assertEquals("请先录入人脸", ShadowToast.getTextOfLatestToast());
        assertNull(Logged.next(lock));

        Screen.find(main, "应用").performClick();
        Screen.pause(800);
        Activity settings = Logged.open(main, "application_settings");
        Screen.pause(500);
        Activity enrol = Logged.row(settings, "刷脸采集");
        Screen.find(enrol, "录入").performClick();
        assertTrue(enrol.isFinishing());

        lock = otherWay("人脸识别");
        Activity face = Logged.next(lock);
        assertTrue(face instanceof FaceLoginActivity);
        Screen.find(face, "开始识别").performClick();
        Screen.idle();
        assertTrue(lock.isFinishing());
    }

    /**
     * The voiceprint screen takes the lock's place, and as on the lock, Back does not get past it; it takes no
     * voice, so 按住说话 is refused and brings the gesture lock back.
     */
    @Test
    public void voiceprintOpensInPlaceOfTheLock() throws Exception {
        Logged.in("wangwu", "abc12345");
        Activity lock = otherWay("声纹识别");
        assertTrue(lock.isFinishing());
        Activity voice = Logged.next(lock);
        assertTrue(voice instanceof IsvDemo);
        voice.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        voice.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Screen.idle();
        assertFalse(voice.isFinishing());
        assertTrue(Logged.open(voice, "按住说话") instanceof CheckGesPwdActivity);
        assertEquals("声纹验证失败", ShadowToast.getTextOfLatestToast());
    }

    /** The lock screen as the app shows it on return, its other ways, and the one chosen. */
    private static Activity otherWay(String way) throws Exception {
        Activity lock = Robolectric.buildActivity(CheckGesPwdActivity.class).setup().get();
        Screen.find(lock, "choose_lock").performClick();
        Screen.idle();
        Logged.drain();
        Screen.find(lock, way).performClick();
        Screen.idle();
        return lock;
    }
}
