/*
 * Wakes the device when the scheduled alarm broadcast arrives and passes control to the alarm
 * service. It takes a full wake lock that turns the screen on, then starts a service with the
 * launch_alarm action, the same action string that MyAlarmService dispatches on.
 */
package cn.com.quarelor.oa.clock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

public class ClockReceiver extends BroadcastReceiver
{
    public void onReceive(Context context, Intent intent)
    {
        PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock localWakeLock = pm.newWakeLock(
                PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "AppAlarmReceiver");
        // The lock is never released here. The 120000 ms timeout (2 * 60 * 1000) frees it
        // automatically, which covers the time the service needs to show its screen.
        localWakeLock.acquire(2 * 60 * 1000);

        Intent i = new Intent();
        i.setAction("cn.com.quarelor.oa.launch_alarm");
        // Setting the package makes this implicit intent resolve only to a service inside this
        // app.
        i.setPackage(context.getPackageName());
        context.startService(i);
        
    }
    
    private static final int NOTIFICATION_LED_COLOR = 0xFF00FF00;
    private static final int NOTIFICATION_LED_ON_MS = 300;
    private static final int NOTIFICATION_LED_OFF_MS = 1000;
    
    // No-op: no status bar notification is shown.
	public static void updateNotification(String ticker, String text, boolean isPlaySound,
			boolean isVibrate, boolean isPlayBlinkLED, Context context){
    }

}
