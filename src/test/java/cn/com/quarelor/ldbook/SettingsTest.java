package cn.com.quarelor.ldbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.com.quarelor.gctx.Screen;
import cn.com.quarelor.ldbook.tools.ConnectWebDialogTool;
import cn.com.quarelor.oa.tools.Constant;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTrafficStats;

/**
 * The settings page of the apps tab: feedback reaches the server; log out goes back to
 * the login form and the next start does not sign in by itself.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @After
    public void signOff() throws Exception {
        Constant.putValue("DELETEIMAGE_GONE", "");
        Logged.out();
    }

    @Test
    public void feedbackThenLogOut() throws Exception {
        Activity settings = appSettings();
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

    /**
     * The me tab's avatar from the album (the gallery's content://media answer), cropped and saved, is the user's
     * icon in the directory; the settings' 删除头像 (DELETEIMAGE_GONE=1) clears it there.
     */
    @Test
    public void avatarFromTheAlbumIsTheDirectoryIconUntilDeleted() throws Exception {
        Constant.putValue("DELETEIMAGE_GONE", "1");
        MainTabActivity main = Logged.in("wangwu", "abc12345");
        Screen.find(main, "我的").performClick();
        Screen.pause(500);
        Screen.find(main, "main").performClick();
        Screen.idle();
        Logged.drain();
        Screen.find(main, "从相册选择").performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(DevicePictures.picked()));
        Activity crop = Logged.next(main);
        assertTrue(crop instanceof ImageCropActivity);
        Screen.find(crop, "保存").performClick();
        Logged.until(() -> crop.isFinishing());
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        assertTrue(icon("wangwu").contains("/ids/TrueIDS/headImg/1003-"));

        Screen.find(main, "应用").performClick();
        Screen.pause(800);
        Activity settings = Logged.open(main, "application_settings");
        Screen.pause(500);
        Screen.find(settings, "main").performClick();
        Screen.idle();
        Screen.find(settings, "删除头像").performClick();
        Screen.pause(1500);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals("", icon("wangwu"));
    }

    /** The user's icon as the IM server's directory gives it to everyone. */
    private static String icon(String user) throws Exception {
        try (java.io.InputStream in = new java.net.URL("http://127.0.0.1:18080/api/userlist?vid=1&cid=1").openStream()) {
            String people = new String(in.readAllBytes(), "UTF-8");
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"uname\":\"" + user + "\",\"icon\":\"([^\"]*)\"").matcher(people);
            assertTrue(people, m.find());
            return m.group(1);
        }
    }

    /** 关于我们: the page the app ships, with its name and version. */
    @Test
    public void aboutUsShowsTheAppAndItsVersion() throws Exception {
        Activity settings = appSettings();
        Activity about = Logged.row(settings, "关于我们");
        String url = shadowOf((android.webkit.WebView) Screen.find(about, "content")).getLastLoadedUrl();
        try (java.io.InputStream in = about.getAssets().open(url.substring("file:///android_asset/".length()))) {
            String page = new String(in.readAllBytes(), "UTF-8");
            assertTrue(page, page.contains("gctx") && page.contains(about.getPackageManager()
                    .getPackageInfo(about.getPackageName(), 0).versionName));
        }
    }

    /** 流量统计 after a restart: the app's counters began again below the count stored at 清零. */
    @Test
    @Config(shadows = SettingsTest.CountersSinceBoot.class)
    public void trafficAfterARestartIsNotNegative() throws Exception {
        MyApp.getContext().getSharedPreferences("traffic", 0).edit().putLong("mobile", 5000).commit();
        Activity traffic = Robolectric.buildActivity(TrafficActivity.class).setup().get();
        assertEquals("1.95KB", ((TextView) Screen.find(traffic, "traffic_4gnum")).getText().toString());
    }

    @Implements(android.net.TrafficStats.class)
    public static class CountersSinceBoot extends ShadowTrafficStats {
        @Implementation
        protected static long getUidTxBytes(int uid) {
            return 1000;
        }

        @Implementation
        protected static long getUidRxBytes(int uid) {
            return 1000;
        }
    }

    /** 设置铃声: holding the record button records the custom bell, which can then be chosen. */
    @Test
    public void bellsScreenRecordsTheCustomBell() throws Exception {
        recordBell(2);
    }

    /** 设置铃声: holds the record button 1.5 s, the finger moved by moved px on the way, and expects 录音成功. */
    private static void recordBell(int moved) throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        Activity bells = Robolectric.buildActivity(BellsActivity.class).setup().get();
        View record = Screen.find(bells, "record_btn");
        long t = android.os.SystemClock.uptimeMillis();
        record.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        if (moved != 0) {
            record.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10 + moved, 10 + moved, 0));
        }
        Screen.pause(1500);
        record.dispatchTouchEvent(MotionEvent.obtain(t, android.os.SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10 + moved, 10 + moved, 0));
        Screen.idle();
        assertEquals("录音成功", ShadowToast.getTextOfLatestToast());
    }

    /** 设置铃声: a press held still, with no move of the finger, records the custom bell too. */
    @Test
    public void bellHeldStillIsRecorded() throws Exception {
        recordBell(0);
    }

    /** 设置铃声: 自定义 with no recording yet is refused, and 默认 stays the chosen bell. */
    @Test
    public void customBellWithoutRecordingKeepsTheDefault() throws Exception {
        new java.io.File(cn.com.quarelor.ldbook.util.FileUtil.getBasePath(), "bell").delete();
        Activity bells = Robolectric.buildActivity(BellsActivity.class).setup().get();
        android.widget.ListView rows = (android.widget.ListView) Screen.find(bells, "detail_listview");
        rows.performItemClick(null, 1, 1);
        Screen.idle();
        assertEquals("还没有自定义铃声", ShadowToast.getTextOfLatestToast());
        assertTrue(((cn.com.quarelor.ldbook.model.BellItem) rows.getAdapter().getItem(0)).isSelect());
    }

    /** 张三 signed in: the apps tab's 设置. */
    private static Activity appSettings() throws Exception {
        MainTabActivity main = Logged.in("zhangsan", "abc12345");
        Screen.find(main, "应用").performClick();
        Screen.pause(800);
        Activity settings = Logged.open(main, "application_settings");
        Screen.pause(500);
        return settings;
    }

    /** The connect dialog of a feedback screen closed while it showed is not the one the next feedback screen shows. */
    @Test
    public void aClosedScreensConnectDialogIsNotReused() throws Exception {
        ActivityController<FeedbackActivity> first = Robolectric.buildActivity(FeedbackActivity.class).setup();
        ConnectWebDialogTool.showDialog(first.get());
        Dialog left = ShadowDialog.getLatestDialog();
        first.get().finish();
        first.destroy();
        FeedbackActivity second = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ConnectWebDialogTool.showDialog(second);
        assertTrue(left != ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ConnectWebDialogTool.disMissDialog();
    }
}
