/*
 * Android VPN service that builds a tunnel interface from a list of route entries and passes the
 * resulting file descriptor to the SDK manager. Clients bind to it and call LocalBinder.startVpn,
 * which runs startVPNServer. A start intent carrying the disconnect action instead logs the SDK
 * session out. SDK status callbacks are only logged.
 */
package cn.com.quatetix.vpnsdk.module;

import android.content.Intent;
import android.net.VpnService;
import android.os.Binder;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;

import cn.com.quatetix.vpnsdk.interfaces.SDKStatusListener;
import cn.com.quatetix.vpnsdk.interfaces.SdkMarker;

import java.util.ArrayList;

public class QuatetixVpnService extends VpnService implements SDKStatusListener{

    public static final String ACTION_CONNECT = "cn.com.quatetix.sansecvpn.START";
    public static final String ACTION_DISCONNECT = "cn.com.quatetix.sansecvpn.STOP";

    /**
     * Binder handed to bound clients so they can start the tunnel on this service instance
     * directly.
     */
    public class LocalBinder extends Binder {
        public boolean startVpn(ArrayList<String> arrayList) {
            XLog.e("before start vpn server-------------------");
            return  startVPNServer(arrayList);
        }
        public void setLoginStatus(SdkMarker sdkMarker){

        }
    }

    private VpnService.Builder builder;
    private ParcelFileDescriptor iface = null;

    private void stopVPNServer() {
        SDKManager.getInstance().loginOut();
    }


    @Override
    public void onCreate() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a fresh binder, and all of them call into this same service instance.
        return new LocalBinder();
    }

    @Override
    public void onRevoke() {
        super.onRevoke();
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A disconnect intent logs out and returns START_NOT_STICKY, so the system does not
        // restart the service. Any other start, including a null intent after a restart, asks to
        // be kept alive with START_STICKY.
        if (intent!=null && ACTION_DISCONNECT.equals(intent.getAction())) {
            stopVPNServer();
            return START_NOT_STICKY;
        }
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Returns false without creating an interface when no routes are given, and in that case also
     * marks the SDK as not logged in. Also returns false when establish() yields null, which
     * VpnService does when the app has not been prepared for VPN use.
     */
    public boolean startVPNServer(ArrayList<String> routeIpArr){
        builder =  new VpnService.Builder();
        String mtu = "1500";
        String address = "10.251.251.34";

        // The MTU of 1500 is parsed from text, and the tunnel gets a fixed address with a 24-bit
        // prefix.
        builder.setMtu(Short.parseShort(mtu));
        builder.addAddress(address, 24);

        if (routeIpArr != null && !routeIpArr.isEmpty()){
           for (String route : routeIpArr) {
               // Entries whose first decoded part is missing or empty are skipped. The others are
               // added as single-host /32 routes using the entry string as given, not the decoded
               // part.
               String[] contents = BinaryTextCodec.decodeParts(route);
                if (contents == null || contents.length < 1 || contents[0] == null ||contents[0].isEmpty()){
                    continue;
                }
               builder.addRoute(route, 32);
           }
        }else {
            XLog.e("can't get route info ");
            SDKManager.getInstance().setBLogined(false);
            return false;
        }

        builder.addDnsServer("114.114.114.114");

        iface = builder.establish();

        if (iface != null){
            // detachFd hands ownership of the descriptor to the caller, so it stays open
            // independently of iface. Only a positive number is passed on to the SDK manager.
            int fd = iface.detachFd();
            if (fd >0){
                SDKManager.getInstance().setHandler(fd);
                XLog.i("after set handler :"+fd);
            }
        }else {
            XLog.e("the iFace is null");
            return false;
        }

        return true;
    }

    @Override
    public void onSdKStatusListener(int type, int change, int result, String describe) {
        XLog.e("type is:"+type+"id:"+change+" info:"+describe);
    }
}
