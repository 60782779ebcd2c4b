/*
 * Handles a user's OTP token: it builds the parameter maps for uploading the device public key and
 * for asking about token state, writes the seed the server returns, and passes PIN, seed and OTP
 * operations through to one native InfosecOTP instance. applySeed and parseTokenState read server
 * JSON the same way: checkResponse must give "000000", then the "resultcode" field must also be
 * "000000", and a JSONException becomes IE1008 carrying the raw response. The request builders
 * record IE1013 and return null on an empty username, and otherwise return whatever signParams
 * makes of the map.
 */
package cn.com.brivotia.mobile.android;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import cn.com.brivotia.mobile.android.udid.DeviceIdProvider;
import cn.com.brivotia.mobile.android.otp.InfosecOTP;
import cn.com.brivotia.mobile.android.result.Result;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 负责令牌的业务逻辑
 */
public class IMSTokenAction extends IMSAction {
    /**
     * One native OTP instance serves every call, and each call picks its user by username.
     */
    private InfosecOTP otp;

    public IMSTokenAction(Context context) {
        super(context);
        this.otp = new InfosecOTP();
    }

    /**
     * 解析申请种子后服务器返回的数据，并写入种子
     */
    public Result applySeed(@NonNull String username, @NonNull String password, JSONObject seedResultJSON) {

        try {
            // An envelope failure is returned as-is, before the resultcode field is read.
            Result seedResult = checkResponse(seedResultJSON);

            if (!TextUtils.equals("000000", seedResult.getResultID())) {
                IMSSdk.mLogger.log(Level.SEVERE, "申请种子失败:错误的响应数据", seedResultJSON);
                return seedResult;
            }

            Result resultCodeResult = new Result(seedResultJSON.getString("resultcode"));

            if (!TextUtils.equals("000000", resultCodeResult.getResultID())) {
                IMSSdk.mLogger.log(Level.SEVERE, "申请种子失败:错误的响应码", resultCodeResult.getResultID());
                return resultCodeResult;
            }

            //服务器响应成功后，返回的是此用户的令牌种子
            String seed = seedResultJSON.getString("seed");

            //写入种子
            boolean success = otp.writeSeed(username, seed, password);
            // On a successful write the result carries the resultcode value, which is "000000" at
            // this point, and if writeSeed returns false it becomes IE1004.
            return new Result(success ? seedResultJSON.getString("resultcode") : "IE1004");
        } catch (JSONException e) {

            e.printStackTrace();
            IMSSdk.mLogger.log(Level.SEVERE, "申请种子失败:JSON异常", e);
            return new Result("IE1008", seedResultJSON.toString());
        }

    }


    public int verifyPin(@NonNull String username, @NonNull String password) {
        // The native int is returned unchanged, and this class does not interpret it.
        return otp.verifyPINNative(username, password);
    }

    /**
     * 解析用户令牌状态结果
     */
    public Result parseTokenState(JSONObject responseJSON) {

        try {
            Result result = checkResponse(responseJSON);

            if (!TextUtils.equals("000000", result.getResultID())) {
                IMSSdk.mLogger.log(Level.SEVERE, "获取状态失败:错误的响应数据", responseJSON);
                return result;
            }

            Result resultCodeResult = new Result(responseJSON.getString("resultcode"));

            if (!TextUtils.equals("000000", resultCodeResult.getResultID())) {
                IMSSdk.mLogger.log(Level.SEVERE, "获取状态失败:错误的响应码", resultCodeResult.getResultID());
                return resultCodeResult;
            }

            Result tokenStateResult = resultCodeResult;

            // A missing "tokenstate" throws and becomes IE1008; the states map as 0 to IE1022, 1
            // to IE1024, 2 to IE1023 and 3 to IE1025, so a state of 2 gives IE1023.
            int tokenState = responseJSON.getInt("tokenstate");

            switch (tokenState) {
                case 0:
                    tokenStateResult = new Result("IE1022");
                    break;
                case 1:
                    tokenStateResult = new Result("IE1024");
                    break;
                case 2:
                    tokenStateResult = new Result("IE1023");
                    break;
                case 3:
                    tokenStateResult = new Result("IE1025");
                    break;
                default:
                    break;
            }
            // Any other state value falls through and returns the "000000" resultcode result.
            return tokenStateResult;
        } catch (JSONException e) {
            e.printStackTrace();
            IMSSdk.mLogger.log(Level.SEVERE, "获取状态失败:JSON异常", e);
            return new Result("IE1008", responseJSON.toString());
        }
    }

    /**
     * 检查seed
     */
    public boolean checkSeed(@NonNull String username) {
        return this.otp.checkSeedNative(username);
    }

    public boolean clearTokenData(@NonNull String username) {

        return otp.clearData(username);
    }

    /**
     * 创建申请请求的参数集合，申请种子需要使用SDK签名
     *
     * @param username 用户名
     */
    public Map<String, String> buildPubKeyRequest(@NonNull String username) {

        // Rejects an empty username before the native key lookup runs.
        if (TextUtils.isEmpty(username)) {
            IMSSdk.mLogger.log(Level.SEVERE, "申请种子失败:参数不合法", new String[]{username});
            setResult(new Result("IE1013"));
            return null;
        }
        final Map<String, String> params = new HashMap<String, String>();
        params.put("username", username);

        // The public key is read from the native token store for this username and sent under
        // "sm2pubkey".
        String b64PubKey = otp.getPubKey(username);

        params.put("sm2pubkey", b64PubKey);
        // The device id lets the server tie the request to this device.
        params.put("imei", DeviceIdProvider.getUdid(IMSSdk.mContext));

        //签名
        return signParams(params);
    }

    /**
     * 创建获取状态请求的参数集合，获取状态需要使用SDK签名
     *
     * @param username 用户名
     */
    public Map<String, String> buildStatusRequest(@NonNull String username) {

        // The status request carries only the username and the device id.
        if (TextUtils.isEmpty(username)) {
            IMSSdk.mLogger.log(Level.SEVERE, "获取状态失败:参数不合法", new String[]{username});
            setResult(new Result("IE1013"));
            return null;
        }

        final Map<String, String> params = new HashMap<String, String>();
        params.put("username", username);
        params.put("imei", DeviceIdProvider.getUdid(IMSSdk.mContext));

        //签名
        return signParams(params);
    }

    public String generateOtp(@NonNull String username, @NonNull String password, @NonNull String seedLabel, long pTime, String pAssitant, int pWith, int pFrequency) {
        // A straight pass-through to the native OTP call; note that InfosecOTP.getOTP, used during
        // collaborative signing, takes the seed label first.
        return otp.getOTPNative(username, password, seedLabel, pTime, pAssitant, pWith, pFrequency);
    }

    public boolean changePin(@NonNull String username, @NonNull String oldPin, @NonNull String newPin) {
        // Returns the native result directly, with no check here on the old or new PIN.
        return otp.changePINNative(username, oldPin, newPin);
    }
}
