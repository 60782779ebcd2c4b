/*
 * Applies for or renews a device certificate together with its dynamic token key on the server.
 * request and update set the isUpdate flag and then run one shared flow, which only starts when
 * IMSSdk reports both the certificate and the token available. Non-collaborative certificates need
 * a single apply request. Collaborative ones chain three posts (server public key, server
 * signature, then the certificate call), and each success callback starts the next step.
 * IMSCertAndTokenAction builds every request's parameters and turns the final reply into the
 * Result the listener receives.
 */
package cn.com.brivotia.mobile.android.managers;

import android.content.Context;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import cn.com.brivotia.mobile.android.IMSCertAndTokenAction;
import cn.com.brivotia.mobile.android.IMSSdk;
import cn.com.brivotia.mobile.android.net.NetworkInterface;
import cn.com.brivotia.mobile.android.result.Result;

import java.util.Map;
import java.util.logging.Level;

import org.json.JSONObject;

/**
 * 终端证书动态口令管理者<br>
 * 功能：终端证书动态口令的申请与更新接口 <br/>
 *
 */
@Keep
public class CertAndTokenManager {

    /**
     * Picks the final endpoint: true posts to updateCertAndUpdateOptKey.do and false to
     * requestCertAndGetOptKey.do. It is read when that post is made, so it holds the value set by
     * the latest request or update call on this instance.
     */
    private boolean isUpdate; // 标识是更新还是第一次申请证书
    private IMSCertAndTokenAction imsCertAndTokenAction; // 证书和动态口令操作封装类


    public CertAndTokenManager(Context context) {
        imsCertAndTokenAction = new IMSCertAndTokenAction(context);
    }

    /**
     * 协同申请证书的第三步：向协同服务器申请证书
     *
     * @param userID       用户ID
     * @param password     用户密码
     * @param jsonResponse JSON 对象
     * @param listener     申请证书过程的回调
     */
    private void collaborateCert(@NonNull final String userID, @NonNull final String password, @NonNull JSONObject jsonResponse, final Result.ResultListener listener) {
        // Third collaborative step: the signature reply from step two is parsed, together with the
        // credentials, into the certificate request. A null map means parsing failed, so the
        // action's recorded Result is reported instead of posting.
        Map<String, String> mapParams = imsCertAndTokenAction.parseCollaborateCertBegin(userID, password, jsonResponse);
        if (null == mapParams) {
            listener.handleResult(imsCertAndTokenAction.getResult());
            return;
        }

        // Uses the same endpoint choice as the non-collaborative path, so a collaborative renewal
        // also ends at updateCertAndUpdateOptKey.do.
        IMSSdk.networkInterface.httpPost("/" + IMSSdk.APP_NAME + (isUpdate ? "/cert/updateCertAndUpdateOptKey.do" : "/cert/requestCertAndGetOptKey.do"), mapParams, new NetworkInterface.NetworkCallback<JSONObject>() {
            @Override
            public void onSucceed(@NonNull JSONObject jsonResponse) {
                // finishCollaborateCert gets the credentials again along with the server reply and
                // produces the Result the caller sees.
                Result ret = imsCertAndTokenAction.finishCollaborateCert(userID, password, jsonResponse);
                listener.handleResult(ret);
            }

            @Override
            public void onFailed(@NonNull String errorStr) {
                // A network failure at any step reports IE1028 with the error text, then logs it.
                // The chain stops there.
                Result ret = new Result("IE1028", errorStr);
                listener.handleResult(ret);
                IMSSdk.mLogger.log(Level.SEVERE, "协同证书失败:" + errorStr);
            }
        });
    }

    /**
     * 协同申请证书的第二步：获取协同服务器签名
     *
     * @param userID       用户ID
     * @param password     用户密码
     * @param jsonResponse JSON 对象
     * @param listener     申请证书过程的回调
     */
    private void collaborateP10(@NonNull final String userID, @NonNull final String password, @NonNull JSONObject jsonResponse, final Result.ResultListener listener) {
        // Second step: the reply from step one is parsed into the parameters for the signature
        // request, using the same credentials.
        Map<String, String> mapParams = imsCertAndTokenAction.parseServerPubKeyResponse(userID, password, jsonResponse);
        if (null == mapParams) {
            listener.handleResult(imsCertAndTokenAction.getResult());
            return;
        }

        IMSSdk.networkInterface.httpPost("/" + IMSSdk.APP_NAME + "/user/getSignedValNew.do", mapParams, new NetworkInterface.NetworkCallback<JSONObject>() {
            @Override
            public void onSucceed(@NonNull JSONObject jsonResponse) {
                // A successful reply goes straight to step three with the same credentials and
                // listener. Nothing is reported to the caller yet.
                collaborateCert(userID, password, jsonResponse, listener);
            }

            @Override
            public void onFailed(@NonNull String errorStr) {
                Result ret = new Result("IE1028", errorStr);
                listener.handleResult(ret);
                IMSSdk.mLogger.log(Level.SEVERE, "协同P10失败:" + errorStr);
            }
        });
    }

    /**
     * 申请或者更新证书
     *
     * @param userID   用户ID
     * @param password 用户密码
     * @param listener 申请/更新过程的回调
     */
    private void doGet(final String userID, final String password, final Result.ResultListener listener) {

        // IMSSdk must report both the certificate and the token available before any parameters
        // are built. Otherwise the caller gets IE1055 and no network call happens.
        if (IMSSdk.isCertAvailable() && IMSSdk.isTokenAvailable()) {
            // 进行协同申请
            if (imsCertAndTokenAction.isCollaborative()) {
                // The first collaborative step needs only the user ID. The password is carried
                // through the callbacks to steps two and three.
                Map<String, String> mapParams = imsCertAndTokenAction.requestServerPubKey(userID);
                if (null == mapParams) {
                    listener.handleResult(imsCertAndTokenAction.getResult());
                    return;
                }

                // 第一步：获取服务器公钥
                IMSSdk.networkInterface.httpPost("/" + IMSSdk.APP_NAME + "/user/genenrateKey.do", mapParams, new NetworkInterface.NetworkCallback<JSONObject>() {
                    @Override
                    public void onSucceed(@NonNull JSONObject jsonObject) {
                        collaborateP10(userID, password, jsonObject, listener);
                    }

                    @Override
                    public void onFailed(@NonNull String errorStr) {
                        Result ret = new Result("IE1028", errorStr);
                        listener.handleResult(ret);
                        IMSSdk.mLogger.log(Level.SEVERE, "获取服务器公钥失败:" + errorStr);
                    }
                });
            }

            // 非协同申请
            else {
                // The non-collaborative path sends one request that carries both the user ID and
                // the password.
                Map<String, String> mapParams = imsCertAndTokenAction.requestCertApply(userID, password);
                if (null == mapParams) {
                    listener.handleResult(imsCertAndTokenAction.getResult());
                    return;
                }

                IMSSdk.networkInterface.httpPost("/" + IMSSdk.APP_NAME + (isUpdate ? "/cert/updateCertAndUpdateOptKey.do" : "/cert/requestCertAndGetOptKey.do"), mapParams, new NetworkInterface.NetworkCallback<JSONObject>() {
                    @Override
                    public void onSucceed(@NonNull JSONObject jsonObject) {
                        // finishCertApply turns the single reply into the caller's Result.
                        Result ret = imsCertAndTokenAction.finishCertApply(userID, password, jsonObject);
                        listener.handleResult(ret);
                    }

                    @Override
                    public void onFailed(@NonNull String errorStr) {
                        Result ret = new Result("IE1028", errorStr);
                        listener.handleResult(ret);
                        IMSSdk.mLogger.log(Level.SEVERE, "申请证书失败:" + errorStr);
                    }
                });
            }
        } else {
            listener.handleResult(new Result("IE1055"));
        }

    }

    /**
     * 申请证书
     *
     * @param userID   用户ID
     * @param password 用户密码
     * @param listener 申请过程的回调
     */
    public void request(@NonNull String userID, @NonNull String password, @NonNull final Result.ResultListener listener) {
        // The flag must be set before doGet, because the endpoint is chosen from it when the final
        // post is made.
        isUpdate = false;
        doGet(userID, password, listener);
    }

    /**
     * 更新证书
     *
     * @param userID   用户ID
     * @param password 用户密码
     * @param listener 更新过程的回调
     */
    public void update(@NonNull String userID, @NonNull String password, @NonNull final Result.ResultListener listener) {
        // Setting true routes the final post, collaborative or not, to
        // updateCertAndUpdateOptKey.do.
        isUpdate = true;
        doGet(userID, password, listener);
    }

}
