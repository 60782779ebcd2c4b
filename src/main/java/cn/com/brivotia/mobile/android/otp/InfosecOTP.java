package cn.com.brivotia.mobile.android.otp;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.SparseArray;

import cn.com.brivotia.mobile.android.IMSSdk;
import cn.com.brivotia.mobile.android.algorithm.SM2;
import cn.com.brivotia.mobile.android.udid.DeviceIdProvider;

/**
 * The OTP token: seeds the server issues, kept on the device under a label together with the PIN
 * (or user name) they were written with, and the time-based codes made from them with the SM3 OTP
 * of DeviceIdProvider.computeOtp. Each label also has a key pair whose public half the server
 * gets when it issues a seed. Stand-in for the token part of the native library.
 */
public class InfosecOTP {
    /** verifyPINNative's answer for a right PIN; other positive answers are the attempts left. */
    public static final int PIN_OK = 10000;
    private static final int MAX_TRIES = 6;

    private SharedPreferences prefs() {
        return IMSSdk.mContext.getSharedPreferences("InfosecOTP", Context.MODE_PRIVATE);
    }

    public boolean writeSeed(String label, String seed, String pin) {
        if (label == null || seed == null || seed.isEmpty()) {
            return false;
        }
        return prefs().edit().putString(label + ".seed", seed).putString(label + ".pin", String.valueOf(pin))
                .putInt(label + ".tries", MAX_TRIES).commit();
    }

    public boolean checkSeedNative(String label) {
        return prefs().contains(label + ".seed");
    }

    public boolean clearData(String label) {
        return prefs().edit().remove(label + ".seed").remove(label + ".pin").remove(label + ".tries")
                .remove(label + ".pub").remove(label + ".prk").commit();
    }

    /** Base64 public key of the label's key pair, made on first use. */
    public String getPubKey(String label) {
        SharedPreferences p = prefs();
        String pub = p.getString(label + ".pub", null);
        if (pub == null) {
            SparseArray<byte[]> pair = new SM2().generateKeyPair(null);
            pub = Base64.encodeToString(pair.get(1), Base64.NO_WRAP);
            p.edit().putString(label + ".pub", pub)
                    .putString(label + ".prk", Base64.encodeToString(pair.get(0), Base64.NO_WRAP)).commit();
        }
        return pub;
    }

    public int verifyPINNative(String label, String pin) {
        SharedPreferences p = prefs();
        if (!p.contains(label + ".seed")) {
            return -1;
        }
        int tries = p.getInt(label + ".tries", MAX_TRIES);
        if (tries <= 0) {
            return 0;
        }
        if (String.valueOf(pin).equals(p.getString(label + ".pin", null))) {
            p.edit().putInt(label + ".tries", MAX_TRIES).commit();
            return PIN_OK;
        }
        p.edit().putInt(label + ".tries", tries - 1).commit();
        return tries - 1;
    }

    public boolean changePINNative(String label, String oldPin, String newPin) {
        if (verifyPINNative(label, oldPin) != PIN_OK) {
            return false;
        }
        return prefs().edit().putString(label + ".pin", newPin).commit();
    }

    /**
     * The code of the seed under seedLabel for time (seconds) in steps of interval seconds, bound
     * to assist when given; null without a seed.
     */
    public String getOTP(String seedLabel, String user, String algorithm, long time, String assist,
                         int digits, int interval) {
        String seed = prefs().getString(seedLabel + ".seed", null);
        if (seed == null) {
            return null;
        }
        return DeviceIdProvider.computeOtp(seed.getBytes(), time / Math.max(1, interval),
                assist == null ? null : assist.getBytes(), digits);
    }

    /** As getOTP, for the user's own token, once its PIN is right; null otherwise. */
    public String getOTPNative(String username, String password, String seedLabel, long time, String assist,
                               int digits, int interval) {
        if (verifyPINNative(username, password) != PIN_OK) {
            return null;
        }
        return getOTP(username, seedLabel, "GUOMI", time, assist, digits, interval);
    }
}
