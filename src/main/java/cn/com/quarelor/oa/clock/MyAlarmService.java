/*
 * Runs the alarm chain from three action intents: set schedules the next alarm, launch rings and
 * vibrates, and stop silences everything. setNextAlarm reads every ScheduleModel row, deletes past
 * one-shot rows, picks the earliest next alarm time and registers it as an RTC_WAKEUP broadcast to
 * ClockReceiver. Launch opens the alarm activity, starts daemon threads that loop the ringtone and
 * vibration, and posts a 60-second timeout that calls stop. Stop clears the two volatile loop
 * flags and stops the service, and onDestroy then calls setNextAlarm, so the service re-arms the
 * next alarm each time it is destroyed.
 */
package cn.com.quarelor.oa.clock;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.models.ScheduleModel;

import com.activeandroid.query.Select;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MyAlarmService extends Service {
	
	/**
	 * Created in onCreate on the main thread and used to run timeoutTask there.
	 */
	private Handler mHandler;
	
	public static final String ACTION_LAUNCH_ALARM = "cn.com.quarelor.oa.launch_alarm";
	public static final String ACTION_STOP_ALARM = "cn.com.quarelor.oa.stop_alarm";
	public static final String ACTION_SET_ALARM = "cn.com.quarelor.oa.set_alarm";
	
	private static final int NOTIFICATION_LED_COLOR = 0xFF00FF00;
	private static final int NOTIFICATION_LED_ON_MS = 300;
	private static final int NOTIFICATION_LED_OFF_MS = 1000;
	
	/**
	 * Notification id used by both turnOnForeground and the cancel in onDestroy; its value is a
	 * layout resource id.
	 */
	private static final int NOTIFY_ID = R.layout.word_activity_main_draw;
	
	public static final String PREF_KEY_NEXT_ALARM_ID = "next_alarm_id";
	
	/**
	 * Written on the main thread and read by the loop threads, so they must be volatile; setting
	 * one to false ends its loop within about one sleep period.
	 */
	private volatile boolean mIsPlayingBackup;
	private volatile boolean mIsVirbateBackup;
	
    /**
     * The partial lock comes from onCreate and is released after the first onStart. The full lock
     * is only acquired in turnOnForeground and is released in onDestroy.
     */
    private PowerManager.WakeLock mPartialWakeLock, mFullWakeLock;
    
    private volatile Ringtone mRingtone;
    
	/**
	 * If getRingtone returns null, setStreamType throws, the exception is swallowed, and null is
	 * returned; the play loop skips a null ringtone.
	 */
	private Ringtone getAlarmRingtone() {
		Ringtone ringtone = null;
		try {
			ringtone = RingtoneManager.getRingtone(getBaseContext(), RingtoneManager.getValidRingtoneUri(getBaseContext()));
			ringtone.setStreamType(AudioManager.STREAM_ALARM);
		} catch (Exception e) {}
		return ringtone;
	}
	
	/**
	 * Checks once a second and restarts the ringtone whenever it has stopped, so a short tone
	 * repeats until the flag is cleared. The field is re-read on each pass, so nulling it in
	 * actionStopAlarm ends the replays.
	 */
	private Runnable mPlayRintoneTask = new Runnable() {
		@Override
		public void run() {
			try {
				while (mIsPlayingBackup) {
					if(mRingtone != null && !mRingtone.isPlaying()){
						mRingtone.play();
					}
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
					}
				}
			} catch (Exception e) {
			}
		}
	};
	
	private Vibrator vibrator;
	
	/**
	 * Each pass starts a 1000 ms vibration and then sleeps 2000 ms, giving roughly one second on
	 * and one second off.
	 */
	private Runnable mPlayVirbateTask = new Runnable() {
		@Override
		public void run() {
			try {
				while (mIsVirbateBackup) {
					vibrator.vibrate(1000);
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
					}
				}
			} catch (Exception e) {
			}
		}
	};
	
	/**
	 * Ends the ringing automatically 60 seconds after launch if nothing has stopped it sooner.
	 */
	private Runnable timeoutTask = new Runnable() {
		@Override
		public void run() {
			actionStopAlarm(false);
		}
	};
	
    @Override
    public void onCreate() {
    	super.onCreate();
    	
    	mHandler = new Handler(); 
    	
    	PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mPartialWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "AppAlarmTag");
        mPartialWakeLock.acquire();
        
        mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        
        vibrator= (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);//震动  
    	
    	mIsPlayingBackup = false;
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        doAction(intent);
        try {
			mPartialWakeLock.release();
		} catch (Exception e) {
		}
    }
    
    /**
     * A null intent is ignored, and unknown actions do nothing.
     */
    private void doAction(Intent intent){
    	if (intent == null) {
    		return;
    	}
    	
    	String action = intent.getAction();
    	if (action.equals(ACTION_LAUNCH_ALARM)) {
    		actionLaunchAlarm();
    	}else if(action.equals(ACTION_STOP_ALARM)){
    		actionStopAlarm(false);
    	}else if(action.equals(ACTION_SET_ALARM)){
    		setNextAlarm();
    	}
    }
    
	/**
	 * Clears the flags before stopping the ringtone so the loop threads exit. stopSelf leads to
	 * onDestroy, which schedules the next alarm.
	 */
	private void actionStopAlarm(boolean isLaunchNotification){
    	mIsPlayingBackup = false;
    	mIsVirbateBackup = false;
    	
    	try {
			if (mRingtone != null) {
				mRingtone.stop();
				mRingtone = null;
			}
		} catch (Exception e) {
		}
    	
		stopSelf();
    }
    
    private void actionLaunchAlarm() {
    	mHandler.postDelayed(timeoutTask, 60 * 1000);
   	 	Intent intent = new Intent("cn.com.quarelor.oa.alarm");
		// FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		getBaseContext().startActivity(intent);
		playBackupAlarm(true, true);//后台播放闹铃
   }
    
    private void playBackupAlarm(boolean isPlaySound, boolean isVibrateBackup) {
        if (isPlaySound) {
        	mRingtone = getAlarmRingtone();
        	mIsPlayingBackup = true;
        	Thread soundThread = new Thread(mPlayRintoneTask);
        	soundThread.setDaemon(true);
        	soundThread.start();
        }
        if (isVibrateBackup) {
        	mIsVirbateBackup = true;
        	Thread thread = new Thread(mPlayVirbateTask);
        	thread.setDaemon(true);
        	thread.start();
		}
    }
    
    /**
     * Calls startForeground through reflection. If the lookup or the call fails, it posts the same
     * notification as an ordinary one instead.
     */
    private void turnOnForeground(Notification notification) {
        PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
        mFullWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.ON_AFTER_RELEASE, "AppAlarmTag");
        mFullWakeLock.acquire();
        
        try {
            Method method = Service.class.getMethod("startForeground", int.class, Notification.class);
            method.invoke(this, NOTIFY_ID, notification);
        } catch (Exception e) {
            mNotificationManager.notify(NOTIFY_ID, notification);
        }
    }
    
    private NotificationManager mNotificationManager;

    /**
     * Reschedules the next alarm first, then releases the full lock and cancels the notification.
     * Their exceptions, for example from a lock that was never acquired, are swallowed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        
        setNextAlarm(); 
       
        try {
            mFullWakeLock.release();
        } catch (Exception e) {
        }

        try {
            mNotificationManager.cancel(NOTIFY_ID);
        } catch (Exception e) {
        }
    }
    
    private void setNextAlarm() {
    	Intent next = new Intent(this, ClockReceiver.class);
        // The same component, request code 0 and flags 0 give a matching PendingIntent, so cancel
        // removes any earlier alarm before a new one is chosen.
        PendingIntent recurrentAlarmIntent = PendingIntent.getBroadcast(this, 0, next, 0);
        
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        am.cancel(recurrentAlarmIntent);
        
        List<ScheduleModel> scheduleList = new Select().from(ScheduleModel.class).execute();
        
        long minTime = 0;
        long alarmId = 0;
        
        if (scheduleList.size() > 0) {
        	for (ScheduleModel model : scheduleList) {
        		// Rows with cycle 0 whose remind time has already passed are deleted and not
        		// considered.
        		if(model.getCycle() == 0&&model.getRemindTime()<System.currentTimeMillis()){
        			model.delete();
        			continue;
        		}
        		
        		// minTime stays 0 until a row gives a usable time, and -1 is never chosen.
        		// Example: next alarms of -1, 5000 and 3000 give 0, then 5000, then 3000.
        		if (minTime == 0) {
        			alarmId = model.getId();
            		minTime = model.getNextAlarm();
            		if (minTime == -1) {
					minTime = 0;
            		}
				}else if (minTime > model.getNextAlarm() && model.getNextAlarm() != -1) {
        			minTime = model.getNextAlarm();
        			alarmId = model.getId();
				}
        	}
        	
        	// 0 means no row produced a time, so nothing is scheduled.
        	if (minTime != 0) {
        		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        		
        		System.out.println(getString(R.string.oa_time_alarm_next) + format.format(new Date(minTime)));
        		
        		// A time in the past leaves no alarm set, because the cancel above already ran,
        		// and the preference is not updated.
        		if (minTime<System.currentTimeMillis()) {
					return;
				}
        		
        		am.set(AlarmManager.RTC_WAKEUP, minTime, recurrentAlarmIntent);
        		
        		saveNextAlarmPref(alarmId);
			}
		}
    }
    
    /**
     * Builds a notification that uses the ticker as its title and the text for both the content
     * and ticker lines. It adds default vibration and a green LED that blinks 300 ms on and 1000
     * ms off.
     */
    public Notification getNotification(String ticker, String text){
        NotificationCompat.Builder b = new NotificationCompat.Builder(this);
        
        b.setContentTitle(ticker);
        b.setAutoCancel(true);
        b.setContentText(text);
        b.setTicker(text);
        
        Intent intent = new Intent();
        
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

        stackBuilder.addNextIntent(intent);

        b.setContentIntent(stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT));
        
        Notification n = b.build();
        
        n.defaults |= Notification.DEFAULT_VIBRATE;
          
        n.ledARGB = NOTIFICATION_LED_COLOR;
        n.ledOnMS = NOTIFICATION_LED_ON_MS;
        n.ledOffMS = NOTIFICATION_LED_OFF_MS;
        n.flags |= Notification.FLAG_SHOW_LIGHTS;
        
        return n;
        
    }
    
    private void saveNextAlarmPref(long id) {
        saveNextAlarmPref(getBaseContext(), id);
    }
    
    /**
     * Stores the chosen schedule id under next_alarm_id in oa_preference; commit writes it
     * synchronously.
     */
    public static void saveNextAlarmPref(Context context, long id) {
        SharedPreferences.Editor sp = context.getSharedPreferences("oa_preference", Context.MODE_PRIVATE).edit();
        sp.putLong(PREF_KEY_NEXT_ALARM_ID, id);
        sp.commit();
    }

}
