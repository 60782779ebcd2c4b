/*
 * Checks the arguments, then takes one of two paths and answers the listener once. In
 * collaborative mode imsSignAction builds the request, the server is posted to, and its JSON reply
 * goes to handleCollaborateResponse together with the PIN, data and sign type. Otherwise the PIN
 * is verified through CertManager and imsSignAction signs the data locally.
 */
package cn.com.brivotia.mobile.android.managers;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import cn.com.brivotia.mobile.android.IMSSdk;
import cn.com.brivotia.mobile.android.IMSSignAction;
import cn.com.brivotia.mobile.android.net.NetworkInterface;
import cn.com.brivotia.mobile.android.result.Result;

import org.json.JSONObject;

import java.util.Map;
import java.util.logging.Level;

/**
 * 签名管理者: signs data with the user's certificate key, after the PIN is checked. In
 * collaborative mode the signature is made together with the server (getSignedValNew.do).
 * The result's description is the signature: raw for type 0, attached for 1, detached for 2.
 */
@Keep
public class SignManager {

    private final Context context;
    private final IMSSignAction imsSignAction;

    public SignManager(Context context) {
        this.context = context;
        imsSignAction = new IMSSignAction(context);
    }

    public void sign(@NonNull final String userID, @NonNull final String pin, final byte[] data, final int signType,
                     @NonNull final Result.ResultListener listener) {
        // An empty user ID or PIN, or null data, is rejected with IE1013 before anything else;
        // signType is not checked here.
        if (TextUtils.isEmpty(userID) || TextUtils.isEmpty(pin) || data == null) {
            listener.handleResult(new Result("IE1013"));
            return;
        }
        if (imsSignAction.isCollaborativeMode()) {
            Map<String, String> params = imsSignAction.buildCollaborateRequest(userID, data, false);
            // A null request means the action already failed and holds its own Result.
            if (params == null) {
                listener.handleResult(imsSignAction.getResult());
                return;
            }
            // Needs IMSSdk.networkInterface to be set; the reply arrives on the main thread, as
            // NetworkInterface describes.
            IMSSdk.networkInterface.httpPost("/" + IMSSdk.APP_NAME + "/user/getSignedValNew.do", params,
                    new NetworkInterface.NetworkCallback<JSONObject>() {
                        @Override
                        public void onSucceed(@NonNull JSONObject response) {
                            // In this mode the PIN is not checked before the request; it reaches
                            // the action only together with the server's answer.
                            listener.handleResult(imsSignAction.handleCollaborateResponse(userID, pin, data, signType, response));
                        }

                        @Override
                        public void onFailed(@NonNull String errorStr) {
                            IMSSdk.mLogger.log(Level.SEVERE, "协同签名失败:" + errorStr);
                            // Network errors become IE1007 with the error text as the description.
                            listener.handleResult(new Result("IE1007", errorStr));
                        }
                    });
            return;
        }
        new CertManager(context).verifyPIN(userID, pin, new Result.ResultListener() {
            @Override
            public void handleResult(Result result) {
                // Any result other than "000000", such as a wrong PIN, is passed on unchanged.
                if (!TextUtils.equals("000000", result.getResultID())) {
                    listener.handleResult(result);
                    return;
                }
                String signed = imsSignAction.signData(userID, pin, data, signType);
                // A null or empty signature becomes IE1007; otherwise the signature is the
                // description.
                listener.handleResult(TextUtils.isEmpty(signed) ? new Result("IE1007") : new Result("000000", signed));
            }
        });
    }
}
