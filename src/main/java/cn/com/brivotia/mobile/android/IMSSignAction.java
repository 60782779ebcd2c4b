/*
 * Builds the parameter maps for collaborative signing and for attached, detached and raw
 * verification requests, and turns server responses and local native signatures into final
 * signature strings. Collaborative signing takes two calls: buildCollaborateRequest stores a
 * homomorphic key handle under "HOMO_KEY_LABEL" and the native session bytes under
 * "COLLABORATE_SESSION" through the base class, and handleCollaborateResponse reads both back to
 * finish the signature, so they must run in that order. Every request builder that gets bad input
 * records IE1013 with setResult and returns null. The final signature is wrapped by signType: 1
 * gives an attached form, 2 a detached form, and any other value returns the bare native
 * signature.
 */
package cn.com.brivotia.mobile.android;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;

import cn.com.brivotia.mobile.android.udid.DeviceIdProvider;
import cn.com.brivotia.mobile.android.cert.InfosecCert;
import cn.com.brivotia.mobile.android.otp.InfosecOTP;
import cn.com.brivotia.mobile.android.result.Result;
import cn.com.brivotia.mobile.android.sign.InfosecSign;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 负责签名的业务逻辑
 */
public class IMSSignAction extends IMSAction {

    /**
     * Holds one native signer for local signing, envelope wrapping and verification, while jointer
     * runs every collaborative native step and cert serves verifyRaw.
     */
    private InfosecSign signer;
    private InfosecCert cert;
    private Jointer jointer;

    public IMSSignAction(Context context) {
        super(context);
        this.signer = new InfosecSign();
        this.cert = new InfosecCert();
        this.jointer = new Jointer();
    }


    /**
     * 生成协同签名的参数集合，需要使用SDK签名
     *
     * @param username 用户名
     * @param data     签名原文
     * @param hash     原文是否是hash值
     */
    public Map<String, String> buildCollaborateRequest(@NonNull String username, byte[] data, boolean hash) {

        // An empty username or null data is rejected before any native call, so no key or session
        // is stored for that attempt.
        if (TextUtils.isEmpty(username) || data == null) {
            IMSSdk.mLogger.log(Level.SEVERE, "协同签名失败:参数不合法", new String[]{username, data == null ? null : new String(data)});
            setResult(new Result("IE1013"));
            return null;
        }

        //step1.获取秘钥值
        long homoKey = 0;

        // Outside collaborative mode the handle stays 0, and that 0 is still stored and passed to
        // the init calls.
        if (isCollaborativeMode()) {
            // The native call returns the key as a long handle, which is later passed back to the
            // final and delete calls.
            homoKey = jointer.createHomoKeyNative(1024);
        }

        // Stored for handleCollaborateResponse, which reads it back with getLong2 under the same
        // label.
        putLong2("HOMO_KEY_LABEL", homoKey);

        //step2.获取自己的公钥
        IMSCertAction certAction = new IMSCertAction(context);
        String certString = certAction.getCertBase64(username);
        // The public key is taken from the user's stored certificate and Base64-encoded without
        // line breaks, and only the plain-data init path uses it.
        byte[] publickey = new InfosecCert().getPublicKeyWithCertNative(certString);
        String publicitem = Base64.encodeToString(publickey, Base64.NO_WRAP);

        //step3.生成初次协同签名的参数
        byte[][] initdatalist;//0:session数据，1:init数据
        // When hash is true the data is passed as an existing digest, and otherwise the plain-data
        // init also receives the encoded public key.
        if (hash) {
            initdatalist = jointer.signHashInitNative(homoKey, data);
        } else {
            initdatalist = jointer.signPlainInitNative(homoKey, data, publicitem);
        }
        // The native init returns two arrays: index 0 is the session kept on the device for the
        // final step, and index 1 is the init data that is Base64-encoded into the request.
        byte[] sessionBytes = initdatalist[0];
        byte[] initdata = initdatalist[1];


        //step4.存储用于最终签名的session信息。
        putBytes("COLLABORATE_SESSION", sessionBytes);


        // The map holds username, Base64 initdata, the OTP under "num" and the device id under
        // "imei" before signParams processes it.
        Map<String, String> paramMap = new HashMap<String, String>();
        //签名用户
        paramMap.put("username", username);
        paramMap.put("initdata", Base64.encodeToString(initdata, Base64.NO_WRAP));


        /*
            获取otp的口令，口令的种子为 ：  "用户名_COLLABORATIVE_OTP_SEED"
         */
        InfosecOTP otpSdk = new InfosecOTP();
        // The seed label is built per user, so for user "u1" it is "u1_COLLABORATIVE_OTP_SEED".
        String seedLabel = username + "_" + "COLLABORATIVE_OTP_SEED";
        long pTime = System.currentTimeMillis();
        // The time is passed in whole seconds, so 5,000,999 ms becomes 5,000, and 6 and 60 fill
        // the slots that generateOtp calls pWith and pFrequency.
        String otp = otpSdk.getOTP(seedLabel, username, "GUOMI", pTime / 1000, null, 6, 60);
        paramMap.put("num", otp);

        //设备编号
        paramMap.put("imei", DeviceIdProvider.getUdid(IMSSdk.mContext));

        //签名
        return signParams(paramMap);
    }


    /**
     * Detach验签
     *
     * @param signed        签名值
     * @param originContent 原文
     */
    public Map<String, String> buildDetachVerifyRequest(@NonNull String signed, @NonNull String originContent) {
        // Both the signature and the original text must be non-empty, and "EMP" is sent as tsatext
        // here just as in the attached and raw requests.
        if (TextUtils.isEmpty(signed) || TextUtils.isEmpty(originContent)) {
            IMSSdk.mLogger.log(Level.SEVERE, "detach验签失败:参数不合法", new String[]{signed, originContent});
            setResult(new Result("IE1013"));
            return null;
        }
        final Map<String, String> params = new HashMap<String, String>();
        params.put("plaintext", originContent);
        params.put("signedtext", signed);
        params.put("tsatext", "EMP");
        return signParams(params);
    }

    /**
     * 解析验签结果
     */
    public Result parseVerifyResult(JSONObject resultJSON) {
        // Delegates entirely to the base class's handleResult, with no checks of its own.
        return handleResult(resultJSON);
    }


    /**
     * attach验签
     */
    public Map<String, String> buildAttachVerifyRequest(@NonNull String signedData) {
        if (TextUtils.isEmpty(signedData)) {
            IMSSdk.mLogger.log(Level.SEVERE, "attach验签失败:参数不合法", new String[]{signedData});
            setResult(new Result("IE1013"));
            return null;
        }
        final Map<String, String> params = new HashMap<String, String>();
        params.put("signedtext", signedData);
        params.put("tsatext", "EMP");
        return signParams(params);
    }

    /**
     * A null or empty string from the native verifier counts as failure, and any other string
     * counts as success.
     */
    public boolean verifyAttached(@NonNull String attached) {
        return !TextUtils.isEmpty(signer.attachedVerifyNative(attached));
    }

    public boolean verifyDetached(@NonNull String attachedSign, @NonNull byte[] origin) {
        // The native call takes the original bytes first and the signature second, which is the
        // reverse of this method's parameters.
        return !TextUtils.isEmpty(signer.detachedVerifyNative(origin, attachedSign));
    }


    /**
     * 处理协同签名请求结果
     *
     * @param username        协同签名用户名
     * @param password        密码
     * @param plainData       签名原文
     * @param signType        签名类型
     * @param collaborateJSON 服务器返回的结果的JSON对象
     */
    public Result handleCollaborateResponse(@NonNull String username, @NonNull String password, byte[] plainData, int signType, JSONObject collaborateJSON) {

        // The response is checked twice, first the envelope with checkResponse and then the
        // "resultcode" field, and any value other than "000000" is returned unchanged.
        try {
            //--------------- 解析返回的权限码，判断是否具备协同签名的权限。 ----------
            Result collaborateResult = checkResponse(collaborateJSON);

            if (!TextUtils.equals("000000", collaborateResult.getResultID())) {
                IMSSdk.mLogger.log(Level.SEVERE, "协同签名失败:错误的响应数据", collaborateJSON);
                return collaborateResult;
            }

            // A missing "resultcode" or "data" field throws a JSONException, which the catch below
            // turns into IE1008 carrying the raw JSON.
            Result resultCodeResult = new Result(collaborateJSON.getString("resultcode"));

            if (!TextUtils.equals("000000", resultCodeResult.getResultID())) {
                IMSSdk.mLogger.log(Level.SEVERE, "协同签名失败:错误的响应码", resultCodeResult.getResultID());
                return resultCodeResult;
            }

            //--------------- 合成给自己签名的最终签名值。 ----------
            long homekeyValue = getLong2("HOMO_KEY_LABEL");
            // These are the session bytes and the key handle that buildCollaborateRequest stored,
            // combined with the server's "data" half to make the signature.
            byte[] sessionBytes = getBytes2("COLLABORATE_SESSION");
            String data = collaborateJSON.getString("data");
            String notarized = jointer.signFinalNative(username, null, homekeyValue, password, sessionBytes, data, true);


            // The key is deleted after signFinalNative runs, whether or not it produced a
            // signature, but only in collaborative mode and only for a nonzero handle.
            if (isCollaborativeMode() && 0L != homekeyValue) {
                jointer.deleteHomoKeyNative(homekeyValue);//删除同态秘钥
            }

            if (TextUtils.isEmpty(notarized)) {
                // The password is masked as "***", and String.valueOf on the byte arrays logs
                // array identities, not their contents.
                IMSSdk.mLogger.log(Level.SEVERE, "协同签名失败:合成签名失败", new String[]{username, "***", String.valueOf(homekeyValue), String.valueOf(sessionBytes), String.valueOf(plainData), String.valueOf(signType)});
                return new Result("IE1007", "协同签名失败");
            } else {
                //--------------- 根据签名类型合成最终签名值。 ----------
                IMSCertAction certAction = new IMSCertAction(context);
                String userCert = certAction.getCertBase64(username);

                String resultSign = notarized;
                // This wraps the signature the same way as signData and signHashData, and the
                // attached form also embeds plainData.
                switch (signType) {
                    case 1://如果是内签
                        resultSign = signer.makeAttachedSignNative(plainData, userCert, notarized, null);
                        break;
                    case 2://如果是外签
                        resultSign = signer.makeDetachedSignNative(userCert, notarized, null);
                        break;
                }
                return new Result("000000", resultSign);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            IMSSdk.mLogger.log(Level.SEVERE, "协同签名失败:JSON异常", e);
            // The raw response JSON is returned as the result message so the caller can inspect
            // it.
            return new Result("IE1008", collaborateJSON.toString());
        }
    }

    /**
     * Signs on the device with the user's password and needs no server round trip, then wraps the
     * result by signType with the user's certificate.
     */
    public String signData(@NonNull String username, @NonNull String password, byte[] plainData, int signType) {
        String notarized = signer.signNative(plainData, username, password, null);


        //--------------- 根据签名类型合成最终签名值。 ----------
        IMSCertAction certAction = new IMSCertAction(context);
        String userCert = certAction.getCertBase64(username);

        String resultSign = notarized;
        switch (signType) {
            case 1://如果是内签
                resultSign = signer.makeAttachedSignNative(plainData, userCert, notarized, null);
                break;
            case 2://如果是外签
                resultSign = signer.makeDetachedSignNative(userCert, notarized, null);
                break;
        }
        return resultSign;

    }

    public String signHashData(@NonNull String username, @NonNull String password, byte[] plainData, int signType, String algorithm) {
        // The algorithm name goes to the native hash signer, while the attached wrapping below
        // still embeds plainData as given.
        String notarized = signer.signHashNative(plainData, username, password, algorithm);

        //--------------- 根据签名类型合成最终签名值。 ----------
        IMSCertAction certAction = new IMSCertAction(context);
        String userCert = certAction.getCertBase64(username);

        String resultSign = notarized;
        switch (signType) {
            case 1://如果是内签
                resultSign = signer.makeAttachedSignNative(plainData, userCert, notarized, null);
                break;
            case 2://如果是外签
                resultSign = signer.makeDetachedSignNative(userCert, notarized, null);
                break;
        }
        return resultSign;
    }


    /**
     * 向服务器请求原始验签
     *
     * @param signed        签名值
     * @param originContent 原文
     * @param cert          使用的证书
     */
    public Map<String, String> buildRawVerifyRequest(@NonNull String signed, @NonNull String originContent, @NonNull String cert) {
        // All three values must be non-empty, and the certificate is sent alongside the signature
        // and the original text.
        if (TextUtils.isEmpty(signed) || TextUtils.isEmpty(originContent) || TextUtils.isEmpty(cert)) {
            IMSSdk.mLogger.log(Level.SEVERE, "raw验签失败:参数不合法", new String[]{signed, originContent, cert});
            setResult(new Result("IE1013"));
            return null;
        }
        final Map<String, String> params = new HashMap<String, String>();
        params.put("plaintext", originContent);
        params.put("signedtext", signed);
        params.put("tsatext", "EMP");
        params.put("cert", cert);
        return signParams(params);


    }

    /**
     * 原始验签
     *
     * @param signed        签名值
     * @param originContent 原文
     * @param cert          使用的证书
     */
    public boolean verifyRaw(@NonNull String signed, @NonNull byte[] originContent, @NonNull String cert) {

        // The string that getCertInfo returns for item 8 is passed with the signature to the
        // native raw verifier, whose boolean is returned directly.
        String certInfo = this.cert.getCertInfo(cert, 8);
        return this.signer.rawVerifyNative(originContent, cert, signed, certInfo);
    }
}
