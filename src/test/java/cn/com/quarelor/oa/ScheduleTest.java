/*
 * Tests the personal schedule under Robolectric: the week list loaded from the server, the edit
 * screen refusing an entry without a title, and saving one with the third priority button. The
 * reminder's route is walked by hand, because Robolectric starts neither services nor activities.
 * Saving must start MyAlarmService with ACTION_SET_ALARM, and building that service arms the
 * AlarmManager. The alarm's saved intent goes to a new ClockReceiver, whose ACTION_LAUNCH_ALARM
 * start of the service opens AlarmActivity, and its OK must start ACTION_STOP_ALARM. The second
 * test looks in the ActiveAndroid table for an entry sixty days ahead.
 */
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
import cn.com.quarelor.oa.activity.AlarmActivity;
import cn.com.quarelor.oa.activity.WebViewFragmentActivity;
import cn.com.quarelor.oa.clock.ClockReceiver;
import cn.com.quarelor.oa.clock.MyAlarmService;
import cn.com.quarelor.oa.fragment.ScheduleFragment;
import cn.com.quarelor.oa.models.ScheduleModel;
import cn.com.quarelor.oa.tools.Constant;

import com.activeandroid.query.From;
import com.activeandroid.query.Select;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;


/**
 * The schedule shows this week's entries from the server; a new entry without a title is refused; one
 * with a title is saved and shows in the week's list with the priority chosen, its reminder is armed with the alarm manager, and when it
 * fires the alarm service rings and calls up the reminder, which shows the entry and stops the ringing.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    /**
     * The view of the fragment the activity holds in R.id.frame.
     */
    static View page(WebViewFragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame).getView();
    }

    /** Taps the action bar's right action at index (from the left). */
    static void action(WebViewFragmentActivity activity, int index) {
        ((ViewGroup) activity.findViewById(R.id.actionbar_more)).getChildAt(index).performClick();
        // Runs the work the click posted, such as starting the next screen.
        OaScreens.idle();
    }

    /** The next service the app starts with the action (the app's other services passed over); null after 10 s. */
    static Intent service(Application app, String action) throws Exception {
        // A one-slot array so the lambda can hand back the intent it finds.
        Intent[] found = new Intent[1];
        OaScreens.waitFor(() -> {
            // Each getNextStartedService call removes one intent from the queue, so started
            // services with other actions are dropped for good and a later call will not see them.
            for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
                if (action.equals(i.getAction())) {
                    found[0] = i;
                    return true;
                }
            }
            // False keeps waitFor polling, because the app may start the service only after a
            // server answer.
            return false;
        });
        // Stays null when waitFor gives up after 10 s, because its false result is not checked
        // here.
        return found[0];
    }

    @Test
    public void weekListNewEntryAndReminder() throws Exception {
        Application app = OaScreens.start("1001", "张三");
        Bundle args = new Bundle();
        args.putString("title", "个人日程");
        final WebViewFragmentActivity schedule = OaScreens.open(ScheduleFragment.class, args);
        // The week's ListView is kept and re-read after saving, so the new entry must appear in
        // this same list.
        final ListView week = (ListView) page(schedule).findViewById(R.id.list);
        // 部门例会 is expected from the server's week data; waiting for it shows the first load has
        // finished.
        assertTrue(OaScreens.waitFor(() -> OaScreens.rows(week).contains("部门例会")));

        // The second action-bar button is expected to start the edit screen, which is then built
        // from the recorded intent.
        action(schedule, 1);
        Intent editIntent = shadowOf(schedule).getNextStartedActivity();
        WebViewFragmentActivity edit = Robolectric.buildActivity(WebViewFragmentActivity.class, editIntent).setup().get();
        ViewGroup bar = (ViewGroup) edit.findViewById(R.id.actionbar_more);
        // Submit is taken as the bar's last child, whatever the number of buttons.
        int submit = bar.getChildCount() - 1;
        SimpleDateFormat minute = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        // Rounds down to a whole minute, then adds an hour. For example, 10:17:42.500 gives 10:17
        // plus 60 minutes, 11:17:00.000. The fields hold only minutes, so the armed trigger can
        // equal remindAt exactly, as asserted below.
        long remindAt = (System.currentTimeMillis() / 60000 + 60) * 60000;
        ((TextView) page(edit).findViewById(R.id.datetime)).setText(minute.format(new Date(remindAt + 30 * 60000)));
        ((TextView) page(edit).findViewById(R.id.remind)).setText(minute.format(new Date(remindAt)));
        // Cleared so the toast checked next can only come from this submit.
        ShadowToast.reset();
        action(edit, submit);
        assertEquals(app.getString(R.string.oa_schedule_title_empty), ShadowToast.getTextOfLatestToast());

        ((EditText) page(edit).findViewById(R.id.title)).setText("项目评审");
        // The third level button; the loop below expects getLevel() to report 2 for it.
        page(edit).findViewById(R.id.level_3).performClick();
        action(edit, submit);
        Intent set = service(app, MyAlarmService.ACTION_SET_ALARM);
        assertNotNull(set);
        // The saved entry is expected to reach the week list that is already open.
        assertTrue(OaScreens.waitFor(() -> OaScreens.rows(week).contains("项目评审")));
        // Only the row titled 项目评审 is checked; other entries' levels are not asserted.
        for (int i = 0; i < week.getAdapter().getCount(); i++) {
            cn.com.quarelor.oa.models.ScheduleModel entry = (cn.com.quarelor.oa.models.ScheduleModel) week.getAdapter().getItem(i);
            if ("项目评审".equals(entry.getTitle())) {
                assertEquals("saved as 紧急", 2, entry.getLevel());
            }
        }
        // Builds the service by hand with the intent the app asked for, with start id 1; its start
        // command arms the alarm.
        Robolectric.buildService(MyAlarmService.class, set).create().startCommand(0, 1);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        // The trigger time must be the reminder field's minute exactly.
        assertEquals(remindAt, alarm.triggerAtTime);

        // The intent inside the alarm's PendingIntent, which is what the system would deliver when
        // the alarm fires.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(ClockReceiver.class.getName(), fired.getComponent().getClassName());
        // Calls the receiver directly, as the alarm going off would.
        new ClockReceiver().onReceive(app, fired);
        Intent launch = service(app, MyAlarmService.ACTION_LAUNCH_ALARM);
        assertNotNull(launch);
        // A separate service instance with start id 2, fed the launch intent the receiver asked
        // for.
        Robolectric.buildService(MyAlarmService.class, launch).create().startCommand(0, 2);
        Intent alarmScreen = shadowOf(app).getNextStartedActivity();
        assertEquals(Constant.ACTION_ALARM, alarmScreen.getAction());

        // the reminder shows the entry; its OK stops the ringing
        Robolectric.buildActivity(AlarmActivity.class, alarmScreen).setup();
        // The reminder dialog AlarmActivity shows while being set up.
        android.app.Dialog reminder = ShadowDialog.getLatestDialog();
        assertEquals("项目评审", ((TextView) reminder.findViewById(R.id.alertTitle)).getText().toString());
        // button1 is the dialog's positive (OK) button.
        reminder.findViewById(R.id.button1).performClick();
        // OK must make the app ask the service to stop ringing.
        assertNotNull(service(app, MyAlarmService.ACTION_STOP_ALARM));
    }

    @Test
    public void entryBeyondTheListedWeeksKeepsItsPriorityOnTheDevice() throws Exception {
        OaScreens.start("1001", "张三");
        Bundle args = new Bundle();
        args.putString("title", "个人日程");
        WebViewFragmentActivity schedule = OaScreens.open(ScheduleFragment.class, args);
        action(schedule, 1);
        WebViewFragmentActivity edit = Robolectric.buildActivity(WebViewFragmentActivity.class,
                shadowOf(schedule).getNextStartedActivity()).setup().get();
        // Sixty days ahead, used for both the time and the reminder.
        String later = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(System.currentTimeMillis() + 60L * 86400000));
        ((TextView) page(edit).findViewById(R.id.datetime)).setText(later);
        ((TextView) page(edit).findViewById(R.id.remind)).setText(later);
        ((EditText) page(edit).findViewById(R.id.title)).setText("年度总结会");
        page(edit).findViewById(R.id.level_3).performClick();
        action(edit, ((ViewGroup) edit.findViewById(R.id.actionbar_more)).getChildCount() - 1);
        // the copy on the device its reminders are set from (the list loads again only three weeks)
        From saved = new Select().from(ScheduleModel.class).where("title=?", "年度总结会");
        // The save is asynchronous, so the test polls until the row exists.
        assertTrue(OaScreens.waitFor(() -> saved.executeSingle() != null));
        // The third level button must be stored as 2 locally too, as in the first test.
        assertEquals("紧急", 2, ((ScheduleModel) saved.executeSingle()).getLevel());
    }
}
