/*
 * Declares the Java entry points into a native library named vpn. The library is loaded once, when
 * the class is first initialized, so every native call here depends on that load having succeeded.
 * The calls cover session setup and teardown (init, server address, login, logout) and fetching
 * settings, policy and routes. They also cover handing over a tunnel file descriptor, certificate
 * handling, and encryption with a session key. Most return an int status; a few return strings,
 * and the crypto calls write results into arrays the caller supplies.
 */
package cn.com.quatetix.vpnsdk.jni;

import cn.com.quatetix.vpnsdk.module.XLog;

public class SDKJni {

    static {
        // Runs before any native method can be used. If the library cannot be found, loading
        // throws UnsatisfiedLinkError, so the log line below runs only after a successful load.
        System.loadLibrary("vpn");
        XLog.i("after load vpn library ");
    }
    public native int SDKInit();
    public native int SDKDestroy();
    public native int SetServerInfo(String ip, int nPort);
    /**
     * 登陆
     */
    public native int Login();
    /**
     * 登出
     */
    public native int LoginOut(int lastOP);

    /**
     * 获取部门信息
     */
    public native int GetDepartmentInfos();

    /**
     * 获取配置信息
     */
    public native int GetSettingInfo();

    public native int GetPolicy();//下载策略
    public native String GetRouteInfo();//下载路由

    /**
     * Takes a raw integer file descriptor rather than a Java stream object.
     */
    public native int SetTUNHandler(int nFD);

    public native String onPackageRemoved(String pkgName, String buffer, int nLen);

    /**
     * 设置用户证书信息
     */
    public native void SetUserCertificateInfo(int certType, int certId, String certPwd,
                                              String certTransactionZJH, String certZJHForCca,
                                              String certDN, String certSN,String certInfoEx);
    /** 用户名和口令登陆 */
    public native int CheckPassword(String username, String password);
    public native int CheckCertificateAndPIN(String certificate, String pin);
    /** 从服务器获取身份验证码 */
    public native int GetIdentifyCode(String identifyCode);
    /** 下载证书 */
    public native int DownloadCertificate(String ApplyID, String dpwd);
    public native int ChangePinCode(String newPin, String oldPin);
    /** 申请证书 */
    public native int ApplyCertificate(String userId, String userName,
                                       String userPin, String departMent, String email);
    /** 加载第三方证书 */
    public native int LoadThirdCertificate(byte[] certBuf, int certLen,
                                           String strThirdCaModulus, int nThirdCertUsage,
                                           int nCertAlgorithm);
    public native int GetCertInfo(String certificate, int infoType);
    public native String GetCertInfoSync(String certificate, int infoType);
    /**
     * The int arrays act as out-parameters. Java passes ints by value, so the native side can
     * report the produced length only by writing into an array.
     */
    public native int MsskfEncrypt(byte[] plainBuf, int plainLen,
                                   byte[] ivBuf, int ivLen,
                                   byte[] cipherBuf, int[] cipherLen);
    public native int MsskfDecrypt(byte[] cipherBuf, int cipherLen,
                                   byte[] ivBuf, int ivLen,
                                   byte[] plainBuf, int[] plainLen);
    /**
     * As with the cipher calls, the key length comes back through the int array.
     */
    public native int MsskfServerGetSessionKey(byte[] sessionKey,
                                               int[] sessionKeyLen);
}
