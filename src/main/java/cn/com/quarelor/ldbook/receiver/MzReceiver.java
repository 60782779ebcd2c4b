/*
 * Handles push SDK callbacks. onRegister puts the push id in TruePushManager.mToken and in
 * LOGIN_PREFERENCE with client type 3, sends it to the server with the user id and shows it in a
 * toast; unlike the other receivers it posts no PushInfo. Each register, unregister, switch, tag
 * and alias status object is posted on EventBus so subscribers can react without holding this
 * receiver. The message and notification callbacks only log. onUpdateNotificationBuilder supplies
 * the icons for notifications the SDK builds.
 */
package cn.com.quarelor.ldbook.receiver;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.push.TruePushManager;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.web.SendRequest;
import cn.com.quarelor.oa.R;

import com.meizu.cloud.pushinternal.DebugLogger;
import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.pushsdk.handler.MzPushMessage;
import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

import de.greenrobot.event.EventBus;

public class MzReceiver extends MzPushMessageReceiver {
    /**
     * Tag shared by the Log and DebugLogger calls in this class.
     */
    private static final String TAG = "MzPushMessageReceiver";

    /**
     * 注册回调，将返回的pushId与当前用户id一起上报服务器。
     *
     * @param context
     * @param pushId
     */
    @Deprecated
    @Override
    public void onRegister(Context context, String pushId) {
		Logger.w("\u9b45\u65cf\u63a8\u9001========onRegister" + pushId);
        // Shows the received push id to the user in a toast through print.
        print(context, "receive pushID " + pushId);
        TruePushManager.mToken = pushId;
        // Assumes MyApp already holds an account, since getUserid is called on it directly.
        String userid = MyApp.getInstance().getAccount().getUserid();
        SharedPreferences pref = MyApp.getInstance().getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("client_id", pushId);
        editor.putInt("client_type", 3);
        // The id and type are written together in one commit, so the two keys stay in step.
        editor.commit();
		// Type 3 tells the server which push channel the id belongs to; the other receivers send
		// 0, 1 and 2.
		PushSDK.getInstance().sendData(context, SendRequest.SetAndoridDeviceType(userid, pushId, 3));
		Logger.w("\u9b45\u65cf\u63a8\u9001\u6210\u529f=="+pushId.toString());
    }
    /**
     * 应用接收服务器推送的消息
     *
     * @param context
     * @param message
     */
    @Override
    public void onMessage(Context context, String message) {
		Logger.w("\u9b45\u65cf\u63a8\u9001========onMessage" + message);
    }

    /**
     * 应用接收服务器推送的消息，以Intent形式回调
     *
     * @param context
     * @param intent
     */
    @Override
    public void onMessage(Context context, Intent intent) {
        Log.i(TAG, "flyme3 onMessage ");
        // The Bundle's toString lists its extras, which are then logged and shown in a toast.
        String content = intent.getExtras().toString();
        print(context, "flyme3 onMessage " + content);
		Logger.w("\u9b45\u65cf\u63a8\u9001========content" + content);
    }

    /**
     * 应用接收消息，附带平台额外信息
     *
     * @param context
     * @param message
     * @param platformExtra
     */
    @Override
    public void onMessage(Context context, String message, String platformExtra) {
        // Only logs the message and its platform extra; nothing is stored or shown.
        Log.i(TAG, "onMessage " + message + " platformExtra " + platformExtra);
		Logger.w("\u9b45\u65cf\u63a8\u9001========onMessage2" + message);
    }

    /**
     * 反注册回调
     *
     * @param context
     * @param success    执行状态
     */
    @Deprecated
    @Override
    public void onUnRegister(Context context, boolean success) {
        DebugLogger.i(TAG, "onUnRegister " + success);
        // The toast starts with the package name, followed by the unregister result.
        print(context, context.getPackageName() + " onUnRegister " + success);
		Logger.w("\u9b45\u65cf\u63a8\u9001========onUnRegister" + success);
    }

    /**
     * 设置push开关后，会在此回调设置push开关的结果
     *
     * @param context
     * @param status
     */
    @Override
    public void onPushStatus(Context context, PushSwitchStatus status) {
		Logger.w("\u9b45\u65cf\u63a8\u9001========onPushStatus" + status);
        // Subscribers receive the PushSwitchStatus object itself and read the switch result from
        // it.
        EventBus.getDefault().post(status);
    }

    @Override
    public void onRegisterStatus(Context context, RegisterStatus mRegisterStatu) {
        DebugLogger.i(TAG, "onRegisterStatus " + mRegisterStatu + " " + context.getPackageName());
        // The status is posted before it is logged, so subscribers see it even if logging fails.
        EventBus.getDefault().post(mRegisterStatu);
		Logger.w("\u9b45\u65cf\u63a8\u9001========onRegisterStatus" + mRegisterStatu);

    }

    @Override
    public void onUnRegisterStatus(Context context, UnRegisterStatus mUnRegisterStatus) {
        DebugLogger.i(TAG, "onUnRegisterStatus " + mUnRegisterStatus + " " + context.getPackageName());
        // Posted as an UnRegisterStatus, so only subscribers to that type receive it.
        EventBus.getDefault().post(mUnRegisterStatus);
		Logger.w("\u9b45\u65cf\u63a8\u9001========onUnRegisterStatus" + mUnRegisterStatus);
    }

    @Override
    public void onSubTagsStatus(Context context, SubTagsStatus mSubTagsStatus) {
        DebugLogger.i(TAG, "onSubTagsStatus " + mSubTagsStatus + " " + context.getPackageName());
        // Tag subscription results go to EventBus subscribers of SubTagsStatus.
        EventBus.getDefault().post(mSubTagsStatus);
		Logger.w("\u9b45\u65cf\u63a8\u9001========onSubTagsStatus" + mSubTagsStatus);
    }

    @Override
    public void onSubAliasStatus(Context context, SubAliasStatus mSubAliasStatus) {
        DebugLogger.i(TAG, "onSubAliasStatus " + mSubAliasStatus + " " + context.getPackageName());
        // Alias subscription results go to EventBus subscribers of SubAliasStatus.
        EventBus.getDefault().post(mSubAliasStatus);
		Logger.w("\u9b45\u65cf\u63a8\u9001========onSubAliasStatus" + mSubAliasStatus);
    }

    @Override
    public void onUpdateNotificationBuilder(PushNotificationBuilder b) {
        // The large icon comes from cn.com.quarelor.oa.R and the status bar icon from the gctx R
        // class, so both resources must exist in the build.
        b.setmLargIcon(R.drawable.ic_launcher);
        // The status bar icon is the same small notification icon the notification builder in the
        // other receiver uses.
        b.setmStatusbarIcon(cn.com.quarelor.gctx.R.drawable.notification_icon_small);
		Logger.w("\u9b45\u65cf\u63a8\u9001========onUpdateNotificationBuilder" + b);
    }

    @Override
    public void onNotificationArrived(Context context, MzPushMessage mzPushMessage) {
        // Logs title, content, self-defined content and notify id; the notification itself is not
        // changed.
        DebugLogger.i(TAG, "onNotificationArrived title "+mzPushMessage.getTitle()+"content "+mzPushMessage.getContent()
                +" selfDefineContentString "+mzPushMessage.getSelfDefineContentString()+" notifyId "+mzPushMessage.getNotifyId());
		Logger.w("\u9b45\u65cf\u63a8\u9001========onNotificationArrived" + mzPushMessage);
    }

    @Override
    public void onNotificationClicked(Context context, MzPushMessage mzPushMessage) {
        // A tap on the notification is only logged; no activity is started from here.
        DebugLogger.i(TAG, "onNotificationClicked title "+mzPushMessage.getTitle()+"content "+mzPushMessage.getContent()
                +" selfDefineContentString "+mzPushMessage.getSelfDefineContentString()+" notifyId "+mzPushMessage.getNotifyId());
		Logger.w("\u9b45\u65cf\u63a8\u9001========onNotificationClicked" + mzPushMessage);
    }

    @Override
    public void onNotificationDeleted(Context context, MzPushMessage mzPushMessage) {
        // Deleted notifications are written only to DebugLogger, not to Logger.
        DebugLogger.i(TAG, "onNotificationDeleted title "+mzPushMessage.getTitle()+"content "+mzPushMessage.getContent()
                +" selfDefineContentString "+mzPushMessage.getSelfDefineContentString()+" notifyId "+mzPushMessage.getNotifyId());
    }

    @Override
    public void onNotifyMessageArrived(Context context, String messsage) {
        // The notify message text is logged to both loggers and not stored.
        DebugLogger.i(TAG, "onNotifyMessageArrived messsage "+messsage);
		Logger.w("\u9b45\u65cf\u63a8\u9001========onNotifyMessageArrived" + messsage);
    }

    @SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	private void print(final Context context, final String info) {
        // Toasts must be shown on the main thread, so the work is posted to a Handler on the
        // context's main looper whatever thread the callback runs on.
        Handler handler = new Handler(context.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The toast uses the callback's context, which the final parameters keep for the
                // Runnable.
                Toast.makeText(context, info, Toast.LENGTH_LONG).show();
            }
        });
    }

}
