/*
 * Checks whether the integrator app needs an upgrade by asking the server which version it
 * supports. checkIntegratorVersion gets request parameters from IMSAppAction and posts them to
 * getSysAppVersion.do under IMSSdk.APP_NAME. It then hands the JSON reply back to IMSAppAction to
 * judge the version. The outcome, or an error code, reaches the caller's listener as a Result.
 */
package cn.com.brivotia.mobile.android.managers;

import android.content.Context;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import cn.com.brivotia.mobile.android.IMSAppAction;
import cn.com.brivotia.mobile.android.IMSSdk;
import cn.com.brivotia.mobile.android.net.NetworkInterface;
import cn.com.brivotia.mobile.android.result.Result;

import java.util.Map;
import java.util.logging.Level;

import org.json.JSONObject;

/**
 * 移动应用集成管理者。<br>
 * 功能：检查集成平台 APP 版本；
 *
 */
@Keep
public class AppManager {

    private IMSAppAction imsAppAction;

    public AppManager(Context context) {
        imsAppAction = new IMSAppAction(context);
    }

    /**
     * 检查集成器版本：用于检查集成器是否需要升级
     *
     * @param listener 检查过程的回调
     *
     */
    public void checkIntegratorVersion(@NonNull final Result.ResultListener listener) {
        Map<String, String> mapParams = imsAppAction.buildAppParams();
        // A null map means IMSAppAction could not build the parameters. The error it recorded is
        // read back with getResult(), and no request is sent.
        if (null == mapParams) {
            listener.handleResult(imsAppAction.getResult());
            return;
        }

        // 获取集成平台所支持的版本信息，并根据信息判断是否需要升级
        IMSSdk.networkInterface.httpPost("/" + IMSSdk.APP_NAME + "/mobile/getSysAppVersion.do", mapParams, new NetworkInterface.NetworkCallback<JSONObject>() {
            @Override
            public void onSucceed(@NonNull JSONObject jsonResponse) {
                Result ret = imsAppAction.checkAppVersion(jsonResponse);
                listener.handleResult(ret);
            }

            @Override
            public void onFailed(@NonNull String errorStr) {
                // A transport failure becomes IE1041 carrying the network error text. The listener
                // is called before the error is logged.
                Result ret = new Result("IE1041", errorStr);
                listener.handleResult(ret);
                IMSSdk.mLogger.log(Level.SEVERE, "检查APP版本失败:" + errorStr);
            }
        });
    }

}
