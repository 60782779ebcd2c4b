/*
 * Builds the signed request maps and parses the JSON replies for several certificate flows:
 * two-party (collaborative) SM2 certificate issuance, offline certificate download, ordinary
 * certificate application, collaborative decryption and certificate state queries. It also wraps
 * local store operations such as PIN checks, envelopes and encryption with a stored certificate.
 * Request builders return a map passed through signParams. On failure they call setResult and
 * return null. Parse and finish methods return a Result instead. The collaborative steps must run
 * in order: parseServerPubKeyResponse saves key labels, the session and the request info under
 * string keys, and parseCollaborateCertBegin and finishCollaborateCert read them back by the same
 * key names.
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

import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each action holds one native key-agreement helper and one certificate-store helper, both created
 * in the constructor. The inherited IMSAction supplies the response check, parameter signing, the
 * per-key saved values and the configuration flags.
 */
public class IMSCertAction extends IMSAction {

    /**
     * Performs every two-party key operation: creating and deleting the shared key, generating
     * public keys, the signing rounds, building the P10 request and importing the resulting
     * certificates.
     */
    private Jointer jointer;
    /**
     * Performs local certificate-store operations such as import, lookup, PIN handling, deletion
     * and encryption for single and paired certificates.
     */
    private InfosecCert infosecCert;

    /**
     * Creates both helpers immediately, so every public method can use them without a null check.
     */
    public IMSCertAction(Context context) {
        super(context);
        jointer = new Jointer();
        infosecCert = new InfosecCert();
    }

    // 调试日志，当前不输出
    private void log(String act, String log) {
    }

    /**
     * Iterates over every entry but hands each one to log, whose body is empty, so nothing is
     * written. The iteration order follows the HashMap and is not fixed.
     */
    private void logMap(String act, Map<String, String> map) {
        for (Map.Entry<String, String> entry : map.entrySet()) {
            log(act, entry.getKey() + ":" + entry.getValue());
        }
    }

    /**
     * 解析后台返回的数据，并进行协同P10请求
     * @param userName 用户名
     * @param passwd 用户口令
     * @param responseJson 后台返回的json对象
     * @return 包含协同P10的业务参数
     */
    public Map<String, String> parseCollaborateCertBegin(@NonNull String userName, @NonNull String passwd, JSONObject responseJson) {
        // Second collaborative step. It reads the values saved by parseServerPubKeyResponse,
        // finishes the joint signature over the saved P10 request info, and returns a signed map
        // of username, p10 and imei. If the earlier step never ran, the stored values read here
        // are whatever the store holds for those keys.
        try {
            log("collaborateCertBegin", "response: " + responseJson.toString());
            // The reply must pass two checks. The first is the generic check. The second requires
            // the "resultcode" field to equal "000000". Either failure is reported as IE1048, so
            // the server's own code is not passed through.
            if (!TextUtils.equals("000000", checkResponse(responseJson).getResultID())) {
                IMSSdk.mLogger.log(Level.SEVERE, "协同P10失败:错误的响应数据", responseJson);
                setResult(new Result("IE1048"));
                return null;
            }
            String resultID = new Result(responseJson.getString("resultcode")).getResultID();
            if (!TextUtils.equals("000000", resultID)) {
                IMSSdk.mLogger.log(Level.SEVERE, "协同P10失败:错误的响应码", responseJson);
                setResult(new Result("IE1048"));
                return null;
            }
            // Only pubKeyLabel, homoKeyLabel, session and p10ReqInfo feed the native calls below.
            // finalPubKey is read only for the log line.
            long homoKeyLabel = getLong2("HOMO_KEY_LABEL");
            String pubKeyLabel = getString2("PUB_KEY_LABEL");
            byte[] session = getBytes2("COLLABORATE_SESSION");
            byte[] p10ReqInfo = getBytes2("P10_REQ_INFO");
            String finalPubKey = getString2("FINAL_PUB_KEY");
            String initData = responseJson.getString("data");
            log("collaborateCertBegin", "homoKeyLabel: "+ homoKeyLabel);
            log("collaborateCertBegin", "pubKeylabel: "+ pubKeyLabel);
            log("collaborateCertBegin", "session: "+ Base64.encodeToString(session, Base64.NO_WRAP));
            log("collaborateCertBegin", "p10ReqInfo: "+ Base64.encodeToString(p10ReqInfo, Base64.NO_WRAP));
            log("collaborateCertBegin", "finalPubKey: "+ finalPubKey);
            // The server's "data" string is the other party's share for this signing round. It is
            // combined with the saved session to produce the final SM2 signature over the saved
            // P10 request info.
            String finalSign = jointer.signFinalNative(null, pubKeyLabel, homoKeyLabel, passwd, session, initData, true);
            log("collaborateCertBegin", "finalSign: "+ finalSign);
            // The shared key is created only in collaborative mode, and 0 is saved otherwise. This
            // guard therefore frees the native key only when one was created, and it does so after
            // the final signature, which still needs the key.
            if (isCollaborativeMode() && 0L != homoKeyLabel){
                jointer.deleteHomoKeyNative(homoKeyLabel);
            }
            // Joins the saved unsigned request info with the final signature to form the complete
            // P10 sent back to the server.
            String p10 =  jointer.makeSM2P10Native(p10ReqInfo, finalSign);
            log("collaborateCertBegin", "P10: "+ p10);
            // 组织要传送的数据，以map方式存在
            Map<String, String> map = new HashMap<>();
            map.put("username", userName);
            map.put("p10", p10);
            map.put("imei", DeviceIdProvider.getUdid(IMSSdk.mContext));
            logMap("collaborateCertBegin", map);

            // signParams receives the map built above. Its return value, not the raw map, is what
            // the caller should send.
            return signParams(map);
        } catch (JSONException e) {
            e.printStackTrace();
            IMSSdk.mLogger.log(Level.SEVERE, "协同P10失败:JSON异常", e);
            setResult(new Result("IE1008"));
        }

        return null;
    }

    /**
     * Last collaborative step. It imports the issued signing certificate and, for paired
     * certificates, also the encryption certificate, using the key labels saved earlier. Unlike
     * the map builders, a failed check returns the server's own Result unchanged.
     */
    public Result finishCollaborateCert(@NonNull String userName, @NonNull String pin, JSONObject responseJson) {
        Result result;
        try {
            log("collaborateCertFinal", "response: " + responseJson.toString());
            // A failing generic check is returned as is. A failing "resultcode" is wrapped in a
            // new Result. In both cases nothing is imported.
            result = checkResponse(responseJson);
            if (!TextUtils.equals("000000", result.getResultID())) {
                IMSSdk.mLogger.log(Level.SEVERE, "协同证书失败:错误的响应数据", responseJson);
                return result;
            }
            result = new Result(responseJson.getString("resultcode"));
            if (!TextUtils.equals("000000", result.getResultID())) {
                IMSSdk.mLogger.log(Level.SEVERE, "协同证书失败:错误的响应码", result.getResultID());
                return result;
            }
            String pubKeyLabel = getString2("PUB_KEY_LABEL");
            String serverPubKey = getString2("SERVER_PUB_KEY");
            String base64cert = responseJson.getString("p7b");
            boolean res;
            log("collaborateCertFinal", "pubKeylabel: " + pubKeyLabel);
            log("collaborateCertFinal", "serverPubKey: " + serverPubKey);
            log("collaborateCertFinal", "base64cert: " + base64cert);
            // The encryption branch runs only when the reply carries "p7dataenc" and the
            // configuration is paired. With a single certificate configured, an included
            // encryption certificate is ignored and only the signing certificate is imported.
            if (responseJson.has("p7dataenc") && isPairedCert()) {
                String encCert = responseJson.getString("p7dataenc");
                String encPriKey = responseJson.getString("encprivatekey");
                String priProKey = responseJson.getString("tempukey");
                String jointInterData = responseJson.getString("cdata");
                log("collaborateCertFinal", "encCert: " + encCert);
                log("collaborateCertFinal", "encPriKey: " + encPriKey);
                log("collaborateCertFinal", "priProKey: " + priProKey);
                log("collaborateCertFinal", "jointInterData: " + jointInterData);
                boolean importSignCert = jointer.importHomoSignCertNative(base64cert, userName, pin, pubKeyLabel, serverPubKey);
                log("collaborateCertFinal", "importSignCert: " + importSignCert);
                if (!importSignCert) {
                    IMSSdk.mLogger.log(Level.SEVERE, "协同证书失败:导入协同签名证书失败", new String[]{base64cert, encCert});
                    return new Result("IE1003", "导入协同签名证书失败");
                }
                // The encryption private key arrives wrapped. "tempukey" is Base64-decoded and,
                // together with "cdata", unwrapped jointly under the signing key label. The
                // resulting plainKey is what importHomoEncCertNative uses to open "encprivatekey".
                byte[] tempUkey = Base64.decode(priProKey, Base64.NO_WRAP);
                byte[] plainKey = jointer.decryptCipherNative(userName, pubKeyLabel, pin, jointInterData, tempUkey);
                log("collaborateCertFinal", "plainKey: " + plainKey);
                // The signing certificate is already imported when this runs. A failure here
                // returns IE1003 but leaves that certificate in place.
                res = jointer.importHomoEncCertNative(userName, pubKeyLabel, pin, encCert, encPriKey, plainKey);
                log("collaborateCertFinal", "importEncCert: " + res);
                if (!res) {
                    IMSSdk.mLogger.log(Level.SEVERE, "协同证书失败:导入协同加密证书失败", new String[]{base64cert, encCert});
                    return new Result("IE1003", "导入协同加密证书失败");
                }
            } else {
                res = jointer.importHomoSignCertNative(base64cert, userName, pin, pubKeyLabel, serverPubKey);
            }
            // Reaching this line means "resultcode" was "000000", so success yields a "000000"
            // Result and a failed import yields IE1003.
            result = new Result(res ? responseJson.getString("resultcode") : "IE1003");
        } catch (JSONException e) {
            e.printStackTrace();
            IMSSdk.mLogger.log(Level.SEVERE, "协同证书失败:JSON异常", e);
            // JSON failures put the whole reply text into the description for diagnosis. Any field
            // that was missing becomes IE1008 here.
            result = new Result("IE1008", responseJson.toString());
        }
        return result;
    }

    /**
     * First collaborative step after the server public key arrives. It creates the client side of
     * the shared key, saves the labels, the server key, the final public key, the P10 request info
     * and the signing session, and returns a signed map with the first signing share and a
     * one-time code.
     */
    public Map<String, String> parseServerPubKeyResponse(@NonNull String userName, @NonNull String pin, JSONObject responseJson) {
//        the json contains: resultcode,publickey,algorithm,keylength
//        the return value: username,initdata,num,imei
        try {
            log("collaborateP10Begin", "response: " + responseJson.toString());
            // Both checks report IE1048, matching parseCollaborateCertBegin.
            if (!TextUtils.equals("000000", checkResponse(responseJson).getResultID())) {
                IMSSdk.mLogger.log(Level.SEVERE, "获取服务器公钥失败:错误的响应数据", responseJson);
                setResult(new Result("IE1048"));
                return null;
            }
            String resultID = new Result(responseJson.getString("resultcode")).getResultID();
            if (!TextUtils.equals("000000", resultID)) {
                IMSSdk.mLogger.log(Level.SEVERE, "获取服务器公钥失败:错误的响应码", resultID);
                setResult(new Result("IE1048"));
                return null;
            }
            String serverPubKey = responseJson.getString("publickey");
            String serverPubKeyAlg = responseJson.getString("algorithm");
            String serverPubKeyLen = responseJson.getString("keylength");
            // For user name "user1" the subject becomes "C=CN,CN=user1.com.cn".
            String subject = "C=CN,CN=".concat(userName.concat(".com.cn"));   // 证书主题名称
            log("collaborateP10Begin", "serverPubKey: " + serverPubKey);
            log("collaborateP10Begin", "serverPubKeyAlg: " + serverPubKeyAlg);
            log("collaborateP10Begin", "serverPubKeyLen: " + serverPubKeyLen);
            // The label stays 0 outside collaborative mode and is saved even then, so
            // parseCollaborateCertBegin can tell that no native key exists to delete.
            long homoKeyLabel = 0L;
            if (isCollaborativeMode()){
                homoKeyLabel = jointer.createHomoKeyNative(1024);
            }
            putLong2("HOMO_KEY_LABEL", homoKeyLabel);   // 保存Label用于清除密钥
            String[] pubKeys = jointer.genHomoP10PubKeyNative(pin, serverPubKey);    // 0: pubKeyLabel, 1: clientPubKey, 2: finalPubKey
            String pubKeyLabel = pubKeys[0];
            String clientPubKey = pubKeys[1];
            String finalPubKey = pubKeys[2];
            putString2("PUB_KEY_LABEL", pubKeyLabel);
            putString2("SERVER_PUB_KEY", serverPubKey);
            putString2("FINAL_PUB_KEY", finalPubKey);
            log("collaborateP10Begin", "pubKeyLable: " + pubKeyLabel);
            log("collaborateP10Begin", "clientPubKey: " + clientPubKey);
            log("collaborateP10Begin", "finalPubKey: " + finalPubKey);
            // The request info is built over finalPubKey, the combined public key, rather than the
            // client's share alone. The P10 that parseCollaborateCertBegin assembles therefore
            // certifies the joint key.
            byte[] p10ReqInfo = jointer.genSM2P10RequestInfoNative(subject, finalPubKey, false);
            putBytes("P10_REQ_INFO", p10ReqInfo);   // 临时保存
            log("collaborateP10Begin", "p10ReqInfo: "+ Base64.encodeToString(p10ReqInfo, Base64.NO_WRAP));
            // Starts the signing session over the unsigned request info. Only the session stays on
            // the device. The init data is sent to the server so it can contribute its share.
            byte[][] sessionAndSigndata = jointer.signPlainInitNative(homoKeyLabel, p10ReqInfo, finalPubKey);   // 0-> session, 1->signinitdata;
            byte[] session = sessionAndSigndata[0];
            byte[] initData = sessionAndSigndata[1];
            putBytes("COLLABORATE_SESSION", session);   // 临时保存
            log("collaborateP10Begin", "session: "+ Base64.encodeToString(session, Base64.NO_WRAP));
            log("collaborateP10Begin", "signInitData: "+ Base64.encodeToString(initData, Base64.NO_WRAP));
            Map<String, String> map = new HashMap<>();
            map.put("username", userName);
            map.put("initdata", Base64.encodeToString(initData, Base64.NO_WRAP));   // require base64
            InfosecOTP iOTP = new InfosecOTP();
            // The seed identifier joins the user name with a fixed suffix, for example
            // "user1_COLLABORATIVE_OTP_SEED". The time is passed in whole seconds by dividing the
            // millisecond clock by 1000.
            String OTP = iOTP.getOTP(userName.concat("_").concat("COLLABORATIVE_OTP_SEED"), userName, "GUOMI", System.currentTimeMillis()/1000, null, 6, 60);
            map.put("num", OTP);
            map.put("imei", DeviceIdProvider.getUdid(IMSSdk.mContext));
            logMap("collaborateP10Begin", map);
            // Returns username, initdata, num and imei after signing. A JSON error instead sets
            // IE1008 and returns null.
            return signParams(map);
        } catch (JSONException e) {
            e.printStackTrace();
            IMSSdk.mLogger.log(Level.SEVERE, "获取服务器公钥失败:JSON异常", e);
            setResult(new Result("IE1008"));
        }

        return null;
    }

    /**
     * 下载离线证书，解析服务后台服务返回的json数据包
     * @param userName 用户名
     * @return 下载离线证书的业务参数，失败时返回null
     */
    public Map<String, String> parseOffLineCertBegin(@NonNull String userName, @NonNull String pin, JSONObject responseJson) {
        // Offline download, second request. It checks the reply to the key-package request and
        // returns a signed map with a "cdata" value derived from the server's "temPukey". That
        // value is computed under the PUB_KEY_LABEL saved by the collaborative flow, which must
        // have run earlier on this device.
        try {
            log("offLineCertBegin", "response: " + responseJson.toString());
            String resultID = checkResponse(responseJson).getResultID();
            if (!TextUtils.equals("000000", resultID)) {
                IMSSdk.mLogger.log(Level.SEVERE, "获取服务器公钥包失败:错误的响应数据", responseJson);
                setResult(new Result("IE1048"));
                return null;
            }
            // As in the other map builders, both check failures collapse into IE1048.
            resultID = new Result(responseJson.getString("resultcode")).getResultID();
            if (!TextUtils.equals("000000", resultID)) {
                IMSSdk.mLogger.log(Level.SEVERE, "获取服务器公钥包失败:错误的响应码", responseJson);
                setResult(new Result("IE1048"));
                return null;
            }
            Map<String, String> map = new HashMap<>();
            map.put("username", userName);
            map.put("flag", "1");
            map.put("imei", DeviceIdProvider.getUdid(IMSSdk.mContext));
            String pubKeyLable = getString2("PUB_KEY_LABEL");
            // The first argument is the four-character string "null", not a null reference. The
            // JSON key "temPukey" is case-sensitive and must match exactly.
            String resultCDataStr = jointer.doEncUpdateForServerNative("null", pubKeyLable, pin, responseJson.getString("temPukey"));
            map.put("cdata", resultCDataStr);
            logMap("offLineCertBegin", map);
            return signParams(map);
        } catch (JSONException e) {
            e.printStackTrace();
            IMSSdk.mLogger.log(Level.SEVERE, "下载离线证书失败:JSON异常", e);
            setResult(new Result("IE1008"));
        }

        return null;
    }

    /**
     * 下载离线证书，保存证书到keystore
     * @param userName 用户名
     * @param responseJson 服务后台返回json格式的结果
     * @return 下载离线证书的结果
     */
    public Result finishOffLineCert(@NonNull String userName, @NonNull String pin, JSONObject responseJson) {
        Result result;
        try {
            log("offLineCertFinal", "response: " + responseJson.toString());
            result = checkResponse(responseJson);
            if (!TextUtils.equals("000000", result.getResultID())) {
                IMSSdk.mLogger.log(Level.SEVERE, "下载离线证书失败:错误的响应数据", responseJson);
                return result;
            }
            result = new Result(responseJson.getString("resultcode"));
            if (!TextUtils.equals("000000", result.getResultID())) {
                IMSSdk.mLogger.log(Level.SEVERE, "下载离线证书失败:错误的响应码", result.getResultID());
                return result;
            }
            String pubKeyLabel = getString2("PUB_KEY_LABEL");
            String serverPubKey = getString2("SERVER_PUB_KEY");
            String base64cert = responseJson.getString("p7b");
            boolean res;
            log("offLineCertFinal", "pubKeylabel: " + pubKeyLabel);
            log("offLineCertFinal", "serverPubKey: " + serverPubKey);
            log("offLineCertFinal", "base64cert: " + base64cert);
            // Unlike finishCollaborateCert, this reply names its fields "encPrivatekey" and
            // "encPublickey" with different capitalisation. The encryption key material arrives in
            // "encPublickey" and is used after Base64 decoding, with no joint unwrapping step.
            if (responseJson.has("p7dataenc") && isPairedCert()) {
                String encCert = responseJson.getString("p7dataenc");  // 解析后续jsonobject数据
                String encPriKey = responseJson.getString("encPrivatekey");
                String encPubKey = responseJson.getString("encPublickey");
                log("offLineCertFinal", "encCert: " + encCert);
                log("offLineCertFinal", "encPriKey: " + encPriKey);
                log("offLineCertFinal", "encPubKey: " + encPubKey);
                boolean importSignCert = jointer.importHomoSignCertNative(base64cert, userName, pin, pubKeyLabel, serverPubKey);
                log("offLineCertFinal", "importSignCert: " + importSignCert);
                if (!importSignCert) {
                    IMSSdk.mLogger.log(Level.SEVERE, "下载离线证书失败:导入协同签名证书失败", new String[]{base64cert, encCert});
                    return new Result("IE1003", "导入协同签名证书失败");
                }
                // Runs only after the signing certificate import succeeded. A failure here returns
                // IE1003 and leaves the signing certificate imported.
                res = jointer.importHomoEncCertNative(userName, pubKeyLabel, pin, encCert, encPriKey, Base64.decode(encPubKey, Base64.NO_WRAP));
                log("offLineCertFinal", "importEncCert: " + res);
                if (!res) {
                    IMSSdk.mLogger.log(Level.SEVERE, "下载离线证书失败:导入协同加密证书失败", new String[]{base64cert, encCert});
                    return new Result("IE1003", "导入协同加密证书失败");
                }
            } else {
                res = jointer.importHomoSignCertNative(base64cert, userName, pin, pubKeyLabel, serverPubKey);
            }
            // Success passes through "resultcode", which must be "000000" to get here. A failed
            // import in the single-certificate path gives IE1003.
            result = new Result(res ? responseJson.getString("resultcode") : "IE1003");
        } catch (JSONException e) {
            e.printStackTrace();
            IMSSdk.mLogger.log(Level.SEVERE, "下载离线证书失败:JSON异常", e);
            result = new Result("IE1008", responseJson.toString());
        }
        return result;
    }

    /**
     * 协同解密的第一步
     * @param userName 用户名
     */
    public Map<String, String> buildCollaborateDecryptRequest(@NonNull String userName) {
        // An empty or null user name fails before any native call and is reported as IE1013.
        if (TextUtils.isEmpty(userName)) {
            IMSSdk.mLogger.log(Level.SEVERE, "协同解密失败:参数不合法", new String[]{userName});
            setResult(new Result("IE1013"));
            return null;
        }
        Map<String, String> map = new HashMap<>();
        map.put("username", userName);
        map.put("imei", DeviceIdProvider.getUdid(IMSSdk.mContext));
        // 根据userName开始协同解密过程
        map.put("c1", jointer.encDecryptInitNative(userName));
        // The signed map carries username, imei and the "c1" value from the native init. The
        // caller keeps that value's counterpart and passes it to finishCollaborateDecrypt as
        // cdata.
        return signParams(map);
    }

    /**
     * @param userName 用户名
     */
    public Result finishCollaborateDecrypt(String userName, String pin, byte[] cdata, JSONObject responseJson) {
        // Completes collaborative decryption by combining the server's "cdata" share with the
        // caller's cdata. On success it returns the "000000" Result with the Base64 plaintext
        // stored in its description.
        Result result;
        try {
            result = checkResponse(responseJson);
            if (!TextUtils.equals("000000", result.getResultID())) {
                IMSSdk.mLogger.log(Level.SEVERE, "协同解密失败:错误的响应数据", responseJson);
                return result;
            }
            result = new Result(responseJson.getString("resultcode"));
            if (!TextUtils.equals("000000", result.getResultID())) {
                IMSSdk.mLogger.log(Level.SEVERE, "协同解密失败:错误的响应码", result.getResultID());
                return result;
            }
            // The server share stays a string here, while the local share is raw bytes supplied by
            // the caller.
            String c2 = responseJson.getString("cdata");
            byte[] plainData = jointer.encDecryptResultNative(userName, pin, c2, cdata);
            // The native call signals failure with null, which becomes IE1060. Otherwise the
            // plaintext travels in the result description, not in a separate field.
            if (plainData == null) {
                result = new Result("IE1060");
            }else {
                result.setResultDesc(Base64.encodeToString(plainData, Base64.NO_WRAP));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            IMSSdk.mLogger.log(Level.SEVERE, "协同解密失败:JSON异常", e);
            result = new Result("IE1008", responseJson.toString());
        }

        return result;
    }

    /**
     *
     * @param userName 用户名
     * @return boolean, true: 删除成功, false: 删除Cert, PriKey失败
     */
    public boolean deleteCert(@NonNull String userName) {
        // Returns false without touching the store when the name is empty or no certificate
        // exists. Only an existing certificate reaches the native delete.
        boolean res = false;
        if (!TextUtils.isEmpty(userName) && hasCert(userName)){
            res = infosecCert.deleteCertNative(userName);
        }

        return res;
    }

    /**
     * 获取证书中公钥
     * @param userName 用户名
     * @return 公钥base64String
     */
    public String getCertPublicKey(@NonNull String userName) {
        return infosecCert.getPublicKey(userName);
    }

    /**
     * Returns the DER encoding of the stored certificate as Base64 without line breaks. It returns
     * null when no certificate is found or encoding fails, and the exception is only printed.
     */
    public String getCertBase64(@NonNull String userName) {
        X509Certificate x509Cer;
        String certBase64 = null;
        try {
            x509Cer = infosecCert.getCert(userName);
            if (x509Cer != null) {
                certBase64 = Base64.encodeToString(x509Cer.getEncoded(), Base64.NO_WRAP);
            }
        } catch (CertificateEncodingException e) {
            e.printStackTrace();
        }
        return certBase64;
    }

    /**
     * 获取服务器证书公钥业务参数
     * @param userName 用户名
     * @return 服务器证书公钥业务参数，username, isnew, imei
     */
    public Map<String, String> requestServerPubKey(@NonNull String userName) {
        // Entry point of the collaborative flow. Empty names and configurations that are not
        // collaborative are both rejected with IE1013.
        if (TextUtils.isEmpty(userName) || !isCollaborative()) {
            IMSSdk.mLogger.log(Level.SEVERE, "获取服务器公钥失败:参数不合法", new String[]{userName});
            setResult(new Result("IE1013"));
            return null;
        }

        String algorithm = getCertAlgorithm();
        // endsWith is case-sensitive, so only algorithms ending exactly in "rsa" or "RSA" are
        // rejected with IE1047. For example, "SM2" passes.
        if(algorithm.endsWith("rsa") || algorithm.endsWith("RSA")){
            IMSSdk.mLogger.log(Level.SEVERE, "获取服务器公钥失败:错误的算法", new String[]{userName, algorithm});
            setResult(new Result("IE1047"));
            return null;
        }
        String imei = DeviceIdProvider.getUdid(IMSSdk.mContext);
        // "isnew" is "1" when the device holds no certificate for the user and "0" when one
        // exists.
        String isnew = !hasCert(userName) ? "1" : "0";
        // 将要发送的数据组织成一个map，如果需要则需要签名
        Map<String, String> map = new HashMap<>();
        map.put("username", userName);
        map.put("isnew", isnew);
        map.put("imei", imei);
        logMap("getServerPubKey", map);

        return signParams(map);
    }

    /**
     * 下载离线证书，获取密钥数据
     * @param userName 用户名
     * @return 获取服务器公钥数据包的业务参数，username, imei
     */
    public Map<String, String> requestServerPubKeyPackage(@NonNull String userName) {
        // 用户名不合法
        if (TextUtils.isEmpty(userName)) {
            IMSSdk.mLogger.log(Level.SEVERE, "获取服务器公钥数据包失败:参数不合法", new String[]{userName});
            setResult(new Result("IE1013"));
            return null;
        }
        // Offline flow entry point. The map carries only username and imei, and the reply is
        // handled by parseOffLineCertBegin.
        Map<String, String> map = new HashMap<>();
        map.put("username", userName);
        map.put("imei", DeviceIdProvider.getUdid(IMSSdk.mContext));
        logMap("serverPubKeyPackageBegin", map);

        return signParams(map);
    }

    /**
     * 获取证书激活状态业务参数
     * @param userName 用户名
     * @return 证书激活状态业务参数数据，username,imei
     */
    public Map<String, String> requestCertState(@NonNull String userName) {
        // 判断用户名是否合法
        if (TextUtils.isEmpty(userName)) {
            IMSSdk.mLogger.log(Level.SEVERE, "获取状态失败:参数不合法", new String[]{userName});
            setResult(new Result("IE1013"));
            return null;
        }
        // 将要发送的数据组织成一个map，如果需要则需要签名
        Map<String, String> map = new HashMap<>();
        map.put("username", userName);
        map.put("imei", DeviceIdProvider.getUdid(IMSSdk.mContext));
        return signParams(map);
    }

    /**
     * 证书申请，导入返回的证书
     * @param userName 用户名
     * @param pin 用户pin，用这个来初始化证书
     * @return 返回申请类结果
     */
    public Result finishCertApply(@NonNull String userName, @NonNull String pin, JSONObject responseJson) {
        Result result;
        try {
            // Handles the reply to requestCertApply. Certificates go into the local store rather
            // than through the joint helper, so no saved labels are needed.
            result = checkResponse(responseJson);
            if (!TextUtils.equals("000000", result.getResultID())) {
                IMSSdk.mLogger.log(Level.SEVERE, "证书申请失败:错误的响应数据", responseJson);
                return result;
            }
            result = new Result(responseJson.getString("resultcode"));
            if (!TextUtils.equals("000000", result.getResultID())) {
                IMSSdk.mLogger.log(Level.SEVERE, "证书申请失败:错误的响应码", result.getResultID());
                return result;
            }
            String base64Cert = responseJson.getString("p7b");
            boolean res;
            // The paired path needs "p7dataenc", "encprivatekey" and "tempukey". If any of them is
            // missing, the result is IE1008 from the catch block, not IE1003.
            if (responseJson.has("p7dataenc") && isPairedCert()) {
                String encCert = responseJson.getString("p7dataenc");
                String encPriKey = responseJson.getString("encprivatekey");
                String priProKey = responseJson.getString("tempukey");
                res = infosecCert.importDoubleCert(base64Cert, encCert, encPriKey, priProKey, userName, pin);
            } else {
                res = infosecCert.importCert(base64Cert, userName);
            }
            // Any import failure is reported as IE1003, and a successful import returns "000000".
            result = new Result(res ? responseJson.getString("resultcode") : "IE1003");
        } catch (JSONException e) {
            e.printStackTrace();
            IMSSdk.mLogger.log(Level.SEVERE, "证书申请失败:JSON异常", e);
            result = new Result("IE1008", responseJson.toString());
        }
        return result;
    }

    /**
     * 获取证书信息
     * @param userName 用户名
     * @param itme 信息项
     * @return 证书信息
     */
    public String getCertInfo(@NonNull String userName, int itme) {
        // The certificate is looked up by name and re-encoded to Base64 first. If getCertBase64
        // returns null, that null is what the native call receives.
        return infosecCert.getCertInfoNative(getCertBase64(userName), itme);
    }

    /**
     * PIN码校验
     * @param userName 用户名
     * @param pin 用户PIN码
     * @return 校验结果
     */
    public int checkPin(@NonNull String userName, @NonNull String pin) {
        // Returns the native integer status unchanged, so callers must know its codes.
        return infosecCert.checkPINNative(userName, pin);
    }

    /**
     * 更改用户PIN码
     * @param userName 用户名
     * @param oldPin 旧PIN码
     * @param newPin 新PIN码
     * @return boolean返回变更成功(true)或失败(false)
     */
    public boolean changePin(@NonNull String userName, @NonNull String oldPin, @NonNull String newPin) {
        return infosecCert.changePINNative(userName, oldPin, newPin);
    }

    /**
     * 对指定用户证书中的Cipher进行解密
     * @param userName 用户名
     * @param pin 用户pin码
     * @param cipher 需要解密的cipher
     * @return 解密后的数据
     */
    public byte[] decryptCert(@NonNull String userName, @NonNull String pin, byte[] cipher) {
        // The native method takes the PIN before the user name, which is the reverse of this
        // method's parameters.
        return infosecCert.certDecryptCipherNative(pin, userName, cipher);
    }

    /**
     * 申请证书第一步
     * @param userName 用户名
     * @return 业务请求，username,p10 (or p10 + protectionPubKey)
     */
    public Map<String, String> requestCertApply(@NonNull String userName, @NonNull String pin) {
        // Both an empty name and an empty PIN are rejected with IE1013 before any key is
        // generated.
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(pin)) {
            IMSSdk.mLogger.log(Level.SEVERE, "证书申请失败:参数不合法", new String[]{userName});
            setResult(new Result("IE1013"));
            return null;
        }
        String algorithm = getCertAlgorithm();
        int keyLength = getCertKeyLength();
        // For user "user1" the subject is "user1@" followed by this device's identifier from
        // DeviceIdProvider.
        final String certSubject = userName.concat("@").concat(DeviceIdProvider.getUdid(IMSSdk.mContext));  // 证书申请主题格式，作为证书标识名
        Map<String, String> map = new HashMap<>();
        map.put("username", userName);
        // In paired mode the native call returns two strings: the P10 at index 0 and a protection
        // public key at index 1. Both are sent, so the server can return the wrapped encryption
        // key that finishCertApply imports.
        if (isPairedCert()) {
            String[] p10AndProtectionPubKey = infosecCert.createP10DoubleCert(certSubject, pin, algorithm, keyLength);
            map.put("p10", p10AndProtectionPubKey[0]);
            map.put("protectionpubkey", p10AndProtectionPubKey[1]);
        } else {
            String signCertP10 = infosecCert.createP10Native(certSubject, pin, algorithm, keyLength, false);
            map.put("p10", signCertP10);
        }
        // The device identifier is read again here and again inside the subject, so both values
        // come from separate calls.
        map.put("imei", DeviceIdProvider.getUdid(IMSSdk.mContext));
        return signParams(map);
    }

    /**
     * 删除keystore中的所有数据,这个会删除所有证书或必要数据
     * @param userName 用户名
     * @return true: 删除keystroe中指定用户信息成功, false: 删除失败
     */
    public boolean clearCertData(@NonNull String userName) {
        // Delegates to the store. Unlike deleteCert, it does not first check that a certificate
        // exists.
        return infosecCert.clearData(userName);
    }


    /**
     * 检查指定用户证书是否存在
     * @param userName 用户名
     * @return true: 存在，false: 不存在
     */
    public boolean hasCert(@NonNull String userName){
        // Used by deleteCert and requestServerPubKey to decide whether to delete and what "isnew"
        // value to send.
        return infosecCert.checkCertExist(userName);
    }

    /**
     * 解析下载离线证书业务返回json
     * @param responseJson 业务返回json数据包
     * @return 离线证书状态结果
     */
    public Result parseOffLineCertState(JSONObject responseJson) {
        // Maps the "status" field to IE1057, IE1058 or IE1059 for values 0, 1 and 2.
        Result result;
        try {
            result = checkResponse(responseJson);
            if (!TextUtils.equals("000000", result.getResultID())) {
                IMSSdk.mLogger.log(Level.SEVERE, "获取离线证书状态失败:错误的响应数据", responseJson);
                return result;
            }
            result = new Result(responseJson.getString("resultcode"));
            if (!TextUtils.equals("000000", result.getResultID())) {
                IMSSdk.mLogger.log(Level.SEVERE, "获取离线证书状态失败:错误的响应码", result.getResultID());
                return result;
            }
            int status = responseJson.getInt("status");
            // There is no default branch. A status such as 5 leaves the "000000" Result from the
            // resultcode check unchanged, so callers see success.
            switch (status) {
                case 0:
                    result = new Result("IE1057");
                    break;
                case 1:
                    result = new Result("IE1058");
                    break;
                case 2:
                    result = new Result("IE1059");
            }

        } catch (JSONException e) {
            e.printStackTrace();
            IMSSdk.mLogger.log(Level.SEVERE, "获取离线证书状态失败:JSON异常", e);
            result = new Result("IE1008", responseJson.toString());
        }

        return result;
    }

    /**
     * 解析获取证书状态的业务参数
     * @param responseJson 包含证书状态的json数据
     * @return 证书状态结果
     */
    public Result parseCertState(JSONObject responseJson) {
        Result result;
        try {
            result = checkResponse(responseJson);
            if (!TextUtils.equals("000000", result.getResultID())) {
                IMSSdk.mLogger.log(Level.SEVERE, "获取状态失败:错误的响应数据", responseJson);
                return result;
            }
            result = new Result(responseJson.getString("resultcode"));
            if (!TextUtils.equals("000000", result.getResultID())) {
                IMSSdk.mLogger.log(Level.SEVERE, "获取状态失败:错误的响应码", result.getResultID());
                return result;
            }
            // Maps "certstate" values 1, 3, 4 and 6 to IE1022 to IE1025 in that order.
            int certState = responseJson.getInt("certstate");
            // Other values, such as 2 or 5, match no case and return the "000000" Result
            // unchanged.
            switch (certState) {
                case 1:
                    result = new Result("IE1022");
                    break;
                case 3:
                    result = new Result("IE1023");
                    break;
                case 4:
                    result = new Result("IE1024");
                    break;
                case 6:
                    result = new Result("IE1025");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            IMSSdk.mLogger.log(Level.SEVERE, "获取状态失败:JSON异常", e);
            result = new Result("IE1008", responseJson.toString());
        }

        return result;
    }

    /**
     * 生成数字信封
     * @param userName 用户名
     * @param pin 用户PIN码
     * @param plainData 明文数据
     * @return 数字信封
     */
    public String makeEnvelope(@NonNull String userName, @NonNull String pin, @NonNull byte[] plainData) {
        // A new signing helper is created on each call, and no state is kept between envelope
        // operations.
        InfosecSign iSign = new InfosecSign();
        return iSign.makeEnvelopeNative(userName, pin, plainData);
    }

    /**
     * 解数字信封
     * @param userName 用户名
     * @param pin 用户PIN码
     * @param envelope 待解密数字信封
     * @return 解密后的数据（明文）
     */
    public byte[] openEnvelope(@NonNull String userName, @NonNull String pin, @NonNull String envelope) {
        InfosecSign iSign = new InfosecSign();
        // The native method takes the PIN first, which is the reverse of this method's parameter
        // order.
        return iSign.openEnvelopeNative(pin, userName, envelope);
    }

    /**
     * 使用证书公钥加密
     * @param userName 用户名
     * @param plainData 使用证书加密的明文数据
     * @return 证书加密结果
     */
    public byte[] encryptWithCert(@NonNull String userName, byte[] plainData) {
        // Fetches the user's encryption certificate as a P7B string first, then encrypts with it.
        // The returned bytes are whatever the native layer produces.
        String enCertP7b = infosecCert.getEncryptCertNative(userName);
        return infosecCert.certEncryptDataNative(enCertP7b, plainData);
    }
}
