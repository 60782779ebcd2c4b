/*
 * Handles push SDK callbacks. A successful register result puts the reg id in
 * TruePushManager.mToken and in LOGIN_PREFERENCE with client type 2, posts a PushInfo on EventBus
 * and sends it to the server with the current user id. A pass-through message whose content is an
 * integer is logged, becomes the launcher badge count and briefly turns the screen on. Message and
 * command callbacks record the latest topic, alias, account and accept-time values in this
 * instance's fields.
 */
package cn.com.quarelor.ldbook.receiver;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.text.TextUtils;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.model.PushInfo;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.push.TruePushManager;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.web.SendRequest;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.LogsUtil;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

public class XiaomiReceiver extends PushMessageReceiver {
	/**
	 * Each field holds the most recent value a callback on this instance reported; nothing is read
	 * back from preferences.
	 */
	private String mRegId;
	private String mTopic;
	private String mAlias;
	private String mAccount;
	private String mStartTime;
	private String mEndTime;

	@Override
	public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
		Logger.w("xiaomi\u63a8\u9001=======1" + message + message.getContent());
		// Topic wins: the alias is recorded only when the topic is empty.
		if (!TextUtils.isEmpty(message.getTopic())) {
			mTopic = message.getTopic();
		} else if (!TextUtils.isEmpty(message.getAlias())) {
			mAlias = message.getAlias();
		}
		if(!TextUtils.isEmpty(message.getContent())){
			System.out.println(message.getContent()+":===========================");
			try {
				// The content is parsed before logging, so text such as "abc" throws
				// NumberFormatException here, the catch below takes it, and nothing is logged,
				// badged or woken.
				LogsUtil.saveLog(Constant.APP()+"\u5c0f\u7c73\u63a8\u9001\u89d2\u6807\u6570:"+Integer.parseInt(message.getContent()));
				// The served ShortcutBadger takes the count alone.
				ShortcutBadger.applyCount(context, Integer.parseInt(message.getContent()));
				PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
				// SCREEN_BRIGHT with ACQUIRE_CAUSES_WAKEUP turns the screen on at the moment the
				// lock is acquired.
				PowerManager.WakeLock mImportantWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "tag");
				mImportantWakeLock.acquire();
				// 这样才能真正点亮屏幕
				mImportantWakeLock.release();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	@Override
	public void onNotificationMessageClicked(Context context, MiPushMessage message) {
		Logger.w("xiaomi\u63a8\u9001=======2" + message);
		// Same topic-before-alias rule as pass-through messages.
		if (!TextUtils.isEmpty(message.getTopic())) {
			mTopic = message.getTopic();
		} else if (!TextUtils.isEmpty(message.getAlias())) {
			mAlias = message.getAlias();
		}
	}
    @Override
	public void onNotificationMessageArrived(Context context, MiPushMessage message) {
		Logger.w("xiaomi\u63a8\u9001=======3" + message);
		if (!TextUtils.isEmpty(message.getTopic())) {
			mTopic = message.getTopic();
		} else if (!TextUtils.isEmpty(message.getAlias())) {
			mAlias = message.getAlias();
		}
	}

	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) {
		Logger.w("xiaomi\u63a8\u9001=======4" + message);
		String command = message.getCommand();
		List<String> arguments = message.getCommandArguments();
		// Missing arguments become null, so an accept-time result with one argument sets mEndTime
		// to null.
		String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
		String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
		if ("register".equals(command)) {
			message.getResultCode();
		} else if ("set-alias".equals(command)) {
			// A result code of 0 means success; on any other code the field keeps its old value.
			if (message.getResultCode() == 0L) {
				mAlias = cmdArg1;
			}
		} else if ("unset-alias".equals(command)) {
			if (message.getResultCode() == 0L) {
				// On unset the removed alias is still stored, so mAlias holds the alias the
				// command acted on.
				mAlias = cmdArg1;
			}
		} else if ("set-account".equals(command)) {
			if (message.getResultCode() == 0L) {
				mAccount = cmdArg1;
			}
		} else if ("unset-account".equals(command)) {
			if (message.getResultCode() == 0L) {
				mAccount = cmdArg1;
			}
		} else if ("subscribe-topic".equals(command)) {
			if (message.getResultCode() == 0L) {
				mTopic = cmdArg1;
			}
		} else if ("unsubscibe-topic".equals(command)) {
			if (message.getResultCode() == 0L) {
				mTopic = cmdArg1;
			}
		} else if ("accept-time".equals(command)) {
			if (message.getResultCode() == 0L) {
				// The first argument is the start of the accept window and the second its end.
				mStartTime = cmdArg1;
				mEndTime = cmdArg2;
			}
		} else {
			message.getReason();
		}
	}

	@Override
	public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
		Logger.w("xiaomi\u63a8\u9001=======6" + message);
		String command = message.getCommand();
		List<String> arguments = message.getCommandArguments();
		String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
		if ("register".equals(command)) {
			if (message.getResultCode() == 0L) {
				// Only a register command with result code 0 stores the id; any other command or
				// failing code leaves the token unchanged.
				mRegId = cmdArg1;
				TruePushManager.mToken = mRegId;
				// Assumes MyApp already holds an account, since getUserid is called on it
				// directly.
				String userid = MyApp.getInstance().getAccount().getUserid();
		        SharedPreferences pref = MyApp.getInstance().getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
		        SharedPreferences.Editor editor = pref.edit();
		        editor.putString("client_id", mRegId);
		        editor.putInt("client_type", 2);
		        editor.commit();
		        PushInfo info = new PushInfo();
				info.type = 2;
				info.token = mRegId;
		    	EventBus.getDefault().post(info);
				// Type 2 tells the server which push channel the id belongs to; the other
				// receivers send 0, 1 and 3.
				PushSDK.getInstance().sendData(context, SendRequest.SetAndoridDeviceType(userid, mRegId, 2));
				Logger.w("\u5c0f\u7c73\u63a8\u9001\u6210\u529f=="+mRegId.toString());
				
			}
		} else {
			message.getReason();
		}
	}

	@SuppressLint("SimpleDateFormat")
	private static String getSimpleDate() {
		return new SimpleDateFormat("MM-dd hh:mm:ss").format(new Date());
	}

}
