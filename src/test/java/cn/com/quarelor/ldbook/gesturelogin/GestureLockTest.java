package cn.com.quarelor.ldbook.gesturelogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import cn.com.quarelor.gctx.Screen;
import cn.com.quarelor.ldbook.Logged;
import cn.com.quarelor.ldbook.MainTabActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Settings, app lock on: the gesture is drawn twice and kept (also on the server). After
 * more than 3 s (into another clock minute) in the background the app asks for it; a wrong one is refused, the right one
 * opens the app again.
 */
@RunWith(RobolectricTestRunner.class)
public class GestureLockTest {
    @After
    public void signOff() throws Exception {
        Logged.out();
    }

    @Test
    public void setThenCheckedOnReturn() throws Exception {
        MainTabActivity main = Logged.in("zhangsan", "abc12345");
        Screen.find(main, "应用").performClick();
        Screen.pause(800);
        Activity settings = Logged.open(main, "application_settings");
        Screen.pause(500);
        Screen.find(settings, "btn_switch").performClick();
        Activity set = Logged.next(settings);
        assertTrue(set instanceof SetGesPwdActivity);
        Logged.draw(Screen.find(set, "mGlvSet"), "1235");
        assertEquals("请再次绘制手势密码", ((TextView) Screen.find(set, "mTvTip")).getText().toString());
        Logged.draw(Screen.find(set, "mGlvSet"), "1235");
        Screen.pause(1000);
        assertTrue(set.isFinishing());
        assertTrue(get("http://127.0.0.1:18080/oa/func/settings_getShouShiPath.do?userId=1001").contains("\"1235\""));

        ActivityController<Activity> top = Robolectric.buildActivity(Activity.class).setup();
        Logged.drain();
        top.pause().stop();
        // the app reads the time away in whole clock minutes (DateUtil.getIntervalTime parses
        // "yyyy-MM-dd HH:mm"): away for more than 3 s and into the minute after the one it notes
        // going away in (half a second after the pause)
        long away = System.currentTimeMillis();
        Screen.pause(Math.max(4000, ((away + 1000) / 60000 + 1) * 60000 + 500 - away));
        top.restart().resume();
        Screen.idle();
        Intent lock = Logged.started(CheckGesPwdActivity.class.getName());
        assertEquals(CheckGesPwdActivity.class.getName(), lock.getComponent().getClassName());
        Activity check = Robolectric.buildActivity(CheckGesPwdActivity.class, lock).setup().get();
        Screen.pause(200);
        Logged.draw(Screen.find(check, "mGlvSet"), "1478");
        assertEquals("手势密码输入错误，您还可以输入3次", ((TextView) Screen.find(check, "mTvTip")).getText().toString());
        assertFalse(check.isFinishing());
        Screen.pause(800);
        Logged.drain();
        Logged.draw(Screen.find(check, "mGlvSet"), "1235");
        assertTrue(check.isFinishing());
        assertTrue(Logged.started(MainTabActivity.class.getName()) != null);
    }

    private static String get(String url) throws Exception {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }
}
