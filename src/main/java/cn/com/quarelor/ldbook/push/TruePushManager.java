/*
 * Chooses and drives one push channel per device. on and off test the system string first, then
 * the brand, and pick HMS push, MiPush or Getui. The HMS path is asynchronous: trunOnHuaWei builds
 * a HuaweiApiClient with this object as its callbacks, onConnected requests a token, and
 * onConnectionFailed posts a ResolveHuaweiEvent unless mResolvingError is set. The client and
 * mToken are static and shared, and off reads them to delete the token.
 */
package cn.com.quarelor.ldbook.push;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.event.ResolveHuaweiEvent;
import cn.com.quarelor.ldbook.receiver.MmUtil;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.oa.tools.Constant;

import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.ResultCallback;
import com.huawei.hms.support.api.push.HuaweiPush;
import com.huawei.hms.support.api.push.TokenResult;
import com.igexin.sdk.PushManager;
import com.xiaomi.mipush.sdk.MiPushClient;

import de.greenrobot.event.EventBus;

/**
 * 推送管理器
 */
public class TruePushManager implements HuaweiApiClient.ConnectionCallbacks,
        HuaweiApiClient.OnConnectionFailedListener, HuaweiApiAvailability.OnUpdateListener {
    /**
     * Replaced on each HMS turn-on, and read by isConnectedd and by the token-deletion thread.
     */
    private static HuaweiApiClient huawei;
    private static TruePushManager instance = new TruePushManager();
    /**
     * Nothing in this class assigns it; while it is empty, off on an HMS system skips token
     * deletion.
     */
    public static String mToken = "";

    /**
     * While true, connection failures are only logged; onUpdateFailed sets it back to false.
     */
    public static boolean mResolvingError = false;

    public static TruePushManager getInstance() {
        return instance;
    }

    /**
     * 按系统或品牌选择推送：华为系统或HONOR品牌用华为推送，
     * MIUI或Xiaomi品牌用小米推送，其余用个推推送
     */
    public void on() {
        // System checks come before brand checks, so a Flyme system gets Getui whatever its brand.
        // HONOR matches by contains, while Xiaomi needs an exact brand match.
        if(MmUtil.getSystem().contains("华为")){
            Logger.e("华为推送打开============.");
            trunOnHuaWei();
        }else if (MmUtil.getSystem().contains("sys_miui")) {
            Logger.e("小米推送1！");
            trueOnXiaomi();
        }else if (MmUtil.getSystem().contains("sys_flyme")) {
            Logger.e("魅族推送打开============.");
            turnOnGeTui();
        } else if (MmUtil.getDeviceBrand().contains("HONOR")){
            Logger.e("华为推送打开============.");
            trunOnHuaWei();
        }else if (MmUtil.getDeviceBrand().equals("Xiaomi")){
            Logger.e("小米推送打开============.");
            trueOnXiaomi();
        }else {
            Logger.e("个推推送打开============." + MmUtil.getDeviceBrand());
            turnOnGeTui();
        }
    }

    /**
     * Checks only the system strings, so a device matched in on by brand alone reaches the Getui
     * branch here. On a Flyme system it unregisters from Meizu push.
     */
    public void off() {
        if(MmUtil.getSystem().contains("华为")){
            trunOffHuaWei();
        }else if (MmUtil.getSystem().contains("sys_miui")) {
            // 小米推送不做处理
        }else if (MmUtil.getSystem().contains("sys_flyme")) {
            trueOffMzTui();
        }else {
            trunOffGeTui();
        }
    }

    private void trunOnHuaWei() {
        huawei = new HuaweiApiClient.Builder(MyApp.getContext()).addApi(HuaweiPush.PUSH_API)
                .addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
        huawei.connect();
    }

    private void trunOffHuaWei() {
        // Deletion runs on a separate thread so off returns at once; any exception is only logged.
        Thread thd = new Thread() {
            @Override
            public void run() {
                try {
                    if (TextUtils.isEmpty(mToken) || null == huawei) {
                        Logger.e("delete token's params is invalid.");
                        return;
                    }
                    HuaweiPush.HuaweiPushApi.deleteToken(huawei, mToken);
                } catch (Exception exception) {
                    Logger.e("delete token exception : " + exception.toString());
                }
            }
        };

        thd.start();
    }

    private void turnOnGeTui() {
        // initialize runs before turnOnPush, both with the application context.
        PushManager.getInstance().initialize(MyApp.getInstance().getApplicationContext());
        PushManager.getInstance().turnOnPush(MyApp.getInstance().getApplicationContext());
    }

    private void trunOffGeTui() {
        PushManager.getInstance().turnOffPush(MyApp.getInstance().getApplicationContext());
    }

    //小米推送
    private void trueOnXiaomi() {
        Logger.e("打开小米推送1！" + Constant.getValue("XIAOMI_APPID"));
        // App ID and key come from Constant; off has no MiPush branch.
        MiPushClient.registerPush(MyApp.getContext(),
                Constant.getValue("XIAOMI_APPID"),
                Constant.getValue("XIAOMI_APPKEY"));
    }


    //魅族推送
    private void trueOnMzTui() {
        Logger.w("魅族推送========打开 魅族推送"
                + Constant.getValue("MZ_APPID"));
        com.meizu.cloud.pushsdk.PushManager.register(MyApp
                        .getInstance().getApplicationContext(),
                Constant.getValue("MZ_APPID"),
                Constant.getValue("MZ_APPKEY"));
    }


    private void trueOffMzTui() {
        com.meizu.cloud.pushsdk.PushManager.unRegister(MyApp.getInstance().getApplicationContext(),
                Constant.getValue("MZ_APPID"),
                Constant.getValue("MZ_APPKEY"));
    }

    public static boolean isConnectedd() {
        return null != huawei && huawei.isConnected();
    }

    /**
     * Without a live connection no token is requested, and the callback ignores the result.
     */
    private void getHuaWaiToken() {
        if (!isConnectedd()) return;

        HuaweiPush.HuaweiPushApi.getToken(huawei).setResultCallback(new ResultCallback<TokenResult>() {
            @Override
            public void onResult(TokenResult result) {
            }
        });
    }

    @Override
    public void onConnected() {
        Logger.e("连接成功");
        getHuaWaiToken();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {
        Logger.e("连接失败" + result);
        // Hands the error code to EventBus subscribers so that one of them can try to resolve it.
        if (!mResolvingError) {
            int error = result.getErrorCode();
            EventBus.getDefault().post(new ResolveHuaweiEvent(error));
        }

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onUpdateFailed(@NonNull ConnectionResult connectionResult) {
        // Setting the flag to false lets later connection failures post events again.
        mResolvingError = false;
        Logger.e("下载安装华为移动服务失败，继续使用个推！");
    }
}
