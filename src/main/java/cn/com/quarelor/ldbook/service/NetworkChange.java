/*
 * Listens for connectivity broadcasts and asks PushSDK to check its socket only when the device
 * goes from no connection to a connected network while the user is logged in. The last seen state
 * is kept in the singleton, so broadcasts that repeat the same state do nothing.
 */
package cn.com.quarelor.ldbook.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.push.PushSDK;

/**
 * 应用级的网络变化监听（MyApp 注册）。网络恢复且用户处于登录状态时让 PushSDK 检查 IM 连接，
 * 服务没有绑定时会重新启动并绑定 AutostartServer。
 */
public class NetworkChange extends BroadcastReceiver {

    private static NetworkChange instance;

    /**
     * Starts true, so a first broadcast that reports a connected network does not count as a
     * regained connection.
     */
    private boolean connected = true;

    public static synchronized NetworkChange getInstance() {
        if (instance == null) {
            instance = new NetworkChange();
        }
        return instance;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        boolean now = info != null && info.isConnected();
        // For example, a previous false and a current true give true; true followed by true gives
        // false.
        boolean regained = now && !connected;
        // Updated even when logged out, so the stored state always matches the latest broadcast.
        connected = now;
        if (regained && !MyApp.getInstance().isLoginOut()) {
            PushSDK.getInstance().checkSocket();
        }
    }
}
