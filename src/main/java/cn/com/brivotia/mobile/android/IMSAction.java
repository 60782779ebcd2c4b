/*
 * Base action that keeps an Android Context and stores SDK settings in the app's default
 * SharedPreferences. handleCertResult parses the server's configuration response and writes its
 * flags and limits there. The is* and get* readers return those stored values, or 0/null when
 * nothing has been stored yet. signParams reads the stored API_CHECK_TYPE on every call to decide
 * whether request parameters get an HMAC signature, OTP fields or nothing, so the default 0 leaves
 * parameters unsigned until a configuration has been saved. initSdk and initLogger fill the static
 * IMSSdk context and logger, which buildDeviceInfo, signParams and the result handlers read.
 */
package cn.com.brivotia.mobile.android;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;

import cn.com.brivotia.mobile.android.log.LogFormatter;
import cn.com.brivotia.mobile.android.udid.DeviceIdProvider;
import cn.com.brivotia.mobile.android.result.Result;

import java.io.File;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class IMSAction {
    /**
     * Backs every preferences lookup in this class; subclasses read it directly.
     */
    protected Context context;

    /**
     * Only setResult writes this; nothing else in the class assigns it.
     */
    private Result result;

    public IMSAction(Context context) {
        this.context = context;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    /**
     * handleCertResult copies this from the response's checkflag. The default 0 makes signParams
     * return parameters untouched.
     */
    public int getApiCheckType() {
        return getDefaultPreferences().getInt("API_CHECK_TYPE", 0);

    }

    public String getCertAlgorithm() {
        return getDefaultPreferences().getString("CERT_ALGORITHM", null);
    }

    public int getCertKeyLength() {
        // This key string must stay identical to the one handleCertResult writes, otherwise the
        // read returns the 0 default.
        return getDefaultPreferences().getInt("CERT_KEY_LENGTN", 0);
    }

    /**
     * Looks up the app-wide default file on each call; getPreferences instead opens a separately
     * named private file.
     */
    protected SharedPreferences getDefaultPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public Result getResult() {
        return result;
    }

    /**
     * Holds the response's qrcodetime as stored by handleCertResult; 0 before any configuration is
     * saved.
     */
    public int getQrCodeExpireMillis() {
        return getDefaultPreferences().getInt("QR_CODE_EXPIRE_MILLSECONDS", 0);
    }

    public int getNetsealImageSize(){
        return getDefaultPreferences().getInt("NETSEAL_IMAGE_SIZE",0);
    }

    public int getSignCodeExpireMillis() {
        return getDefaultPreferences().getInt("SIGN_CODE_EXPIRE_MILLSECONDS", 0);
    }

    /**
     * Logger.getLogger returns the same instance for this name, so each call adds another handler
     * and records are then written once per handler. An IOException is only printed, which leaves
     * the logger assigned but without a file handler.
     */
    public void initLogger() {
        try {
            IMSSdk.mLogger = java.util.logging.Logger.getLogger("IMSSDK_LOG");
            // This block configure the logger with handler and formatter

            File downloadDir;
            // Android 10 and later write to the app-specific downloads folder, which needs no
            // permission. Android 6 to 9 use the public Downloads folder only when
            // WRITE_EXTERNAL_STORAGE has been granted at runtime, and otherwise use internal
            // storage. Older versions, where permissions are granted at install time, use public
            // Downloads.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                downloadDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int permissionCheck = context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (permissionCheck == PackageManager.PERMISSION_GRANTED) {//有外部存储空间读写权限
                    downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                } else {
                    downloadDir = context.getFilesDir();
                }
            } else {
                downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            }
            File file = new File(downloadDir, "IMSSDK_LOG.txt");
            // The true flag appends to an existing log instead of truncating it on each start.
            FileHandler fh = new FileHandler(file.getPath(), true);
            fh.setFormatter(new LogFormatter());
            IMSSdk.mLogger.addHandler(fh);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * The context is stored statically before the native init; buildDeviceInfo and
     * IMSAppAction.checkAppVersion read IMSSdk.mContext, so this must run before them.
     */
    void initSdk() {
        IMSSdk.mContext = context;
        IMSSdk.initializationNative(IMSSdk.mContext);

    }

    /**
     * Reads IMSSdk.mContext rather than this instance's context, so it relies on initSdk having
     * set it.
     */
    public Map<String, String> buildDeviceInfo() {
        Map<String, String> deviceInfo = new HashMap<>();
        deviceInfo.put("imei", DeviceIdProvider.getUdid(IMSSdk.mContext));
        deviceInfo.put("deviceName", Build.DEVICE);
        deviceInfo.put("deviceVersion", "Android " + Build.VERSION.RELEASE);
        deviceInfo.put("deviceType", Build.MODEL);
        return deviceInfo;
    }

    /**
     * Each flag reader in this class treats only a stored 1 as true. The value 0, a missing key or
     * any other number reads as false.
     */
    public boolean isAppForceUpdate() {
        return 1 == getDefaultPreferences().getInt("APP_FORCE_UPDATE", 0);
    }

    public boolean isDigitalCertAvailable() {
        return 1 == getDefaultPreferences().getInt("DIGITAL_CERT_AVAILABLE", 0);

    }
    public boolean isCollaborative() {
        return 1 == getDefaultPreferences().getInt("IS_COLLABORATIVE", 0);

    }

    /**
     * handleCertResult fills COLLABORATIVE_MODE from the response's collaborativeAlgorithm field.
     */
    public boolean isCollaborativeMode(){
        return 1 == getDefaultPreferences().getInt("COLLABORATIVE_MODE", 0);
    }

    public boolean isPdfAvailable() {
        return 1 == getDefaultPreferences().getInt("PDF_AVAILABLE", 0);

    }

    public boolean isPairedCert() {
        return 1 == getDefaultPreferences().getInt("IS_PAIRED_CERT", 0);

    };

    /**
     * handleCertResult fills PDF_SIGN_MODE from the response's collaborativeMode field.
     */
    public boolean isPdfSignMode() {
        return 1 == getDefaultPreferences().getInt("PDF_SIGN_MODE", 0);

    }

    public boolean isDigitalSignAvailable() {
        return 1 == getDefaultPreferences().getInt("DIGITAL_SIGN_AVAILABLE", 0);

    }

    public boolean isOtpAvailable() {
        return 1 == getDefaultPreferences().getInt("OTP_AVAILABLE", 0);
    }

    /**
     * Opens a named file in private mode, separate from the default preferences the other
     * accessors use.
     */
    protected SharedPreferences getPreferences(String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);

    }

    /**
     * Expects a value written by putBytes, which stores NO_WRAP Base64 text, so decoding with the
     * same flag restores the bytes.
     */
    byte[] getBytes2(String key) {
        String string = getDefaultPreferences().getString(key, null);
        return Base64.decode(string, Base64.NO_WRAP);
    }

    String getString2(String key) {
        return getDefaultPreferences().getString(key, null);
    }

    /**
     * Returns 0 when the key is absent; the primitive result is boxed to Long.
     */
    Long getLong2(String key) {
        return getDefaultPreferences().getLong(key, 0L);
    }

    // API check type 2 signs the parameters with an HMAC, type 1 adds an OTP
    public Map<String, String> signParams(Map<String, String> params) {
        // The check type is read per call, so a checkflag stored by handleCertResult takes effect
        // on the next request. Any value other than 1 or 2, including 0, returns params unchanged.
        int politic = getApiCheckType();
        if (2 == politic) {
            try {
                // Fields are added to the caller's map directly, so the map must be mutable. A
                // null map is replaced by a new one.
                if (params == null) {
                    params = new HashMap<>(2 + 2);
                }
                String clienttime = String.valueOf(System.currentTimeMillis());
                // The nonce is a UUID with its dashes removed (32 hex characters). Together with
                // the millisecond client time, it makes the signed text differ on every call.
                params.put("s_random", UUID.randomUUID().toString().replace("-", ""));
                params.put("s_appid", IMSSdk.appIDentifier);
                params.put("s_clienttime", clienttime);
                List<String> keys = new ArrayList<>(params.size() + 2 + 1);
                keys.addAll(params.keySet());
                // Sorting the keys by String natural order fixes the join order, so a verifier can
                // rebuild the same text. Only the values are joined, with no keys or separators.
                // For example, with keys a=1 and b=2 the text is "1" + "2" + appid + clienttime +
                // random.
                Collections.sort(keys);
                StringBuilder keysValueBuilder = new StringBuilder();
                for (String key : keys) {
                    String value = params.get(key);
                    keysValueBuilder.append(value);
                }
                String plainText = keysValueBuilder.toString();
                Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
                // The app secret is Base64-decoded into raw key bytes. plainText.getBytes() uses
                // the platform default charset, which is UTF-8 on Android.
                SecretKey secretKey = new SecretKeySpec(android.util.Base64.decode(IMSSdk.appSecretKey, android.util.Base64.NO_WRAP), "HmacSHA256");
                sha256_HMAC.init(secretKey);
                byte[] hl = sha256_HMAC.doFinal(plainText.getBytes());
                // s_hash is put after hashing, so it is not part of the signed text.
                params.put("s_hash", android.util.Base64.encodeToString(hl, android.util.Base64.NO_WRAP));

            } catch (NoSuchAlgorithmException | InvalidKeyException e) {
                e.printStackTrace();
                IMSSdk.mLogger.log(Level.SEVERE, "在线初始化失败:错误的响应数据", params);
            }
        } else if (1 == politic) {
            // Type 1 keeps any otptype or otpnum the caller already supplied. Only missing fields
            // are filled, with otptype 2 and a TOTP from DeviceIdProvider.
            if (params == null) {
                params = new HashMap<>(2);
            }
            if (!params.containsKey("otptype")) {
                params.put("otptype", "2");
            }
            if (!params.containsKey("otpnum")) {
                params.put("otpnum", DeviceIdProvider.generateTotp());
            }
        }

        return params;
    }

    /**
     * A response passes only if it is non-empty and contains a resultcode. The returned Result
     * carries the server's resultcode whatever its value. A missing resultcode raises
     * JSONException and gives IE1008 with the raw JSON.
     */
    protected Result handleResult(JSONObject respJson) {
        try {
            Result result = checkResponse(respJson);
            if (!TextUtils.equals("000000", result.getResultID())) {
                IMSSdk.mLogger.log(Level.SEVERE, "操作失败:错误的响应数据", respJson);
                return result;
            }
            result = new Result(respJson.getString("resultcode"));

            return result;
        } catch (JSONException e) {
            e.printStackTrace();
            IMSSdk.mLogger.log(Level.SEVERE, "操作失败:JSON异常", e);
            return new Result("IE1008", respJson.toString());
        }
    }


    /**
     * Stored settings change only when resultcode is 000000; any other code is logged and returned
     * without touching them. Missing fields become 0 or an empty string through optInt/optString,
     * and they overwrite earlier stored values.
     */
    Result handleCertResult(JSONObject respJson) {
        try {
            Result result = checkResponse(respJson);
            if (!TextUtils.equals("000000", result.getResultID())) {
                IMSSdk.mLogger.log(Level.SEVERE, "在线初始化失败:错误的响应数据", respJson);
                return result;
            }
            result = new Result(respJson.getString("resultcode"));
            if (TextUtils.equals("000000", result.getResultID())) {
                int PDF = respJson.optInt("PDF");
                int CERT = respJson.optInt("CERT");
                int SIGN = respJson.optInt("SIGN");
                int OTP = respJson.optInt("OTP");
                int MDM = respJson.optInt("MDM");
                String algorithm = respJson.optString("algorithm");
                int keylength = respJson.optInt("keylength");
                int forceupdate = respJson.optInt("forceupdate");
                int codetime = respJson.optInt("codetime");
                int qrcodetime = respJson.optInt("qrcodetime");
                int codelength = respJson.optInt("codelength");
                int checkflag = respJson.optInt("checkflag");
                int pcnum = respJson.optInt("pcnum");
                int IsCollaborative = respJson.optInt("isCollaborative");

                int imageSize = respJson.optInt("imageSize");

                int pdfSize = respJson.optInt("pdfSize");
                int issupportdoublecert = respJson.optInt("issupportdoublecert");
                int collaborativeAlgorithm = respJson.optInt("collaborativeAlgorithm");
                int collaborativeMode = respJson.optInt("collaborativeMode");
                int isClientRegistEnable = respJson.optInt("isClientRegistEnable");

                // apply() writes to disk asynchronously, but reads that follow it in the same
                // process already see the new values.
                SharedPreferences.Editor editor = getDefaultPreferences().edit();
                editor.putInt("IS_COLLABORATIVE", IsCollaborative);
                editor.putInt("NETSEAL_IMAGE_SIZE",imageSize);
                editor.putInt("FILE_UPLOAD_PDF_SIZE",pdfSize);
                editor.putInt("OS_MAX_PC_NUM", pcnum);
                // checkflag becomes API_CHECK_TYPE, which switches later signParams calls between
                // HMAC (2), OTP (1) and no change.
                editor.putInt("API_CHECK_TYPE", checkflag);
                editor.putInt("QR_CODE_EXPIRE_MILLSECONDS", qrcodetime);
                editor.putInt("SIGN_CODE_EXPIRE_MILLSECONDS", codetime);
                editor.putInt("SIGN_CODE_LENGTH", codelength);

                editor.putInt("APP_FORCE_UPDATE", forceupdate);
                editor.putInt("CERT_KEY_LENGTN", keylength);
                editor.putString("CERT_ALGORITHM", algorithm);

                editor.putInt("MDM_AVAILABLE", MDM);
                editor.putInt("OTP_AVAILABLE", OTP);
                editor.putInt("DIGITAL_SIGN_AVAILABLE", SIGN);
                editor.putInt("DIGITAL_CERT_AVAILABLE", CERT);
                editor.putInt("PDF_AVAILABLE", PDF);
                editor.putInt("IS_PAIRED_CERT", issupportdoublecert);
                editor.putInt("COLLABORATIVE_MODE", collaborativeAlgorithm);
                editor.putInt("PDF_SIGN_MODE", collaborativeMode);
                editor.putInt("CLIENT_REGISTER_ENABLE", isClientRegistEnable);
                editor.apply();
                result = new Result(respJson.getString("resultcode"));
            } else {
                IMSSdk.mLogger.log(Level.SEVERE, "在线初始化失败:错误的响应码", result.getResultID());
            }
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
            IMSSdk.mLogger.log(Level.SEVERE, "在线初始化失败:JSON异常", e);
            return new Result("IE1008", respJson.toString());
        }
    }

    /**
     * Only a non-null object with at least one key passes; null or {} gives IE1048. resultcode is
     * not inspected here.
     */
    protected Result checkResponse(JSONObject respJson) {
        return respJson != null && respJson.length() > 0 ? new Result("000000") : new Result("IE1048");
    }

    public boolean isClientRegisterEnabled() {
        return 1 == getDefaultPreferences().getInt("CLIENT_REGISTER_ENABLE", 0);
    }

    /**
     * Writes go through apply() and are asynchronous. The Long is unboxed, so a null value throws
     * NullPointerException.
     */
    void putLong2(String key, Long value) {
        SharedPreferences sp = getDefaultPreferences();
        sp.edit().putLong(key, value).apply();
    }

    void putString2(String key, String value) {
        SharedPreferences sp = getDefaultPreferences();
        sp.edit().putString(key, value).apply();
    }

    /**
     * Stored as NO_WRAP Base64 text so that getBytes2 can decode it back to bytes.
     */
    void putBytes(String key, byte[] value) {
        String base64 = Base64.encodeToString(value, Base64.NO_WRAP);
        SharedPreferences sp = getDefaultPreferences();
        sp.edit().putString(key, base64).apply();
    }
}
