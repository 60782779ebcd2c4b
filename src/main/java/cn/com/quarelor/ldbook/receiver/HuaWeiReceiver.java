/*
 * Receives push SDK callbacks. A new token is stored as TruePushManager.mToken and in
 * LOGIN_PREFERENCE with client type 1, posted on EventBus as a PushInfo and sent to the server
 * with the current user id. A message sets the launcher badge count and briefly turns the screen
 * on.
 */
package cn.com.quarelor.ldbook.receiver;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PowerManager;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.model.PushInfo;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.push.TruePushManager;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.web.SendRequest;

import com.huawei.hms.support.api.push.PushReceiver;

import de.greenrobot.event.EventBus;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONObject;

public class HuaWeiReceiver extends PushReceiver {
	@Override
	public void onToken(Context context, String token, Bundle extras) {
		Logger.w("huawei-pusher   onToken : " + token);

		TruePushManager.mToken = token;
		// Assumes MyApp already holds an account, since getUserid is called on it directly.
		String userid = MyApp.getInstance().getAccount().getUserid();
		Logger.w("huawei-pusher   uid : " + userid);
        SharedPreferences pref = MyApp.getInstance().getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("client_id", token);
        editor.putInt("client_type", 1);
        // Both keys go in one editor, so client_id and client_type are written by a single commit.
        editor.commit();
        PushInfo info = new PushInfo();
		info.type = 1;
		info.token = token;
    	EventBus.getDefault().post(info);
		PushSDK.getInstance().sendData(context, SendRequest.SetAndoridDeviceType(userid, token, 1));
	}

	@Override
	public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
		try {
			// The payload is either a JSON object with a "badge" field or a bare number.
			String content = new String(msg, "UTF-8");
			Logger.w("\u6536\u5230\u4e00\u6761Push\u6d88\u606f\uff1a " + content);
			int mBadgeNumber;
			try{
				JSONObject jsonObject = new JSONObject(content);
				String badgeStr = jsonObject.getString("badge");	
				// For {"badge":"5"} the count is 5; a plain "7" fails JSON parsing and the
				// fallback parses 7. Text that is neither throws from the fallback, the outer
				// catch takes it, and no badge is set and the screen stays off.
				mBadgeNumber = Integer.valueOf(badgeStr);
			}catch (Exception e) {
				mBadgeNumber = Integer.valueOf(content);
			}
			ShortcutBadger.applyCount(context, mBadgeNumber);
			
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			@SuppressWarnings("deprecation")
			PowerManager.WakeLock mImportantWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "tag");
			mImportantWakeLock.acquire();
			// 这样才能真正点亮屏幕
			mImportantWakeLock.release();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	@Override
	public void onEvent(Context context, PushReceiver.Event event, Bundle extras) {
		super.onEvent(context, event, extras);
	}

	@Override
	public void onPushState(Context context, boolean pushState) {
		try {
			String text = "The current push status\uff1a " + (pushState ? "Connected" : "Disconnected");
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showPushMessage(int type, final String data) {
	}

}
