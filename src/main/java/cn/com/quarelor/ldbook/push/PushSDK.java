/*
 * Client-side wrapper around the bound ISocketService. registerApp starts and binds the service,
 * conn stores the resulting proxy in mService, and the other methods forward calls through it.
 * Because binding finishes asynchronously, those calls do nothing (sendData returns 0) until
 * onServiceConnected has run. Version type 5 makes registerApp, logout and unRegisterApp return at
 * once.
 */
package cn.com.quarelor.ldbook.push;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.tools.Logger;

public class PushSDK {

    public final static String IS_LOGIN = "login_key";

    private ISocketService mService = null;

    private Context mContext = null;

    private static PushSDK ins;

    private PushSDK() {
    }

    /**
     * Created lazily on first call; mService and mContext belong to this single instance.
     */
    public static PushSDK getInstance() {
        if (ins == null) {
            ins = new PushSDK();
        }

        return ins;
    }

    /**
     * 【注册应用】启动并绑定AutostartServer服务
     *
     * @param isBind true 表示已绑定服务时不再重复绑定
     */
    public boolean registerApp(boolean isBind) {
        // Reports success without binding, so mService stays null in this mode and sendData, exit
        // and checkSocket have nothing to call.
        if (MyApp.getInstance().getVersionType() == 5) {
            return true;
        }

        // With isBind true an existing binding is kept; false forces a new start-and-bind even
        // while connected.
        if (!isBind || mService == null) {
            mContext = MyApp.getInstance().getApplicationContext();
            // The action is the service class name, and setPackage limits resolution to this app's
            // own package.
            Intent intent = new Intent(
                    AutostartServer.class.getName());
            intent.setPackage(mContext.getPackageName());
            mContext.startService(intent);
            // Returns whether binding was started, not whether mService is set; that happens later
            // in onServiceConnected.
            return mContext.bindService(intent, conn,
                    Context.BIND_AUTO_CREATE);
        }
        return true;
    }

    /**
     * [发送数据] 通过已绑定的服务发送数据，未绑定服务时返回0
     *
     * @param data 需要发送的数据(byte[]格式)
     * @return mobSDKState 获取连接效果状态码
     */
    public int sendData(Context context, byte[] data) {
        // 0 is returned when unbound, when the call fails and when the service itself returns 0,
        // so callers cannot tell these cases apart.
        int mobSDKState = 0;

        try {
            if (mService != null) {
                Bundle _data = new Bundle();
                _data.putByteArray("data", data);
                mobSDKState = mService.request(_data);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            Logger.e(e.getMessage());
            // On failure the service is restarted and rebound so a later call can succeed; this
            // call still returns 0.
            registerApp(false);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(e.getMessage());
            registerApp(false);
        }
        return mobSDKState;
    }

    /**
     * [注销] 通知服务注销
     */
    public void logout(Context context) {
        if (MyApp.getInstance().getVersionType() == 5) {
            return;
        }

        if (mService != null) {
            try {
                mService.logout();
            } catch (RemoteException e) {
                e.printStackTrace();
                Logger.e(e.getMessage());
            }
        }
    }

    /**
     * [退出] 通知服务退出连接
     */
    public void exit() {
        if (mService != null) {
            try {
                mService.exit();
            } catch (RemoteException e) {
                e.printStackTrace();
                Logger.e(e.getMessage());
            }
        }
    }

    /**
     * 判断死没死，死了就再重启一下
     */
    public void checkSocket() {
        if (mService != null) {
            try {
                mService.checkSocket();
            } catch (RemoteException e) {
                e.printStackTrace();
                Logger.e(e.getMessage());
            }
        } else {
            // With no proxy yet, it rebinds instead of checking.
            registerApp(false);
        }

    }

    /**
     * [注销应用] 解绑服务
     */
    public void unRegisterApp() {
        if (MyApp.getInstance().getVersionType() == 5) {
            return;
        }

        try {
            if (mService != null) {
                mContext.unbindService(conn);
                mService = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(e.getMessage());
        }
        mContext = null;
    }

    /**
     * Keeps mService in step with the connection; after a disconnect it stays null until
     * checkSocket or a failed send rebinds.
     */
    private ServiceConnection conn = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = ISocketService.Stub.asInterface(service);
        }
    };

}
