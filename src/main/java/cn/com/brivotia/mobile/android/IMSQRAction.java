/*
 * Handles QR-code login. splitQrData breaks the scanned text into fields, buildQrLoginRequest
 * turns three of them plus signed data into a signed request, and parseQrLoginResponse hands the
 * reply to the shared handleResult. Invalid input at either build step is logged, stored as a
 * failure result and answered with null.
 */
package cn.com.brivotia.mobile.android;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import cn.com.brivotia.mobile.android.result.Result;
import cn.com.brivotia.mobile.android.udid.DeviceIdProvider;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import org.json.JSONObject;

public class IMSQRAction extends IMSAction {

    public IMSQRAction(Context mContext) {
        super(mContext);
    }

    /**
     * businessData must hold exactly three entries, mapped in order to business, random and time.
     * flag is accepted only from 0 to 3 inclusive.
     */
    public Map<String, String> buildQrLoginRequest(@NonNull String userName, @NonNull String[] businessData, @NonNull String signedData, int flag) {
        if (TextUtils.isEmpty(userName) || 3 != businessData.length
                || TextUtils.isEmpty(signedData) || flag < 0 || flag > 3) {
            IMSSdk.mLogger.log(Level.SEVERE, "二维码登录失败:参数不合法", new String[]{userName, signedData, String.valueOf(flag)});
            setResult(new Result("IE1013"));
            return null;
        }
        Map<String, String> params = new HashMap<>();
        params.put("business", businessData[0]);
        params.put("random", businessData[1]);
        params.put("time", businessData[2]);
        params.put("signeddata", signedData);
        params.put("username", userName);
        params.put("imei", DeviceIdProvider.getUdid(IMSSdk.mContext));
        params.put("flag", String.valueOf(flag));

        return signParams(params);
    }

    /**
     * 处理二维码登录返回
     *
     * @param jsonObject
     */
    public Result parseQrLoginResponse(JSONObject jsonObject) {
        return handleResult(jsonObject);
    }

    /**
     * 解析二维码数据
     */
    public String[] splitQrData(String qrData) {
        if (TextUtils.isEmpty(qrData)) {
            IMSSdk.mLogger.log(Level.SEVERE, "解析二维码数据失败:参数不合法", new String[]{qrData});
            setResult(new Result("IE1013"));
            return null;
        }
        // The bar is escaped because split takes a regex. Trailing empty fields are dropped, so
        // a|b|c gives three fields while a|b| gives two and is rejected.
        String[] datas = qrData.split("\\|");
        // Three or more fields pass this check, but buildQrLoginRequest accepts exactly three, so
        // a four-field code is rejected there.
        if (datas.length < 3) {
            IMSSdk.mLogger.log(Level.SEVERE, "解析二维码数据失败:二维码不合法", new String[]{qrData});
            setResult(new Result("IE1013"));
            return null;
        }
        return datas;
    }
}
