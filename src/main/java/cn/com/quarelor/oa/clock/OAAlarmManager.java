/*
 * Static helpers that start the alarm service with the set action, to schedule the next alarm, or
 * the stop action, to silence a ringing alarm.
 */
package cn.com.quarelor.oa.clock;

import android.content.Context;
import android.content.Intent;

public class OAAlarmManager{
	
	public static void startAlarm(Context context){
		Intent intent = new Intent();
		intent.setAction(MyAlarmService.ACTION_SET_ALARM);
		intent.setPackage(context.getPackageName());
		context.startService(intent);
	}
	
	public  static void stopAlarm(Context context){
		Intent intent = new Intent();
		intent.setAction(MyAlarmService.ACTION_STOP_ALARM);
		intent.setPackage(context.getPackageName());
		context.startService(intent);
	}
	  
	
}
