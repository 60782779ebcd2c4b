/*
 * isLocked asks imsUserAction directly. lockUser has imsUserAction build the request, posts it to
 * lockUser.do on the server and hands the JSON reply back to imsUserAction, which turns it into
 * the Result.
 */
package cn.com.brivotia.mobile.android.managers;

import android.content.Context;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import cn.com.brivotia.mobile.android.IMSSdk;
import cn.com.brivotia.mobile.android.IMSUserAction;
import cn.com.brivotia.mobile.android.net.NetworkInterface;
import cn.com.brivotia.mobile.android.result.Result;

import org.json.JSONObject;

import java.util.Map;

/**
 * 用户管理者: locks a user at the server (after too many wrong PINs) and tells whether a user is
 * locked here.
 */
@Keep
public class UserManager {

    private final IMSUserAction imsUserAction;

    public UserManager(Context context) {
        imsUserAction = new IMSUserAction(context);
    }

    public boolean isLocked(@NonNull String userID) {
        return imsUserAction.isUserLocked(userID);
    }

    public void lockUser(@NonNull final String userID, @NonNull final Result.ResultListener listener) {
        Map<String, String> params = imsUserAction.requestLock(userID);
        // A null request means the action could not build one; its own Result says why, and
        // nothing is sent.
        if (params == null) {
            listener.handleResult(imsUserAction.getResult());
            return;
        }
        // Needs IMSSdk.networkInterface to be set; the callback runs on the main thread.
        IMSSdk.networkInterface.httpPost("/" + IMSSdk.APP_NAME + "/user/lockUser.do", params,
                new NetworkInterface.NetworkCallback<JSONObject>() {
                    @Override
                    public void onSucceed(@NonNull JSONObject response) {
                        // The server's answer is interpreted only by parseLockResponse, which also
                        // receives the user ID.
                        listener.handleResult(imsUserAction.parseLockResponse(userID, response));
                    }

                    @Override
                    public void onFailed(@NonNull String errorStr) {
                        // Transport failures become IE1040 with the error text as the description.
                        listener.handleResult(new Result("IE1040", errorStr));
                    }
                });
    }
}
