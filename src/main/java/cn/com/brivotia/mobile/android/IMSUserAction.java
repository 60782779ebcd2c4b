/*
 * Builds request parameter maps and parses server JSON replies for user operations: adding a user,
 * fetching a sign code, signing up, locking, unlocking and querying status, plus local lookups and
 * removal. Each remote operation is a pair of methods. A requestX method checks its input and adds
 * the device UDID where needed, then returns the map produced by the inherited signParams; on bad
 * input it returns null after recording an IE1013 Result through setResult. A parseX method checks
 * the reply and, on success, updates SharedPreferences. Per-user data lives in
 * getPreferences(userName), while the default preferences hold the REGISTED_USERS set that
 * parseSignResponse adds to and removeUser removes from. requestSign must run before
 * parseSignResponse, because parseSignResponse reads back the user name and code that requestSign
 * stored with putString2.
 */
package cn.com.brivotia.mobile.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import cn.com.brivotia.mobile.android.otp.InfosecOTP;
import cn.com.brivotia.mobile.android.result.Result;
import cn.com.brivotia.mobile.android.udid.DeviceIdProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on IMSAction for signParams, checkResponse, setResult and the preference helpers used
 * throughout.
 */
public class IMSUserAction extends IMSAction {
    public IMSUserAction(@NonNull final Context context) {
        super(context);
    }

    /**
     * An empty userName or realName is rejected. A mobile number is required only when flag is 2,
     * and an email only when flag is 1; other flag values need neither. For example, flag=2 with
     * mobile "" returns null and records IE1013.
     */
    public Map<String, String> addUser(@NonNull final String userName, @NonNull final String realName,
                                @NonNull final String mobile, @NonNull final String email,
                                final int flag, final int forceReg) {
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(realName)) {
            IMSSdk.mLogger.log(Level.SEVERE, "添加新用户失败:参数不合法",
                    new String[]{userName, realName, mobile, email, String.valueOf(flag)});
            setResult(new Result("IE1013"));
            return null;
        }

        if (2 == flag && TextUtils.isEmpty(mobile)) {
            IMSSdk.mLogger.log(Level.SEVERE, "添加新用户失败:指定发送到手机但手机号为空",
                    new String[]{userName, realName, mobile, email, String.valueOf(flag)});
            setResult(new Result("IE1013"));
            return null;
        }

        if (1 == flag && TextUtils.isEmpty(email)) {
            IMSSdk.mLogger.log(Level.SEVERE, "添加新用户失败:指定发送到邮箱但地址为空",
                    new String[]{userName, realName, mobile, email, String.valueOf(flag)});
            setResult(new Result("IE1013"));
            return null;
        }

        // forceReg is sent under the istoken key.
        Map<String, String> params = new HashMap<>();
        params.put("username", userName);
        params.put("realname", realName);
        params.put("flag", String.valueOf(flag));
        params.put("istoken", String.valueOf(forceReg));
        // An empty mobile or email is left out of the map instead of being sent empty.
        if (!TextUtils.isEmpty(mobile)) {
            params.put("mobile", mobile);
        }
        if (!TextUtils.isEmpty(email)) {
            params.put("email", email);
        }
        params.put("imei", DeviceIdProvider.getUdid(IMSSdk.mContext));
        return signParams(params);
    }

    /**
     * Two checks must both give "000000": first the inherited checkResponse, then the reply's own
     * resultcode, and the first mismatch is returned as it is. On success the Result carries the
     * uid as its second value. A missing resultcode or uid raises JSONException, which is reported
     * as IE1008 with the raw reply text. Every parse method below follows the same shape.
     */
    public Result parseAddUserResponse(JSONObject response) {
        try {
            Result result = checkResponse(response);
            if (!TextUtils.equals("000000", result.getResultID())) {
                IMSSdk.mLogger.log(Level.SEVERE, "添加新用户失败:错误的响应数据", response);
                return result;
            }
            result = new Result(response.getString("resultcode"));
            if (!TextUtils.equals("000000", result.getResultID())) {
                IMSSdk.mLogger.log(Level.SEVERE, "添加新用户失败:错误的响应码", result.getResultID());
                return result;
            }
            String uid = response.getString("uid");
            result = new Result(response.getString("resultcode"), uid);
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
            IMSSdk.mLogger.log(Level.SEVERE, "添加新用户失败:JSON异常", e);
            return new Result("IE1008", response.toString());
        }
    }

    /**
     * Copies the REGISTED_USERS set into a new list, so callers can change the list without
     * touching preferences. Order follows the set's iteration and is not fixed. Returns an empty
     * list, not null, when nothing is stored.
     */
    public List<String> getRegisteredUsers() {
        List<String> users = new ArrayList<>();
        Set<String> userNames = getDefaultPreferences().getStringSet("REGISTED_USERS", null);
        if (userNames != null && userNames.size() > 0) {
            users.addAll(userNames);
        }
        return users;
    }

    /**
     * Fails only when both userName and uid are empty, so either one is enough. When uid is
     * present it is used, and neither username nor imei is sent; only the username path adds the
     * device UDID.
     */
    public Map<String, String> requestSignCode(@NonNull final String userName, @NonNull final String uid, final boolean isEmail) {
        if (TextUtils.isEmpty(userName) && TextUtils.isEmpty(uid)) {
            IMSSdk.mLogger.log(Level.SEVERE, "获取签约码失败:参数不合法", new String[]{userName, uid, String.valueOf(isEmail)});
            setResult(new Result("IE1013"));
            return null;
        }

        Map<String, String> data = new HashMap<>();
        if (!TextUtils.isEmpty(uid)) {
            data.put("uid", uid);
        } else {
            data.put("username", userName);
            data.put("imei", DeviceIdProvider.getUdid(IMSSdk.mContext));
        }
        // "1" selects email and "2" selects mobile, the same values addUser checks for flag.
        data.put("flag", isEmail ? "1" : "2");
        return signParams(data);
    }

    public Result parseSignCodeResponse(JSONObject response) {
        try {
            Result result = checkResponse(response);
            if (!TextUtils.equals("000000", result.getResultID())) {
                IMSSdk.mLogger.log(Level.SEVERE, "获取签约码失败:错误的响应数据", response);
                return result;
            }
            result = new Result(response.getString("resultcode"));
            if (!TextUtils.equals("000000", result.getResultID())) {
                IMSSdk.mLogger.log(Level.SEVERE, "获取签约码失败:错误的响应码", result.getResultID());
                return result;
            }
            // The sign code is read from the "code" field and becomes the Result's second value.
            String signCode = response.getString("code");
            result = new Result(response.getString("resultcode"), signCode);
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
            IMSSdk.mLogger.log(Level.SEVERE, "获取签约码失败:JSON异常", e);
            return new Result("IE1008", response.toString());
        }
    }

    public Map<String, String> requestSign(@NonNull final String userName, @NonNull final String tattedCode) {
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(tattedCode)) {
            IMSSdk.mLogger.log(Level.SEVERE, "签约失败:参数不合法", new String[]{userName, tattedCode});
            setResult(new Result("IE1013"));
            return null;
        }
        // Both values are saved here because parseSignResponse receives only the reply and reads
        // them back with getString2.
        putString2("USER_NAME", userName);
        putString2("TATTED_CODE", tattedCode);

        Map<String, String> data = new HashMap<>();
        data.put("username", userName);
        data.put("tattedcode", tattedCode);
        // In collaborative mode, the public key of the per-user OTP seed named
        // "<userName>_COLLABORATIVE_OTP_SEED" is sent as sm2pubkey. parseSignResponse later writes
        // the seed returned by the server under the same name.
        if (isCollaborative()) {
            InfosecOTP otpService = new InfosecOTP();
            String otpSeedName = userName.concat("_").concat("COLLABORATIVE_OTP_SEED");
            data.put("sm2pubkey", otpService.getPubKey(otpSeedName));
        }

        data.put("imei", DeviceIdProvider.getUdid(IMSSdk.mContext));
        return signParams(data);
    }

    public Result parseSignResponse(JSONObject response) {
        try {
            Result result = checkResponse(response);
            if (!TextUtils.equals("000000", result.getResultID())) {
                IMSSdk.mLogger.log(Level.SEVERE, "签约失败:错误的响应数据", response);
                return result;
            }
            result = new Result(response.getString("resultcode"));
            if (!TextUtils.equals("000000", result.getResultID())) {
                IMSSdk.mLogger.log(Level.SEVERE, "签约失败:错误的响应码", result.getResultID());
                return result;
            }

            // The user name and code come from what requestSign stored, not from the reply.
            String userName = getString2("USER_NAME");
            String tattedCode = getString2("TATTED_CODE");
            SharedPreferences preferences = getPreferences(userName);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("userName", userName);
            editor.putString("signCode", tattedCode);
            // optString gives "" when mobile or realname is absent, so a missing field does not
            // fail the sign-up.
            editor.putString("mobileNo", response.optString("mobile"));
            editor.putString("realName", response.optString("realname"));
            editor.apply();

            // seed is read with getString, so a collaborative reply without it throws
            // JSONException and ends as IE1008, after the profile edits above have already been
            // applied.
            if (isCollaborative()) {
                InfosecOTP otpService = new InfosecOTP();
                String otpSeedName = userName.concat("_").concat("COLLABORATIVE_OTP_SEED");
                String otpSeed = response.getString("seed");
                otpService.writeSeed(otpSeedName, otpSeed, userName);
            }

            // The stored set is copied into a new HashSet before adding, because the set returned
            // by getStringSet must not be changed in place. Adding a name that is already present
            // leaves the set unchanged.
            preferences = getDefaultPreferences();
            Set<String> userNames = preferences.getStringSet("REGISTED_USERS", null);
            Set<String> users = new HashSet<>();
            if (userNames != null && userNames.size() > 0) {
                users.addAll(userNames);
            }
            users.add(userName);
            preferences.edit().putStringSet("REGISTED_USERS", users).apply();

            result = new Result(response.getString("resultcode"));
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
            IMSSdk.mLogger.log(Level.SEVERE, "签约失败:JSON异常", e);
            return new Result("IE1008", response.toString());
        }
    }

    public Map<String, String> requestLock(@NonNull final String userName) {
        if (TextUtils.isEmpty(userName)) {
            IMSSdk.mLogger.log(Level.SEVERE, "锁定失败:参数不合法", new String[]{userName});
            setResult(new Result("IE1013"));
            return null;
        }

        Map<String, String> data = new HashMap<>();
        data.put("username", userName);
        data.put("imei", DeviceIdProvider.getUdid(IMSSdk.mContext));
        return signParams(data);
    }

    /**
     * The user name is passed in instead of being read from storage. On success USER_LOCKED
     * becomes true in that user's preferences, which is what isUserLocked reads.
     */
    public Result parseLockResponse(String userName, JSONObject response) {
        try {
            Result result = checkResponse(response);
            if (!TextUtils.equals("000000", result.getResultID())) {
                IMSSdk.mLogger.log(Level.SEVERE, "锁定失败:错误的响应数据", response);
                return result;
            }
            result = new Result(response.getString("resultcode"));
            if (!TextUtils.equals("000000", result.getResultID())) {
                IMSSdk.mLogger.log(Level.SEVERE, "锁定失败:错误的响应码", result.getResultID());
                return result;
            }

            SharedPreferences preferences = getPreferences(userName);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("USER_LOCKED", true);
            editor.apply();

            result = new Result(response.getString("resultcode"));
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
            IMSSdk.mLogger.log(Level.SEVERE, "锁定失败:JSON异常", e);
            return new Result("IE1008", response.toString());
        }
    }

    public Map<String, String> requestUnlock(@NonNull final String userName, @NonNull final String tattedCode) {
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(tattedCode)) {
            IMSSdk.mLogger.log(Level.SEVERE, "解锁失败:参数不合法", new String[]{userName, tattedCode});
            setResult(new Result("IE1013"));
            return null;
        }

        Map<String, String> data = new HashMap<>();
        data.put("username", userName);
        // The unlock code is sent under the locktrade key, while requestSign sends its code as
        // tattedcode.
        data.put("locktrade", tattedCode);
        data.put("imei", DeviceIdProvider.getUdid(IMSSdk.mContext));
        return signParams(data);
    }

    public Result parseUnlockResponse(String userName, JSONObject response) {
        try {
            Result result = checkResponse(response);
            if (!TextUtils.equals("000000", result.getResultID())) {
                IMSSdk.mLogger.log(Level.SEVERE, "解锁失败:错误的响应数据", response);
                return result;
            }
            result = new Result(response.getString("resultcode"));
            if (!TextUtils.equals("000000", result.getResultID())) {
                IMSSdk.mLogger.log(Level.SEVERE, "解锁失败:错误的响应码", result.getResultID());
                return result;
            }

            // Sets USER_LOCKED back to false in the named user's preferences.
            SharedPreferences preferences = getPreferences(userName);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("USER_LOCKED", false);
            editor.apply();
            result = new Result(response.getString("resultcode"));
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
            IMSSdk.mLogger.log(Level.SEVERE, "解锁失败:JSON异常", e);
            return new Result("IE1008", response.toString());
        }
    }

    public Map<String, String> requestStatus(@NonNull final String userName) {
        if (TextUtils.isEmpty(userName)) {
            IMSSdk.mLogger.log(Level.SEVERE, "获取状态失败:参数不合法", userName);
            setResult(new Result("IE1013"));
            return null;
        }

        Map<String, String> data = new HashMap<>();
        data.put("username", userName);
        data.put("imei", DeviceIdProvider.getUdid(IMSSdk.mContext));
        return signParams(data);
    }

    public Result parseStatusResponse(JSONObject response) {
        try {
            Result result = checkResponse(response);
            if (!TextUtils.equals("000000", result.getResultID())) {
                IMSSdk.mLogger.log(Level.SEVERE, "获取状态失败:错误的响应数据", response);
                return result;
            }
            result = new Result(response.getString("resultcode"));
            if (!TextUtils.equals("000000", result.getResultID())) {
                IMSSdk.mLogger.log(Level.SEVERE, "获取状态失败:错误的响应码", result.getResultID());
                return result;
            }

            // On success the reply, minus resultcode, is written into the Result's description, so
            // callers get every other status field as JSON text. remove changes the caller's own
            // JSONObject.
            result = new Result(response.getString("resultcode"));
            response.remove("resultcode");
            result.setResultDesc(response.toString());
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
            IMSSdk.mLogger.log(Level.SEVERE, "获取状态失败:JSON异常", e);
            return new Result("IE1008", response.toString());
        }
    }


    /**
     * The user's own preferences are cleared before the registry check. A name missing from
     * REGISTED_USERS therefore still loses its profile, lock flag and sign code, yet gets false
     * back. Only a registered name is taken out of the set and has its cert and token data cleared
     * through IMSCertAction and IMSTokenAction; that path returns true.
     */
    public boolean removeUser(String userName) {
        if (TextUtils.isEmpty(userName)) {
            return false;
        }
        getPreferences(userName).edit().clear().apply();

        SharedPreferences preferences = getDefaultPreferences();
        Set<String> userNames = preferences.getStringSet("REGISTED_USERS", null);
        if (null == userNames) {
            userNames = new HashSet<>();
        }
        if (!userNames.contains(userName)) {
            return false;
        }
        Set<String> users = new HashSet<>(userNames);
        users.remove(userName);
        preferences.edit().putStringSet("REGISTED_USERS", users).apply();

        IMSCertAction certAction = new IMSCertAction(context);
        certAction.clearCertData(userName);

        IMSTokenAction tokenAction = new IMSTokenAction(context);
        tokenAction.clearTokenData(userName);
        return true;
    }

    /**
     * This and the getters below return null when the value was never stored, for example before a
     * successful parseSignResponse or after removeUser.
     */
    public String getRealName(String userName) {
        SharedPreferences preferences = getPreferences(userName);
        return preferences.getString("realName", null);
    }

    public String getMobileNo(String userName) {
        SharedPreferences preferences = getPreferences(userName);
        return preferences.getString("mobileNo", null);
    }

    public String getSignCode(String userName) {
        SharedPreferences preferences = getPreferences(userName);
        return preferences.getString("signCode", null);
    }

    /**
     * Defaults to false for a user that was never locked or has been removed.
     */
    public boolean isUserLocked(String userName) {
        SharedPreferences preferences = getPreferences(userName);
        return preferences.getBoolean("USER_LOCKED", false);
    }
}
