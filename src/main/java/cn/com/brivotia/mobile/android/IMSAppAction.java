/*
 * Handles app updates. buildAppParams builds the parameters that identify this app and signs them
 * through signParams. checkAppVersion compares the server's version number with the installed
 * versionCode to decide whether an update URL is returned.
 */
package cn.com.brivotia.mobile.android;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import cn.com.brivotia.mobile.android.result.Result;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import org.json.JSONException;
import org.json.JSONObject;

public class IMSAppAction extends IMSAction {
    public IMSAppAction(Context context) {
        super(context);
    }

    /**
     * 000000 with a URL means the server build is newer; IE1017 means the installed build is equal
     * or newer. For example, server 12 and installed 11 give 000000 with getExactHost() + appurl,
     * while server 11 and installed 11 give IE1017. A missing version or appurl ends in IE1008.
     */
    public Result checkAppVersion(JSONObject response) {
        try {
            Result result = checkResponse(response);
            if (!TextUtils.equals("000000", result.getResultID())) {
                IMSSdk.mLogger.log(Level.SEVERE, "检查APP版本失败:错误的响应数据", response);
                return result;
            }
            result = new Result(response.getString("resultcode"));
            if (TextUtils.equals("000000", result.getResultID())) {
                int serverVersionCode = response.getInt("version");
                PackageInfo packageInfo = null;
                try {
                    // Uses the static IMSSdk.mContext, so initSdk must already have run.
                    packageInfo = IMSSdk.mContext.getPackageManager().getPackageInfo(IMSSdk.mContext.getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                if (serverVersionCode > packageInfo.versionCode) {
                    return new Result("000000", IMSSdk.networkInterface.getExactHost().concat(response.getString("appurl")));
                } else {
                    return new Result("IE1017");
                }
            } else {
                IMSSdk.mLogger.log(Level.SEVERE, "检查APP版本失败:错误的响应码", result.getResultID());
            }
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
            IMSSdk.mLogger.log(Level.SEVERE, "检查APP版本失败:JSON异常", e);
            return new Result("IE1008", response.toString());
        }
    }

    public Map<String, String> buildAppParams() {
        Map<String, String> params = new HashMap<>();
        params.put("apppack", IMSSdk.mContext.getPackageName());
        // apptype is sent as a fixed value; signParams then adds signing or OTP fields according
        // to the stored check type.
        params.put("apptype", "2");
        return signParams(params);
    }
}
