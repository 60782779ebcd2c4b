/*
 * Handles broadcasts from the push service, branching on the "action" extra: 10001 carries a
 * pass-through message and 10002 carries the client id. A message is acknowledged with feedback
 * code 90001 and then shown as a notification through updateNotification, or the login screen is
 * opened when no payload came. A client id is saved with client type 0 in LOGIN_PREFERENCE, put in
 * TruePushManager.mToken, posted on EventBus as a PushInfo and sent to the server with the current
 * user id. updateNotification reads mContext, which onReceive sets, so it must run after
 * onReceive.
 */
package cn.com.quarelor.ldbook.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.LoginActivity;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.model.PushInfo;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.push.TruePushManager;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.web.SendRequest;
import cn.com.quarelor.oa.tools.Constant;

import com.igexin.sdk.PushManager;

import de.greenrobot.event.EventBus;

import java.io.Serializable;

/**
 * 如果不想使用通知方式展现推送消息，用户可以在此Receiver中处理个推消息<br/>
 * 个推service将消息通过广播传递到该类<br/>
 * 
 */
public class GeTuiReceiver extends BroadcastReceiver {

    /**
     * Notification id passed to notify; because it never changes, each new push notification
     * replaces the one already shown.
     */
    private static final int FOREGROUND_NOTIFICATION = 1;
    
    /**
     * 通知的 LED 颜色：绿色
     */
    private static final int NOTIFICATION_LED_COLOR = Color.GREEN;
    
    /**
     * 通知的 LED 点亮时间：300ms
     */
    private static final int NOTIFICATION_LED_ON_MS = 300;
    
    /**
     * 通知的 LED 熄灭时间：1000ms
     */
    private static final int NOTIFICATION_LED_OFF_MS = 1000;
    
    /**
     * Assigned at the start of every onReceive and read later by updateNotification for resources,
     * the package name and the PendingIntent.
     */
    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        Bundle bundle = intent.getExtras();
        // getInt returns 0 when there is no "action" key, which matches neither case and falls to
        // the default branch.
        Log.d("GexinSdkDemo", "onReceive() action=" + bundle.getInt("action"));

        switch (bundle.getInt("action")) {
        // 透传消息
        case 10001:
        	// 获取透传（payload）数据
            byte[] payload = bundle.getByteArray("payload");
            // 任务 id
            String taskid = bundle.getString("taskid");
            // 消息 id
            String messageid = bundle.getString("messageid");

            // 第三方回执调用接口
            PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
            
            if (payload != null) {
            	// Bytes are decoded with the platform default charset.
            	String data = new String(payload);
            	
            	if (!TextUtils.isEmpty(data)) {
					// The title comes from the push_title string resource, and vibration, sound
					// and LED are all turned on; an empty decoded string shows nothing.
					updateNotification(mContext.getResources().getString(R.string.push_title), data, true, true, true, 1, null);
				}
            } else {
            	Intent intentLogin;
        		// A LoginVPN value of 1 starts the LoginActivity class from the
        		// cn.com.quarelor.activity package inside this app by name; any other value starts
        		// the ldbook LoginActivity.
        		if (Constant.getValue("LoginVPN", 0) == 1) {
        			intentLogin = new Intent();
        			intentLogin.setClassName(mContext.getPackageName(),
        			        "cn.com.quarelor.activity.LoginActivity");
        		} else {
        			intentLogin = new Intent(mContext, LoginActivity.class);
        		}
        		// A receiver context is not an activity, so starting an activity from it needs
        		// FLAG_ACTIVITY_NEW_TASK.
        		intentLogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        		mContext.startActivity(intentLogin);
            }

            break;

        // 获取ClientID(CID)
        case 10002:
        	String cid = bundle.getString("clientid");
        	String userid = MyApp.getInstance().getAccount().getUserid();
        	SharedPreferences pref = context.getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
        	pref.edit().putString("client_id", cid).commit();
        	pref.edit().putInt("client_type", 0).commit();
        	Logger.w("getui-pusher   clientid : "+ cid);
        	TruePushManager.mToken = cid;
        	PushInfo info = new PushInfo();
    		info.type = 0;
    		info.token = cid;
        	EventBus.getDefault().post(info);
    		// Type 0 tells the server which push channel the id belongs to; the other receivers
    		// send 1, 2 and 3 through the same request.
    		PushSDK.getInstance().sendData(context, SendRequest.SetAndoridDeviceType(userid, cid, 0));
            break;
        default:
            break;
        }
    }

    public void updateNotification(String title, String content,
			boolean isVibrate, boolean isSound, boolean isLED, int flags,
			Serializable serializable) {
		// The text is trimmed and then cut to 50 characters, so an 80-character message keeps
		// characters 0 to 49; the same string is used as content and ticker.
		content = content.trim();
		if (content.length() > 50) {
			content = content.substring(0, 50);
		}

		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				MyApp.getContext());
		builder.setContentTitle(title);
		builder.setAutoCancel(true);
		builder.setSmallIcon(R.drawable.notification_icon_small);
		builder.setLargeIcon(BitmapFactory.decodeResource(
				mContext.getResources(), R.drawable.notification_icon_large));
		builder.setContentText(content);
		// Sound is the only default set before build; vibration is OR'd into defaults afterwards
		// so it adds to sound rather than replacing it.
		builder.setDefaults(isSound ? Notification.DEFAULT_SOUND : 0);
		builder.setTicker(content);
		Intent intentLogin;
		if (Constant.getValue("LoginVPN", 0) == 1) {
			intentLogin = new Intent();
			intentLogin.setClassName(mContext.getPackageName(),
			        "cn.com.quarelor.activity.LoginActivity");
		} else {
			intentLogin = new Intent(mContext, LoginActivity.class);
		}
		// setFlags replaces any earlier flags; RESET_TASK_IF_NEEDED brings an existing task back
		// to its root when it is reopened from the notification.
		intentLogin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		// Request code 0 and flags 0 mean an equal intent yields the same PendingIntent on every
		// call.
		builder.setContentIntent(PendingIntent.getActivity(mContext,
				0, intentLogin, 0));
		Notification notification = builder.build();

		// The LED fields are written on the built Notification, so they are set after build rather
		// than through the builder.
		if (isLED) {
			notification.ledARGB = NOTIFICATION_LED_COLOR;
			notification.ledOnMS = NOTIFICATION_LED_ON_MS;
			notification.ledOffMS = NOTIFICATION_LED_OFF_MS;
			notification.flags = notification.flags | Notification.FLAG_SHOW_LIGHTS;
		}

		if (isVibrate) {
			notification.defaults = notification.defaults | Notification.DEFAULT_VIBRATE;
		}

		NotificationManager mNotificationManager = (NotificationManager) MyApp
				.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(FOREGROUND_NOTIFICATION, notification);
	}

}
