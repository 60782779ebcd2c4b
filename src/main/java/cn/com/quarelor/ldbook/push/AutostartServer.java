/*
 * Keeps a long-lived IM socket session alive from an Android service and turns each server
 * callback into local state. checkBeforeConn gates every attempt, and connect() opens
 * BotConnection on a worker thread. OnUserLoginSuccess then marks MyApp connected, starts
 * HeartThread and asks for the online list; the reply, OnUserOnlineList, sends the follow-up data
 * requests. Callbacks write ActiveAndroid rows, SharedPreferences and caches, then report through
 * EventBus posts and broadcasts. The connecting flag, MyApp's connected flag, clientConnection and
 * heartThread.receiveFlag are shared by binder, EventBus, connect and heartbeat threads. Outside
 * code drives the service through the AIDL binder, three EventBus subscribers and static listener
 * fields.
 */
package cn.com.quarelor.ldbook.push;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.widget.Toast;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.LoginActivity;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.event.AddGroupMumberSuccessEvent;
import cn.com.quarelor.ldbook.event.AddMeetingMemberSuccessEvent;
import cn.com.quarelor.ldbook.event.ClearnSystemEvent;
import cn.com.quarelor.ldbook.event.ConnectEvent;
import cn.com.quarelor.ldbook.event.ConnectStatusEvent;
import cn.com.quarelor.ldbook.event.CreateGroupFailedEvent;
import cn.com.quarelor.ldbook.event.CreateGroupSuccessEvent;
import cn.com.quarelor.ldbook.event.CreateMeetingEvent;
import cn.com.quarelor.ldbook.event.DelGroupMumberSuccessEvent;
import cn.com.quarelor.ldbook.event.DelMeetingMemberEvent;
import cn.com.quarelor.ldbook.event.DeleteGroupHeadEvent;
import cn.com.quarelor.ldbook.event.DeleteMsgEvent;
import cn.com.quarelor.ldbook.event.DeleteMsgSuccessEvent;
import cn.com.quarelor.ldbook.event.DeleteSelfGroupEvent;
import cn.com.quarelor.ldbook.event.DeleteSystemEvent;
import cn.com.quarelor.ldbook.event.DisconnectEvent;
import cn.com.quarelor.ldbook.event.DismissMeetingevent;
import cn.com.quarelor.ldbook.event.EndMeetingSuccessEvent;
import cn.com.quarelor.ldbook.event.FollowEvent;
import cn.com.quarelor.ldbook.event.FollowTipEvent;
import cn.com.quarelor.ldbook.event.GetGroupInfoSuccessEvent;
import cn.com.quarelor.ldbook.event.GetMsgByUserIDEvent;
import cn.com.quarelor.ldbook.event.GetPushListEvent;
import cn.com.quarelor.ldbook.event.GetRoleFailedEvent;
import cn.com.quarelor.ldbook.event.GetRoleSuccessEvent;
import cn.com.quarelor.ldbook.event.GroupCreatorChangeEvent;
import cn.com.quarelor.ldbook.event.GroupFileEvent;
import cn.com.quarelor.ldbook.event.GroupHeadImageEvent;
import cn.com.quarelor.ldbook.event.GroupListEvent;
import cn.com.quarelor.ldbook.event.GroupNotifyEvent;
import cn.com.quarelor.ldbook.event.GroupUserExitCheckEvent;
import cn.com.quarelor.ldbook.event.GroupUserExitRecordEvent;
import cn.com.quarelor.ldbook.event.GroupUserExitStateEvent;
import cn.com.quarelor.ldbook.event.ManagerGroupEvent;
import cn.com.quarelor.ldbook.event.MeetingFailEvent;
import cn.com.quarelor.ldbook.event.MyRouteEvent;
import cn.com.quarelor.ldbook.event.NewNotifyMsgEvent;
import cn.com.quarelor.ldbook.event.NewUserEvent;
import cn.com.quarelor.ldbook.event.NotifyEvent;
import cn.com.quarelor.ldbook.event.NotifyMsgEvent;
import cn.com.quarelor.ldbook.event.OnthirdEvent;
import cn.com.quarelor.ldbook.event.ReceiveMsgEvent;
import cn.com.quarelor.ldbook.event.RecvAVConnectStateEvent;
import cn.com.quarelor.ldbook.event.RedBagEvent;
import cn.com.quarelor.ldbook.event.RefershGroupEvent;
import cn.com.quarelor.ldbook.event.RefershMeetingEvent;
import cn.com.quarelor.ldbook.event.RenameGroupEvent;
import cn.com.quarelor.ldbook.event.RequestEvent;
import cn.com.quarelor.ldbook.event.RomaMsgSuccessEvent;
import cn.com.quarelor.ldbook.event.SearchGroupOrMeetMsgEvent;
import cn.com.quarelor.ldbook.event.SearchUserMsgEvent;
import cn.com.quarelor.ldbook.event.SendDataEvent;
import cn.com.quarelor.ldbook.event.SendStatusSuccessEvent;
import cn.com.quarelor.ldbook.event.SetPushStateSuccessEvent;
import cn.com.quarelor.ldbook.event.SystemEvent;
import cn.com.quarelor.ldbook.event.SystemNotificaDelEvent;
import cn.com.quarelor.ldbook.event.SystemNotificaEvent;
import cn.com.quarelor.ldbook.event.UserNotifyEvent;
import cn.com.quarelor.ldbook.event.UserOnlineEvent;
import cn.com.quarelor.ldbook.listener.FileRoamListener;
import cn.com.quarelor.ldbook.listener.MergedMsgListener;
import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.loader.OnlineCache;
import cn.com.quarelor.ldbook.model.ChannelPojo;
import cn.com.quarelor.ldbook.model.ConversationPojo;
import cn.com.quarelor.ldbook.model.MeetingPojo;
import cn.com.quarelor.ldbook.model.MessagePojo;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.pedometer.PedometerMainActivity;
import cn.com.quarelor.ldbook.service.MediaPlayService;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.tools.MessageTracker;
import cn.com.quarelor.ldbook.tools.Utils;
import cn.com.quarelor.ldbook.util.DateUtil;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.ldbook.util.PreferencesUtils;
import cn.com.quarelor.ldbook.util.UtilsHelper;
import cn.com.quarelor.ldbook.web.BotConnection;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.web.Method.AttachFile;
import cn.com.quarelor.ldbook.web.Method.AttachFileList;
import cn.com.quarelor.ldbook.web.Method.ChatType;
import cn.com.quarelor.ldbook.web.Method.FollowMsgInfoList;
import cn.com.quarelor.ldbook.web.Method.FontInfo;
import cn.com.quarelor.ldbook.web.Method.GroupFileInfoList;
import cn.com.quarelor.ldbook.web.Method.GroupInfo2;
import cn.com.quarelor.ldbook.web.Method.GroupInfoList;
import cn.com.quarelor.ldbook.web.Method.GroupInfoList2;
import cn.com.quarelor.ldbook.web.Method.GroupInfoList3;
import cn.com.quarelor.ldbook.web.Method.GroupInfoList_Kubo;
import cn.com.quarelor.ldbook.web.Method.GroupMsgInfoList4;
import cn.com.quarelor.ldbook.web.Method.GroupMsgInfoList5;
import cn.com.quarelor.ldbook.web.Method.GroupRole;
import cn.com.quarelor.ldbook.web.Method.GroupUserExitRecordList;
import cn.com.quarelor.ldbook.web.Method.MeetingInfo;
import cn.com.quarelor.ldbook.web.Method.MeetingInfoList;
import cn.com.quarelor.ldbook.web.Method.MeetingState;
import cn.com.quarelor.ldbook.web.Method.MessageType;
import cn.com.quarelor.ldbook.web.Method.NoticeMsgInfo;
import cn.com.quarelor.ldbook.web.Method.NoticeMsgInfoList;
import cn.com.quarelor.ldbook.web.Method.PacketDetailList;
import cn.com.quarelor.ldbook.web.Method.PushProjectInfoList;
import cn.com.quarelor.ldbook.web.Method.StrList;
import cn.com.quarelor.ldbook.web.Method.SystemNotifyMsgList;
import cn.com.quarelor.ldbook.web.Method.SystemNotifyMsgList2;
import cn.com.quarelor.ldbook.web.Method.TerminalType;
import cn.com.quarelor.ldbook.web.Method.UserDeviceMsgList;
import cn.com.quarelor.ldbook.web.Method.UserLogInfoList;
import cn.com.quarelor.ldbook.web.Method.UserMsgInfoList2;
import cn.com.quarelor.ldbook.web.Method.UserMsgInfoList3;
import cn.com.quarelor.ldbook.web.Method.UserRecentChatInfoList;
import cn.com.quarelor.ldbook.web.Method.UserRecentChatInfoList3;
import cn.com.quarelor.ldbook.web.RequestTCPMessage;
import cn.com.quarelor.ldbook.web.SendRequest;
import cn.com.quarelor.ldbook.workgroup.utils.RedEvent;
import cn.com.quarelor.oa.tools.Constant;

import com.activeandroid.Cache;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.activeandroid.util.SQLiteUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The service instance is passed twice to BotConnection.connect, once as the SocketListener this
 * class implements and once as the callback object, so the socket layer calls back into the
 * overridden On… methods below. Most overrides call super first and then add their own storage and
 * notification steps. A few of them (OnWorkingCyclePushDataMsg, OnThirdForwardSuccess, the
 * send-status handlers and others) skip super and only post or persist. The empty overrides leave
 * those server events without any local effect.
 */
public class AutostartServer extends AbstractCallBackServer implements SocketListener {

    private static final String TAG = "AutostartServer";
    /**
     * Payload text carried by every heartbeat frame: the periodic ones that HeartThread sends, and
     * the one-off probe that checkSocket sends. The server's echo arrives in OnHeartBeat, which
     * resets the receive counter.
     */
    private static final String HEART_MSG = "heart beat from android";

    private static final int VIDEO_NOTIFICATION = 2;
    private static final int FILE_NOTIFICATION = 3;
    /**
     * The LED colour and blink timing (300 ms on, 1000 ms off) are written onto the built
     * Notification by both updateNotification and pedometerNotification, and only when their
     * enableLed argument is true. Every caller shown passes true.
     */
    private static final int NOTIFICATION_LED_COLOR = Color.GREEN;
    private static final int NOTIFICATION_LED_ON_MS = 300;
    private static final int NOTIFICATION_LED_OFF_MS = 1000;

    /**
     * Created once in onCreate and reused for every later connect after disConnectIM has closed
     * it. Every outbound frame passes through it: binder requests, heartbeats, acknowledgements
     * and the data requests sent after login.
     */
    private BotConnection clientConnection;

    /**
     * Created in onCreate, so it is bound to the service's main-thread looper. Callbacks that
     * arrive on socket threads post Runnables to it so that their Toasts show on the main thread.
     * HeartThread sends it an empty message to start a reconnect.
     */
    private ServerHandler handler;
    /**
     * Set to true by a connect thread that has passed its guarded check, and cleared by
     * OnUserLoginSuccess or disConnectIM. While it is true, checkBeforeConn refuses new attempts.
     * It is volatile because it is read from binder threads, EventBus background threads, connect
     * threads and the handler.
     */
    private volatile boolean connecting = false;

    public static int message;

    /**
     * Static hook that the file-message callbacks forward to. While it is null, those results are
     * dropped after super has run.
     */
    public static FileRoamListener fileListener;

    /**
     * Replaced on every successful login by startHeartBeat. The binder's checkSocket and
     * OnHeartBeat also write to its receiveFlag.
     */
    private HeartThread heartThread;

    /**
     * The one notification id shared by chat, meeting, system and pedometer notifications, so each
     * new notification replaces the one before it. OnRevoCationUserMsgSuccess cancels this id when
     * the revoked message is the last one notified.
     */
    public static final int FOREGROUND_NOTIFICATION = 1;

    /**
     * Registered for connectivity broadcasts in onCreate and unregistered in onDestroy.
     */
    private NetworkReceiver networkReceiver;

    /**
     * Static receiver for merged-message results; OnGetMergerTransMsgSuccess calls it only while
     * it is non-null.
     */
    public static MergedMsgListener mergedMsgListener;

    /**
     * Binder handed out by onBind, and only for an intent whose action equals this class's name.
     * Its methods run on binder threads, not on the main thread.
     */
    private ISocketService.Stub mBinder = new ISocketService.Stub() {

        @Override
        public int request(Bundle bundle) throws RemoteException {
            byte[] data = bundle.getByteArray("data");
            if (data != null && data.length > 0) {
                clientConnection.sendMessage(data);
                return 1;
            }
            return 0;
        }

        @Override
        public void logout() throws RemoteException {
            MyApp.getInstance().setConnected(false);
            clientConnection.sendMessage(SendRequest.UserExitForIos(MyApp.getInstance().getAccount().getUserid(), Method.TerminalType.TerminalType_Android));
        }

        @Override
        public void checkSocket() throws RemoteException {
            if (!UtilsHelper.haveInternet()) {
                EventBus.getDefault().post(new ConnectStatusEvent(ConnectStatusEvent.ConnectStatus.NO_NETWORK, null));
                Logger.w("== No network,cancle retry ==");
                return;
            }
            Logger.w("== checkSocket --> checkBeforeConn ==");
            if (checkBeforeConn()) {
                connect();
            } else if (MyApp.getInstance().isConnected()) {
                byte[] heartBeat = SendRequest.HeartBeat(MyApp.getInstance().getAccount().getUserid(), HEART_MSG);
                // A MULTITERMINAL setting of 1 switches the probe to the terminal-tagged heartbeat
                // variant; any other value keeps the plain one.
                if (Constant.getValue("MULTITERMINAL", 0) == 1) {
                    heartBeat = SendRequest.HeartBeat_Muti(MyApp.getInstance().getAccount().getUserid(), HEART_MSG, Method.TerminalType.TerminalType_Android);
                }
                // The counter is raised before the probe is sent, the same way HeartThread does
                // it. If no OnHeartBeat resets it before the heartbeat loop's next pass, the loop
                // sees a non-zero value and triggers the disconnect-and-reconnect path.
                heartThread.receiveFlag++;
                clientConnection.sendMessage(heartBeat);
            }
        }

        @Override
        public void exit() throws RemoteException {
            disConnectIM();
            SharedPreferences.Editor editor = MyApp.getContext().
                    getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE).edit();
            editor.putInt("loginout_tcp", 1).commit();
            editor.putBoolean("login_action_self", false).commit();
            PushSDK.getInstance().unRegisterApp();
            Logger.w("service: 开始stop service");
            // The action is this class's name and the package is pinned, which makes the
            // stopService intent explicit, as Android 5.0 and later require for service intents.
            Intent intent = new Intent(AutostartServer.class.getName());
            intent.setPackage(getPackageName());
            stopService(intent);
        }
    };

    /**
     * Called only from OnUserLoginSuccess, after a login reply whose bRet is true.
     */
    private void startHeartBeat() {
        // A new thread is started per login; a previous one still beating is stopped first.
        stopHeartBeat();
        heartThread = new HeartThread();
        heartThread.start();
    }

    /**
     * Only clears the loop flag and does not interrupt the thread. A thread asleep in its 30 s
     * wait finds the while test false when it wakes, then ends without sending again.
     */
    private void stopHeartBeat() {
        if (heartThread != null) {
            heartThread.stopBeating();
        }
    }

    /*
    * 判断网络
    *
    */
    private boolean checkBeforeConn() {
        if (!UtilsHelper.haveInternet()) {
            Logger.w("== checkBeforeConn : no network ==");
            EventBus.getDefault().post(new ConnectStatusEvent(ConnectStatusEvent.ConnectStatus.NO_NETWORK, null));
            return false;
        }
        if(connecting || MyApp.getInstance().isConnected()){
            Logger.w("== checkBeforeConn : connected ："+MyApp.getInstance().isConnected()+" connecting : "+connecting);
            return false;
        }
        // A version type of 5, or a "chat" setting of 0, turns connecting off entirely. openAlarm
        // also skips the repeating alarm for version type 5.
        if (MyApp.getInstance().getVersionType() == 5 || Constant.getValue("chat", 1) == 0) {
            Logger.w("== checkBeforeConn : versionType is 5");
            return false;
        }
        // isLoginOut is set by the kick, disable and account-deleted callbacks, so once one of
        // them has run, automatic triggers such as the alarm, network changes or checkSocket no
        // longer reconnect.
        if(MyApp.getInstance().isLoginOut()){
            Logger.w("== checkBeforeConn :  loginouted");
            return false;
        }
        // The host is read again later, inside connect(), when the socket is opened; this check
        // only rejects an empty value.
        String strLogDefaultIP = MyApp.getInstance().getSocketHost();
        if (TextUtils.isEmpty(strLogDefaultIP)) {
            Logger.w("== checkBeforeConn :  host is empty");
            return false;
        }
        return true;
    }

    /**
     * Every call starts a new thread, so the network connect never blocks the binder, EventBus or
     * main thread that asked for it. Several racing calls are narrowed to one attempt by the
     * synchronized re-check inside.
     */
    private void connect() {

        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    Logger.w("== connect --> checkBeforeConn ==");
                    // Checked again here because state can change between the caller's check and
                    // this thread starting. connecting is set in the same step as the check, so a
                    // concurrent caller is refused.
                    boolean go;
                    synchronized (AutostartServer.this) {
                        go = checkBeforeConn();
                        // The OR only ever sets the flag. A refused attempt never clears a flag
                        // that another thread set.
                        connecting |= go;
                    }
                    if (go) {
                        // The stored flag defaults to true when it is absent and is handed to
                        // BotConnection.connect. OnUserLoginSuccess sets it to true; exit, kick,
                        // OnUserExitForIosSuccess and DisconnectEvent can set it to false.
                        boolean loginActionSelf = PreferencesUtils.getBoolean(AutostartServer.this, "login_action_self", true);
                        clientConnection.connect(MyApp.getInstance().getSocketHost(), AutostartServer.this, AutostartServer.this, loginActionSelf);
                    }else{
                        // A refusal while not connected tears the socket down and clears
                        // connecting, unless another attempt is still connecting: that one is
                        // left to finish its login.
                        if(!MyApp.getInstance().isConnected() && !connecting) {
                            Logger.w("== connect --> disConnectIM ==");
                            disConnectIM();
                        }
                    }
                } catch (Exception e) {
                    // Any exception from the check or the connect is only printed and logged here;
                    // the flags are left as they stood when it was thrown.
                    e.printStackTrace();
                    Logger.e(e.getMessage());
                }
            }
        }.start();
    }

    @Override
    public void disConnectIM() {
        connecting = false;
        MyApp.getInstance().setConnected(false);
        stopHeartBeat();
        if (null != clientConnection) {
            clientConnection.close();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new ServerHandler();
        clientConnection = new BotConnection();
        networkReceiver = new NetworkReceiver();
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        MyApp.getInstance().setConnected(false);
        openAlarm();
        EventBus.getDefault().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent == null){
            return START_STICKY;
        }
        if (checkBeforeConn()) {
            connect();
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.w("service: 被销毁");
        if(networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }

        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        PendingIntent sender = PendingIntent.getBroadcast(this, 0, new Intent("AlarmTaskReceiver"), PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(sender);
        EventBus.getDefault().unregister(this);
        System.out.println();
    }

    /**
     * Skipped for version type 5, the same type for which checkBeforeConn refuses to connect.
     */
    private void openAlarm(){
        int versionType = MyApp.getInstance().getVersionType();
        if (versionType != 5) {
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, new Intent("AlarmTaskReceiver"), 0);//创建PendingIntent对象
        /*为AlarmManager添加一个循环闹钟任务,延时为0,重复时间为30秒*/
            AlarmManager alarmManager=(AlarmManager)getSystemService(ALARM_SERVICE);
            // Fires the "AlarmTaskReceiver" broadcast right away and then about every 30 s, waking
            // the device (RTC_WAKEUP). From Android 4.4 on, setRepeating alarms are inexact, so
            // the interval can drift.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 30*1000, pendingIntent);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (AutostartServer.class.getName().equals(intent.getAction())) {
            return mBinder;
        }
        return null;
    }

    @Override
    public void reConnect() {
        Logger.w("== reConnect ==");
        clearCache();
        Logger.w("== reConnect --> checkBeforeConn ==");
        if (checkBeforeConn()) {
            connect();
        }
    }

    /**
     * 清空请求缓存和在线缓存
     */
    private void clearCache() {
        Logger.w("== clearCache ==");
        IMCache.getInstance().clearRequest();
        OnlineCache.getInstance().clearOnLineCache();
    }

    @Override
    public void GetPushProjectList(String userID, PushProjectInfoList pushProjectInfoList) {
        super.GetPushProjectList(userID, pushProjectInfoList);
        System.out.println("推送设置的列表================="+pushProjectInfoList);
        EventBus.getDefault().post(new GetPushListEvent(userID, pushProjectInfoList));
    }

    @Override
    public void SetPushProjectStateSuccess(String userID, String pushProjectID, int state, TerminalType eTerminalType) {
        super.SetPushProjectStateSuccess(userID, pushProjectID, state, eTerminalType);
        EventBus.getDefault().post(new SetPushStateSuccessEvent());
    }

    /**
     * 手机消息通知栏弹出
     * param text 通知内容
     */
    public void updateNotification(String from, String text, boolean sound, boolean vibrate, boolean enableLed) {
        // Trim the notification ticker to 50 chars
        String trimmedText = text.trim();
        if (trimmedText.length() > 50) {
            trimmedText = trimmedText.substring(0, 50);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(MyApp.getContext());
        builder.setContentTitle(from);
        //拉出通知的时候取消通知
        builder.setAutoCancel(true);
        builder.setSmallIcon(R.drawable.notification_icon_small);
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.notification_icon_large));
        builder.setContentText(trimmedText);
        builder.setDefaults(sound ? Notification.DEFAULT_SOUND : 0);
        builder.setTicker(trimmedText);
        Intent intent = null;
        // A LoginVPN setting of 1 points the tap at the activity named by the string class name
        // inside this package; any other value uses LoginActivity.
        int value = Constant.getValue("LoginVPN", 0);
        if (value == 1) {
            intent = new Intent();
            intent.setClassName(getPackageName(), "cn.com.quarelor.activity.LoginActivity");

        } else {
            intent = new Intent(this, LoginActivity.class);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // Request code 0 with flags 0 makes Android reuse the existing matching PendingIntent, so
        // every chat notification shares one tap target.
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, 0);
        builder.setContentIntent(pIntent);
        Notification notification = builder.build();
        // The LED fields are set on the built Notification object rather than through the builder,
        // so they go onto the exact object passed to notify.
        if (enableLed) {
            notification.ledARGB = NOTIFICATION_LED_COLOR;
            notification.ledOnMS = NOTIFICATION_LED_ON_MS;
            notification.ledOffMS = NOTIFICATION_LED_OFF_MS;
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        }
        if (sound) {
            // 震动标志位
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        } else {
            notification.defaults &= Notification.DEFAULT_VIBRATE;
        }

        if (vibrate) {
            // 声音标志位
            notification.defaults |= Notification.DEFAULT_SOUND;
        } else {
            notification.defaults &= Notification.DEFAULT_SOUND;
        }

        NotificationManager mgr = (NotificationManager) MyApp.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        mgr.notify(FOREGROUND_NOTIFICATION, notification);

        // The wake lock is requested after notify, so the screen wakes for a notification that is
        // already posted.
        AcquireWakeLock();
    }

    //点亮屏幕5s
    private void AcquireWakeLock() {
        // FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on, and ON_AFTER_RELEASE
        // keeps it lit for a moment after release. The acquire carries a 5000 ms timeout and an
        // empty tag.
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        int flags = PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE;
        PowerManager.WakeLock lock = pm.newWakeLock(flags, "");
        lock.acquire(5000);
        lock.release();
    }

    // 发送通知到Gear 客户端
    private void sendToGear(String fromId, String toId, String fromName, MessageType msgType, String msgContent) {
        // Does anything only when DateUtil.isSamsungDevice() returns true. It then broadcasts a
        // JSON command 1001 whose content holds the ids, the display name, the text and the
        // current time, under action "zwtx_gear_action". The content's msgType field is always the
        // constant 1. A JSON failure is swallowed, so no broadcast goes out and the caller is not
        // told.
        if (DateUtil.isSamsungDevice()) {
            try {
                JSONObject data = new JSONObject();
                data.put("cmd", 1001);

                JSONObject content = new JSONObject();
                content.put("fromId", fromId);
                content.put("toId", toId);
                content.put("fromName", fromName);
                content.put("msgType", 1);
                content.put("msgContent", msgContent);
                content.put("time", System.currentTimeMillis());
                data.put("data", content);

                Intent msg = new Intent("zwtx_gear_action");
                msg.putExtra("msg", data.toString());
                sendBroadcast(msg);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void OnUserOnlineList(UserLogInfoList pUserLogInfoList) {
        super.OnUserOnlineList(pUserLogInfoList);
        MyApp.getInstance().setToLogin(false);
        final String szSrcUserID = MyApp.getInstance().getAccount().getUserid();
        clientConnection.sendMessage(RequestTCPMessage.GroupDataList2(szSrcUserID));
        clientConnection.sendMessage(RequestTCPMessage.MeetingDataList(szSrcUserID));
        clientConnection.sendMessage(SendRequest.GetUserPacket(szSrcUserID));
        // This request goes out through sendRawLine, not sendMessage like its neighbours.
        clientConnection.sendRawLine(SendRequest.GetUserSendStatusList(szSrcUserID));
        // Both IMCache clears run after the requests above have been sent, so caches from the
        // previous session are emptied before the replies arrive to refill them.
        IMCache.getInstance().clearRequest();

        IMCache.getInstance().clearAll();
        SharedPreferences currentLoginGDPreference = getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
        //注册推送
        String client_id = currentLoginGDPreference.getString("client_id", "");
        int client_type = currentLoginGDPreference.getInt("client_type", 1);
        if (!TextUtils.isEmpty(client_id)) {
            clientConnection.sendMessage(SendRequest.SetAndoridDeviceType(
                    MyApp.getInstance().getAccount().getUserid(), client_id, client_type));
            clientConnection.sendMessage(SendRequest.AndroidSetDeviceID(
                    MyApp.getInstance().getAccount().getUserid(), client_id));

            Logger.w(" send clientId : " + client_id);
        }
        OnlineCache.getInstance().initCache(pUserLogInfoList);
        EventBus.getDefault().post(new UserNotifyEvent());
        //取最近联系人列表
        clientConnection.sendMessage(RequestTCPMessage.GetRecentChatMsg3(szSrcUserID));
        //获取上次登录的时间

        clientConnection.sendMessage(SendRequest.UserLastLoginTime(szSrcUserID));
    }

    @Override
    public void OnUserKickNotify() {
        super.OnUserKickNotify();
        SharedPreferences.Editor editor = MyApp.getContext().
                getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE).edit();
        editor.putBoolean("isKick", true);
        editor.putBoolean("login_action_self", false);
        editor.commit();
        MyApp.getInstance().setLoginOut(true);
        if(isForeground()){
            Intent intent = new Intent();
            intent.setClassName(getPackageName(), "cn.com.quarelor.ldbook.DialogActivity");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
        Logger.w("== OnUserKickNotify --> disConnectIM ==");
        disConnectIM();
    }

    @Override
    public void OnGroupDataList(GroupInfoList vGroupInfoList) {
        super.OnGroupDataList(vGroupInfoList);
        ChannelPojo.groupUpdateBatch(vGroupInfoList);
        EventBus.getDefault().post(new RefershGroupEvent());
    }

    /**
     * Returns true when the top activity of the first task reported by getRunningTasks belongs to
     * this package; an empty task list counts as background. The answer decides between playing an
     * in-app sound and posting a system notification in the message handlers.
     */
    public boolean isForeground() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(1);
        if (runningTasks.isEmpty()) {
            return false;
        }
        // The first in the list of RunningTasks is always the foreground task.
        ActivityManager.RunningTaskInfo foregroundTaskInfo = runningTasks.get(0);

        String packageName = getPackageName();

        return foregroundTaskInfo.topActivity.getPackageName().equalsIgnoreCase(packageName);
    }

    private void sendToGear(String title, String text) {
        Intent notificationAlert = new Intent("com.samsung.accessory.intent.action.ALERT_NOTIFICATION_ITEM");
        // set the package that owns this notification
        notificationAlert.putExtra("NOTIFICATION_PACKAGE_NAME", getPackageName());
        // set the ID for this notification
        notificationAlert.putExtra("NOTIFICATION_ID", 1);
        // set the time at which this notification
        // will be added in the notifications provider
        notificationAlert.putExtra("NOTIFICATION_TIME", System.currentTimeMillis());
        // set the title of this notification
        notificationAlert.putExtra("NOTIFICATION_MAIN_TEXT", title);
        // set the message of the notification
        notificationAlert.putExtra("NOTIFICATION_TEXT_MESSAGE", text);
        // set your package which will be opened if
        // the user taps this notification on the Gear manager
        notificationAlert.putExtra("NOTIFICATION_LAUNCH_INTENT", getPackageName());
        sendBroadcast(notificationAlert);
    }

    @Override
    public void OnSetGroupNameFailed(String sztargetgroupID, String szgroupName) {
        super.OnSetGroupNameFailed(sztargetgroupID, szgroupName);
        EventBus.getDefault().post(new RenameGroupEvent(sztargetgroupID, false));

    }

    @Override
    public void OnDelNoticeMessageByNoticeIDSuccess(String sztargetid, String noticeid) {
        super.OnDelNoticeMessageByNoticeIDSuccess(sztargetid, noticeid);
    }

    @Override
    public void OnUserOnlineNotify(String userID, TerminalType eTerminalType) {
        super.OnUserOnlineNotify(userID, eTerminalType);
        if (!userID.equals(MyApp.getInstance().getAccount().getUserid())) {
            OnlineCache.getInstance().putCache(userID, eTerminalType);
            Intent intent = new Intent("im_online_msg");
            sendBroadcast(intent);
            if (!IMCache.getInstance().getPersonsCache().containsKey(userID)) {
                List<String> list = new ArrayList<>();
                list.add(userID);
                EventBus.getDefault().post(new NewUserEvent(list));
            }
            EventBus.getDefault().post(new UserOnlineEvent(userID));
        }
    }

    @Override
    public void OnUserOfflineNotify(String userID) {
        super.OnUserOfflineNotify(userID);
        Intent intent = new Intent("im_online_msg");
        sendBroadcast(intent);
        Logger.w("online===num====下线通知");
        OnlineCache.getInstance().removeCache(userID);
        EventBus.getDefault().post(new UserOnlineEvent(userID));
    }

    @Override
    public void OnUserMessage(String from, final String to, final MessageType eMessageType, final long lTime,
                              final String message, FontInfo pFontInfo, String szMsgID) {
        super.OnUserMessage(from, to, eMessageType, lTime, message, pFontInfo, szMsgID);

        // 返回消息接收成功
        clientConnection.sendMessage(SendRequest.MsgHasRecved(from, szMsgID));


        if (message.contains(MyApp.getContext().getResources().getString(R.string.true_health))) {
            //提示「計步器來信息啦，快去點擊消息記步吧～」
            pedometerNotification(true, true, true, 1);
            return;
        }

        MessagePojo msg;
        try {
            msg = MessagePojo.save(message, eMessageType, from, to, MyApp.getInstance().getAccount().getCid(), MyApp.getInstance().getAccount().getVid(), lTime, false, szMsgID);
            // An empty content after the save stops all conversation, notification and event work
            // for this message.
            if (!TextUtils.isEmpty(msg.getContent())) {
                // The person row is looked up by `to`, the same id used as the conversation's tid
                // and as the name on the notification, scoped to the account's cid and vid.
                PersonPojo person = new Select().from(PersonPojo.class).where("pid = ? and cid = ? and vid=?", to, MyApp.getInstance().getAccount().getCid(), MyApp.getInstance().getAccount().getVid()).executeSingle();
                boolean isForeground = isForeground();
                if (isForeground) {
                    MediaPlayService.getInstance().playMsg();
                }
                // The conversation row is keyed by pid = from and tid = to within the account's
                // cid; a missing row is built in memory and written by update below.
                ConversationPojo conv = new Select().from(ConversationPojo.class).where("pid = ? and tid = ? and cid=?", from, to, MyApp.getInstance().getAccount().getCid()).executeSingle();
                if (conv == null) {
                    conv = new ConversationPojo();
                    conv.setPid(from);
                    conv.setTid(to);
                    conv.setCid(MyApp.getInstance().getAccount().getCid());
                }
                //不用incrementRead或者updateViewCache方法，保存msg时直接修改会话记录。
                if (to.equals(MyApp.getInstance().getCurrentConversationId())) {
                    conv.setIsRead(0);
                    conv.setIsatmsg(0);
                } else {
                    conv.setIsRead(conv.getIsRead() + 1);
                    conv.setIsatmsg(0);
                }

                conv.setLastMsg(msg.getContent());
                conv.update(true, to);

                // In the background, the Gear broadcast and the system notification replace the
                // in-app sound. Failures here are swallowed, so ReceiveMsgEvent is still posted.
                if (!isForeground) {
                    try {
                        String userName = person == null ? MyApp.getContext().getResources().getString(R.string.tourist) : person.getName();
                        //发送通知到Gear 客户端
                        sendToGear(to, from, userName, eMessageType, msg.getContent());
                        updateNotification(userName, "[" + userName + "]" + msg.getContent(), true, true, true);
                    } catch (Exception e) {
                    }
                }
                if (person != null) {
                    msg.setIcon(person.getIcon());
                }
                // The event carries the new unread count, a 0 at-flag and conversation type 0, the
                // same code OnUserMessageSync uses for a user chat.
                EventBus.getDefault().post(new ReceiveMsgEvent(msg, null, conv.getIsRead(),0,0, lTime));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(e.getMessage());
        }
    }


    @Override
    public void OnUserMessageSync(String to, String from, ChatType eChatType, MessageType eMessageType, long lTime, String message, FontInfo pFontInfo, String szMsgID) {
        super.OnUserMessageSync(to, from, eChatType, eMessageType, lTime, message, pFontInfo, szMsgID);

        // 返回消息接收成功
        clientConnection.sendMessage(SendRequest.MsgHasRecved(from, szMsgID));

        MessagePojo msg;
        try {
            msg = MessagePojo.save2(message, eMessageType, from, to, MyApp.getInstance().getAccount().getCid(), MyApp.getInstance().getAccount().getVid(), lTime, false, szMsgID);
            if (!TextUtils.isEmpty(msg.getContent())) {
                PersonPojo person = new Select().from(PersonPojo.class).where("pid = ? and cid = ? and vid=?", from, MyApp.getInstance().getAccount().getCid(), MyApp.getInstance().getAccount().getVid()).executeSingle();
                boolean isForeground = isForeground();
                if (isForeground) {
                    MediaPlayService.getInstance().playMsg();
                }
                ConversationPojo conv = new Select().from(ConversationPojo.class).where("pid = ? and tid = ? and cid=?", to, from, MyApp.getInstance().getAccount().getCid()).executeSingle();

                // Maps the chat type to the cType stored on conversations: user 0, group 1,
                // meeting 2, system notify 3, follow 4. The group, meeting, system and follow
                // codes match the ones OnGroupMessage, OnMeetMessage, OnSystemNotifyMsg and
                // OnAddFollowMsg store.
                int cType = 0;
                if (eChatType == ChatType.Group_Chat) {
                    cType = 1;
                } else if (eChatType == ChatType.Meet_Chat) {
                    cType = 2;
                } else if (eChatType == ChatType.SystemNotify_Chat) {
                    cType = 3;
                } else if (eChatType == ChatType.Follow_Chat) {
                    cType = 4;
                }
                if (conv == null) {
                    conv = new ConversationPojo();
                    conv.setPid(to);
                    conv.setTid(from);
                    conv.setcType(cType);
                    conv.setCid(MyApp.getInstance().getAccount().getCid());
                }
                //不用incrementRead或者updateViewCache方法，保存msg时直接修改会话记录。
                {
                    conv.setIsRead(0);
                    conv.setIsatmsg(0);
                }

                // Builds the preview text. Most media types become a bracketed label from string
                // resources. Tip and NoticeText keep the raw content, as do types not listed.
                String styleMessage = msg.getContent();
                if (eMessageType == MessageType.MessageType_Mixed) {
                    styleMessage = "[" + MyApp.getContext().getResources().getString(R.string.mimageandmsg) + "]";
                } else if (eMessageType == MessageType.MessageType_Sound) {
                    styleMessage = "[" + MyApp.getContext().getResources().getString(R.string.maudioinfo) + "]";
                } else if (eMessageType == MessageType.MessageType_Image) {
                    String[] imgContnet = styleMessage.split("\\|\\|");
                    if (styleMessage.contains("map")) {
                        styleMessage = "[" + MyApp.getContext().getResources().getString(R.string.mlocationinfo) + "]";
                    } else {
                        styleMessage = "[" + MyApp.getContext().getResources().getString(R.string.mimageinfo) + "]";
                    }
                } else if (eMessageType == MessageType.MessageType_Face) {
                    String[] imgContnet = styleMessage.split("\\|\\|");
                    styleMessage = "[表情信息]";
                } else if (eMessageType == MessageType.MessageType_Signed) {
                    styleMessage = "[签到信息]";
                } else if (eMessageType == MessageType.MessageType_Article) {
                    styleMessage = "[分享信息]";
                } else if (eMessageType == MessageType.MessageType_File) {
                    String[] imgContnet = styleMessage.split("\\|\\|");
                    styleMessage = "[" + MyApp.getContext().getResources().getString(R.string.mfileinfo) + "]";
                } else if (eMessageType == MessageType.MessageType_MicroVideo) {
                    String[] imgContnet = styleMessage.split("\\|\\|");
                    styleMessage = "[" + MyApp.getContext().getResources().getString(R.string.mvideo) + "]";
                } else if (eMessageType == MessageType.MessageType_Tip) {

                } else if (eMessageType == MessageType.MessageType_NoticeFile) {
                    styleMessage = "[" + MyApp.getContext().getResources().getString(R.string.mfileshare) + "]";
                } else if (eMessageType == MessageType.MessageType_NoticeText) {

                } else if (eMessageType == MessageType.MessageType_PacketTip) {
                    // A packet tip keeps only the text after the "#!@$#" marker, so
                    // "abc#!@$#hello" becomes "hello". Without the marker the preview is empty.
                    if (styleMessage.contains("#!@$#")) {
                        styleMessage = styleMessage.substring(styleMessage.indexOf("#!@$#") + "#!@$#".length(), styleMessage.length());
                    } else {
                        styleMessage = "";
                    }
                } else if (eMessageType == MessageType.MessageType_Packet) {
                    // A packet gets the bracketed red-bag label, followed by the text after the
                    // marker when the marker is present.
                    if (styleMessage.contains("#!@$#")) {
                        styleMessage = "[" + MyApp.getContext().getResources().getString(R.string.mtrueredbag) + "]" + styleMessage.substring(styleMessage.indexOf("#!@$#") + "#!@$#".length(), styleMessage.length());
                    } else {
                        styleMessage = "[" + MyApp.getContext().getResources().getString(R.string.mtrueredbag) + "]";
                    }
                }else if (eMessageType == MessageType.MessageType_Merger) {
                    styleMessage = "[" + MyApp.getContext().getResources().getString(R.string.mtogetherinfo) + "]";
                }
                // Only for non-user chats whose two ids differ are the preview and the in-memory
                // message content rewritten to "<own account name>:<preview>". User chats keep the
                // unlabelled content as their last message.
                if (cType != 0 && !from.equals(to)) {
                    conv.setLastMsg(MyApp.getInstance().getAccount().getName() + ":" + styleMessage);
                    msg.setContent(MyApp.getInstance().getAccount().getName() + ":" + styleMessage);
                } else {
                    conv.setLastMsg(msg.getContent());
                }
                conv.update(true, from);

                if (person != null) {
                    msg.setIcon(person.getIcon());
                }
                // Marks `from` as the talker on the in-memory message before it is posted.
                msg.setTalker(from);
                EventBus.getDefault().post(new ReceiveMsgEvent(msg, null, conv.getIsRead(), 0, cType, lTime));
            }

        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(e.getMessage());
        }
    }

    @Override
    public void OnUserMessageFailed(String szTargetID, String szMessageID) {
        super.OnUserMessageFailed(szTargetID, szMessageID);
    }

    @Override
    public void OnGroupMessage(String szSrcUserID, String szGroupID, MessageType eMessageType, long lTime,
                               String szMessage, FontInfo pFontInfo, String szMsgID) {
        super.OnGroupMessage(szSrcUserID, szGroupID, eMessageType, lTime, szMessage, pFontInfo, szMsgID);

        String tempMsg = szMessage;
        if(tempMsg.contains("#!@$#")){
            tempMsg = tempMsg.substring(0, tempMsg.indexOf("#!@$#"));
        }
        if(tempMsg.contains("$^$")){
            tempMsg = tempMsg.substring(0, tempMsg.indexOf("$^$"));
        }
        MessagePojo msg;
        String szMyUserID = MyApp.getInstance().getAccount().getUserid();
        // 返回消息接收成功
        clientConnection.sendMessage(SendRequest.MsgHasRecved(szMyUserID, szMsgID));

        if (szMyUserID.equals(szSrcUserID) && eMessageType != MessageType.MessageType_NoticeText) {// 除了通知消息，其它一律跳过
            return;
        }

        if (szMyUserID.equals(szSrcUserID)) {// 群组通知发送成功保存
            if (eMessageType == MessageType.MessageType_NoticeFile) {
                msg = MessagePojo.saveNotifyMessage(tempMsg, szGroupID, szMsgID, 9, "", MyApp.getInstance().getCurrentTime());
            } else {
                msg = MessagePojo.saveNotifyMessage(tempMsg, szGroupID, szMsgID, 8, "", MyApp.getInstance().getCurrentTime());
            }
        } else {
            // Messages from other members are stored through the regular save path, under the
            // group id and the server time lTime.
            msg = MessagePojo.save(tempMsg, eMessageType, szSrcUserID, szGroupID, MyApp.getInstance().getAccount().getCid(), MyApp.getInstance().getAccount().getVid(), lTime, true, szMsgID);
        }
        // Everything below runs only when the saved content is non-empty.
        if (!TextUtils.isEmpty(msg.getContent())) {
            ChannelPojo group = new Select().from(ChannelPojo.class).where("cid=?", szGroupID).executeSingle();
            boolean isForeground = isForeground();
            // In the foreground the message sound plays only when the group is unknown or its
            // disturb value is 0.
            if (isForeground && (group == null || group.getdisturb() == 0)) {
                MediaPlayService.getInstance().playMsg();
            }
            // The group's conversation row is keyed by this account as pid, the group id as tid,
            // and the account's cid.
            ConversationPojo conv = new Select().from(ConversationPojo.class).where("pid = ? and tid = ? and cid = ?", MyApp.getInstance().getAccount().getUserid(), szGroupID, MyApp.getInstance().getAccount().getCid()).executeSingle();
            if (conv == null) {
                conv = new ConversationPojo();
                conv.setPid(MyApp.getInstance().getAccount().getUserid());
                conv.setTid(szGroupID);
                conv.setCid(MyApp.getInstance().getAccount().getCid());
            }
            //不用incrementRead或者updateViewCache方法，保存msg时直接修改会话记录。
            if (szGroupID.equals(MyApp.getInstance().getCurrentConversationId())) {
                conv.setIsRead(0);
                conv.setIsatmsg(0);
            } else {
                conv.setIsRead(conv.getIsRead() + 1);
                conv.setIsatmsg(0);
            }
            // The last message is stored as "$^$" + sender id + "$^$" + content, for example
            // "$^$u1$^$hi", so list views can recover the sender. The conversation is marked as
            // type 1.
            conv.setLastMsg("$^$" + szSrcUserID + "$^$" + msg.getContent());
            conv.setcType(1);
            conv.update(true, conv.getTid());

            PersonPojo person = new Select().from(PersonPojo.class).where("pid = ? and cid = ? and vid=?", szSrcUserID, MyApp.getInstance().getAccount().getCid(), MyApp.getInstance().getAccount().getVid()).executeSingle();
            String userName = person == null ? MyApp.getContext().getResources().getString(R.string.unknown) : person.getName();
            if (!isForeground) {
                try {
                    String channelName = group == null ? MyApp.getContext().getResources().getString(R.string.unknown)
                            : group.getChannelName();
                    // The notification title is the push_title resource, and the body reads
                    // "<name> (<group>) :<content>", with the unknown string standing in for a
                    // missing group or person.
                    updateNotification(getResources().getString(R.string.push_title), userName + String.format(" (%s) :", channelName) + msg.getContent(), true, true, true);
                    //发送通知到Gear 客户端
                    sendToGear(szSrcUserID, szGroupID, channelName, eMessageType, userName);
                } catch (Exception e) {
                }

            }
            // The name prefix is set only on the in-memory message posted in the event; no save
            // follows in this method.
            msg.setContent(userName + ":" + msg.getContent());
            if (group != null) {
                msg.setIcon(group.getIcon());
            }
            EventBus.getDefault().post(new ReceiveMsgEvent(msg, group == null ? null : group.getChannelName(), conv.getIsRead(), 0, 1, lTime));
        }
    }

    @Override
    public void OnGroupMessageFailed(String szTargetID, String szMessageID) {
        super.OnGroupMessageFailed(szTargetID, szMessageID);
    }

    @Override
    public void OnNoticeMessageSuccess(String szSrcUserID, String szGroupID, MessageType eMessageType, String szTitle, String szContent, String szURL, FontInfo pFontInfo, String szMsgID) {
        super.OnNoticeMessageSuccess(szSrcUserID, szGroupID, eMessageType, szTitle, szContent, szURL, pFontInfo, szMsgID);
        sendBroadcast(new Intent("zwtx_action_send_notice_success"));
    }

    @Override
    public void OnNoticeMessageFailed(String szSrcUserID, String szTargetID, int iErrCode, String szMessageID) {
        super.OnNoticeMessageFailed(szSrcUserID, szTargetID, iErrCode, szMessageID);
        sendBroadcast(new Intent("zwtx_action_send_notice_failed"));
    }

    @Override
    public void OnDelNoticeMessageByNoticeIDFailed(String szTargetID, String szNoticeID, int iErrCode,
                                                   String szMessageID) {
        super.OnDelNoticeMessageByNoticeIDFailed(szTargetID, szNoticeID, iErrCode, szMessageID);
    }

    @Override
    public void OnGroupInfoWithMobileFailed(String szGroupID, String szMessageID) {
        super.OnGroupInfoWithMobileFailed(szGroupID, szMessageID);
    }

    @Override
    public void OnGetNoticeMessageByGroupIDSuccess(String szTargetID, String szGroupID, int iCurIndex, int iSumPage,
                                                   NoticeMsgInfoList vNoticeMsgInfoList) {
        super.OnGetNoticeMessageByGroupIDSuccess(szTargetID, szGroupID, iCurIndex, iSumPage, vNoticeMsgInfoList);
        if (vNoticeMsgInfoList.size() > 0) {
            if ("lyg".equals(MyApp.getInstance().getCustomizedID())) {
                NoticeMsgInfo noticeMsgInfo = vNoticeMsgInfoList.get(0);
                String noticeTitle = noticeMsgInfo.szTitle;
                EventBus.getDefault().post(new GroupNotifyEvent(noticeTitle));
            }
        }
        if (iCurIndex < 1) {
            EventBus.getDefault().post(new NewNotifyMsgEvent(iCurIndex, iSumPage, szGroupID, vNoticeMsgInfoList));
        }
        System.out.println("刷新的第几页===============" + iCurIndex);
        EventBus.getDefault().post(new NotifyMsgEvent(iCurIndex, iSumPage, szGroupID, vNoticeMsgInfoList));
    }

    @Override
    public void OnUserNotify(String szSrcUserID, String szUserStatus) {
        super.OnUserNotify(szSrcUserID, szUserStatus);
        pedometerNotification(true, true, true, 1);
    }
    /**
     * Posts the fixed pedometer reminder under the shared FOREGROUND_NOTIFICATION id, so it
     * replaces any chat notification. Only intentType 1 builds a target intent, opening
     * PedometerMainActivity with the notifiIntent extra; both callers shown pass 1. A back stack
     * with the login activity as parent is built, so pressing back from the pedometer screen leads
     * into the app.
     */
    public void pedometerNotification(boolean sound, boolean vibrate, boolean enableLed, int intentType) {

        NotificationCompat.Builder builder = new NotificationCompat.Builder(MyApp.getContext());
        builder.setContentTitle(MyApp.getContext().getResources().getString(cn.com.quarelor.oa.R.string.app_name));
        //拉出通知的时候取消通知
        builder.setAutoCancel(true);
        builder.setSmallIcon(R.drawable.notification_icon_small);
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.notification_icon_large));
        builder.setContentText(MyApp.getContext().getResources().getString(R.string.true_health_pedometer));
        builder.setDefaults(sound ? Notification.DEFAULT_SOUND : 0);
        builder.setTicker(MyApp.getContext().getResources().getString(R.string.true_health_pedometer));
        Intent finalIntent = null;
        if (intentType == 1) {
            Intent pedometerIntent = new Intent(MyApp.getContext(), PedometerMainActivity.class);
            pedometerIntent.putExtra("notifiIntent", true);
            finalIntent = pedometerIntent;
        }
        //与应用主程序建立关联
        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(MyApp.getContext());
        try {
            // A LoginVPN setting of 1 resolves the parent activity by class name through
            // reflection. ClassNotFoundException is only printed, and the stack is then built
            // without a parent.
            int value = Constant.getValue("LoginVPN", 0);
            if(value == 1){
                taskStackBuilder.addParentStack(Class.forName("cn.com.quarelor.activity.LoginActivity"));
            }else{
                taskStackBuilder.addParentStack(LoginActivity.class);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        taskStackBuilder.addNextIntent(finalIntent);
        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with request code 0 from this
        // builder, so the current extras are the ones delivered.
        PendingIntent pendingIntent = taskStackBuilder.getPendingIntent(0, PendingIntent.FLAG_CANCEL_CURRENT);

        builder.setContentIntent(pendingIntent);

        Notification notification = builder.build();
        if (enableLed) {
            notification.ledARGB = NOTIFICATION_LED_COLOR;
            notification.ledOnMS = NOTIFICATION_LED_ON_MS;
            notification.ledOffMS = NOTIFICATION_LED_OFF_MS;
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        }
        if (sound) {
            // 震动标志位
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        } else {
            notification.defaults &= Notification.DEFAULT_VIBRATE;
        }

        if (vibrate) {
            // 声音标志位
            notification.defaults |= Notification.DEFAULT_SOUND;
        } else {
            notification.defaults &= Notification.DEFAULT_SOUND;
        }

        NotificationManager mgr = (NotificationManager) MyApp.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // No wake lock is taken here, unlike updateNotification.
        mgr.notify(FOREGROUND_NOTIFICATION, notification);

    }
    @Override
    public void OnGetNoticeMessageByGroupIDFailed(String szTargetID, String szMessageID) {
        super.OnGetNoticeMessageByGroupIDFailed(szTargetID, szMessageID);
    }

    @Override
    public void OnHeartBeat(String szTargetID, String szMessage) {
        super.OnHeartBeat(szTargetID, szMessage);
        heartThread.receiveFlag = 0;
    }

    @Override
    public void OnSetGroupAdminSuccess(String groupid, String userid, String szMessageID) {
        super.OnSetGroupAdminSuccess(groupid, userid, szMessageID);
        EventBus.getDefault().post(new ManagerGroupEvent(groupid, userid, szMessageID, true));
        EventBus.getDefault().post(new RequestEvent());
    }

    @Override
    public void OnSetGroupAdminFailed(String szGroupID, String szMessageID) {
        super.OnSetGroupAdminFailed(szGroupID, szMessageID);
    }

    @Override
    public void OnRemoveGroupAdminSuccess(String groupid, String userid, String szMessageID) {
        super.OnRemoveGroupAdminSuccess(groupid, userid, szMessageID);
        EventBus.getDefault().post(new ManagerGroupEvent(groupid, userid, szMessageID, false));
        EventBus.getDefault().post(new RequestEvent());
    }

    @Override
    public void OnRemoveGroupAdminFailed(String szGroupID, String szMessageID) {
        super.OnRemoveGroupAdminFailed(szGroupID, szMessageID);
    }

    @Override
    public void OnAddGroupMemberFailed(String szGroupID, String szMessageID) {
        super.OnAddGroupMemberFailed(szGroupID, szMessageID);
    }

    @Override
    public void OnDelGroupMemberSuccess(final String szSrcUserID, String groupid, final StrList vStrList) {
        super.OnDelGroupMemberSuccess(szSrcUserID, groupid, vStrList);
        final String szGroupID = groupid;

        String szMyUserID = MyApp.getInstance().getAccount().getUserid();
        final ChannelPojo channelPojo = new Select().from(ChannelPojo.class).where("cid=?", szGroupID).executeSingle();

        boolean isMeDel = false;
        // The deletes go through raw SQL on the "channel", "conversation" and "message" tables
        // inside one transaction. The transaction is opened and committed even when this account
        // is not in the list.
        SQLiteDatabase db = Cache.openDatabase();
        db.beginTransaction();
        for (int i = 0; i < vStrList.size(); i++) {
            final String uid = vStrList.get(i);
            if (szMyUserID.equals(uid)) {

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        String title = channelPojo == null ? "" : channelPojo.getChannelName();
                        System.out.println("title is :" + title + "channelPojo===" + channelPojo);
                        // If the person who triggered the change is the user themself, the Toast
                        // says they left the group; otherwise it says a manager removed them. The
                        // group name fills the %s, or an empty string when the channel row is
                        // missing.
                        String toastStr = szSrcUserID.equals(uid) ? MyApp.getContext().getResources().getString(R.string.existed) + "[%s]" + MyApp.getContext().getResources().getString(R.string.groups) + "！" : MyApp.getContext().getResources().getString(R.string.manager_by) + "[%s]" + MyApp.getContext().getResources().getString(R.string.group_remove);
                        Toast.makeText(getApplicationContext(), String.format(toastStr, title), Toast.LENGTH_SHORT).show();
                    }
                });
                db.delete("channel", "cid=?", new String[]{szGroupID});
                db.delete("conversation", "pid=? and tid=?", new String[]{String.valueOf(szMyUserID), szGroupID});
                db.delete("message", "talker=?", new String[]{szGroupID});
                isMeDel = true;
                Intent finishIntent = new Intent("im_receive_msg");
                finishIntent.putExtra("finish", true);
                MyApp.getContext().sendBroadcast(finishIntent);
                Intent intent = new Intent("video_finish");
                intent.putExtra("groupid", szGroupID);
                MyApp.getContext().sendBroadcast(intent);
                break;
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();

        EventBus.getDefault().post(new DelGroupMumberSuccessEvent(szGroupID));
        EventBus.getDefault().post(new RefershGroupEvent(szGroupID));
        EventBus.getDefault().post(new DeleteSelfGroupEvent(szGroupID, isMeDel));
        EventBus.getDefault().post(new GroupListEvent());
        // GroupUserExitCheckEvent is posted only for channels whose stored version is "1".
        if (channelPojo != null && "1".equals(channelPojo.getVersion())) {
            EventBus.getDefault().post(new GroupUserExitCheckEvent());
        }
        EventBus.getDefault().post(new DeleteGroupHeadEvent(szGroupID, vStrList));
    }

    @Override
    public void OnCreateGroupSuccess(String szSrcUserID, String groupid, String szGroupName, StrList vStrList) {
        super.OnCreateGroupSuccess(szSrcUserID, groupid, szGroupName, vStrList);
        ChannelPojo pojo = new ChannelPojo();
        pojo.setChannelId(groupid);
        pojo.setChannelName(szGroupName);
        pojo.setCreateId(szSrcUserID);
        pojo.setClosed(1);
        pojo.setmId(MyApp.getInstance().getAccount().getUserid());
        pojo.save();
        if (!IMCache.getInstance().containsByKey(groupid) && szSrcUserID.equals(MyApp.getInstance().getAccount().getUserid())) {
            EventBus.getDefault().post(new CreateGroupSuccessEvent(pojo));
        }
        IMCache.getInstance().addGroupCache(groupid, pojo);
        IMCache.getInstance().getNickNameCache().edit().putString(groupid, szGroupName).commit();
        EventBus.getDefault().post(new RefershGroupEvent(groupid, szGroupName));
        EventBus.getDefault().post(new GroupListEvent());
        EventBus.getDefault().post(new GroupHeadImageEvent(groupid, vStrList));
        //群创建成功后清空缓存的人员列表
        IMCache.getInstance().clearCheckRequest();
        IMCache.getInstance().clearSecondRequest();
        IMCache.getInstance().clearAddmenberModel();
        IMCache.getInstance().ClearchoosedeptMap();
    }

    @Override
    public void OnGetRecentChatMsgSuccess(String szTargetID, UserRecentChatInfoList vUserRecentChatInfoList) {
        super.OnGetRecentChatMsgSuccess(szTargetID, vUserRecentChatInfoList);
    }

    @Override
    public void OnCreateGroupFailed(String szSrcUserID, String szMessageID) {
        super.OnCreateGroupFailed(szSrcUserID, szMessageID);
        EventBus.getDefault().post(new CreateGroupFailedEvent());
    }

    @Override
    public void OnDismissGroupSuccess(String szTargetID, final String groupid) {
        super.OnDismissGroupSuccess(szTargetID, groupid);
        final String szGroupID = groupid;
        final ChannelPojo channelPojo = new Select().from(ChannelPojo.class).where("cid=?", szGroupID).executeSingle();
        handler.post(new Runnable() {
            @Override
            public void run() {
                String title = channelPojo == null ? "" : channelPojo.getChannelName();
                String toastStr = "[%s]" + MyApp.getContext().getResources().getString(R.string.group_dissolved);
                Toast.makeText(getApplicationContext(), String.format(toastStr, title), Toast.LENGTH_SHORT).show();
            }
        });

        new Delete().from(ChannelPojo.class).where("cid=?", szGroupID).execute();
        new Delete().from(ConversationPojo.class).where("pid=? and tid=? and cid=?", MyApp.getInstance().getAccount().getUserid(), szGroupID, MyApp.getInstance().getAccount().getCid()).execute();
        new Delete().from(MessagePojo.class).where("talker=?", szGroupID).execute();

        EventBus.getDefault().post(new RefershGroupEvent());
        EventBus.getDefault().post(new DeleteSelfGroupEvent(szGroupID, true));
        EventBus.getDefault().post(new GroupListEvent());
    }

    @Override
    public void OnDelGroupMemberFailed(String szGroupID, String szMessageID) {
        super.OnDelGroupMemberFailed(szGroupID, szMessageID);
    }

    @Override
    public void OnDismissGroupFailed(String szTargetID, String szMessageID) {
        super.OnDismissGroupFailed(szTargetID, szMessageID);
    }

    @Override
    public void OnUserExitForIosSuccess(String szMessageID) {
        super.OnUserExitForIosSuccess(szMessageID);

        Logger.w("== OnUserExitForIosSuccess --> disConnectIM ==");
        disConnectIM();
        MyApp.getContext().
                getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE)
                .edit().putBoolean("login_action_self", false).commit();
        PushSDK.getInstance().unRegisterApp();
        Logger.w("service: 开始stop service");
        Intent intent = new Intent(AutostartServer.class.getName());
        intent.setPackage(getPackageName());
        stopService(intent);
    }

    @Override
    public void OnUserExitForIosFailed(String szMsg, String szMessageID) {
        super.OnUserExitForIosFailed(szMsg, szMessageID);
    }

    @Override
    public void OnServHasRecvMsg(String szTargetID, String szMsg, long lTime) {
        super.OnServHasRecvMsg(szTargetID, szMsg, lTime);
        MessageTracker.getInstance().removeTrack(szMsg);
    }

    @Override
    public void OnServHasRecvGroupMsg(String szTargetID, String szMsg, long lTime) {
        super.OnServHasRecvGroupMsg(szTargetID, szMsg, lTime);
        MessageTracker.getInstance().removeTrack(szMsg);
    }

    @Override
    public void OnServHasRecvMultiMsg(String szTargetID, String szMsg, long lTime) {
        super.OnServHasRecvMultiMsg(szTargetID, szMsg, lTime);
    }

    @Override
    public void OnRefuseVideoSuccess(String szSrcUserID, String szDstUserID, String szVideoID) {
        super.OnRefuseVideoSuccess(szSrcUserID, szDstUserID, szVideoID);

    }

    @Override
    public void OnRefuseVideoFailed(String szSrcUserID, String szVideoID) {
        super.OnRefuseVideoFailed(szSrcUserID, szVideoID);
    }


    @Override
    public void OnMobileGetRoleInGroupSuccess(String szGroupID, String szUserID, GroupRole eGroupRole) {
        super.OnMobileGetRoleInGroupSuccess(szGroupID, szUserID, eGroupRole);
        EventBus.getDefault().post(new GetRoleSuccessEvent(eGroupRole));

    }

    @Override
    public void OnMobileGetRoleInGroupFailed(String szSrcUserID, String szGroupID) {
        super.OnMobileGetRoleInGroupFailed(szSrcUserID, szGroupID);
        EventBus.getDefault().post(new GetRoleFailedEvent());
    }

    @Override
    public void OnCreateMeetingFailed(String szUserID, String szMessageID) {
        super.OnCreateMeetingFailed(szUserID, szMessageID);
        EventBus.getDefault().post(new MeetingFailEvent(szMessageID, "creatmeetingfail"));
    }

    @Override
    public void OnAddMeetingMemberFailed(String szUserID, String szMessageID) {
        super.OnAddMeetingMemberFailed(szUserID, szMessageID);
        EventBus.getDefault().post(new MeetingFailEvent(szMessageID, "addmeetingfailed"));
    }

    @Override
    public void OnDelMeetingMemberSuccess(final String szSrcUserID, String szMessageID, StrList vStrList) {
        super.OnDelMeetingMemberSuccess(szSrcUserID, szMessageID, vStrList);
        final String meetingid = szMessageID;
        // 获取单条会议
        MeetingPojo meeting = new Select().from(MeetingPojo.class).where("meetingId=?", meetingid).executeSingle();
        final String myId = MyApp.getInstance().getAccount().getUserid();

        if (meeting != null) {

            Map<String, String> emplyIdsMap = new HashMap<String, String>();
            Map<String, String> cotactsIdsMap = new HashMap<String, String>();
            Map<String, String> localidsMap = new HashMap<String, String>();
            if (!TextUtils.isEmpty(meeting.getEmployeeIDs())) {
                String[] emplyeeIds = meeting.getEmployeeIDs().split(",");
                for (int i = 0; i < emplyeeIds.length; i++) {
                    if (!TextUtils.isEmpty(emplyeeIds[i])) {
                        emplyIdsMap.put(emplyeeIds[i], emplyeeIds[i]);
                    }
                }
            }
            if (!TextUtils.isEmpty(meeting.getContactsIDs())) {
                String[] contactids = meeting.getContactsIDs().split(",");
                for (int i = 0; i < contactids.length; i++) {
                    if (!TextUtils.isEmpty(contactids[i])) {
                        cotactsIdsMap.put(contactids[i], contactids[i]);
                    }
                }
            }
            if (!TextUtils.isEmpty(meeting.getLocalIDs())) {
                String[] localids = meeting.getLocalIDs().split(",");
                for (int i = 0; i < localids.length; i++) {
                    if (!TextUtils.isEmpty(localids[i])) {
                        // Local ids are keyed by the second dash-separated piece, so "p-u7" and
                        // "p-u7-x" are both keyed "u7", while the map keeps the whole entry as its
                        // value.
                        String id = localids[i].split("-")[1];
                        localidsMap.put(id, localids[i]);
                    }
                }
            }
            boolean isMeDel = false;
            for (int k = 0; k < vStrList.size(); k++) {
                String string = vStrList.get(k);
                if (string.equals(myId)) {
                    isMeDel = true;
                }
                // Each removed id is taken out of all three maps, since the reply does not say
                // which list it belonged to.
                emplyIdsMap.remove(string);
                cotactsIdsMap.remove(string);
                localidsMap.remove(string);
            }
            meeting.setEmployeeIDs(mapToId(emplyIdsMap));
            meeting.setContactsIDs(mapToId(cotactsIdsMap));
            meeting.setLocalIDs(mapToId(localidsMap));
            meeting.save();
            // The event carries the first removed id as the member of interest.
            EventBus.getDefault().post(new DelMeetingMemberEvent(meeting, isMeDel, vStrList.get(0)));

            final String title = meeting.getMeetingName();

            if (isMeDel) {
                new Delete().from(MeetingPojo.class).where("meetingId=?", meetingid).execute();
                // 清空会话记录
                new Delete().from(ConversationPojo.class).where("tid=? and pid=?", meetingid, myId).execute();// 清空最近联系人列表
                // Only messages whose sender is this account are deleted, not every message of the
                // meeting.
                new Delete().from(MessagePojo.class).where("talker=? and sender=?", meetingid, myId).execute();
                // 通知聊天界面销毁
                Intent finishIntent = new Intent("im_receive_msg");
                finishIntent.putExtra("finish", true);
                MyApp.getContext().sendBroadcast(finishIntent);
                Intent intent = new Intent("video_finish");
                intent.putExtra("groupid", meetingid);
                MyApp.getContext().sendBroadcast(intent);
                //刷新会议列表
                sendBroadcast(new Intent("refersh_meeting"));
                EventBus.getDefault().post(new RefershMeetingEvent(meetingid));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        //告诉用户已解散
                        Toast.makeText(getApplicationContext(), title + MyApp.getContext().getResources().getString(R.string.meet_dissolved), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    /**
     * Joins the map's values, each followed by a comma: values u1 and u2 give "u1,u2," and an
     * empty map gives "". HashMap iteration order applies, so the rewritten list may come out in a
     * different order. Values are used because the local-id map keys differ from the stored
     * entries.
     */
    private String mapToId(Map<String, String> map) {
        String ids = "";
        for (String string : map.values()) {
            ids += string + ",";
        }
        return ids;
    }

    @Override
    public void OnDelMeetingMemberFailed(String szUserID, String szMessageID) {
        super.OnDelMeetingMemberFailed(szUserID, szMessageID);
    }

    @Override
    public void OnEndMeetingFailed(String szUserID, String szMessageID) {
        super.OnEndMeetingFailed(szUserID, szMessageID);
        EventBus.getDefault().post(new MeetingFailEvent(szMessageID, "endmeetingfail"));
    }

    @Override
    public void OnDismissMeetingSuccess(String szSrcUserID, String szMessageID) {
        super.OnDismissMeetingSuccess(szSrcUserID, szMessageID);
        final String szGroupID = szMessageID;
        //清空我的会议
        new Delete().from(MeetingPojo.class).where("meetingId=?", szGroupID).execute();
        // 会议缓存中删除该会议
        IMCache.getInstance().removeMeetingCache(szGroupID);
        //清空最近联系人列表
        new Delete().from(ConversationPojo.class).where("conversation_type=? and tid=?", 2, szGroupID).execute();
        if (szGroupID.equals(MyApp.getInstance().getCurrentConversationId())) {
            EventBus.getDefault().post(new DismissMeetingevent());
        }

        if (szGroupID.equals(MyApp.getInstance().getCurrentConversationId())) {
            Intent intent = new Intent("zwtx_action_refersh_meeting_detail");
            intent.putExtra("model", "del");
            sendBroadcast(intent);

        }
        //刷新会议列表
        sendBroadcast(new Intent("refersh_meeting"));
        EventBus.getDefault().post(new RefershMeetingEvent(szGroupID));
    }

    @Override
    public void OnDismissMeetingFailed(String szUserID, String szMessageID) {
        super.OnDismissMeetingFailed(szUserID, szMessageID);
    }

    @Override
    public void OnMeetingDataList(MeetingInfoList vMeetingInfoList) {
        super.OnMeetingDataList(vMeetingInfoList);
        //清除会议数据
        if (vMeetingInfoList.size() > 0) {
            MeetingPojo.groupUpdateBatch(vMeetingInfoList);
        } else {
            new Delete().from(MeetingPojo.class).where("mId=?", MyApp.getInstance().getAccount().getUserid()).execute();
        }
    }

    @Override
    public void OnNewNoticeMessageSuccess(String szSrcUserID, String szGroupID, MessageType eMessageType,
                                          String szTitle, String szContent, String szURL, FontInfo pFontInfo, String szMsgID) {
        super.OnNewNoticeMessageSuccess(szSrcUserID, szGroupID, eMessageType, szTitle, szContent, szURL, pFontInfo, szMsgID);
    }

    @Override
    public void OnGetMeetingDetailInfo(String szSrcUserID, String szMessageID, AttachFileList vAttachFileList,
                                       MeetingState eMeetingState, long lMeetingStartTime, long lMeetingEndTime, String szMeetingCreatorID,
                                       String szContent) {
        super.OnGetMeetingDetailInfo(szSrcUserID, szMessageID, vAttachFileList, eMeetingState, lMeetingStartTime,
                lMeetingEndTime, szMeetingCreatorID, szContent);
        MeetingPojo meeting = new Select().from(MeetingPojo.class).where("meetingId=?", szMessageID).executeSingle();
        if (meeting != null) {
            meeting.setComment(szContent);
        }
        if (eMeetingState == MeetingState.Meeting_Doing) {
            if (meeting != null) {
                meeting.setStatus(1);
            }
            OnlineCache.getInstance().putMeeting(szMessageID);
        } else {
            if (meeting != null) {
                meeting.setStatus(0);
            }
            OnlineCache.getInstance().removeMeeting(szMessageID);
        }
        if (meeting != null) {
            meeting.save();
        }
        IMCache.getInstance().addMeetingDetail(szMessageID, vAttachFileList);
        if (szMessageID.equals(MyApp.getInstance().getCurrentConversationId())) {
            Intent intent = new Intent("zwtx_action_refersh_meeting_detail");
            intent.putExtra("model", "detail");
            intent.putExtra("refersh", true);
            sendBroadcast(intent);
        }
    }

    @Override
    public void OnGetMeetingDetailInfoFailed(String szSrcUserID, String szMessageID) {
        super.OnGetMeetingDetailInfoFailed(szSrcUserID, szMessageID);
    }

    @Override
    public void OnUpFileFinishInMeetSuccess(String szMessageID, AttachFile pAttachFile) {
        super.OnUpFileFinishInMeetSuccess(szMessageID, pAttachFile);
        IMCache.getInstance().addMeetingDetail(szMessageID, pAttachFile);
        Intent intent = new Intent("zwtx_action_refersh_meeting_detail");
        intent.putExtra("model", "detail");
        sendBroadcast(intent);
    }

    @Override
    public void OnUpFileFinishInMeetFailed(String szMessageID, String szFileID) {
        super.OnUpFileFinishInMeetFailed(szMessageID, szFileID);
    }

    @Override
    public void OnMeetMessage(String szSrcUserID, String szGroupID, MessageType eMessageType, long lTime, String szMessage, FontInfo pFontInfo, String szMsgID) {
        super.OnMeetMessage(szSrcUserID, szGroupID, eMessageType, lTime, szMessage, pFontInfo, szMsgID);

        String szMyUserID = MyApp.getInstance().getAccount().getUserid();
        // 返回消息接收成功
        clientConnection.sendMessage(SendRequest.MsgHasRecved(szMyUserID, szMsgID));

        MessagePojo msg;


        msg = MessagePojo.save(szMessage, eMessageType, szSrcUserID, szGroupID, MyApp.getInstance().getAccount().getCid(), MyApp.getInstance().getAccount().getVid(), lTime, true, szMsgID);

        if (!TextUtils.isEmpty(msg.getContent())) {
            boolean isForeground = isForeground();
            if (isForeground) {
                MediaPlayService.getInstance().playMsg();
            }
            ConversationPojo conv = new Select().from(ConversationPojo.class).where("pid = ? and tid = ? and cid = ?", MyApp.getInstance().getAccount().getUserid(), szGroupID, MyApp.getInstance().getAccount().getCid()).executeSingle();
            if (conv == null) {
                conv = new ConversationPojo();
                conv.setPid(MyApp.getInstance().getAccount().getUserid());
                conv.setTid(szGroupID);
                conv.setCid(MyApp.getInstance().getAccount().getCid());
            }
            //不用incrementRead或者updateViewCache方法，保存msg时直接修改会话记录。
            if (szGroupID.equals(MyApp.getInstance().getCurrentConversationId())) {
                conv.setIsRead(0);
                conv.setIsatmsg(0);
            } else {
                conv.setIsRead(conv.getIsRead() + 1);
                conv.setIsatmsg(0);
            }
            String senderName = "";
            if (szMessage.startsWith("$^$")) {
                // Splits the content on the escaped pattern. With exactly three pieces the preview
                // is the middle piece in brackets followed by the third: pieces "", "A", "hi" give
                // "[A]hi". Any other count leaves the preview empty.
                String[] contnetArray = msg.getContent().split("\\u0024\\u005E\\u0024");
                if (contnetArray.length == 3) {
                    senderName = "[" + contnetArray[1] + "]";
                    senderName += contnetArray[2];
                }
                conv.setLastMsg(senderName);
                conv.setcType(2);
                conv.update(true, conv.getTid());
            } else {
                conv.setLastMsg("$^$" + szSrcUserID + "$^$" + msg.getContent());
                conv.setcType(2);
                conv.update(true, conv.getTid());

                PersonPojo person = new Select().from(PersonPojo.class).where("pid = ? and cid = ? and vid=?", szSrcUserID, MyApp.getInstance().getAccount().getCid(), MyApp.getInstance().getAccount().getVid()).executeSingle();
                // A known sender contributes "<name>:", while an unknown one gets the uknown_ii
                // string with no colon added.
                String userName = person == null ? MyApp.getContext().getResources().getString(R.string.uknown_ii) : person.getName() + ":";
                senderName = userName + msg.getContent();
                msg.setContent(senderName);
            }

            if (!isForeground) {
                try {
                    MeetingPojo meetingPojo = new Select().from(MeetingPojo.class).where("meetingId=?", szGroupID).executeSingle();
                    String title = meetingPojo == null ? MyApp.getContext().getResources().getString(R.string.uknown) : meetingPojo.getMeetingName();
                    // The notification uses the meeting name, or the uknown string, as title and
                    // the composed sender text as body.
                    updateNotification(title, senderName, true, true, true);
                    //发送通知到Gear 客户端
                    sendToGear(szSrcUserID, szGroupID, title, eMessageType, senderName);
                } catch (Exception e) {

                }

            }
            // The meeting is looked up again here, so the name in the event is fetched even when
            // the app is in front.
            MeetingPojo meetingPojo = new Select().from(MeetingPojo.class).where("meetingId=?", szGroupID).executeSingle();

            EventBus.getDefault().post(new ReceiveMsgEvent(msg, meetingPojo == null ? null : meetingPojo.getMeetingName(), conv.getIsRead(), 0, 2, lTime));
        }
    }

    @Override
    public void OnMeetMsgFailed(String szTargetID, String szMessageID) {
        super.OnMeetMsgFailed(szTargetID, szMessageID);
    }

    @Override
    public void OnDelFileInMeetSuccess(String szMessageID, String szFileID, String szGroupID) {
        super.OnDelFileInMeetSuccess(szMessageID, szFileID, szGroupID);
        IMCache.getInstance().removeFileById(szFileID, szGroupID);
        Intent intent = new Intent("zwtx_action_refersh_meeting_detail");
        intent.putExtra("model", "detail");
        sendBroadcast(intent);
    }

    @Override
    public void OnDelFileInMeetFailed(String szMessageID, String szFileID) {
        super.OnDelFileInMeetFailed(szMessageID, szFileID);
    }

    @Override
    public void OnCreateMeetingSuccess(String szSrcUserID, String szMessageID, String szContent, StrList vStrList,
                                       long lTime, String szMeetingID) {
        super.OnCreateMeetingSuccess(szSrcUserID, szMessageID, szContent, vStrList, lTime, szMeetingID);
        //存储会议id名称用来作为通知tag

        IMCache.getInstance().getNickNameCache().edit().putString(szMessageID, szContent).commit();

        MeetingPojo pojo = new MeetingPojo();
        pojo.setStatus(1);
        OnlineCache.getInstance().putMeeting(szMessageID);
        pojo.setCreaterId(szSrcUserID);
        pojo.setMeetingName(szContent);
        pojo.setStartTime(lTime);
        String employIds = "";// 联系人id拼接
        for (int i = 0, size = vStrList.size(); i < size; i++) {

            employIds = employIds + vStrList.get(i) + ",";

        }
        pojo.setEmployeeIDs(employIds);


        pojo.setMeetId(szMessageID);
        pojo.setmId(MyApp.getInstance().getAccount().getUserid());
        pojo.save();
        if (szSrcUserID.equals(MyApp.getInstance().getAccount().getUserid())) {
            EventBus.getDefault().post(new CreateMeetingEvent(pojo));
        }
        //刷新会议列表
        sendBroadcast(new Intent("refersh_meeting"));
        EventBus.getDefault().post(new RefershMeetingEvent(szMessageID));
    }

    @Override
    public void OnAddMeetingMemberSuccess(String szSrcUserID, MeetingInfo pMeetingInfo, StrList vStrList) {
        super.OnAddMeetingMemberSuccess(szSrcUserID, pMeetingInfo, vStrList);
        //添加成员
        MeetingPojo pojo = new Select().from(MeetingPojo.class).where("meetingId=?", pMeetingInfo.szMeetingID).executeSingle();
        //存在会议
        if (pojo != null) {
            if (TextUtils.isEmpty(pojo.getContactsIDs())) {
                pojo.setContactsIDs("");
            }
            if (TextUtils.isEmpty(pojo.getEmployeeIDs())) {
                pojo.setEmployeeIDs("");
            }
            for (int i = 0; i < vStrList.size(); i++) {
                String addId = vStrList.get(i);
                if (addId.startsWith("#")) {
                    pojo.setContactsIDs(pojo.getContactsIDs() + addId + ",");
                } else {
                    pojo.setEmployeeIDs(pojo.getEmployeeIDs() + addId + ",");
                }
            }
            pojo.save();

        } else {//不存在此会议，则建立新会议
            pojo = new MeetingPojo();
            pojo.setMeetId(pMeetingInfo.szMeetingID);
            String employeeId = "";// 联系人id拼接
            String contactsId = "";// 公共联系人id拼接
            StrList strList = pMeetingInfo.szMemberList;
            if (strList == null || strList.size() <= 0) {
                employeeId = "";
            } else {
                employeeId = "";
                int contactsSize = strList.size();
                for (int i = 0; i < contactsSize; i++) {
                    String memberId = strList.get(i);
                    if (memberId.startsWith("#")) {
                        contactsId = contactsId + memberId + ",";
                    } else {
                        employeeId += memberId + ",";
                    }
                }
            }
            pojo.setEmployeeIDs(employeeId);
            pojo.setContactsIDs(contactsId);
            pojo.setMeetingName(pMeetingInfo.szMeetingTitle);
            pojo.setCreaterId(pMeetingInfo.szCreaterID);
            if (pMeetingInfo.eState == MeetingState.Meeting_Doing) {
                pojo.setStatus(1);
                OnlineCache.getInstance().putMeeting(pMeetingInfo.szMeetingID);
            } else {
                pojo.setStatus(0);
                OnlineCache.getInstance().removeMeeting(pMeetingInfo.szMeetingID);
            }
            pojo.setStartTime(pMeetingInfo.ulStartTime);
            pojo.setmId(MyApp.getInstance().getAccount().getUserid());
            pojo.save();
        }
        if (szSrcUserID.equals(MyApp.getInstance().getAccount().getUserid())) {
            EventBus.getDefault().post(new AddMeetingMemberSuccessEvent(pojo.getMeetId()));
        }
        //刷新会议列表
        sendBroadcast(new Intent("refersh_meeting"));
    }

    @Override
    public void OnEndMeetingSuccess(String szSrcUserID, String szMessageID, String szContent, long lTime) {
        super.OnEndMeetingSuccess(szSrcUserID, szMessageID, szContent, lTime);
        // 查询已存在的会议--保存会议总结
        MeetingPojo pojo = new Select().from(MeetingPojo.class).where("meetingId=?", szMessageID).executeSingle();
        if (pojo != null) {
            pojo.setComment(szContent);
            pojo.setStatus(0);
            OnlineCache.getInstance().removeCache(szMessageID);
            pojo.save();
        }
        OnlineCache.getInstance().removeMeeting(szMessageID);
        if (szMessageID.equals(MyApp.getInstance().getCurrentConversationId())) {
            EventBus.getDefault().post(new EndMeetingSuccessEvent(szContent));// 结束成功
        }

        //刷新会议角标 状态
        if (szMessageID.equals(MyApp.getInstance().getCurrentConversationId())) {
            Intent intent = new Intent("zwtx_action_refersh_meeting_detail");
            intent.putExtra("model", "end");
            sendBroadcast(intent);
        }
        //刷新会议列表
        sendBroadcast(new Intent("refersh_meeting"));
        EventBus.getDefault().post(new UserOnlineEvent(szMessageID));
    }

    @Override
    public void OnGetServTimeSuccess(String szTargetID, long lNowTime) {
        super.OnGetServTimeSuccess(szTargetID, lNowTime);
        String zoneId = TimeZone.getDefault().getID();
        TimeZone tmZone = TimeZone.getTimeZone(zoneId);
        // UTC时间就是 1970年 1月 1日 00:00:00 以来的毫秒数
        // 本地时间就是 1970年 1月 1日 00:00:00 + Local偏移量 以来的毫秒数
        long serverUtcTime = lNowTime + tmZone.getRawOffset();
        long serverLocalTime = System.currentTimeMillis();
        long timeDiff = serverLocalTime - serverUtcTime;
        MyApp.getInstance().setTimeDiff(timeDiff);
    }

    @Override
    public void OnRequestAVSuccess(String szSrcUserID, String szTargetID, int nAVType) {
        super.OnRequestAVSuccess(szSrcUserID, szTargetID, nAVType);

    }

    @Override
    public void OnRequestAVFailed(String szTargetID, String szVideoID) {
        super.OnRequestAVFailed(szTargetID, szVideoID);
    }

    @Override
    public void OnSendLocalSdpToRemoteSuccess(String szTargetID, String szVideoID, String szSDP) {
        super.OnSendLocalSdpToRemoteSuccess(szTargetID, szVideoID, szSDP);
        // Keeps the last SDP the server confirmed on MyApp.
        MyApp.getInstance().setLastSdb(szSDP);
    }

    @Override
    public void OnSendLocalSdpToRemoteFailed(String szTargetID, String szVideoID) {
        super.OnSendLocalSdpToRemoteFailed(szTargetID, szVideoID);
    }


    @Override
    public void OnUserRoamMessage2Success(String szUserID, String szTargetID, int iSumMsgCount,
                                          int iCurMsgCount, int iCurIndex, UserMsgInfoList2 vUserMsgInfoList) {
        super.OnUserRoamMessage2Success(szUserID, szTargetID, iSumMsgCount, iCurMsgCount, iCurIndex, vUserMsgInfoList);
        boolean firstRequest = !IMCache.getInstance().hadChatRequest(szTargetID);
        if (firstRequest) {
            IMCache.getInstance().setChatRequest(szTargetID);
        }
        MessagePojo.roamMessageBatch2(vUserMsgInfoList, iCurIndex, szTargetID);
        if (szTargetID.equals(MyApp.getInstance().getCurrentConversationId())) {
            EventBus.getDefault().post(new RomaMsgSuccessEvent(firstRequest, vUserMsgInfoList.size(), iCurIndex));
        }
    }

    @Override
    public void OnUserRoamMessage2Failed(String szUserID, String szTargetID) {
        super.OnUserRoamMessage2Failed(szUserID, szTargetID);
    }

    @Override
    public void OnUserLoginSuccess(boolean bRet) {
        super.OnUserLoginSuccess(bRet);
        MyApp.getContext().
                getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE)
                .edit().putBoolean("login_action_self", true).commit();
        if (!bRet) {
            Logger.w("== OnUserLoginSuccess  kick off ==");
            Intent intent = new Intent();
            intent.setClassName(getPackageName(), "cn.com.quarelor.ldbook.DialogActivity");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            Logger.w("== OnUserLoginSuccess : kick off --> disConnectIM ==");
            disConnectIM();
            return;
        }

        //注册系统通知回调
        TruePushManager.getInstance().on();
        //开启心跳
        startHeartBeat();
        MyApp.getInstance().setConnected(true);
        connecting = false;
        // The RECEIVING status stays until OnGetRecentChatMsgSuccess3 posts NOMAL.
        EventBus.getDefault().post(new ConnectStatusEvent(ConnectStatusEvent.ConnectStatus.RECEIVING, "收取中..."));
        clientConnection.sendMessage(SendRequest.UserOnlineList(MyApp.getInstance().getAccount().getUserid(), TerminalType.TerminalType_Android));
        byte[] getServTime = SendRequest.GetServTime(MyApp.getInstance().getAccount().getUserid());
        clientConnection.sendMessage(getServTime);
        Intent intent = new Intent("zwtx_action_reconnect");
        sendBroadcast(intent);

    }

    @Override
    public void OnUserFileMsgFailed(String szSrcUserID, String szLocalFileID) {
        super.OnUserFileMsgFailed(szSrcUserID, szLocalFileID);
        if (fileListener != null) {
            fileListener.OnUserFileMsgFailed(szLocalFileID);
        }
    }

    @Override
    public void OnUserFileMsgSuccess(String szSrcUserID, String szLocalFileID, int iSumMsgCount, int iCurMsgCount, int iCurIndex, UserMsgInfoList2 vUserMsgInfoList) {
        super.OnUserFileMsgSuccess(szSrcUserID, szLocalFileID, iSumMsgCount, iCurMsgCount, iCurIndex,
                vUserMsgInfoList);
        if (fileListener != null) {
            fileListener.OnUserFileMsgSuccess(iCurIndex, vUserMsgInfoList);
        }
    }

    @Override
    public void OnSetGroupNameSuccess(String szGroupID, String szGroupName, String szGroupIcon) {
        super.OnSetGroupNameSuccess(szGroupID, szGroupName, szGroupIcon);
        if (!TextUtils.isEmpty(szGroupName)) {
            ChannelPojo.updateGroupName(szGroupID, szGroupName);
        }
        if (!TextUtils.isEmpty(szGroupIcon)) {
            ChannelPojo.updateGroupIcon(szGroupID, szGroupIcon);
        }
        IMCache.getInstance().getNickNameCache().edit().putString(szGroupID, szGroupName).commit();
        EventBus.getDefault().post(new RenameGroupEvent(szGroupID, szGroupName, szGroupIcon, true));
        Intent intent = new Intent("zwtx_action_refersh_group_name");
        intent.putExtra("newName", szGroupName);
        intent.putExtra("groupid", szGroupID);
        sendBroadcast(intent);
        EventBus.getDefault().post(new GroupListEvent());
    }

    @Override
    public void OnRemoveRecentChatMsgSuccess(String szSrcUserID, String szTargetID) {
        super.OnRemoveRecentChatMsgSuccess(szSrcUserID, szTargetID);
    }

    @Override
    public void OnRemoveRecentChatMsgFailed(String szSrcUserID, String szTargetID) {
        super.OnRemoveRecentChatMsgFailed(szSrcUserID, szTargetID);
    }

    @Override
    public void OnSetClientUserChatStateSuccess(String szSrcUserID, String szDstUserID, int iState) {
        super.OnSetClientUserChatStateSuccess(szSrcUserID, szDstUserID, iState);
    }

    @Override
    public void OnDeleteOfficialGroupSuccess(String szSrcUserID, String szGroupID) {
        super.OnDeleteOfficialGroupSuccess(szSrcUserID, szGroupID);
    }

    @Override
    public void OnDeleteOfficialGroupFailed(String szSrcUserID, String szMsg) {
        super.OnDeleteOfficialGroupFailed(szSrcUserID, szMsg);
    }

    @Override
    public void OnUserEnableSuccess(String szSrcUserID, String szTargetID, boolean bEnable) {
        super.OnUserEnableSuccess(szSrcUserID, szTargetID, bEnable);
        if (szTargetID.equals(MyApp.getInstance().getAccount().getUserid())) {
            SharedPreferences.Editor editor = MyApp.getContext().getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE).edit();
            editor.putBoolean("isKick", true);
            editor.commit();
            MyApp.getInstance().setLoginOut(true);
            if(isForeground()){
                Intent intent = new Intent();
                intent.setClassName(getPackageName(), "cn.com.quarelor.ldbook.DialogActivity");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("model", getString(R.string.im_closed_tip));
                startActivity(intent);
            }
            Logger.w("== OnUserEnableSuccess --> disConnectIM ==");
            disConnectIM();
        } else {
            new Delete().from(PersonPojo.class).where("pid=?", szTargetID).execute();
            new Delete().from(ConversationPojo.class).where("tid=?", szTargetID).execute();
            sendBroadcast(new Intent("zwtx_action_refersh_group_name"));
        }
    }

    @Override
    public void OnPublishNoticeSuccess(String szSrcUserID, int nType, String szNoticeID, String szNoticeTitle, String szNoticeContent) {
        super.OnPublishNoticeSuccess(szSrcUserID, nType, szNoticeID, szNoticeTitle, szNoticeContent);
    }

    @Override
    public void OnServerDeleteUserSuccess(String szSrcUserID, String szTargetID) {
        super.OnServerDeleteUserSuccess(szSrcUserID, szTargetID);
        if (szTargetID.equals(MyApp.getInstance().getAccount().getUserid())) {
            SharedPreferences.Editor editor = MyApp.getContext().getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE).edit();
            editor.putBoolean("isKick", true);
            editor.commit();
            MyApp.getInstance().setLoginOut(true);
            if(isForeground()){
                Intent intent = new Intent();
                intent.setClassName(getPackageName(), "cn.com.quarelor.ldbook.DialogActivity");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("model", MyApp.getContext().getResources().getString(R.string.account_noexist));
                startActivity(intent);
            }
        }
    }

    @Override
    public void OnWorkingCyclePushDataMsg(String talker, int msgType) {
        EventBus.getDefault().post(new RedEvent());
    }

    @Override
    public void OnThirdForwardSuccess(String userID, String szMsg) {
        EventBus.getDefault().post(new OnthirdEvent(szMsg));
    }

    @Override
    public void OnGetMsgByUserIDSuccess(String szTargetID, long lSendTime, int nCount, int nPageCount, UserMsgInfoList3 vUserMsgInfoList) {
        EventBus.getDefault().post(new GetMsgByUserIDEvent(szTargetID, lSendTime, nCount, nPageCount, vUserMsgInfoList));
    }

    @Override
    public void OnNotifyUserSendStatusSuccess(String szSrcUserID, String szDstUserID, boolean bSendMsg) {
        SharedPreferences.Editor sxShared = MyApp.getContext().getSharedPreferences("XIASHU_USERID", Context.MODE_PRIVATE).edit();
        if (bSendMsg) {
            sxShared.putString(szDstUserID, szDstUserID);
            sxShared.commit();
        } else {
            sxShared.remove(szDstUserID);
            sxShared.commit();
        }
        EventBus.getDefault().post(new SendStatusSuccessEvent());
    }

    @Override
    public void OnSetUserSendStatus(String szSrcUserID, String szDstUserID, boolean bSendMsg) {
        SharedPreferences.Editor linDaoshared = MyApp.getContext().getSharedPreferences("LINDAO_USERID", Context.MODE_PRIVATE).edit();
        if (bSendMsg) {
            linDaoshared.putString(szDstUserID, szDstUserID);
            linDaoshared.commit();
        } else {
            linDaoshared.remove(szDstUserID);
            linDaoshared.commit();
        }
    }




    @Override
    public void OnGetUserSendStatusList(String szSrcUserID, StrList vLinDaoUserList, StrList vXiaShuUserList) {
        Logger.w("== onUserEvent --> OnGetUserSendStatusList ==" + vXiaShuUserList + vLinDaoUserList);
        SharedPreferences.Editor linDaoshared = MyApp.getContext().getSharedPreferences("LINDAO_USERID", Context.MODE_PRIVATE).edit();
        linDaoshared.clear();
        linDaoshared.commit();
        for (int i = 0; i < vLinDaoUserList.size(); i++) {
            String string = vLinDaoUserList.get(i);
            linDaoshared.putString(string, string);
            linDaoshared.commit();
        }

        SharedPreferences.Editor xiaShushared = MyApp.getContext().getSharedPreferences("XIASHU_USERID", Context.MODE_PRIVATE).edit();
        xiaShushared.clear();
        xiaShushared.commit();
        for (int i = 0; i < vXiaShuUserList.size(); i++) {
            String dString = vXiaShuUserList.get(i);
            xiaShushared.putString(dString, dString);
            xiaShushared.commit();
        }
    }

    @Override
    public void OnGroupCreatorChangeSuccess(String data, String oldCreateId, String newCreateId) {
        ChannelPojo.updateGroupCreatUid(data, newCreateId);
        EventBus.getDefault().post(new GroupCreatorChangeEvent(data, oldCreateId, newCreateId));
        EventBus.getDefault().post(new GroupListEvent());
        EventBus.getDefault().post(new RequestEvent());
    }

    @Override
    public void OnGroupMessage3(String szSrcUserID, String szGroupID, MessageType eMessageType, long lTime, String szMessage, FontInfo pFontInfo, String szMsgID, boolean bCallMsg) {
        super.OnGroupMessage3(szSrcUserID, szGroupID, eMessageType, lTime, szMessage, pFontInfo, szMsgID, bCallMsg);
        String tempMsg = szMessage;
        if (eMessageType != MessageType.MessageType_Packet && eMessageType != MessageType.MessageType_PacketTip) {
            if (tempMsg.contains("#!@$#")) {
                tempMsg = tempMsg.substring(0, tempMsg.indexOf("#!@$#"));
            }
            if (tempMsg.contains("$^$")) {
                tempMsg = tempMsg.substring(0, tempMsg.indexOf("$^$"));
            }
        }
        final String myId = MyApp.getInstance().getAccount().getUserid();
        // 已接收到消息回应
        if (myId.equals(szSrcUserID) && eMessageType != MessageType.MessageType_NoticeText) {
            // The acknowledgement is sent only for this account's own messages that are not
            // NoticeText.
            clientConnection.sendMessage(SendRequest.MsgHasRecved(myId, szMsgID));
            // A packet sent by this account is saved as a packet record of type 10 and finishes
            // here.
            if (eMessageType == MessageType.MessageType_Packet) {
                MessagePojo msg = MessagePojo
                        .savePacketMessage(tempMsg, szGroupID, szMsgID, 10, "", MyApp.getInstance().getCurrentTime());
                saveContent(msg, szGroupID, eMessageType, bCallMsg, szSrcUserID, lTime);
                return;
            }
        }


        MessagePojo msg = null;
        // This account's remaining messages become notify records: NoticeFile as type 9, PacketTip
        // as type 12, anything else as type 8. All of them are stamped with MyApp's current time
        // rather than lTime.
        if (myId.equals(szSrcUserID)) {// 群组通知
            if (eMessageType == MessageType.MessageType_NoticeFile) {
                msg = MessagePojo.saveNotifyMessage(tempMsg, szGroupID, szMsgID, 9, "", MyApp.getInstance().getCurrentTime());
            } else if (eMessageType == MessageType.MessageType_PacketTip) {
                // 红包通知
                msg = MessagePojo.saveNotifyMessage(tempMsg, szGroupID, szMsgID,
                        12, "", MyApp.getInstance().getCurrentTime());
            } else {
                msg = MessagePojo.saveNotifyMessage(tempMsg, szGroupID, szMsgID, 8, "", MyApp.getInstance().getCurrentTime());
            }
        } else {
            msg = MessagePojo.save(tempMsg, eMessageType, szSrcUserID, szGroupID, MyApp.getInstance().getAccount().getCid(), MyApp.getInstance().getAccount().getVid(), lTime, true, szMsgID);
        }
        // For a mention, the stored row with this server id gets atmessage = 1 through a raw
        // update; a failure is only logged, and processing goes on.
        if (bCallMsg) {
            System.out.println("the values of bCallMsg is true:" + bCallMsg);
            try {
                SQLiteDatabase db = Cache.openDatabase();
                db.beginTransaction();
                ContentValues values = new ContentValues();
                values.put("atmessage", 1);
                db.update("message", values, "server_id=?", new String[]{szMsgID});
                db.setTransactionSuccessful();
                db.endTransaction();
                values.clear();
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e(e.getMessage());
            }

        }
        if (eMessageType == MessageType.MessageType_PacketTip) {
            // 红包提示框
            msg.setContent(tempMsg.substring(tempMsg.indexOf("#!@$#") + 5, tempMsg.length()));
            msg.setMsgType(13);
            saveContent2(msg, szGroupID, eMessageType, bCallMsg, szSrcUserID, lTime);// 保存，添加到消息列表
        } else {
            saveContent(msg, szGroupID, eMessageType, bCallMsg, szSrcUserID, lTime);
        }
        // A NoticeText additionally posts NotifyEvent after the conversation work.
        if (eMessageType == MessageType.MessageType_NoticeText) {// 发了通知，并且不是文件通知
            EventBus.getDefault().post(new NotifyEvent());
        }
    }

    /**
     * Follows exactly the same steps as saveContent; only the PacketTip path of OnGroupMessage3
     * calls it.
     */
    private void saveContent2(MessagePojo msg, String szGroupID, MessageType eMessageType, boolean cAllMsg,
                              String szSrcUserID, long lTime) {
        if (!TextUtils.isEmpty(msg.getContent())) {
            ChannelPojo group = new Select().from(ChannelPojo.class).where("cid=?", szGroupID).executeSingle();
            boolean isForeground = isForeground();
            // The sound plays in the foreground unless the group's disturb value is 1; a group
            // without a local row still plays it.
            if (isForeground && (group == null || group.getdisturb() != 1)) {
                MediaPlayService.getInstance().playMsg();
            }
            ConversationPojo conv = new Select().from(ConversationPojo.class).where("pid = ? and tid = ? and cid = ?", MyApp.getInstance().getAccount().getUserid(), szGroupID, MyApp.getInstance().getAccount().getCid()).executeSingle();
            if (conv == null) {
                conv = new ConversationPojo();
                conv.setPid(MyApp.getInstance().getAccount().getUserid());
                conv.setTid(szGroupID);
                conv.setCid(MyApp.getInstance().getAccount().getCid());
            }
            //不用incrementRead或者updateViewCache方法，保存msg时直接修改会话记录。
            if (szGroupID.equals(MyApp.getInstance().getCurrentConversationId())) {
                conv.setIsRead(0);
                conv.setIsatmsg(0);
            } else {
                conv.setIsRead(conv.getIsRead() + 1);
                // Only text messages touch the at-flag. A mention sets it to 1, since the count
                // was just raised above 0, and any other message leaves it unchanged. An earlier
                // mention therefore stays marked until the conversation is opened and reset.
                if (eMessageType == MessageType.MessageType_Text) {
                    if (cAllMsg && conv.getIsRead() > 0) {
                        conv.setIsatmsg(1);
                    } else if (conv.getIsRead() == 0) {
                        conv.setIsatmsg(0);
                    }
                }
            }
            String conversationStr = "$^$" + szSrcUserID + "$^$" + msg.getContent();
            System.out.println(conversationStr + "----------" + conversationStr);
            conv.setLastMsg(conversationStr);
            conv.setcType(1);
            conv.update(true, conv.getTid());

            PersonPojo person = new Select().from(PersonPojo.class).where("pid = ? and cid = ? and vid=?", szSrcUserID, MyApp.getInstance().getAccount().getCid(), MyApp.getInstance().getAccount().getVid()).executeSingle();
            String userName = person == null ? MyApp.getContext().getResources().getString(R.string.unknown) : person.getName();
            if (!isForeground) {
                try {
                    String channelName = group == null ? MyApp.getContext().getResources().getString(R.string.unknown)
                            : group.getChannelName();
                    // A group with disturb value 1 gets no system notification, but the Gear
                    // broadcast below still goes out.
                    if (group == null || group.getdisturb() != 1) {
                        updateNotification(MyApp.getContext().getResources().getString(cn.com.quarelor.oa.R.string.app_name), userName + String.format(" (%s) :", channelName) + msg.getContent(), true, true, true);
                    }
                    //发送通知到Gear 客户端
                    sendToGear(szSrcUserID, szGroupID, channelName, eMessageType, userName);
                } catch (Exception e) {
                }

            }
            msg.setContent(userName + ":" + msg.getContent());
            if (group != null) {
                msg.setIcon(group.getIcon());
            }
            EventBus.getDefault().post(new ReceiveMsgEvent(msg, group == null ? null : group.getChannelName(), conv.getIsRead(), conv.getIsatmsg(), 1, lTime));
        }
    }


    /**
     * Common tail for group messages with mention support. Content that is empty after the save
     * ends it. Otherwise it plays a sound or raises a notification, subject to the group's disturb
     * value. It creates or updates the group conversation with the sender embedded in the last
     * message and a new unread count and at-flag. Last, it posts ReceiveMsgEvent with conversation
     * type 1.
     */
    private void saveContent(MessagePojo msg, String szGroupID, MessageType eMessageType, boolean cAllMsg,
                             String szSrcUserID, long lTime) {
        if (!TextUtils.isEmpty(msg.getContent())) {
            ChannelPojo group = new Select().from(ChannelPojo.class).where("cid=?", szGroupID).executeSingle();
            boolean isForeground = isForeground();
            if (isForeground && (group == null || group.getdisturb() != 1)) {
                MediaPlayService.getInstance().playMsg();
            }
            ConversationPojo conv = new Select().from(ConversationPojo.class).where("pid = ? and tid = ? and cid = ?", MyApp.getInstance().getAccount().getUserid(), szGroupID, MyApp.getInstance().getAccount().getCid()).executeSingle();
            if (conv == null) {
                conv = new ConversationPojo();
                conv.setPid(MyApp.getInstance().getAccount().getUserid());
                conv.setTid(szGroupID);
                conv.setCid(MyApp.getInstance().getAccount().getCid());
            }
            //不用incrementRead或者updateViewCache方法，保存msg时直接修改会话记录。
            if (szGroupID.equals(MyApp.getInstance().getCurrentConversationId())) {
                conv.setIsRead(0);
                conv.setIsatmsg(0);
            } else {
                conv.setIsRead(conv.getIsRead() + 1);
                // The mention flag is only evaluated for text messages; other types keep whatever
                // at-flag the row already has.
                if (eMessageType == MessageType.MessageType_Text) {
                    if (cAllMsg && conv.getIsRead() > 0) {
                        conv.setIsatmsg(1);
                    } else if (conv.getIsRead() == 0) {
                        conv.setIsatmsg(0);
                    }
                }
            }
            // Stored as "$^$" + sender id + "$^$" + content, the same form OnGroupMessage uses, so
            // readers can split out the sender.
            String conversationStr = "$^$" + szSrcUserID + "$^$" + msg.getContent();
            System.out.println(conversationStr + "----------" + conversationStr);
            conv.setLastMsg(conversationStr);
            conv.setcType(1);
            conv.update(true, conv.getTid());

            PersonPojo person = new Select().from(PersonPojo.class).where("pid = ? and cid = ? and vid=?", szSrcUserID, MyApp.getInstance().getAccount().getCid(), MyApp.getInstance().getAccount().getVid()).executeSingle();
            String userName = person == null ? MyApp.getContext().getResources().getString(R.string.unknown) : person.getName();
            if (!isForeground) {
                try {
                    String channelName = group == null ? MyApp.getContext().getResources().getString(R.string.unknown)
                            : group.getChannelName();
                    if (group == null || group.getdisturb() != 1) {
                        updateNotification(MyApp.getContext().getResources().getString(cn.com.quarelor.oa.R.string.app_name), userName + String.format(" (%s) :", channelName) + msg.getContent(), true, true, true);
                    }
                    //发送通知到Gear 客户端
                    sendToGear(szSrcUserID, szGroupID, channelName, eMessageType, userName);
                } catch (Exception e) {
                }

            }
            // The name prefix is added after the conversation row is written, so it appears only
            // in the posted event.
            msg.setContent(userName + ":" + msg.getContent());
            if (group != null) {
                msg.setIcon(group.getIcon());
            }
            EventBus.getDefault().post(new ReceiveMsgEvent(msg, group == null ? null : group.getChannelName(), conv.getIsRead(), conv.getIsatmsg(), 1, lTime));
        }
    }

    @Override
    public void OnThirdUserFileMessage(String szSrcUserID, String szDstUserID, long lTime, String szMessage, FontInfo pFontInfo, String szMsgID) {
    }

    @Override
    public void OnThirdGroupFileMessage(String szSrcUserID, String szGroupID, long lTime, String szMessage, FontInfo pFontInfo, String szMsgID) {
    }

    @Override
    public void OnGroupInfoWithMobileSuccess2(GroupInfo2 vGroupInfo) {
        super.OnGroupInfoWithMobileSuccess2(vGroupInfo);

        if (vGroupInfo.szGroupUserList != null) {
            int size = vGroupInfo.szGroupUserList.size();
            Intent intent = new Intent("cn.com.quarelor.ldbook.send_red_bag_action");
            intent.putExtra("count", size);
            sendBroadcast(intent);
        }

        EventBus.getDefault().post(new GetGroupInfoSuccessEvent(vGroupInfo));
    }

    @Override
    public void OnAddGroupMemberSuccess2(String szSrcUserID, GroupInfo2 vGroupInfo) {
        super.OnAddGroupMemberSuccess2(szSrcUserID, vGroupInfo);
        ChannelPojo channelPojo = new Select().from(ChannelPojo.class).where("cid=?", vGroupInfo.szGroupID).executeSingle();
        if(channelPojo == null) {
            channelPojo = new ChannelPojo();
        }
        channelPojo.setChannelId(vGroupInfo.szGroupID);
        channelPojo.setChannelName(vGroupInfo.szGroupName);
        channelPojo.setCreateId(vGroupInfo.szCreaterID);
        channelPojo.setmId(MyApp.getInstance().getAccount().getUserid());
        channelPojo.setDelFlag(String.valueOf(1));
        channelPojo.setClosed(1);
        channelPojo.setdisturb(vGroupInfo.iGroupDisturbState);
        channelPojo.setIcon(vGroupInfo.szGroupHeadPic);
        channelPojo.save();
        EventBus.getDefault().post(new GroupHeadImageEvent(vGroupInfo.szGroupID, vGroupInfo.szGroupUserList));
        EventBus.getDefault().post(new AddGroupMumberSuccessEvent(vGroupInfo.szGroupID));
        EventBus.getDefault().post(new RefershGroupEvent());
        EventBus.getDefault().post(new GetGroupInfoSuccessEvent(vGroupInfo));
    }

    @Override
    public void OnGroupDataList2(GroupInfoList2 vGroupInfoList) {
        super.OnGroupDataList2(vGroupInfoList);
        // Batch-writes the newer group list format and posts a general refresh.
        ChannelPojo.groupUpdateBatch2(vGroupInfoList);
        EventBus.getDefault().post(new RefershGroupEvent());
    }

    @Override
    public void OnGroupRoamMessage5Success(String szSrcUserID, String szGroupID, int iSumMsgCount, int iCurMsgCount, int iCurIndex, GroupMsgInfoList5 vGroupMsgInfoList) {
        super.OnGroupRoamMessage5Success(szSrcUserID, szGroupID, iSumMsgCount, iCurMsgCount, iCurIndex, vGroupMsgInfoList);
        boolean firstRequest = !IMCache.getInstance().hadChatRequest(szGroupID);
        if (firstRequest) {
            IMCache.getInstance().setChatRequest(szGroupID);
        }
        // Saves the page of roamed group messages; the size is only logged, and the event again
        // goes only to the open conversation.
        MessagePojo.roamMessageGroupBatch5(vGroupMsgInfoList, iCurIndex, szGroupID);
        System.out.println("群组消息的长度vGroupMsgInfoList==" + vGroupMsgInfoList.size());
        if (szGroupID.equals(MyApp.getInstance().getCurrentConversationId())) {
            EventBus.getDefault().post(new RomaMsgSuccessEvent(firstRequest, vGroupMsgInfoList.size(), iCurIndex));
        }
    }


    @Override
    public void OnUserChatWave(String szSrcUserID, String szDstUserID) {
    }

    @Override
    public void OnWantBeFriendWithMe(String szSrcUserID, String szSrcUserName) {
    }

    @Override
    public void OnAddFriendUserIDSuccess(String szSrcUserID, String szDstUserID, String szMessageID) {
    }

    @Override
    public void OnAcceptAddFrindUserIDSuccess(String szSrcUserID, String szDstUserID, String szMessageID) {
    }

    @Override
    public void OnSetGroupDisturbStateSuccess(String nouse, String groupID, int nState) {
        super.OnSetGroupDisturbStateSuccess(nouse, groupID, nState);

        ChannelPojo chatidPojo = new Select().from(ChannelPojo.class).where("mid = ? and cid = ?", MyApp.getInstance().getAccount().getUserid(), groupID).executeSingle();

        if (chatidPojo != null) {
            chatidPojo.setdisturb(nState);
            chatidPojo.save();
        }
        EventBus.getDefault().post(nState);
        sendBroadcast(new Intent("zwtx_action_update_icon"));
        EventBus.getDefault().post(new GroupListEvent());
    }

    @Override
    public void OnSearchUserMsgSuccess(String szSrcUserID, String szDstUserID, String szKeyWordBase64,
                                       UserMsgInfoList3 vUserMsgInfoList) {
        super.OnSearchUserMsgSuccess(szSrcUserID, szDstUserID, szKeyWordBase64, vUserMsgInfoList);
        Logger.w("== OnSearchUserMsgSuccess --> OnSearchUserMsgSuccess =="+vUserMsgInfoList);
        EventBus.getDefault().post(new SearchUserMsgEvent(szSrcUserID, szDstUserID, szKeyWordBase64, vUserMsgInfoList));
    }

    @Override
    public void OnSearchGroupOrMeetingMsgSuccess(String szSrcUserID, String szGroupID, String szKeyWordBase64,
                                                 GroupMsgInfoList5 vGroupMsgInfoList) {
        super.OnSearchGroupOrMeetingMsgSuccess(szSrcUserID, szGroupID, szKeyWordBase64, vGroupMsgInfoList);
        Logger.w("== OnSearchGroupOrMeetingMsgSuccess --> OnSearchGroupOrMeetingMsgSuccess =="+vGroupMsgInfoList);
        EventBus.getDefault().post(new SearchGroupOrMeetMsgEvent(szSrcUserID, szGroupID, szKeyWordBase64, vGroupMsgInfoList));
    }

    @Override
    public void OnRevoCationUserMsgSuccess(String szSrcUserID, String szDstUserID, String szMsgID, ChatType eChatType, int iCount, String szGroupMsg, String szMsgSender, MessageType eMessageType, boolean bCallMsg, boolean bDel, String szCacheCount, long lTime) {
        super.OnRevoCationUserMsgSuccess(szSrcUserID, szDstUserID, szMsgID, eChatType, iCount, szGroupMsg, szMsgSender, eMessageType, bCallMsg, bDel, szCacheCount, lTime);

        ConversationPojo conv;
        if (!isForeground()) {
            new Delete().from(MessagePojo.class).where("server_id=?", szMsgID).execute();
        }
        conv = new Select().from(ConversationPojo.class).where("pid = ? and tid = ? and cid=?", MyApp.getInstance().getAccount().getUserid(), eChatType == ChatType.User_Chat ? MyApp.getInstance().getAccount().getUserid().equals(szSrcUserID) ? szDstUserID : szSrcUserID : szDstUserID, MyApp.getInstance().getAccount().getCid()).executeSingle();
        if (conv != null) {
            conv.setIsRead(iCount);
            conv.setIsatmsg(bCallMsg ? 1 : 0);
        }
        // An empty replacement preview deletes every conversation row with that tid, for any pid.
        if ("".equals(szGroupMsg)) {
            new Delete().from(ConversationPojo.class).where("tid=?", eChatType == ChatType.User_Chat ? MyApp.getInstance().getAccount().getUserid().equals(szSrcUserID) ? szDstUserID : szSrcUserID : szDstUserID).execute();
        }
        if (eChatType == ChatType.User_Chat) {
            if (conv != null) {
                conv.setLastMsg(szGroupMsg);
            }
        } else {
            // For group and meeting chats the preview is prefixed with the original sender's name
            // when a person row exists; user chats keep the server text.
            PersonPojo person = new Select().from(PersonPojo.class).where("pid=?", szMsgSender).executeSingle();
            if (person != null) {
                szGroupMsg = person.getName() + ":" + szGroupMsg;
            }
            if (conv != null) {
                conv.setLastMsg(szGroupMsg);
            }
        }

        if (conv != null && eChatType == ChatType.Group_Chat && bCallMsg) {
            conv.setIsatmsg(1);
        }
        if (conv != null) {
            conv.update(true, conv.getTid());
        }
        sendBroadcast(new Intent("zwtx_action_refersh_conversation"));
        // If the revoked id equals the last notified message id stored in LOGIN_PREFERENCE, the
        // shared notification is cancelled; an empty stored id never matches.
        String messageID = MyApp.getContext().getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE).getString("lastmessageid", "");
        if (!"".equals(messageID) && messageID.equals(szMsgID)) {
            NotificationManager mgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mgr.cancel(FOREGROUND_NOTIFICATION);
        }
        if (conv != null) {
            conv.setLastMsg(szGroupMsg);

            conv.setCreateTime(lTime);
            if (eChatType == ChatType.Group_Chat && bCallMsg) {
                conv.setIsatmsg(1);
            }
            // Writes the row again with the revocation time lTime as its time.
            conv.updateTime(true, conv.getTid(), lTime);
        }

        EventBus.getDefault().post(new DeleteMsgSuccessEvent(szMsgID, szSrcUserID, szDstUserID, eChatType, szGroupMsg, szMsgSender, iCount, szCacheCount));
    }

    @Override
    public void OnGetRecentChatMsgSuccess3(String szTargetID, final UserRecentChatInfoList3 vUserRecentChatInfoList) {
        super.OnGetRecentChatMsgSuccess3(szTargetID, vUserRecentChatInfoList);
        Logger.w("获取最近联系人列表==="+vUserRecentChatInfoList);
        EventBus.getDefault().post(new ConnectStatusEvent(ConnectStatusEvent.ConnectStatus.NOMAL, null));
        IMCache.getInstance().getNickNameCache();
        IMCache.getInstance().getIconCache();
        MyApp.getInstance().setToLogin(false);
        if (ConversationPojo.syncRecentMsg3(vUserRecentChatInfoList)) {
            sendBroadcast(new Intent("zwtx_action_load"));
        }
        MyApp.getInstance().getExcutorService().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    long notReadConvCount = SQLiteUtils
                            .countQuery(
                                    "select count(pid) from conversation where pid=? and is_read>= 1 and cid=?",
                                    new String[]{MyApp.getInstance().getAccount().getUserid(),
                                            String.valueOf(MyApp.getInstance().getAccount().getCid())});
                    if (notReadConvCount > 0 && isForeground()) {
                        MediaPlayService.getInstance().playMsg();
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public void OnDeleteUserMsgSuccess(String szSrcUserID, String szDstUserID, StrList vStrList, ChatType eChatType, boolean cAllMsg, String szTopMsg, String szTopMsgID, String szTopMsgSender, long lMsgSendTime) {
        super.OnDeleteUserMsgSuccess(szSrcUserID, szDstUserID, vStrList, eChatType, cAllMsg, szTopMsg, szTopMsgID, szTopMsgSender, lMsgSendTime);
        if (!TextUtils.isEmpty(szTopMsg)) {
            MyApp.getInstance().setLastMsgTmpStr(szTopMsg);
            MyApp.getInstance().setSzChatIdTMPStr(szDstUserID);
            MyApp.getInstance().setLastMsgTime(lMsgSendTime);
            Intent intent = new Intent("zwtx_action_refersh_conversation222");
            MyApp.getContext().sendBroadcast(intent);
            EventBus.getDefault().post(new DeleteMsgEvent(eChatType, szTopMsg, szTopMsgSender, szTopMsgID, lMsgSendTime));
        }
    }

    @Override
    public void OnGetMergerTransMsgSuccess(String szSrcUserID, String szMessageID, ChatType eChatType, UserMsgInfoList2 vUserMsgInfoList, GroupMsgInfoList4 vGroupMsgInfoList) {
        super.OnGetMergerTransMsgSuccess(szSrcUserID, szMessageID, eChatType, vUserMsgInfoList, vGroupMsgInfoList);
        if (mergedMsgListener != null) {
            mergedMsgListener.getMergedMsgSuccess(szSrcUserID, szMessageID, eChatType, vUserMsgInfoList, vGroupMsgInfoList);
        }
    }

    @Override
    public void OnGetMergerTransMsgFailed(String szSrcUserID, String szMessageID) {
        super.OnGetMergerTransMsgFailed(szSrcUserID, szMessageID);
    }

    @Override
    public void OnServHasRecvDeviceMsg(String szUserID, String szMessageID, long lTime) {
        super.OnServHasRecvDeviceMsg(szUserID, szMessageID, lTime);
        MessageTracker.getInstance().removeTrack(szMessageID);
    }

    @Override
    public void OnUserRoamDeviceMessageSuccess(String szUserID, int iSumMsgCount, int iCurMsgCount, int iCurIndex, UserDeviceMsgList vList) {
        super.OnUserRoamDeviceMessageSuccess(szUserID, iSumMsgCount, iCurMsgCount, iCurIndex, vList);
        boolean firstRequest = !IMCache.getInstance().hadChatRequest(szUserID);
        if (firstRequest) {
            IMCache.getInstance().setChatRequest(szUserID);
        }

        MessagePojo.roamDeviceMessageBatch(vList, iCurIndex);
        if (szUserID.equals(MyApp.getInstance().getCurrentConversationId())) {
            EventBus.getDefault().post(new RomaMsgSuccessEvent(firstRequest, vList.size(), iCurIndex));
        }
    }

    @Override
    public void OnUserRoamDeviceMessageFailed(String szUserID, String szTargetID) {
        super.OnUserRoamDeviceMessageFailed(szUserID, szTargetID);
    }

    @Override
    public void OnUserDeviceFileMsgSuccess(String szSrcUserID, int iSumMsgCount, int iCurMsgCount, int iCurIndex, UserDeviceMsgList vList) {
        super.OnUserDeviceFileMsgSuccess(szSrcUserID, iSumMsgCount, iCurMsgCount, iCurIndex, vList);
        if (fileListener != null) {
            fileListener.OnUserDeviceFileMsgSuccess(iSumMsgCount, vList);
        }
    }

    @Override
    public void OnUserDeviceFileMsgFailed(String szSrcUserID, String szLocalFileID) {
        super.OnUserDeviceFileMsgFailed(szSrcUserID, szLocalFileID);
    }

    @Override
    public void OnUserDeviceRecv(String from, MessageType eMessageType, long lTime, String message, FontInfo pFontInfo, String szMsgID) {
        super.OnUserDeviceRecv(from, eMessageType, lTime, message, pFontInfo, szMsgID);
        // 返回消息接收成功
        clientConnection.sendMessage(SendRequest.MsgHasRecved(from, szMsgID));


        try {
            MessagePojo msg = MessagePojo.save(message, eMessageType, from, from, MyApp.getInstance().getAccount().getCid(), MyApp.getInstance().getAccount().getVid(), lTime, false, szMsgID);
            if (!TextUtils.isEmpty(msg.getContent())) {
                PersonPojo person = new Select().from(PersonPojo.class).where("pid = ? and cid = ? and vid=?", from, MyApp.getInstance().getAccount().getCid(), MyApp.getInstance().getAccount().getVid()).executeSingle();
                boolean isForeground = isForeground();
                if (isForeground) {
                    MediaPlayService.getInstance().playMsg();
                }
                ConversationPojo conv = new Select().from(ConversationPojo.class).where("pid = ? and tid = ? and cid=?", from, from, MyApp.getInstance().getAccount().getCid()).executeSingle();
                if (conv == null) {
                    conv = new ConversationPojo();
                    conv.setPid(from);
                    conv.setTid(from);
                    conv.setCid(MyApp.getInstance().getAccount().getCid());
                }
                //不用incrementRead或者updateViewCache方法，保存msg时直接修改会话记录。
                if (from.equals(MyApp.getInstance().getCurrentConversationId())) {
                    conv.setIsRead(0);
                    conv.setIsatmsg(0);
                } else {
                    conv.setIsRead(conv.getIsRead() + 1);
                    conv.setIsatmsg(0);
                }

                conv.setLastMsg(msg.getContent());
                conv.update(true, from);

                if (!isForeground) {
                    try {
                        String userName = person == null ? MyApp.getContext().getResources().getString(R.string.tourist) : person.getName();
                        //发送通知到Gear 客户端
                        sendToGear(from, from, userName, eMessageType, msg.getContent());
                        updateNotification(userName, "[" + userName + "]" + msg.getContent(), true, true, true);
                    } catch (Exception e) {
                    }
                }
                if (person != null) {
                    msg.setIcon(person.getIcon());
                }
                EventBus.getDefault().post(new ReceiveMsgEvent(msg, null, conv.getIsRead(),0,0, lTime));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(e.getMessage());
        }
    }

    @Override
    public void OnSetGroupUserExitStateSuccess(String groupId, String userId, String state) {
        Logger.w("== OnSetGroupUserExitStateSuccess --> Info ==:" + groupId + "," + userId + "," + state);
        EventBus.getDefault().post(new GroupUserExitStateEvent(groupId, userId, state));
    }

    @Override
    public void OnUserExitGroupCheck(String groupId, String userId, String state) {
        Logger.w("== OnUserExitGroupCheck --> Info ==:" + groupId + "," + userId + "," + state);
    }

    @Override
    public void OnGetGroupUserExitRecordSuccess(String groupId, String userId, GroupUserExitRecordList vGroupUserExitRecordList) {
        EventBus.getDefault().post(new GroupUserExitRecordEvent(vGroupUserExitRecordList));
    }

    @Override
    public void OnUserLastLoginTimeSuccess(String szTargetID, long lLastLoginTime1, long lLastLoginTime2, long lPCLastLoginTime) {
        super.OnUserLastLoginTimeSuccess(szTargetID, lLastLoginTime1, lLastLoginTime2, lPCLastLoginTime);
        SharedPreferences.Editor sxShared = MyApp.getContext().getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE).edit();
        sxShared.putLong("pc_lastlogin_time", lPCLastLoginTime);
        sxShared.commit();
    }

    @Override
    public void OnUserLastLoginTimeFailed(String szSrcUserID, String szMsgContent) {
        super.OnUserLastLoginTimeFailed(szSrcUserID, szMsgContent);
    }

    @Override
    public void OnChangeUserNameSuccess(String szTargetID, String szNewUserName) {
        Utils.changeName(szTargetID, szNewUserName);
        MyApp.getContext().sendBroadcast(new Intent("zwtx_action_refersh_group_name"));
    }

    @Override
    public void OnGetUserPacketSuccess(String szSrcUserID, int iTotalPacket) {
        saveMoney(iTotalPacket);
    }

    @Override
    public void OnSendRedPacketSuccess(String szSrcUserID, int iCostPacket, int iRestPacket) {
        Intent intent = new Intent("cn.com.quarelor.ldbook.send_red_bag_action");
        intent.putExtra("flag", true);
        saveMoney(iRestPacket);
        sendBroadcast(intent);
    }

    /**
     * All packet callbacks write the balance to the single "money" int in LOGIN_PREFERENCE through
     * this method, with a synchronous commit.
     */
    private void saveMoney(int iTotalPacket) {
        SharedPreferences.Editor sxShared = MyApp.getContext().getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE).edit();
        sxShared.putInt("money", iTotalPacket);
        sxShared.commit();
    }

    @Override
    public void OnGetPacketDetailInfoSuccess(String szSrcUserID, String szGroupID, String szMessageID, String szPackTitle, int iPacketCount, int iPacketAmount, int iPackStatus, int iTopthreeTotalPacket, int iTopthreeRestPacket, PacketDetailList vPacketDetailList) {
        saveMoney(iTopthreeTotalPacket);
        EventBus.getDefault().post(new RedBagEvent(szGroupID, iPacketCount, iPacketAmount, iPackStatus, iTopthreeTotalPacket, vPacketDetailList, szPackTitle, szMessageID, iTopthreeRestPacket));
    }

    @Override
    public void OnSendRedPacketFailed(String szSrcUserID, int iCostPacket, int iRestPacket) {
        Intent intent = new Intent("cn.com.quarelor.ldbook.send_red_bag_action");
        intent.putExtra("flag", false);
        sendBroadcast(intent);
    }

    @Override
    public void OnSystemNotifyMsg(String szTargetID, String szTitle, String szSrcUserID, String szSrcUserName,
                                  long lSendTime, String szCacheCount) {
        super.OnSystemNotifyMsg(szTargetID, szTitle, szSrcUserID, szSrcUserName, lSendTime, szCacheCount);
        if (!("gctx".equals(MyApp.getInstance().getCustomizedID()))) {

            boolean isForeground = isForeground();
            if (isForeground) {
                MediaPlayService.getInstance().playMsg();
            }
            if (!isForeground) {
                try {
                    JSONObject jsonObject = new JSONObject(szSrcUserName);
                    if (!jsonObject.isNull("text")) {
                        String text = jsonObject.getString("text");
                        updateNotification(MyApp.getContext().getResources().getString(R.string.system_msg), text, true, true, true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            //保存成会话
            ConversationPojo conv = new Select().from(ConversationPojo.class).where("conversation_type = ?", 3).executeSingle();
            if (null == conv) {
                conv = new ConversationPojo();
                conv.setPid(szSrcUserID);
                conv.setTid(szTargetID);
                conv.setCid(MyApp.getInstance().getAccount().getCid());
            }
            conv.setIsRead(conv.getIsRead() + 1);
            conv.setIsatmsg(0);
            conv.setCreateTime(lSendTime);
            conv.setLastMsg(szSrcUserName);
            conv.setcType(3);
            conv.update(true, szTargetID);
            EventBus.getDefault().post(new SystemNotificaEvent(szTargetID, szTitle, szSrcUserID, szSrcUserName, lSendTime, szCacheCount));
        }
    }

    @Override
    public void OnAddFollowMsg(String tid, String szName, String szContent, long lSendTime, String szCacheCount) {
        super.OnAddFollowMsg(tid, szName, szContent, lSendTime, szCacheCount);
        boolean isForeground = isForeground();
        if (isForeground) {
            MediaPlayService.getInstance().playMsg();
        }
        if (!isForeground) {
            try {
                JSONObject jsonObject = new JSONObject(szContent);
                if (!jsonObject.isNull("text")) {
                    String text = jsonObject.getString("text");
                    updateNotification(MyApp.getContext().getResources().getString(R.string.system_msg), text, true, true, true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        //保存成会话
        ConversationPojo conv = new Select().from(ConversationPojo.class).where("conversation_type = ?", 4).executeSingle();
        if (null == conv) {
            conv = new ConversationPojo();
            conv.setTid(tid);
            conv.setCid(MyApp.getInstance().getAccount().getCid());
        }
        conv.setIsRead(conv.getIsRead() + 1);
        conv.setIsatmsg(0);
        conv.setCreateTime(lSendTime);
        conv.setLastMsg(szContent);
        conv.setcType(4);
        conv.update(true, tid);
        EventBus.getDefault().post(new FollowTipEvent(tid, szName, szContent, lSendTime, szCacheCount));
    }

    @Override
    public void OnGetSystemNotifyMsgSuccess(String szTargetID, int iCurIndex, int iSumPage, SystemNotifyMsgList vSystemNotifyMsgList) {
        super.OnGetSystemNotifyMsgSuccess(szTargetID, iCurIndex, iSumPage, vSystemNotifyMsgList);
    }

    @Override
    public void OnGetFollowMsgSuccess(String szTargetID, int iCurIndex, int iSumPage, FollowMsgInfoList vFollowMsgInfoList) {
        super.OnGetFollowMsgSuccess(szTargetID, iCurIndex, iSumPage, vFollowMsgInfoList);
        EventBus.getDefault().post(new FollowEvent(szTargetID, iCurIndex, iSumPage, vFollowMsgInfoList));
    }

    @Override
    public void OnGetSystemNotifyMsgSuccess2(String szTargetID, int iCurIndex, int iSumPage, SystemNotifyMsgList2 vSystemNotifyMsgList) {
        EventBus.getDefault().post(new SystemEvent(szTargetID, iCurIndex, iSumPage, vSystemNotifyMsgList));
    }

    @Override
    public void OnDeleteSystemNotifyMsgSuccess(String szTargetID, String szMsgID) {
        EventBus.getDefault().post(new DeleteSystemEvent(szTargetID, szMsgID));
    }

    @Override
    public void OnCleanSystemNotifyMsgSuccess(String szTargetID) {
        //清空系统通知会话
        ConversationPojo conv = new Select().from(ConversationPojo.class).where("conversation_type = ?", 3).executeSingle();
        if (null == conv) {
            conv = new ConversationPojo();
            conv.setPid(szTargetID);
            conv.setTid(szTargetID);
            conv.setCid(MyApp.getInstance().getAccount().getCid());
        }
        conv.setIsRead(0);
        conv.setIsatmsg(0);
        conv.setCreateTime(0L);
        conv.setLastMsg("");
        conv.setcType(3);
        conv.update(true, szTargetID);
        EventBus.getDefault().post(new ClearnSystemEvent());
        EventBus.getDefault().post(new SystemNotificaDelEvent());
    }

    @Override
    public void OnRecvAVConnectState(String szSrcUserID, String szTargetID, int iState, int iType) {
        super.OnRecvAVConnectState(szSrcUserID, szTargetID, iState, iType);
        EventBus.getDefault().post(new RecvAVConnectStateEvent(szSrcUserID, szTargetID, iState, iType));
    }

    @Override
    public void OnGetUserSignedMsgSuccess(String szSrcUserID, String szGroupID, GroupMsgInfoList5 vGroupMsgInfoList) {
        MyRouteEvent event = new MyRouteEvent();
        event.setSzSrcUserID(szSrcUserID);
        event.setSzGroupID(szGroupID);
        event.setvGroupMsgInfoList(vGroupMsgInfoList);
        EventBus.getDefault().post(event);
    }

    @Override
    public void OnAddGroupSuccess_Kubo(String szSrcUserID, String szMessageID, GroupInfo2 vGroupInfo) {
    }

    @Override
    public void OnAddGroupFailed_Kubo(String szSrcUserID, String szMessageID, String szReason) {
    }

    @Override
    public void OnGroupDataList3(GroupInfoList3 vGroupInfoList) {
    }

    @Override
    public void OnSetSystemNoticeHasOpen(String szSrcUserID, int iStatus, String szMsgID) {
    }

    @Override
    public void OnCreateGroupSuccess_Kubo(String szSrcUserID, String szMessageID, String szGroupName) {
    }

    @Override
    public void OnCreateGroupFailed_Kubo(String szSrcUserID, String szReason) {
    }

    @Override
    public void OnGetAllGroupInfoSuccess_Kubo(String szMessageID, GroupInfoList_Kubo vGroupList, GroupInfoList_Kubo vSubGroupList) {
    }

    @Override
    public void OnGetSystemNotifyMsgSuccess2_PC(String szTargetID, int iCurIndex, int iSumPage, SystemNotifyMsgList2 vSystemNotifyMsgList) {
    }

    @Override
    public void OnSetAndoridDeviceTypeSuccess(String szSrcUserID, String szAndroidDeviceClientID, int iDeviceType) {
    }

    /**
     * Heartbeat loop. Each pass first checks receiveFlag. A non-zero value means the last beat, or
     * a checkSocket probe, got no OnHeartBeat, and that fires the timeout. Otherwise the loop
     * counts a plain beat, sends it and sleeps 30 s. E.g. a beat at 0 s with no reply gives flag 1
     * at 30 s, and the connection is closed and reopened.
     */
    private class HeartThread extends Thread {
        private boolean beating;

        /**
         * Counts beats or probes sent since the last OnHeartBeat. HeartThread, the binder's
         * checkSocket and the socket callback all write it, so it is volatile. The increments are
         * not atomic.
         */
        public volatile int receiveFlag;

        @Override
        public void run() {
            super.run();
            beating = true;
            try {
                while (beating) {
                    // A single unanswered beat is enough to give up. The message goes to the
                    // main-thread handler, and break ends this thread, so each thread raises at
                    // most one timeout.
                    if (receiveFlag != 0) {
                        handler.sendEmptyMessage(0);
                        break;
                    }
                    receiveFlag++;
                    // The loop always sends the plain heartbeat, even when checkSocket would use
                    // the multi-terminal variant.
                    byte[] heartBeat = SendRequest.HeartBeat(MyApp.getInstance().getAccount().getUserid(), HEART_MSG);
                    clientConnection.sendMessage(heartBeat);
                    // An interrupt during the 30 s sleep lands in the catch and ends the thread
                    // without a timeout message.
                    Thread.sleep(30 * 1000);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }

        public void stopBeating() {
            beating = false;
        }
    }

    /**
     * Any message it receives is treated as a heartbeat timeout. disConnectIM clears connecting
     * and connected first, so the reConnect that follows can pass checkBeforeConn and open a fresh
     * session.
     */
    private class ServerHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Logger.w("== not received heartbeat from server over 30s --> disConnectIM ==");
            disConnectIM();
            reConnect();
        }
    }

    /**
     * Runs on an EventBus background thread. It records loginout_tcp = 1 and sets
     * login_action_self to the opposite of the logged-out flag, then closes the session. For the
     * "ntsw" customization it also deletes the local "files" folder and the word-module base
     * folder.
     */
    @Subscribe(threadMode = ThreadMode.BackgroundThread)
    public void onUserEvent(DisconnectEvent event) {
        SharedPreferences.Editor editor = MyApp.getContext().
                getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE).edit();
        editor.putInt("loginout_tcp", 1).commit();
        PreferencesUtils.putBoolean(AutostartServer.this, "login_action_self", MyApp.getInstance().isLoginOut() ? false : true);
        Logger.w("== onUserEvent --> disConnectIM ==");
        disConnectIM();
        if ("ntsw".equals(MyApp.getInstance().getCustomizedID())) {
            FileUtil.deleteFiles(new File(FileUtil.getBasePath(), "files"));
            FileUtil.deleteFiles(cn.com.quarelor.word.util.FileUtil.getBasePath());
        }
    }

    @Subscribe(threadMode = ThreadMode.BackgroundThread)
    public void onUserEvent(ConnectEvent event) {
        Logger.w("== onUserEvent --> checkBeforeConn ==");
        if (checkBeforeConn()) {
            connect();
        }
    }

    @Subscribe(threadMode = ThreadMode.BackgroundThread)
    public void onUserEvent(SendDataEvent event) {
        byte[] data = event.getData();
        clientConnection.sendMessage(data);
    }

    @Override
    public void OnAddGroupFileRecordSuccess(String szGroupID, String szFileID, String szMessageID) {
        EventBus.getDefault().post(new GroupFileEvent(2, szGroupID, szFileID, szMessageID));
    }

    @Override
    public void OnDelGroupFileRecordSuccess(String szGroupID, String szFileID, String szMessageID) {
        EventBus.getDefault().post(new GroupFileEvent(1, szGroupID, szFileID, szMessageID));
    }

    @Override
    public void OnGetGroupFileRecordSuccess(String szGroupID, String szMessageID, GroupFileInfoList vFileInfoList) {
        EventBus.getDefault().post(new GroupFileEvent(0, vFileInfoList));
    }

    @Override
    public void OnAddGroupMemberSuccess_Kubo(String groupid, GroupInfo2 vGroupInfo2) {
    }



    @Override
    public void OnUserOffRequestAVResult(String host, String targetId, String videoId, String reason, int result) {
    }
}
