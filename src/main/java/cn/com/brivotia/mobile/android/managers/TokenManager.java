/*
 * Produces a one-time code synchronously: the arguments are checked, then whether a seed is
 * stored, and then imsTokenAction makes the code, so the listener is called before getOTP returns.
 */
package cn.com.brivotia.mobile.android.managers;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import cn.com.brivotia.mobile.android.IMSTokenAction;
import cn.com.brivotia.mobile.android.result.Result;

/**
 * 令牌管理者: one-time codes from the user's OTP token; the result's description is the code.
 */
@Keep
public class TokenManager {

    private final IMSTokenAction imsTokenAction;

    public TokenManager(Context context) {
        imsTokenAction = new IMSTokenAction(context);
    }

    public void getOTP(@NonNull String userID, @NonNull String pin, String algorithm, long time, String assist,
                       int digits, int interval, @NonNull Result.ResultListener listener) {
        if (TextUtils.isEmpty(userID) || TextUtils.isEmpty(pin)) {
            listener.handleResult(new Result("IE1013"));
            return;
        }
        // A user with no stored seed gets IE1004 before the PIN is used.
        if (!imsTokenAction.checkSeed(userID)) {
            listener.handleResult(new Result("IE1004"));
            return;
        }
        String otp = imsTokenAction.generateOtp(userID, pin, algorithm, time, assist, digits, interval);
        // A null or empty code is reported as IE1010, the wrong-PIN result.
        listener.handleResult(TextUtils.isEmpty(otp) ? new Result("IE1010") : new Result("000000", otp));
    }
}
