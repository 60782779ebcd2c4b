/*
 * Handles a user's certificate: applying for it, renewing it or downloading it from the server,
 * checking its state, verifying and changing its PIN, and encrypting, decrypting or enveloping
 * data with it. Network operations follow one pattern. IMSCertAction builds the parameters, and a
 * null map means it has recorded an error readable through getResult(). The reply then goes back
 * to IMSCertAction to make the Result. Online applications send one request or, for collaborative
 * certificates, chain three, while offline certificates chain two. The isUpdate and isUpload
 * fields pick the final endpoint, and PIN-protected calls pass through verifyPIN, which may lock
 * the user.
 */
package cn.com.brivotia.mobile.android.managers;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import cn.com.brivotia.mobile.android.IMSCertAction;
import cn.com.brivotia.mobile.android.IMSError;
import cn.com.brivotia.mobile.android.IMSSdk;
import cn.com.brivotia.mobile.android.net.NetworkInterface;
import cn.com.brivotia.mobile.android.result.Result;

import java.util.Map;
import java.util.logging.Level;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 终端证书管理者<br>
 * 功能：终端证书的所有业务的接口 <br/>
 * 1.申请离线证书<br/>
 * 2.申请在线证书<br/>
 * 3.更新证书<br/>
 *
 */
@Keep
public class CertManager {

    /**
     * Chooses updateCert.action over requestCert.action, but only when isUpload is false.
     * requestCert clears it and updateCert sets it.
     */
    private boolean isUpdate; // 标识是更新还是第一次申请证书
    /**
     * Takes precedence in the endpoint choice. When true, the final post goes to uploadP10.do and
     * the success handler reads only the resultcode field. requestCert and updateCert clear it and
     * uploadP10 sets it.
     */
    private boolean isUpload; // 标识是否为上传P10
    private IMSCertAction imsCertAction; // 证书操作封装类

    public CertManager(Context context) {
        imsCertAction = new IMSCertAction(context);
    }

    /**
     * 协同申请证书的第三步：向协同服务器申请证书
     *
     * @param userID       用户ID
     * @param password     用户密码
     * @param jsonResponse JSON 对象
     * @param listener     申请证书过程的回调
     */
    private void collaborateCert(@NonNull final String userID, @NonNull final String password, @NonNull JSONObject jsonResponse, final Result.ResultListener listener) {
        // Third collaborative step: the signature reply from step two is parsed with the
        // credentials. A null map reports the recorded Result instead of posting.
        Map<String, String> mapParams = imsCertAction.parseCollaborateCertBegin(userID, password, jsonResponse);
        if (null == mapParams) {
            listener.handleResult(imsCertAction.getResult());
            return;
        }

        // The endpoint is chosen by isUpload first, then isUpdate. For example, isUpload false
        // with isUpdate true posts to /APP_NAME/cert/updateCert.action, while isUpload true posts
        // to uploadP10.do whatever isUpdate holds.
        IMSSdk.networkInterface.httpPost("/" + IMSSdk.APP_NAME + (isUpload ? "/user/uploadP10.do" : isUpdate ? "/cert/updateCert.action" : "/cert/requestCert.action"), mapParams, new NetworkInterface.NetworkCallback<JSONObject>() {
            @Override
            public void onSucceed(@NonNull JSONObject jsonResponse) {
                // The flag is read when the reply arrives, not when the chain started.
                if (isUpload) {
                    try {
                        // An upload turns only the server's resultcode into the Result ID. No
                        // certificate data is handed to IMSCertAction.
                        Result ret = new Result(jsonResponse.getString("resultcode"));
                        listener.handleResult(ret);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A reply without a resultcode field becomes IE1008, with the whole JSON
                        // text as its description.
                        listener.handleResult(new Result("IE1008", jsonResponse.toString()));
                    }
                } else {
                    Result ret = imsCertAction.finishCollaborateCert(userID, password, jsonResponse);
                    listener.handleResult(ret);
                }
            }

            @Override
            public void onFailed(@NonNull String errorStr) {

                // Each network failure in the application flows reports IE1028 with the error text
                // before logging it.
                Result ret = new Result("IE1028", errorStr);
                listener.handleResult(ret);
                IMSSdk.mLogger.log(Level.SEVERE, "协同证书失败:" + errorStr);
            }
        });
    }

    /**
     * 协同申请证书的第二步：获取协同服务器签名
     *
     * @param userID       用户ID
     * @param password     用户密码
     * @param jsonResponse JSON 对象
     * @param listener     申请证书过程的回调
     */
    private void collaborateP10(@NonNull final String userID, @NonNull final String password, @NonNull JSONObject jsonResponse, final Result.ResultListener listener) {
        // Second step: the public key reply from step one is turned into the parameters for the
        // signature request.
        Map<String, String> mapParams = imsCertAction.parseServerPubKeyResponse(userID, password, jsonResponse);
        if (null == mapParams) {
            listener.handleResult(imsCertAction.getResult());
            return;
        }

        IMSSdk.networkInterface.httpPost("/" + IMSSdk.APP_NAME + "/user/getSignedValNew.do", mapParams, new NetworkInterface.NetworkCallback<JSONObject>() {
            @Override
            public void onSucceed(@NonNull JSONObject jsonResponse) {
                // Step two's success feeds step three with the same credentials and listener.
                collaborateCert(userID, password, jsonResponse, listener);
            }

            @Override
            public void onFailed(@NonNull String errorStr) {

                Result ret = new Result("IE1028", errorStr);
                listener.handleResult(ret);
                IMSSdk.mLogger.log(Level.SEVERE, "协同P10失败:" + errorStr);
            }
        });
    }

    /**
     * 申请或者更新证书
     *
     * @param userID   用户ID
     * @param password 用户密码
     * @param listener 申请/更新过程的回调
     */
    private void doGetCert(@NonNull final String userID, @NonNull final String password, @NonNull final Result.ResultListener listener) {

        // 进行协同申请
        if (imsCertAction.isCollaborative()) {
            // Collaborative step one needs only the user ID. The password travels through the
            // callbacks to later steps.
            Map<String, String> mapParams = imsCertAction.requestServerPubKey(userID);
            if (null == mapParams) {
                listener.handleResult(imsCertAction.getResult());
                return;
            }

            // 第一步：获取服务器公钥
            IMSSdk.networkInterface.httpPost("/" + IMSSdk.APP_NAME + "/user/genenrateKey.do", mapParams, new NetworkInterface.NetworkCallback<JSONObject>() {
                @Override
                public void onSucceed(@NonNull JSONObject jsonObject) {
                    collaborateP10(userID, password, jsonObject, listener);
                }

                @Override
                public void onFailed(@NonNull String errorStr) {
                    Result ret = new Result("IE1028", errorStr);
                    listener.handleResult(ret);
                    IMSSdk.mLogger.log(Level.SEVERE, "获取服务器公钥失败:" + errorStr);
                }
            });
        }

        // 非协同申请
        else {
            // The non-collaborative path sends one request holding both the ID and the password.
            // Its endpoint is picked by the same flags as in step three.
            Map<String, String> mapParams = imsCertAction.requestCertApply(userID, password);
            if (null == mapParams) {
                listener.handleResult(imsCertAction.getResult());
                return;
            }

            IMSSdk.networkInterface.httpPost("/" + IMSSdk.APP_NAME + (isUpload ? "/user/uploadP10.do" : isUpdate ? "/cert/updateCert.action" : "/cert/requestCert.action"), mapParams, new NetworkInterface.NetworkCallback<JSONObject>() {
                @Override
                public void onSucceed(@NonNull JSONObject jsonResponse) {
                    if (isUpload) {
                        try {
                            Result ret = new Result(jsonResponse.getString("resultcode"));
                            listener.handleResult(ret);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.handleResult(new Result("IE1008", jsonResponse.toString()));
                        }
                    } else {
                        // finishCertApply turns the single reply into the caller's Result.
                        Result ret = imsCertAction.finishCertApply(userID, password, jsonResponse);
                        listener.handleResult(ret);
                    }
                }

                @Override
                public void onFailed(@NonNull String errorStr) {
                    Result ret = new Result("IE1028", errorStr);
                    listener.handleResult(ret);
                    IMSSdk.mLogger.log(Level.SEVERE, "申请证书失败:" + errorStr);
                }
            });
        }

    }

    /**
     * 锁定用户
     *
     * @param userID   用户ID
     * @param listener 锁定用户后的回调
     */
    private void doLockUser(String userID, final Result.ResultListener listener) {
        // Reached from verifyPIN when checkPin returns zero and UserManager does not yet report
        // the user as locked.
        UserManager um = new UserManager(IMSSdk.mContext);
        um.lockUser(userID, new Result.ResultListener() {
            @Override
            public void handleResult(Result result) {
                // A successful lock is reported as IE1045, the same code verifyPIN gives a user
                // who is already locked. A failed lock passes UserManager's own Result through
                // instead.
                if (TextUtils.equals("000000", result.getResultID())) {
                    IMSSdk.mLogger.log(Level.SEVERE, "PIN尝试次数达到上限,该用户已经被锁定", userID);
                    listener.handleResult(new Result("IE1045"));
                } else {
                    IMSSdk.mLogger.log(Level.SEVERE, "PIN尝试次数达到上限,但用户锁定失败", userID);
                    listener.handleResult(result);
                }
            }
        });

    }

    /**
     * 申请离线证书的第二步：下载证书
     *
     * @param userID       用户ID
     * @param password     用户密码
     * @param jsonResponse JSON 对象
     * @param listener     申请证书过程的回调
     */
    private void getOffLineCert(@NonNull final String userID, @NonNull final String password, @NonNull JSONObject jsonResponse, final Result.ResultListener listener) {
        // Offline step two parses the key pair package from step one into download parameters. A
        // null map reports the recorded Result.
        Map<String, String> mapParams = imsCertAction.parseOffLineCertBegin(userID, password, jsonResponse);
        if (null == mapParams) {
            listener.handleResult(imsCertAction.getResult());
            return;
        }

        IMSSdk.networkInterface.httpPost("/" + IMSSdk.APP_NAME + "/cert/downloadCert.do", mapParams, new NetworkInterface.NetworkCallback<JSONObject>() {
            @Override
            public void onSucceed(@NonNull JSONObject jsonResponse) {
                // finishOffLineCert turns the downloadCert.do reply into the Result.
                Result ret = imsCertAction.finishOffLineCert(userID, password, jsonResponse);
                listener.handleResult(ret);
            }

            @Override
            public void onFailed(@NonNull String errorStr) {

                Result ret = new Result("IE1028", errorStr);
                listener.handleResult(ret);
                IMSSdk.mLogger.log(Level.SEVERE, "协同证书失败:" + errorStr);
            }
        });

    }

    /**
     * 修改证书PIN码
     *
     * @param userID 用户ID
     * @param oldPIN 原PIN码
     * @param newPIN 新PIN码
     * @param listener 回调
     */
    public void changePIN(@NonNull String userID, @NonNull final String oldPIN, @NonNull final String newPIN, final Result.ResultListener listener) {
        // Empty arguments give IE1013 and a missing local certificate gives IE1005, both before
        // the old PIN is checked.
        if (TextUtils.isEmpty(userID) || TextUtils.isEmpty(oldPIN) || TextUtils.isEmpty(newPIN)) {
            listener.handleResult(new Result("IE1013"));
            return;
        }
        if (!isCertExist(userID)) {
            listener.handleResult(new Result("IE1005"));
            return;
        }

        // The old PIN goes through verifyPIN, so a wrong value counts against the retry limit and
        // can lock the user. Any failure Result is passed through unchanged.
        verifyPIN(userID, oldPIN, new Result.ResultListener() {
            @Override
            public void handleResult(Result result) {
                if (TextUtils.equals("000000", result.getResultID())) {
                    // The PIN is changed only after verification. A false return is logged with
                    // the IMSError fields and reported as IE1012.
                    boolean success = imsCertAction.changePin(userID, oldPIN, newPIN);
                    if (success) {
                        // On success the 000000 Result from verifyPIN is reused rather than a new
                        // one.
                        listener.handleResult(result);
                    } else {
                        IMSSdk.mLogger.log(Level.SEVERE, "修改PIN失败:", new String[]{userID, String.valueOf(IMSError.errCode), IMSError.errMessage, IMSError.errDetail});
                        listener.handleResult(new Result("IE1012"));
                    }
                } else {
                    listener.handleResult(result);
                }
            }
        });
    }

    /**
     * 清除证书
     *
     * @param userID 用户ID
     * @return 清除证书是否成功
     */
    public boolean clearCertData(@NonNull String userID) {
        // Delegates to IMSCertAction and returns its boolean as is.
        return imsCertAction.clearCertData(userID);
    }

    /**
     * 协同证书解密
     *
     * @param userID     用户名
     * @param password   用户密码
     * @param encPackage 解密数据的原始信息
     * @param listener   协同解密过程的回调
     */
    public void collaborateDecrypt(@NonNull final String userID, @NonNull final String password, @NonNull final byte[] encPackage, @NonNull final Result.ResultListener listener) {
        // Only the user ID goes into the request. The password and encrypted package wait for the
        // server reply and are then passed to finishCollaborateDecrypt.
        Map<String, String> mapParams = imsCertAction.buildCollaborateDecryptRequest(userID);
        if (null == mapParams) {
            listener.handleResult(imsCertAction.getResult());
            return;
        }

        IMSSdk.networkInterface.httpPost("/" + IMSSdk.APP_NAME + "/user/getDecryptData.do", mapParams, new NetworkInterface.NetworkCallback<JSONObject>() {
            @Override
            public void onSucceed(@NonNull JSONObject jsonResponse) {
                Result ret = imsCertAction.finishCollaborateDecrypt(userID, password, encPackage, jsonResponse);
                listener.handleResult(ret);
            }

            @Override
            public void onFailed(@NonNull String errorStr) {
                Result ret = new Result("IE1028", errorStr);
                listener.handleResult(ret);
                IMSSdk.mLogger.log(Level.SEVERE, "协同解密失败:" + errorStr);
            }
        });
    }

    /**
     * 使用证书解密
     *
     * @param userID   用户ID
     * @param password 用户密码
     * @param encData  待解密的数据
     * @param listener 本地解密过程的回调
     */
    public void decryptByCert(@NonNull String userID, @NonNull final String password, final byte[] encData, @NonNull final Result.ResultListener listener) {
        // 校验PIN码
        verifyPIN(userID, password, new Result.ResultListener() {
            @Override
            public void handleResult(Result result) {
                // A failure Result from verifyPIN skips decryption and reaches the listener
                // unchanged.
                if (TextUtils.equals("000000", result.getResultID())) {
                    // 是配对证书
                    if (imsCertAction.isPairedCert()) {
                        // A certificate that is not paired gives IE1056 even after a good PIN. For
                        // a paired one, the decrypted bytes are Base64 encoded without line breaks
                        // and put in the description of the 000000 Result.
                        byte[] decryptData = imsCertAction.decryptCert(userID, password, encData);
                        result.setResultDesc(Base64.encodeToString(decryptData, Base64.NO_WRAP));
                    } else {
                        result = new Result("IE1056");
                    }
                }

                listener.handleResult(result);
            }
        });

    }

    /**
     * 删除证书
     *
     * @param userID 用户ID
     * @return 删除是否成功
     */
    public boolean deleteCert(@NonNull String userID) {
        return imsCertAction.deleteCert(userID);
    }

    /**
     * 使用当前证书加密数据
     *
     * @param userID  用户ID
     * @param encData 待加密的数据
     * @return 加密后的数据，非配对证书时返回null
     */
    public byte[] encryptByCert(@NonNull String userID, byte[] encData) {
        // Encryption needs no PIN check. An unpaired certificate gives null rather than an error
        // code.
        if (imsCertAction.isPairedCert()) {
            return imsCertAction.encryptWithCert(userID, encData);
        }
        return null;
    }

    /**
     * 获取证书信息
     *
     * @param userID 用户ID
     * @return 证书数据
     */
    public String getCert(@NonNull String userID) {
        return imsCertAction.getCertBase64(userID);
    }

    /**
     * 获取证书信息域
     *
     * @param userID 用户ID
     * @param field  信息域
     * @return 信息域的值
     */
    public String getCertField(@NonNull String userID, int field) {
        // field is passed unchanged to getCertInfo, which decides the valid values.
        return imsCertAction.getCertInfo(userID, field);
    }

    /**
     * 获取证书公钥
     *
     * @param userID 用户ID
     * @return 证书公钥
     */
    public String getCertPubKey(@NonNull String userID) {
        return imsCertAction.getCertPublicKey(userID);
    }

    /**
     * 获取证书状态
     *
     * @param userID   用户ID
     * @param listener 回调
     */
    public void getOfflineCertState(@NonNull String userID, @NonNull final Result.ResultListener listener) {
        // 组装请求参数
        Map<String, String> mapParams = imsCertAction.requestCertState(userID);
        // Uses the same parameter builder as getStatusOnLine. The two differ only in the endpoint
        // (getTemCertStatus.action here) and in the parser applied to the reply.
        if (null == mapParams) {
            listener.handleResult(imsCertAction.getResult());
            return;
        }

        // 网络通信
        IMSSdk.networkInterface.httpPost("/" + IMSSdk.APP_NAME + "/cert/getTemCertStatus.action", mapParams, new NetworkInterface.NetworkCallback<JSONObject>() {
            @Override
            public void onSucceed(@NonNull JSONObject jsonResponse) {
                Result ret = imsCertAction.parseOffLineCertState(jsonResponse);
                listener.handleResult(ret);
            }

            @Override
            public void onFailed(@NonNull String errorStr) {
                // State queries report failures as IE1029, not the IE1028 of the application
                // flows.
                Result ret = new Result("IE1029", errorStr);
                listener.handleResult(ret);
                IMSSdk.mLogger.log(Level.SEVERE, "获取状态失败:" + errorStr);
            }
        });
    }

    /**
     * 通过服务器获取证书状态信息<br>
     *
     * @param userID   用户ID
     * @param listener 异步获取过程的回调
     */
    public void getStatusOnLine(@NonNull String userID, @NonNull final Result.ResultListener listener) {
        // 组装请求参数
        Map<String, String> mapParams = imsCertAction.requestCertState(userID);
        if (null == mapParams) {
            listener.handleResult(imsCertAction.getResult());
            return;
        }

        // 网络通信
        IMSSdk.networkInterface.httpPost("/" + IMSSdk.APP_NAME + "/cert/getCertState.action", mapParams, new NetworkInterface.NetworkCallback<JSONObject>() {
            @Override
            public void onSucceed(@NonNull JSONObject jsonResponse) {
                // parseCertState reads the getCertState.action reply. The offline variant uses
                // parseOffLineCertState instead.
                Result ret = imsCertAction.parseCertState(jsonResponse);
                listener.handleResult(ret);
            }

            @Override
            public void onFailed(@NonNull String errorStr) {
                Result ret = new Result("IE1029", errorStr);
                listener.handleResult(ret);
                IMSSdk.mLogger.log(Level.SEVERE, "获取状态失败:" + errorStr);
            }
        });
    }

    /**
     * 检查本地证书是否存在，本地证书存在不代表证书在服务器上状态正常
     *
     * @param userID 用户ID
     * @return 本地证书是否存在
     */
    public boolean isCertExist(@NonNull String userID) {
        return imsCertAction.hasCert(userID);
    }

    /**
     * 制作数字信封
     *
     * @param userID    用户ID
     * @param encryptID 加密用标识
     * @param encData   待加密的数据
     * @return 数字信封，非配对证书时返回null
     */
    public String makeEnvelop(@NonNull String userID, @NonNull String encryptID, @NonNull byte[] encData) {
        // Like encryptByCert, this needs no PIN and returns null for an unpaired certificate.
        if (imsCertAction.isPairedCert()) {
            return imsCertAction.makeEnvelope(userID, encryptID, encData);
        }
        return null;
    }

    /**
     * 打开数字信封
     *
     * @param userID   用户ID
     * @param password 用户密码
     * @param envData  信封里的数据
     * @param listener 本地解密过程的回调
     */
    public void openEnvelop(@NonNull String userID, @NonNull final String password, @NonNull final String envData, @NonNull final Result.ResultListener listener) {

        // 校验PIN码
        verifyPIN(userID, password, new Result.ResultListener() {
            @Override
            public void handleResult(Result result) {
                // Follows decryptByCert: the PIN must verify and the certificate must be paired,
                // otherwise IE1056. The opened data comes back Base64 encoded in the description.
                if (TextUtils.equals("000000", result.getResultID())) {
                    // 是配对证书
                    if (imsCertAction.isPairedCert()) {
                        byte[] decryptData = imsCertAction.openEnvelope(userID, password, envData);
                        result.setResultDesc(Base64.encodeToString(decryptData, Base64.NO_WRAP));
                    } else {
                        result = new Result("IE1056");
                    }
                }

                listener.handleResult(result);
            }
        });
    }

    /**
     * 申请证书
     *
     * @param userID   用户ID
     * @param password 用户密码
     * @param listener 申请过程的回调
     */
    public void requestCert(@NonNull String userID, @NonNull String password, @NonNull final Result.ResultListener listener) {
        // Both flags are cleared, so an earlier updateCert or uploadP10 on this instance cannot
        // redirect the final post.
        isUpdate = false;
        isUpload = false;
        doGetCert(userID, password, listener);
    }

    /**
     * 申请离线证书
     *
     * @param userID   ID
     * @param password password
     * @param listener 申请过程的回调
     */
    public void requestOfflineCert(@NonNull final String userID, @NonNull final String password, @NonNull final Result.ResultListener listener) {

        // 组装请求参数
        Map<String, String> mapParams = imsCertAction.requestServerPubKeyPackage(userID);

        // Offline step one needs only the user ID, and the password is kept for step two. This
        // path reads neither isUpdate nor isUpload.
        if (null == mapParams) {
            listener.handleResult(imsCertAction.getResult());
            return;
        }

        // 进行网络通信
        // 第一步：获取密钥对包
        IMSSdk.networkInterface.httpPost("/" + IMSSdk.APP_NAME + "/cert/getKeyPairPackage.do", mapParams, new NetworkInterface.NetworkCallback<JSONObject>() {
            @Override
            public void onSucceed(@NonNull JSONObject jsonObject) {
                // The key pair package reply goes to getOffLineCert, which posts to
                // downloadCert.do.
                getOffLineCert(userID, password, jsonObject, listener);
            }

            @Override
            public void onFailed(@NonNull String errorStr) {
                Result ret = new Result("IE1028", errorStr);
                listener.handleResult(ret);
                IMSSdk.mLogger.log(Level.SEVERE, "申请证书失败:" + errorStr);
            }
        });
    }

    /**
     * 更新证书
     *
     * @param userID   用户ID
     * @param password 用户密码
     * @param listener 更新过程的回调
     */
    public void updateCert(@NonNull final String userID, @NonNull String password, @NonNull final Result.ResultListener listener) {
        // The flags are set before the PIN check, because doGetCert reads them later when it
        // posts.
        isUpdate = true;
        isUpload = false;
        // Unlike requestCert, renewal first verifies the current PIN. Any failure, including a
        // lock, stops the flow and is passed to the listener.
        verifyPIN(userID, password, new Result.ResultListener() {
            @Override
            public void handleResult(Result result) {
                if (TextUtils.equals(result.getResultID(), "000000")) {
                    doGetCert(userID, password, listener);
                } else {
                    listener.handleResult(result);
                }
            }
        });
    }

    /**
     * 上传P10
     *
     * @param userID   用户ID
     * @param password 用户密码
     * @param listener 上传过程的回调
     */
    public void uploadP10(@NonNull String userID, @NonNull String password, @NonNull Result.ResultListener listener) {
        // isUpdate is left as it was, which has no effect because isUpload wins the endpoint
        // choice. No PIN check runs before the upload.
        isUpload = true;
        doGetCert(userID, password, listener);
    }

    /**
     * 密码校验<br>
     * <p/>
     * 说明：验证用户口令
     * (1)验证用户口令，根据用户口令的校验结果进行下一步的处理
     *
     * @param userID   用户ID
     * @param password 用口令
     * @param listener 校验过程的回调
     */
    public void verifyPIN(@NonNull String userID, @NonNull String password, @NonNull final Result.ResultListener listener) {
        // 参数合法性校验，合法才继续
        if (TextUtils.isEmpty(userID) || TextUtils.isEmpty(password)) {
            // The checks run in order: an empty ID or password gives IE1013, then a missing local
            // certificate gives IE1005, and only after both does checkPin run.
            listener.handleResult(new Result("IE1013"));
            return;
        }

        if (!isCertExist(userID)) {
            listener.handleResult(new Result("IE1005"));
            return;
        }

        // check right or not
        int retryNum = imsCertAction.checkPin(userID, password);

        // checkPin's return falls into four cases. Exactly 10000 becomes 000000, the only ID
        // callers here proceed on. A positive value is a failed attempt, zero leads to the lock
        // handling, and a negative value is an error.
        if (10000 == retryNum) {
            listener.handleResult(new Result("000000"));
        } else if (retryNum > 0) {
            IMSSdk.mLogger.log(Level.SEVERE, "尝试验证PIN,但验证失败", new String[]{userID, String.valueOf(retryNum)});
            // The returned count goes into the description, so a return of 3 gives Result IE1010
            // with description "3".
            listener.handleResult(new Result("IE1010", String.valueOf(retryNum)));
        } else if (0 == retryNum) {
            UserManager userManager = new UserManager(IMSSdk.mContext);
            // With zero returned, a user who is already locked gets IE1045 at once. Otherwise
            // doLockUser locks the user and reports through UserManager's callback.
            boolean isLocked = userManager.isLocked(userID);
            if (isLocked) {
                IMSSdk.mLogger.log(Level.SEVERE, "PIN尝试次数达到上限,该用户已经被锁定", userID);
                listener.handleResult(new Result("IE1045"));
            } else {
                doLockUser(userID, listener);
            }
        } else {

            IMSSdk.mLogger.log(Level.SEVERE, "验证PIN码时发生错误", new String[]{userID, String.valueOf(IMSError.errCode), IMSError.errMessage, IMSError.errDetail});
            // A negative return is logged with the IMSError code, message and detail, and reported
            // as IE1044.
            listener.handleResult(new Result("IE1044"));
        }
    }

}
