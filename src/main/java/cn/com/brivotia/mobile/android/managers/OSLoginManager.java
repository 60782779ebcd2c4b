/*
 * Wraps the PC-login server calls around one IMSOSLoginAction: fetching a PC password, registering
 * a device, listing PCs, binding a PC, reading login logs and fetching a push ID. Each of these
 * asynchronous methods follows the same path. The action builds a form map, and a null map ends
 * the call at once with the action's current getResult(). Otherwise the map is posted to a path
 * under IMSSdk.APP_NAME and the JSON reply goes back to the action for parsing.
 * deriveComplexPasswd is the one synchronous method and makes no network call.
 */
package cn.com.brivotia.mobile.android.managers;

import android.content.Context;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import cn.com.brivotia.mobile.android.IMSOSLoginAction;
import cn.com.brivotia.mobile.android.IMSSdk;
import cn.com.brivotia.mobile.android.net.NetworkInterface;
import cn.com.brivotia.mobile.android.result.Result;

import java.util.Map;
import java.util.logging.Level;

import org.json.JSONObject;

@Keep
public class OSLoginManager {

    /**
     * This single action instance serves every method here: it builds request maps, parses replies
     * and supplies getResult() when a build step returns null.
     */
    private IMSOSLoginAction imsOSLoginAction;

    /**
     * The context only goes to the action; nothing is sent to the server while constructing.
     */
    public OSLoginManager(Context context) {
        imsOSLoginAction = new IMSOSLoginAction(context);
    }

    public void getPasswd(@NonNull String userId,
                          @NonNull String pcId,
                          @NonNull Result.ResultListener resultListener) {
        // A null map means the action could not build the request, so no network call is made and
        // the listener gets whatever getResult() returns at that moment.
        Map<String, String> dataMap = imsOSLoginAction.getPcPassword(userId, pcId);
        if (null == dataMap) {
            resultListener.handleResult(imsOSLoginAction.getResult());
            return;
        }
        // The listener is reached from one of two places: synchronously from the early return
        // above, or later from this callback.
        NetworkInterface.NetworkCallback<JSONObject> networkCallback = new NetworkInterface.NetworkCallback<JSONObject>() {

            @Override
            public void onSucceed(@NonNull JSONObject response) {
                // Turning the body into a Result is left entirely to parsePcPassword, so the
                // listener sees whatever Result that parser builds from the reply.
                resultListener.handleResult(imsOSLoginAction.parsePcPassword(response));
            }

            @Override
            public void onFailed(@NonNull String errorStr) {
                // Transport failures carry the fixed code IE1038 and the raw error text; the
                // listener is called first and the failure is logged at SEVERE afterwards.
                Result result = new Result("IE1038", errorStr);
                resultListener.handleResult(result);
                IMSSdk.mLogger.log(Level.SEVERE, "获取密码失败:" + errorStr);
            }
        };
        // With APP_NAME "app" this path is "/app/cert/getPcPw.do", and the same prefix rule builds
        // every endpoint in this class.
        String url = "/" + IMSSdk.APP_NAME + "/cert/getPcPw.do";
        IMSSdk.networkInterface.httpPost(url, dataMap, networkCallback);
    }

    public void deviceRegiste(@NonNull String userID,
                              @NonNull String deviceInfo,
                              @NonNull String deviceDesc,
                              @NonNull String subPhoneNumber,
                              @NonNull Result.ResultListener resultListener) {
        // Same build-then-post pattern, but on success the reply is passed to saveRegisterResult
        // together with userID, which the callback captures from the parameter.
        Map<String, String> dataMap = imsOSLoginAction.registerDevice(userID, deviceInfo, deviceDesc, subPhoneNumber);
        if (null == dataMap) {
            resultListener.handleResult(imsOSLoginAction.getResult());
            return;
        }
        NetworkInterface.NetworkCallback<JSONObject> networkCallback = new NetworkInterface.NetworkCallback<JSONObject>() {

            @Override
            public void onSucceed(@NonNull JSONObject response) {
                resultListener.handleResult(imsOSLoginAction.saveRegisterResult(userID, response));
            }

            @Override
            public void onFailed(@NonNull String errorStr) {
                // IE1043 is also the code getLoginLog uses, so the code alone does not tell those
                // two failures apart.
                Result result = new Result("IE1043", errorStr);
                resultListener.handleResult(result);
                IMSSdk.mLogger.log(Level.SEVERE, "设备注册失败:" + errorStr);
            }

        };
        String url = "/" + IMSSdk.APP_NAME + "/cert/registNewDevice.do";
        IMSSdk.networkInterface.httpPost(url,dataMap,networkCallback);
    }


    /**
     * Returns deriveKeyBase64's value for pcId and enMode without any change or network call.
     */
    public String deriveComplexPasswd(@NonNull String pcId, int enMode) {
        return imsOSLoginAction.deriveKeyBase64(pcId, enMode);
    }

    public void getPCList(@NonNull String userId,
                          @NonNull Result.ResultListener resultListener) {
        // Only the user ID goes into this request; the reply is parsed by parsePcList, and
        // transport failures use IE1040.
        Map<String, String> dataMap = imsOSLoginAction.buildPcListRequest(userId);
        if (null == dataMap) {
            resultListener.handleResult(imsOSLoginAction.getResult());
            return;
        }
        NetworkInterface.NetworkCallback<JSONObject> networkCallback = new NetworkInterface.NetworkCallback<JSONObject>() {

            @Override
            public void onSucceed(@NonNull JSONObject response) {
                resultListener.handleResult(imsOSLoginAction.parsePcList(response));
            }

            @Override
            public void onFailed(@NonNull String errorStr) {
                Result result = new Result("IE1040", errorStr);
                resultListener.handleResult(result);
                IMSSdk.mLogger.log(Level.SEVERE, "获取密PCList失败:" + errorStr);
            }
        };
        String url = "/" + IMSSdk.APP_NAME + "/cert/getPcList.do";
        IMSSdk.networkInterface.httpPost(url, dataMap, networkCallback);

    }

    public void bind(@NonNull String userId,
                     @NonNull String pcCode,
                     @NonNull String pcName,
                     @NonNull String userName,
                     @NonNull Result.ResultListener resultListener) {
        // On success the reply is parsed with parseLoginResponse, so the listener receives the
        // Result shape that method builds.
        Map<String, String> dataMap = imsOSLoginAction.bindPc(userId, pcCode, pcName, userName);
        if (null == dataMap) {
            resultListener.handleResult(imsOSLoginAction.getResult());
            return;
        }
        NetworkInterface.NetworkCallback<JSONObject> networkCallback = new NetworkInterface.NetworkCallback<JSONObject>() {

            @Override
            public void onSucceed(@NonNull JSONObject response) {
                resultListener.handleResult(imsOSLoginAction.parseLoginResponse(response));
            }

            @Override
            public void onFailed(@NonNull String errorStr) {
                Result result = new Result("IE1037", errorStr);
                resultListener.handleResult(result);
                IMSSdk.mLogger.log(Level.SEVERE, "绑定PC失败:" + errorStr);
            }
        };
        String url = "/" + IMSSdk.APP_NAME + "/cert/bindPC.do";
        IMSSdk.networkInterface.httpPost(url, dataMap, networkCallback);
    }

    public void getLoginLog(@NonNull String userId,
                            @NonNull String pcId,
                            @NonNull Result.ResultListener resultListener) {
        // The request is keyed by both user and PC, and the reply is turned into a Result by
        // parseLogList.
        Map<String, String> dataMap = imsOSLoginAction.buildLogRequest(userId, pcId);
        if (null == dataMap) {
            resultListener.handleResult(imsOSLoginAction.getResult());
            return;
        }
        NetworkInterface.NetworkCallback<JSONObject> networkCallback = new NetworkInterface.NetworkCallback<JSONObject>() {

            @Override
            public void onSucceed(@NonNull JSONObject response) {
                resultListener.handleResult(imsOSLoginAction.parseLogList(response));
            }

            @Override
            public void onFailed(@NonNull String errorStr) {
                Result result = new Result("IE1043", errorStr);
                resultListener.handleResult(result);
                IMSSdk.mLogger.log(Level.SEVERE, "获取Log失败:" + errorStr);
            }

        };
        String url = "/" + IMSSdk.APP_NAME + "/cert/mobileUserLog.do";
        IMSSdk.networkInterface.httpPost(url,dataMap,networkCallback);
    }

    public void getPushID(@NonNull String userId,
                          @NonNull String pcId,
                          @NonNull Result.ResultListener resultListener) {
        // Same pattern for the push ID: the reply is parsed by parsePushId, and transport failures
        // are reported as IE1039.
        Map<String, String> dataMap = imsOSLoginAction.buildPushIdRequest(userId,pcId);
        if (null == dataMap) {
            resultListener.handleResult(imsOSLoginAction.getResult());
            return;
        }
        NetworkInterface.NetworkCallback<JSONObject> networkCallback = new NetworkInterface.NetworkCallback<JSONObject>() {
            @Override
            public void onSucceed(@NonNull JSONObject response) {
                resultListener.handleResult(imsOSLoginAction.parsePushId(response));
            }

            @Override
            public void onFailed(@NonNull String errorStr) {
                Result result = new Result("IE1039", errorStr);
                resultListener.handleResult(result);
                IMSSdk.mLogger.log(Level.SEVERE, "获取密PushID失败:" + errorStr);
            }
        };
        String url = "/" + IMSSdk.APP_NAME + "/cert/getPushId.do";
        IMSSdk.networkInterface.httpPost(url, dataMap, networkCallback);
    }
}
