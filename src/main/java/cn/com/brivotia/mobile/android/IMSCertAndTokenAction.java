/*
 * Adds an OTP seed step to the certificate action. The request builders strip any signing or OTP
 * fields already in the map, insert the SM2 public key obtained from InfosecOTP, and sign again so
 * the new signature or OTP covers the final map. The completion handlers store the server's seed
 * through InfosecOTP, but only after the superclass result is 000000.
 */
package cn.com.brivotia.mobile.android;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import cn.com.brivotia.mobile.android.otp.InfosecOTP;
import cn.com.brivotia.mobile.android.result.Result;

import java.util.Map;
import java.util.logging.Level;

import org.json.JSONException;
import org.json.JSONObject;

public class IMSCertAndTokenAction extends IMSCertAction {

    /**
     * Each action instance has its own InfosecOTP; both the public-key lookup and the seed write
     * go through it.
     */
    private InfosecOTP otp = new InfosecOTP();

    public IMSCertAndTokenAction(Context context) {
        super(context);
    }

    @Override
    public Result finishCertApply(@NonNull String userId, @NonNull String certBit, JSONObject response) {
        // The seed is written only when the superclass result is 000000.
        Result result = super.finishCertApply(userId, certBit, response);
        return handleSeedResult(userId, certBit, response, result);
    }

    @Override
    public Map<String, String> parseCollaborateCertBegin(@NonNull String appPublicKey, @NonNull String appPrivateKey, JSONObject response) {
        Map<String, String> params = super.parseCollaborateCertBegin(appPublicKey, appPrivateKey, response);
        return cleanParams(appPublicKey, params);
    }

    @Override
    public Result finishCollaborateCert(@NonNull String appPublicKey, @NonNull String appPrivateKey, JSONObject response) {
        Result result = super.finishCollaborateCert(appPublicKey, appPrivateKey, response);

        return handleSeedResult(appPublicKey, appPrivateKey, response, result);
    }

    /**
     * finishCertApply passes userId and certBit into these two parameters, so writeSeed receives
     * whichever pair the caller supplied. Non-000000 results pass through unchanged. On success
     * the response must contain seed, otherwise JSONException gives IE1008. A false return from
     * writeSeed turns the result into IE1004 even though the superclass succeeded.
     */
    private Result handleSeedResult(@NonNull String appPublicKey, @NonNull String appPrivateKey, JSONObject response, Result result) {
        try {
            if (!TextUtils.equals("000000", result.getResultID())) {
                return result;
            }
            String seed = response.getString("seed");
            boolean writeSeed = otp.writeSeed(appPublicKey, seed, appPrivateKey);
            result = new Result(writeSeed ? response.getString("resultcode") : "IE1004");
        } catch (JSONException e) {
            e.printStackTrace();
            IMSSdk.mLogger.log(Level.SEVERE, "申请种子失败:JSON异常", e);
            return new Result("IE1008", response.toString());
        }
        return result;
    }

    @Override
    public Map<String, String> requestCertApply(@NonNull String appPublicKey, @NonNull String appPrivateKey) {
        Map<String, String> params = super.requestCertApply(appPublicKey, appPrivateKey);
        return cleanParams(appPublicKey, params);
    }

    // Drops the signature/OTP fields, adds the SM2 public key and signs again
    private Map<String, String> cleanParams(String appPublicKey, Map<String, String> params) {
        // With type 0 nothing is removed. The removal must come first: in type 2 an old s_hash
        // would otherwise be joined into the newly hashed text, and in type 1 signParams keeps an
        // existing otpnum instead of generating a fresh TOTP.
        int i = getApiCheckType();
        if (2 == i) {
            params.remove("s_random");
            params.remove("s_appid");
            params.remove("s_clienttime");
            params.remove("s_hash");
        } else if (1 == i) {
            params.remove("otptype");
            params.remove("otpnum");
        }


        String pubKey = otp.getPubKey(appPublicKey);

        params.put("sm2pubkey", pubKey);
        // Re-signing after sm2pubkey is added makes the hash or OTP cover it; the same map is
        // modified and returned.
        params = signParams(params);
        return params;
    }
}
