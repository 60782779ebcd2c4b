package cn.com.quarelor.oa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.WebViewFragmentActivity;
import cn.com.quarelor.oa.clock.ClockReceiver;
import cn.com.quarelor.oa.clock.MyAlarmService;
import cn.com.quarelor.oa.fragment.ScheduleFragment;
import cn.com.quarelor.oa.tools.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import stub.natives.ShadowGifInfoHandle;

/**
 * Job 40: the schedule shows this week's entries from the server; a new entry without a title is refused; one
 * with a title is saved and shows in the week's list, its reminder is armed with the alarm manager, and when it
 * fires the alarm service rings and calls up the alarm screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = ShadowGifInfoHandle.class)
public class ScheduleTest {

    static View page(WebViewFragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame).getView();
    }

    /** Taps the action bar's right action at index (from the left). */
    static void action(WebViewFragmentActivity activity, int index) {
        ((ViewGroup) activity.findViewById(R.id.actionbar_more)).getChildAt(index).performClick();
        OaScreens.idle();
    }

    @Test
    public void weekListNewEntryAndReminder() throws Exception {
        Application app = OaScreens.start("1001", "张三");
        Bundle args = new Bundle();
        args.putString("title", "个人日程");
        final WebViewFragmentActivity schedule = OaScreens.open(ScheduleFragment.class, args);
        final ListView week = (ListView) page(schedule).findViewById(R.id.list);
        assertTrue(OaScreens.waitFor(() -> OaScreens.rows(week).contains("部门例会")));

        action(schedule, 1);
        Intent editIntent = shadowOf(schedule).getNextStartedActivity();
        WebViewFragmentActivity edit = Robolectric.buildActivity(WebViewFragmentActivity.class, editIntent).setup().get();
        ViewGroup bar = (ViewGroup) edit.findViewById(R.id.actionbar_more);
        int submit = bar.getChildCount() - 1;
        SimpleDateFormat minute = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        long remindAt = (System.currentTimeMillis() / 60000 + 60) * 60000;
        ((TextView) page(edit).findViewById(R.id.datetime)).setText(minute.format(new Date(remindAt + 30 * 60000)));
        ((TextView) page(edit).findViewById(R.id.remind)).setText(minute.format(new Date(remindAt)));
        ShadowToast.reset();
        action(edit, submit);
        assertEquals(app.getString(R.string.oa_schedule_title_empty), ShadowToast.getTextOfLatestToast());

        ((EditText) page(edit).findViewById(R.id.title)).setText("项目评审");
        action(edit, submit);
        assertTrue(OaScreens.waitFor(() -> shadowOf(app).peekNextStartedService() != null));

        Intent set = shadowOf(app).getNextStartedService();
        assertEquals(MyAlarmService.ACTION_SET_ALARM, set.getAction());
        assertTrue(OaScreens.waitFor(() -> OaScreens.rows(week).contains("项目评审")));
        Robolectric.buildService(MyAlarmService.class, set).create().startCommand(0, 1);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(remindAt, alarm.triggerAtTime);

        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(ClockReceiver.class.getName(), fired.getComponent().getClassName());
        new ClockReceiver().onReceive(app, fired);
        Intent launch = shadowOf(app).getNextStartedService();
        assertEquals(MyAlarmService.ACTION_LAUNCH_ALARM, launch.getAction());
        Robolectric.buildService(MyAlarmService.class, launch).create().startCommand(0, 2);
        assertEquals(Constant.ACTION_ALARM, shadowOf(app).getNextStartedActivity().getAction());
    }
}
