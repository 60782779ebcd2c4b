/*
 * Performs QR-code login. The scanned string is split by IMSQRAction, and its second element is
 * either signed with a certificate through SignManager or turned into a one-time value by
 * TokenManager. That value and the split data are then posted to the login endpoint. Both entry
 * points meet in doQRLogin, which builds the map, posts it and hands the reply to
 * parseQrLoginResponse. A null split or null map ends a call early with the action's getResult().
 */
package cn.com.brivotia.mobile.android.managers;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import cn.com.brivotia.mobile.android.IMSQRAction;
import cn.com.brivotia.mobile.android.IMSSdk;
import cn.com.brivotia.mobile.android.net.NetworkInterface;
import cn.com.brivotia.mobile.android.result.Result;

import java.util.Map;
import java.util.logging.Level;

import org.json.JSONObject;

@Keep
public class QRManager {

    private IMSQRAction imsQRAction;

    private SignManager signManager;
    private TokenManager tokenManager;

    public QRManager(Context mContext) {
        imsQRAction = new IMSQRAction(mContext);
        signManager = new SignManager(mContext);
        tokenManager = new TokenManager(mContext);
    }

    /**
     * 二维码登录
     *
     * @param userId       用户ID
     * @param pinPwd       用户口令
     * @param responseStr  二维码内容
     * @param retryCount   重试次数
     * @param userListener 监听器
     */
    public void qrLoginByCert(@NonNull String userId,
                              @NonNull String pinPwd,
                              @NonNull final String responseStr,
                              final int retryCount,
                              @NonNull final Result.ResultListener userListener) {
        // On success the array must hold at least two elements, since index 1 is read without a
        // length check; a shorter array throws ArrayIndexOutOfBoundsException.
        final String[] totalStr = imsQRAction.splitQrData(responseStr);
        if (null == totalStr) {
            userListener.handleResult(imsQRAction.getResult());
            return;
        }
        String strToken = totalStr[1];
        Result.ResultListener listener = new Result.ResultListener() {
            @Override
            public void handleResult(Result result) {
                if (TextUtils.equals("000000", result.getResultID())) {
                    String signValue = result.getResultDesc();
                    // The login request carries one more than the count given to the signer, so a
                    // call with 0 sends 1 to the server.
                    doQRLogin(userId, totalStr, signValue, retryCount + 1, userListener);
                } else {
                    userListener.handleResult(result);
                    IMSSdk.mLogger.log(Level.SEVERE, "二维码登录失败:" + result.toString());
                }
            }
        };
        // getBytes() uses the platform default charset, so the signed bytes depend on the device's
        // charset for non-ASCII token text.
        signManager.sign(userId, pinPwd, strToken.getBytes(), retryCount, listener);
    }

    /**
     * 二维码登录
     *
     * @param userId       用户ID
     * @param pinPwd       用户口令
     * @param responseStr  二维码内容
     * @param userListener 监听器
     */
    public void qrLoginByToken(@NonNull String userId,
                               @NonNull String pinPwd,
                               @NonNull final String responseStr,
                               @NonNull final Result.ResultListener userListener) {
        final String[] totalStr = imsQRAction.splitQrData(responseStr);
        if (null == totalStr) {
            userListener.handleResult(imsQRAction.getResult());
            return;
        }
        String strToken = totalStr[1];
        // Whole seconds since the epoch, so 12,345 ms becomes 12; this counter and the fixed
        // arguments passed to getOTP are used as written.
        long counter = System.currentTimeMillis() / 1000;
        Result.ResultListener listener = new Result.ResultListener() {
            @Override
            public void handleResult(Result result) {
                if (TextUtils.equals("000000", result.getResultID())) {
                    String signValue = result.getResultDesc();
                    // The token path always sends retry count 0, unlike the certificate path,
                    // which increments the caller's count.
                    doQRLogin(userId, totalStr, signValue, 0, userListener);
                } else {
                    userListener.handleResult(result);
                    IMSSdk.mLogger.log(Level.SEVERE, "二维码登录失败:" + result.toString());
                }
            }
        };
        tokenManager.getOTP(userId, pinPwd, "GUOMI",counter, strToken, 6, 60, listener);
    }

    private void doQRLogin(@NonNull String userId,
                           String[] totalStr,
                           String signValue,
                           int retryCount,
                           @NonNull final Result.ResultListener userListener) {
        Map<String, String> dataMap = imsQRAction.buildQrLoginRequest(userId, totalStr, signValue, retryCount);
        if (null == dataMap) {
            userListener.handleResult(imsQRAction.getResult());
            return;
        }
        NetworkInterface.NetworkCallback<JSONObject> networkCallback = new NetworkInterface.NetworkCallback<JSONObject>() {

            @Override
            public void onSucceed(@NonNull JSONObject response) {
                // Both login paths end here, so parseQrLoginResponse decides the final Result for
                // either kind of credential.
                userListener.handleResult(imsQRAction.parseQrLoginResponse(response));
            }

            @Override
            public void onFailed(@NonNull String errorStr) {
                // Transport failures use IE1036 for both login paths, so the code does not tell
                // certificate and token logins apart.
                Result result = new Result("IE1036", errorStr);
                userListener.handleResult(result);
                IMSSdk.mLogger.log(Level.SEVERE, "二维码登录失败:" + errorStr);
            }
        };
        String url = "/" + IMSSdk.APP_NAME + "/qrcode/loginByQRCode.action";
        IMSSdk.networkInterface.httpPost(url, dataMap, networkCallback);
    }
}
