/*
 * Turns a broadcast into EventBus connectivity events for the socket layer, unless a stored
 * preference marks the user as logged out of it. On boot-completed it also reschedules the daily
 * step alarms when the pedometer is shown.
 */
package cn.com.quarelor.ldbook.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.event.ConnectEvent;
import cn.com.quarelor.ldbook.event.ConnectStatusEvent;
import cn.com.quarelor.ldbook.event.DisconnectEvent;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.util.UtilsHelper;

import de.greenrobot.event.EventBus;

public class NetworkReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences sharedPreferences = MyApp.getContext().getSharedPreferences(
                "LOGIN_PREFERENCE", Context.MODE_PRIVATE);
        // A stored value of 1 stops all handling, including alarm setup on boot; a missing key
        // reads as 0, so handling continues.
        int loginout = sharedPreferences.getInt("loginout_tcp", 0);
        if(loginout == 1){
            return;
        }
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) { // boot
            Logger.w("网络连接==========1==========");
            //设置计步后台定时任务
            try {
                // Exceptions from alarm scheduling are logged and swallowed so that the
                // connectivity check below still runs.
                if (MyApp.getInstance().getShowPedometer()) {
                    MyApp.sendAlarmEveryday(context);
                    MyApp.uploadAlarmEveryday(context);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e(e.getMessage());
            }
            // On boot only a connected state is reported; booting without internet posts no event.
            if (UtilsHelper.haveInternet()) {
                EventBus.getDefault().post(new ConnectEvent());
                Logger.w("网络连接==========2==========");
            }
        } else if (UtilsHelper.haveInternet()) { // network has available
            EventBus.getDefault().post(new ConnectEvent());
            Logger.w("网络连接==========3==========");
        } else {
            EventBus.getDefault().post(new ConnectStatusEvent(
                    ConnectStatusEvent.ConnectStatus.NO_NETWORK, null));
            EventBus.getDefault().post(new DisconnectEvent());
            Logger.w("网络连接==========4==========");
        }
    }
}
