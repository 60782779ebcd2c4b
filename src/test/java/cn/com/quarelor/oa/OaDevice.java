package cn.com.quarelor.oa;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import cn.com.quarelor.oa.clock.ClockReceiver;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Device events for the OA steps (step `call cn.com.quarelor.oa.OaDevice#METHOD`).
 */
public final class OaDevice {
    private OaDevice() {
    }

    /** The time of the schedule's reminder has come: the alarm the app armed for ClockReceiver goes off. */
    static void scheduleReminderDue() {
        AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            Intent fired = shadowOf(alarm.operation).getSavedIntent();
            if (fired.getComponent() != null && ClockReceiver.class.getName().equals(fired.getComponent().getClassName())) {
                shadowOf(am).fireAlarm(alarm);
                return;
            }
        }
        System.out.println("  (no reminder armed)");
    }
}
