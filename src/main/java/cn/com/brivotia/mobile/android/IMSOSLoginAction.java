/*
 * Builds signed request maps and parses JSON replies for device registration, PC binding, PC
 * password retrieval, the PC list, push ID and log queries. Each build method checks its
 * arguments. If one is empty, it logs, stores a failure Result through setResult and returns null.
 * Otherwise it adds this phone's UDID and passes the map to signParams. Each parse method runs
 * checkResponse, then requires resultcode to equal 000000 before it reads the payload, and a
 * JSONException becomes a result that carries the raw JSON. getPcPassword must run before
 * parsePcPassword, because it stores the private key that the parser reads back under the same
 * preference name.
 */
package cn.com.brivotia.mobile.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.SparseArray;

import androidx.annotation.NonNull;

import cn.com.brivotia.mobile.android.algorithm.SM2;
import cn.com.brivotia.mobile.android.otp.InfosecOTP;
import cn.com.brivotia.mobile.android.result.Result;
import cn.com.brivotia.mobile.android.udid.DeviceIdProvider;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IMSOSLoginAction extends IMSAction {

    public IMSOSLoginAction(Context mContext) {
        super(mContext);
    }

    public Map<String, String> bindPc(@NonNull String userName, @NonNull String pcId, @NonNull String pcImei, String bindCode) {
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(pcId)
                || TextUtils.isEmpty(pcImei) || TextUtils.isEmpty(bindCode)) {
            IMSSdk.mLogger.log(Level.SEVERE, "绑定PC失败:参数不合法", new String[]{userName, pcId, pcImei, bindCode});
            setResult(new Result("IE1013"));
            return null;
        }
        Map<String, String> params = new HashMap<>();
        params.put("username", userName);
        params.put("imei", DeviceIdProvider.getUdid(IMSSdk.mContext));
        params.put("pcname", pcId);
        params.put("pcimei", pcImei);
        params.put("bindcode", bindCode);
        params.put("devicename", Build.DEVICE);
        params.put("deviceversion", "Android " + Build.VERSION.RELEASE);
        params.put("devicetype", Build.MODEL);
        return signParams(params);
    }

    /**
     * 构造用户设备注册参数
     */
    public Map<String, String> registerDevice(@NonNull String userName, @NonNull String oldImei,
                                       @NonNull String pwd, @NonNull String pushID) {
        // All four fields are required. The log masks pwd with asterisks whenever it is non-empty,
        // so only an empty password is logged as it is.
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(oldImei)
                || TextUtils.isEmpty(pwd) || TextUtils.isEmpty(pushID)) {
            IMSSdk.mLogger.log(Level.SEVERE, "设备注册失败:参数不合法",
                    new String[]{userName, oldImei, TextUtils.isEmpty(pwd) ? pwd : "******", pushID});
            setResult(new Result("IE1013"));
            return null;
        }
        Map<String, String> params = new HashMap<>();
        params.put("username", userName);
        params.put("imei", DeviceIdProvider.getUdid(IMSSdk.mContext));
        params.put("oldimei", oldImei);
        params.put("val", pwd);
        params.put("pushid", pushID);
        // In collaborative mode the SM2 public key for the alias userName_COLLABORATIVE_OTP_SEED
        // is sent. saveRegisterResult later writes the server's seed under the same alias, so
        // user01 maps to user01_COLLABORATIVE_OTP_SEED in both places.
        if (isCollaborative()) {
            String pub = new InfosecOTP().getPubKey(userName.concat("_").concat("COLLABORATIVE_OTP_SEED"));
            params.put("sm2pubkey", pub);
        }
        params.put("devicename", Build.DEVICE);
        params.put("deviceversion", "Android " + Build.VERSION.RELEASE);
        params.put("devicetype", Build.MODEL);
        return signParams(params);
    }

    /**
     * 获取PC端密码
     */
    public Map<String, String> getPcPassword(@NonNull String userName, @NonNull String pcId) {
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(pcId)) {
            IMSSdk.mLogger.log(Level.SEVERE, "获取密码失败:参数不合法", new String[]{userName, pcId});
            setResult(new Result("IE1013"));
            return null;
        }

        // key 0: private key kept locally, key 1: public key sent to the server
        SparseArray<byte[]> pair = new SM2().generateKeyPair(null);
        // The public half is sent Base64-encoded on one line. The private half is saved under
        // PC_PASSWD_DECODE_KEY so parsePcPassword can decrypt the reply. Each call generates a
        // fresh pair and stores its private half under that same name.
        String key = android.util.Base64.encodeToString(pair.get(1), android.util.Base64.NO_WRAP);
        putBytes("PC_PASSWD_DECODE_KEY", pair.get(0));

        Map<String, String> params = new HashMap<>();
        params.put("username", userName);
        params.put("pcId", pcId);
        params.put("imei", DeviceIdProvider.getUdid(IMSSdk.mContext));
        params.put("sm2pubkey", key);
        return signParams(params);
    }

    /**
     * 处理登录数据返回
     *
     * @param mResultData
     */
    public Result parseLoginResponse(JSONObject mResultData) {
        // No login-specific parsing happens here; the reply goes straight to the shared
        // handleResult.
        return handleResult(mResultData);
    }

    public Map<String, String> buildPcListRequest(@NonNull String userName) {
        if (TextUtils.isEmpty(userName)) {
            IMSSdk.mLogger.log(Level.SEVERE, "获取PCList失败:参数不合法", new String[]{userName});
            setResult(new Result("IE1013"));
            return null;
        }
        Map<String, String> params = new HashMap<>();
        params.put("username", userName);
        params.put("imei", DeviceIdProvider.getUdid(IMSSdk.mContext));
        return signParams(params);
    }

    /**
     * On success the data is the pcList array serialized back to a JSON string. A missing pcList
     * throws and yields the JSON-exception result.
     */
    public Result parsePcList(JSONObject jsonObject) {
        try {
            // Two gates apply: checkResponse validates the reply, then resultcode must itself be
            // 000000. A failure at either gate returns that result early.
            Result result = checkResponse(jsonObject);
            if (!TextUtils.equals("000000", result.getResultID())) {
                IMSSdk.mLogger.log(Level.SEVERE, "获取PCList失败:错误的响应数据", jsonObject);
                return result;
            }
            // getString throws when resultcode is absent, which sends control to the catch below.
            result = new Result(jsonObject.getString("resultcode"));
            if (!TextUtils.equals("000000", result.getResultID())) {
                IMSSdk.mLogger.log(Level.SEVERE, "获取PCList失败:错误的响应码", result.getResultID());
                return result;
            }
            JSONArray pcList = jsonObject.getJSONArray("pcList");
            result = new Result(jsonObject.getString("resultcode"), pcList.toString());

            return result;
        } catch (JSONException e) {
            e.printStackTrace();
            IMSSdk.mLogger.log(Level.SEVERE, "获取PCList失败:JSON异常", e);
            return new Result("IE1008", jsonObject.toString());
        }
    }


    /**
     * Decrypts the Base64 fields mdata and mdata2 with the locally stored SM2 private key and
     * joins the two plaintexts with a colon.
     */
    public Result parsePcPassword(JSONObject jsonObject) {
        try {
            Result result = checkResponse(jsonObject);
            if (!TextUtils.equals("000000", result.getResultID())) {
                IMSSdk.mLogger.log(Level.SEVERE, "获取密码失败:错误的响应数据", jsonObject);
                return result;
            }
            result = new Result(jsonObject.getString("resultcode"));
            if (!TextUtils.equals("000000", result.getResultID())) {
                IMSSdk.mLogger.log(Level.SEVERE, "获取密码失败:错误的响应码", result.getResultID());
                return result;
            }
            String mData = jsonObject.getString("mdata");
            String mData2;

            String p1 = "";
            String p2 = "";

            // This reads the private key that getPcPassword stored. It is read even when both
            // fields turn out to be empty.
            byte[] prkd = getBytes2("PC_PASSWD_DECODE_KEY");
            // An empty field is not decrypted and stays an empty string.
            if (!TextUtils.isEmpty(mData)) {
                byte[] dstData = android.util.Base64.decode(mData, android.util.Base64.NO_WRAP);
                byte[] decryptedData = new SM2().decodeNative(prkd, dstData);
                // The bytes become text using the platform default charset.
                p1 = new String(decryptedData);
            }
            // mdata2 must be present even if it is empty. A missing key throws, and the whole call
            // returns the JSON-exception result.
            mData2 = jsonObject.getString("mdata2");
            if (!TextUtils.isEmpty(mData2)) {
                byte[] dstData = android.util.Base64.decode(mData2, android.util.Base64.NO_WRAP);
                byte[] decryptedData = new SM2().decodeNative(prkd, dstData);
                p2 = new String(decryptedData);
            }
            // Example: if mdata decrypts to abc and mdata2 is empty, the data is abc: and if both
            // are empty it is a lone colon.
            result = new Result(jsonObject.getString("resultcode"), p1.concat(":").concat(p2));
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
            IMSSdk.mLogger.log(Level.SEVERE, "获取密码失败:JSON异常", e);
            return new Result("IE1008", jsonObject.toString());
        }
    }

    /**
     * Uses the same two gates as the other parsers, then returns the pushId string as the data.
     */
    public Result parsePushId(JSONObject jsonObject) {
        try {
            Result result = checkResponse(jsonObject);
            if (!TextUtils.equals("000000", result.getResultID())) {
                IMSSdk.mLogger.log(Level.SEVERE, "获取pushID失败:错误的响应数据", jsonObject);
                return result;
            }
            result = new Result(jsonObject.getString("resultcode"));
            if (!TextUtils.equals("000000", result.getResultID())) {
                IMSSdk.mLogger.log(Level.SEVERE, "获取pushID失败:错误的响应码", result.getResultID());
                return result;
            }
            String pushID = jsonObject.getString("pushId");
            result = new Result(jsonObject.getString("resultcode"), pushID);

            return result;
        } catch (JSONException e) {
            e.printStackTrace();
            IMSSdk.mLogger.log(Level.SEVERE, "获取pushID失败:JSON异常", e);
            return new Result("IE1008", jsonObject.toString());
        }
    }

    /**
     * Both arguments must be non-empty. The pcImei argument is sent under the pushid field.
     */
    public Map<String, String> buildPushIdRequest(@NonNull String userName, @NonNull String pcImei) {
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(pcImei)) {
            IMSSdk.mLogger.log(Level.SEVERE, "获取pushID失败:参数不合法", new String[]{userName, pcImei});
            setResult(new Result("IE1013"));
            return null;
        }
        Map<String, String> params = new HashMap<>();
        params.put("username", userName);
        params.put("pushid", pcImei);
        params.put("imei", DeviceIdProvider.getUdid(IMSSdk.mContext));
        return signParams(params);
    }

    /**
     * After both gates pass, the data is the logList array as a JSON string.
     */
    public Result parseLogList(JSONObject jsonObject) {
        try {
            Result result = checkResponse(jsonObject);
            if (!TextUtils.equals("000000", result.getResultID())) {
                IMSSdk.mLogger.log(Level.SEVERE, "获取Log失败:错误的响应数据", jsonObject);
                return result;
            }
            result = new Result(jsonObject.getString("resultcode"));
            if (!TextUtils.equals("000000", result.getResultID())) {
                IMSSdk.mLogger.log(Level.SEVERE, "获取Log失败:错误的响应码", result.getResultID());
                return result;
            }
            JSONArray logList = jsonObject.getJSONArray("logList");
            result = new Result(jsonObject.getString("resultcode"), logList.toString());
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
            IMSSdk.mLogger.log(Level.SEVERE, "设备注册失败:JSON异常", e);
            return new Result("IE1008", jsonObject.toString());
        }
    }

    /**
     * Persists registration data only after both response gates pass.
     */
    public Result saveRegisterResult(@NonNull String userName, JSONObject jsonObject) {
        try {
            Result result = checkResponse(jsonObject);
            if (!TextUtils.equals("000000", result.getResultID())) {
                IMSSdk.mLogger.log(Level.SEVERE, "设备注册失败:错误的响应数据", jsonObject);
                return result;
            }
            result = new Result(jsonObject.getString("resultcode"));
            if (!TextUtils.equals("000000", result.getResultID())) {
                IMSSdk.mLogger.log(Level.SEVERE, "设备注册失败:错误的响应码", result.getResultID());
                return result;

            }
            // Writes the per-user preferences. optString stores an empty string when mobile or
            // realname is missing from the reply.
            SharedPreferences.Editor editor = getPreferences(userName).edit();
            editor.putString("userName", userName);
            editor.putString("mobileNo", jsonObject.optString("mobile"));
            editor.putString("realName", jsonObject.optString("realname"));
            editor.apply();

            // The seed is read after the user preferences are already applied. A reply without
            // seed therefore returns the JSON-exception result while those values stay written.
            if (isCollaborative()) {
                //存种子
                String seed = jsonObject.getString("seed");
                InfosecOTP infosecOTP = new InfosecOTP();
                infosecOTP.writeSeed(userName.concat("_").concat("COLLABORATIVE_OTP_SEED"), seed, userName);
            }

            SharedPreferences preferences = getDefaultPreferences();
            // Returns null when no user has been recorded yet.
            Set<String> registedUserName = preferences.getStringSet("REGISTED_USERS", null);
            // A new set is used because SharedPreferences forbids modifying the set that
            // getStringSet returns. Adding a name already in the list leaves the set unchanged.
            Set<String> registedUserNameSet = new HashSet<>();
            if (registedUserName != null && registedUserName.size() > 0) {
                registedUserNameSet.addAll(registedUserName);
            }
            registedUserNameSet.add(userName);
            preferences.edit().putStringSet("REGISTED_USERS", registedUserNameSet).apply();

            return new Result(jsonObject.getString("resultcode"));
        } catch (JSONException e) {
            e.printStackTrace();
            IMSSdk.mLogger.log(Level.SEVERE, "设备注册失败:JSON异常", e);
            return new Result("IE1008", jsonObject.toString());
        }
    }

    public Map<String, String> buildLogRequest(@NonNull String userName, @NonNull String pcImei) {
        // Validation covers userName only; pcImei goes into the map as passed.
        if (TextUtils.isEmpty(userName)) {
            IMSSdk.mLogger.log(Level.SEVERE, "获取Log失败:参数不合法", new String[]{userName});
            setResult(new Result("IE1013"));
            return null;
        }
        Map<String, String> params = new HashMap<>();
        params.put("username", userName);
        params.put("pcimei", pcImei);
        params.put("imei", DeviceIdProvider.getUdid(IMSSdk.mContext));
        return signParams(params);
    }

    /**
     * Encodes the password with the platform default charset, derives bytes natively using
     * counter, and returns them as single-line Base64.
     */
    public String deriveKeyBase64(@NonNull String password, int counter) {
        byte[] pwd = password.getBytes();
        byte[] result = InfosecUtils.deriveKeyFromPlainNative(pwd, counter);
        return Base64.encodeToString(result, Base64.NO_WRAP);
    }

}
