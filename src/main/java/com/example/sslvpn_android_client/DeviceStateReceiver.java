/*
 * Reacts to broadcasts by checking whether the VPN network is connected and, if so, reports it to
 * the Handler supplied by its owner.
 */
package com.example.sslvpn_android_client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;

/**
 * <p>Description: 注册设备状态监听器</p>
 *
 */

public class DeviceStateReceiver extends BroadcastReceiver {

	private static final String TAG = "DeviceStateReceiver";
	
	public static final int NETWORK_TYPE_VPN = ConnectivityManager.TYPE_VPN;
	public Handler mHandler = null;
	
	public DeviceStateReceiver(Handler handler) {
		mHandler = handler;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only the VPN network type is inspected, whatever the broadcast was about; a null result
		// means the device has no such network.
		NetworkInfo networkInfo = connectivityManager.getNetworkInfo(NETWORK_TYPE_VPN);
		if (networkInfo != null
				&& networkInfo.getState() == NetworkInfo.State.CONNECTED) {		
			// Sent on every broadcast received while the VPN stays connected, so the handler can
			// get this message more than once.
			mHandler.sendEmptyMessage(SSLVPNService.VPN_SERVICE_CONNECT_SUCCESS_RECEIVER);
			LogTool.Log(Log.INFO, TAG, "networkInfo = " + networkInfo.toString());
		}
	}
}
