package cn.com.quarelor.ldbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import cn.com.quarelor.gctx.Screen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 51: the settings page of the apps tab: feedback reaches the server; log out goes back to
 * the login form and the next start does not sign in by itself.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @After
    public void signOff() throws Exception {
        Logged.out();
    }

    @Test
    public void feedbackThenLogOut() throws Exception {
        MainTabActivity main = Logged.in("zhangsan", "abc12345");
        Screen.find(main, "应用").performClick();
        Screen.pause(800);
        Activity settings = Logged.open(main, "application_settings");
        Screen.pause(500);
        Screen.find(settings, "张三");

        Activity feedback = Logged.row(settings, "意见反馈");
        assertTrue(feedback instanceof FeedbackActivity);
        Screen.find(feedback, "submit_btn").performClick();
        Screen.idle();
        assertTrue("empty feedback is not sent", !feedback.isFinishing());
        ((TextView) Screen.find(feedback, "suggestion_edit")).setText("通讯录希望能按拼音搜索");
        Screen.find(feedback, "submit_btn").performClick();
        Screen.pause(1500);
        assertTrue(feedback.isFinishing());
        assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());

        android.widget.ListView rows = (android.widget.ListView) Screen.find(settings, "android:list");
        rows.setSelection(rows.getCount() - 1);
        Screen.pause(300);
        Logged.drain();
        Screen.find(settings, "退出登录").performClick();
        Screen.pause(500);
        assertTrue(Logged.started(LoginActivity.class.getName()) != null);
        assertTrue(MyApp.getInstance().isLoginOut());
    }

    /** The me tab's settings log out to the login screen the app starts with (the VPN login only with LoginVPN=1). */
    @Test
    public void theMeTabLogsOutToTheStartingLogin() throws Exception {
        MainTabActivity main = Logged.in("wangwu", "abc12345");
        Screen.find(main, "我的").performClick();
        Screen.pause(500);
        Activity settings = Logged.open(main, "设置");
        Screen.pause(500);
        Logged.drain();
        Screen.find(settings, "退出登录").performClick();
        Screen.pause(500);
        assertTrue(Logged.started(LoginActivity.class.getName()) != null);
    }
}
