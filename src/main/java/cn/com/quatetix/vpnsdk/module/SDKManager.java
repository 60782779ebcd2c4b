/*
 * Wraps the SDKJni native binding in one process-wide object. It sets up storage and files, queues
 * most native requests onto a single background HandlerThread, and turns the status reports passed
 * to onStatusInfo into certificate bookkeeping, persisted settings and listener callbacks. Nearly
 * all working state sits in static fields shared through the singleton: the gateway work mode, the
 * soft and phone-shield CertificateStore objects, the pending download ID, the login flag and the
 * collected route strings. sdkInit must run first, and most operations then also need
 * getSettingInfo to have set a non-zero work mode. Logging in gathers route strings from policy
 * reports and hands them to the bound QuatetixVpnService binder.
 */
package cn.com.quatetix.vpnsdk.module;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;

import androidx.annotation.NonNull;

import cn.com.quatetix.vpnsdk.crypto.RsaKeyStoreHelper;
import cn.com.quatetix.vpnsdk.crypto.RsaKeyStoreManager;
import cn.com.quatetix.vpnsdk.exception.UninitException;
import cn.com.quatetix.vpnsdk.interfaces.SDKInterface;
import cn.com.quatetix.vpnsdk.interfaces.SDKStatusListener;
import cn.com.quatetix.vpnsdk.jni.SDKJni;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The MSG_TYPE_*, SDK_ERROR_*, SDK_JNI_RET_* and mode constants used without qualification here
 * are inherited from SDKInterface, because there are no static imports and no superclass other
 * than Object.
 */
public class SDKManager implements SDKInterface {

    private ArrayList<CertificateStore> getCertificateList(){
        return null;
    }
    private int deleteCertificate(CertificateStore certificate){
        return 0;
    }

    /**
     * Private, so instances are only obtained through getInstance.
     */
    private SDKManager() {

    }

    /**
     * The field is volatile so that the unsynchronized first read in getInstance sees either null
     * or a fully constructed object, never a partly built one.
     */
    private static volatile SDKManager mInstance;

    /**
     * Uses double-checked locking. The fast path returns without a lock once the instance exists.
     * Otherwise it locks on the class and checks again, so two threads racing on the first call
     * still create only one SDKManager.
     */
    public static SDKManager getInstance() {
        if (mInstance != null) {
            return mInstance;
        }
        synchronized (SDKManager.class) {
            if (mInstance == null) {
                mInstance = new SDKManager();
            }
            return mInstance;
        }
    }

    private static int mVersionNo = 1;
    /**
     * This is the string getSDKVersion returns.
     */
    private static String mVersionNoInfo = "1.0.0";
    /**
     * Both certificate stores are created lazily by loadCertificate for their mode.
     * getCurCertificate returns one or the other depending on mWorkMode.
     */
    private static CertificateStore softCertificate = null;
    private static CertificateStore phoneShieldCertificate = null;
    /**
     * It is only stored and returned by the setter and getter. Nothing in this class reads it to
     * decide anything.
     */
    private static boolean bNetworkConnected = false;
    /**
     * Every callback path checks this for null first. Status reports raised before
     * setStatusListener is called are therefore dropped, apart from log output.
     */
    private static SDKStatusListener statusListener = null;
    private static Context mContext = null;
    /**
     * Stops sdkInit from running twice. It is cleared only by the destroy task that runs on the
     * worker thread.
     */
    private static boolean mBInit = false;
    /**
     * 0 means the gateway settings have not been fetched yet, and checkPinCode, login,
     * applyCertificate and others refuse to run in that state. The GET_SETTING_INFO report sets it
     * from retID, and it is persisted under gateway_work_mode so loadData can restore it on the
     * next start.
     */
    private static int mWorkMode = 0;
    /**
     * Set by sdkInit and compared against the contents of the ID file by saveOriIDToFile.
     */
    private static String mOriID;
    /**
     * Starts at 2 and is overwritten by the inputCertMode value of the settings JSON in
     * disposeSettingInfo.
     */
    private static int mInputCertMode = 2;
    /**
     * Emptied by login before each policy request. Each non-empty route report is appended, and
     * the whole list is handed to startVpn when the end-of-routes report arrives.
     */
    private static ArrayList<String> mRouteInfos = new ArrayList<>();
    /**
     * Reset to 0 when an identify-code report comes back with a non-zero status.
     */
    private static long lastApplyTime = 0;
    /**
     * Set from login and logout reports and by setBLogined. login and loginOut refuse to run when
     * it already has the target value. It is kept in memory only.
     */
    private static boolean bLogined = false;
    /**
     * Mirrors the b_success_download_certificate preference. loadData reads it at start, and
     * setBSuccessDownloadCertificate writes it.
     */
    private static boolean bSucceedDownloadCertificate = false;

    /**
     * Both contents are captured from the GET_SIGN_CERTIFICATE and GET_ENCRYPT_CERTIFICATE
     * reports. During a third-party import they are replaced by the store's temporary data before
     * the pair check.
     */
    private static String mSignCertificateContent;
    private static String mEncryptCertificateContent;
    /**
     * Holds the ID from a successful apply report until a download succeeds or is answered with
     * status 117. applyCertificate requires it to be empty and downloadCertificate requires it to
     * be non-empty.
     */
    private static String mDownloadCertID;

    /**
     * Filled on first use by encryptString or descryptString.
     */
    private static RsaKeyStoreHelper mKeyStoreHelper = null;

    /**
     * Created inside a task on the worker thread during sdkInit, so it stays null for a short time
     * after sdkInit returns. It is set back to null by the destroy task.
     */
    private static SDKJni mSDKJni = null;
    /**
     * The worker thread and its handler serialize the native calls. Tasks posted to mWorkHandler
     * run one at a time in the order they were posted.
     */
    private static HandlerThread mWorkThread = null;
    private static Handler mWorkHandler = null;

    /**
     * Passed to LoadThirdCertificate on each import. setInputThirdCertMode only accepts the SINGLE
     * and DOUBLE values.
     */
    private static int mInputThirdCertMode=THIRD_CERTIFICATE_INPUT_MODE_DOUBLE;

    /**
     * Overwritten with the retID of each certificate-content report and persisted through
     * setLoadCertificateMode. loadData restores it, with 1 as the default when nothing is saved.
     */
    private static int loadCertificateMode=APPLY_CERTIFICATE_FROM_SOFT_CERTIFICAE_MODE;//记录当前加载证书的模式
    /**
     * path is the folder, msskfPath is where the default ini file from assets is copied, and
     * filePath is the file that holds the oriID. sdkClearMsskfShieldData deletes the whole folder.
     */
    private static String msskfPath = "/sdcard/msskfkeystore/msskf.ini";
    private static String path = "/sdcard/msskfkeystore";
    private static String filePath = "/sdcard/msskfkeystore/ANID.Data";

    /**
     * Set when the service connects. The end-of-routes branch of onStatusInfo uses it to call
     * startVpn, and while it is null that branch only logs.
     */
    private static QuatetixVpnService.LocalBinder myBinder=null;

    /**
     * sdkInit binds QuatetixVpnService with this connection and sdkDestroy unbinds it, so the same
     * instance must be used for both calls.
     */
    private ServiceConnection connection=new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast assumes the service returns its own LocalBinder. Any other IBinder type
            // would throw ClassCastException here.
            myBinder= (QuatetixVpnService.LocalBinder) service;
            if (myBinder==null)
                XLog.e("myBinder is null");
        }

        // Leaves myBinder untouched, so it keeps its last reference after a disconnect.
        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * Turns a status code into a Chinese message for display. Math.abs lets a negative code and
     * its positive form give the same text, so -104 and 104 both map to the CMP message.
     * Integer.MIN_VALUE stays negative under Math.abs and reaches the default text. Because Java
     * rejects duplicate case labels, any new constant or literal added here must differ from every
     * existing one.
     */
    private String getErrorInfoByCode(int errorCode) {
        String info = "未知错误!";
        int erorCode = Math.abs(errorCode);
        XLog.i("the erorCode is :" + erorCode);
        switch (erorCode) {
            case 0:
                info = "成功!";
                break;
            case 200:
                info = "网关服务端异常";
                break;
            case 100:
                info = "缺少请求参数!";
                break;
            case 101:
                info = "不支持的用户公钥算法，当前仅支持RSA和SM2算法。";
                break;
            case 102:
                info = "用户公钥格式错误。";
                break;
            case 103:
                info = "用户公钥算法与CA公钥算法不一致。";
                break;
            case 104:
                info = "CMP协议错误或服务端返回错误。";
                break;
            case 105:
                info = "编码证书错误。";
                break;
            case 106:
                info = "解析证书错误。";
                break;
            case 107:
                info = "管理端未配置RA服务。";
                break;
            case 108:
                info = "RA密钥对与RA证书不匹配。";
                break;
            case 109:
                info = "解析PKCS10错误，未定义算法。";
                break;
            case 110:
                info = "解析PKCS10错误。";
                break;
            case 111:
                info = "PKCS10证书请求文件格式错误。";
                break;
            case 112:
                info = "数据库查询异常。";
                break;
            case 113:
                info = "数据库连接异常。";
                break;
            case 114:
                info = "用户邮箱不存在或未启用。";
                break;
            case 115:
                info = "验证码错误。";
                break;
            case 116:
                info = "证书未审核,请等待审核。";
                break;
            case 117:
                info = "证书被拒绝。";
                break;
            case 118:
                info = "发送邮件异常。";
                break;
            case 119:
                info = "当前客户端授权数量已满。";
                break;
            case 120:
                info = "连接准入控制系统失败。";
                break;
            case 121:
                info = "证书审核失败。";
                break;
            case 122:
                info = "下载码不存在。";
                break;
            case 123:
                info = "管理端RA配置错误或未配置RA";
                break;
            case SDK_JNI_RET_ERROR_INVALID_HANDLER:
                info = "错误的句柄!";
                break;
            case SDK_JNI_RET_ERROR_CANNOT_FOUND_JAVA_CLASS:
                info = "未找到对应的Java类!";
                break;
            case SDK_JNI_RET_ERROR_DOWNLOAD_CERTIFICATE_FAILED:
                info = "下载证书失败!";
                break;
            case SDK_JNI_RET_ERROR_CANNOT_GET_CERTIFICATE_NAME:
                info = "获取证书名失败!";
                break;
            case SDK_JNI_RET_ERROR_APPLY_CERTIFICATE_FAILED:
                info = "申请证书失败!";
                break;
            case SDK_JNI_RET_ERROR_PIN_CODE_CHECK_ERROR:
                info = "pin码校验错误!";
                break;
            case SDK_JNI_RET_ERROR_BE_LOCKED:
                info = "被锁定,超过了尝试的最大次数!";
                break;
            case SDK_JNI_RET_ERROR_GET_CERTIFICATE_FAILED:
                info = "获取证书失败!";
                break;
            case SDK_JNI_RET_ERROR_CERTIFICATE_INVALID:
                info = "证书文件错误!";
                break;
            case SDK_JNI_RET_ERROR_GET_DEPARTMENT_ERROR:
                info = "获取部门信息异常!";
                break;
            case SDK_JNI_RET_ERROR_GET_SETTING_ERROR:
                info = "获取设置信息失败!";
                break;
            case SDK_JNI_RET_ERROR_CHECK_PASSWORD_ERROR:
                info = "验证用户口令失败!";
                break;
            case SDK_JNI_RET_ERROR_DEPARTMENTS_IS_EMPTY:
                info = "获取的部门信息为空!";
                break;
            case SDK_JNI_RET_ERROR_UNKNOWN_ERROR:
                info = "内部原因导致申请证书失败!";
                break;
            case SDK_JNI_RET_ERROR_GET_EMAIL_IDENTIFY_CODE_ERROR:
                info = "获取验证码失败!";
                break;
            case SDK_JNI_RET_ERROR_LOGIN_FAILED_BECAUSE_NETWORK_REASON:
                info = "网络原因导致登录失败!";
                break;
            case SDK_ERROR_UNINIT:
                info = "SDK未初始化.";
                break;
            case SDK_ERROR_PARAM_IS_NULL:
                info = "参数为NULL";
                break;
            case SDK_ERROR_PARAM_IS_EMPTY:
                info = "参数为空";
                break;
            case SDK_ERROR_PARAM_INVALID:
                info = "参数非法";
                break;
            case SDK_ERROR_IP_INVALID:
                info = "IP地址非法";
                break;
            case SDK_ERROR_PORT_INVALID:
                info = "网络端口非法";
                break;
            case SDK_ERROR_EMAIL_INVALID:
                info = "邮箱地址非法";
                break;
            case SDK_ERROR_PHONE_INVALID:
                info = "手机号码非法";
                break;
            case SDK_ERROR_INDENTIFICATE_CODE_LENGTH:
                info = "验证码长度异常 不超过20个字符";
                break;
            case SDK_ERROR_PIN_CODE_LENGTH:
                info = "PIN码长度异常 不超过20个字符";
                break;
            case SDK_ERROR_CERTIFICATE_INFO_INDEX:
                info = "输入的证书信息的index非法.";
                break;
            case SDK_ERROR_CERTIFICATE_LENGTH_TOO_LONG:
                info = "证书文件太长";
                break;
            case SDK_ERROR_APPLY_EMAIL_TIME_TOO_SHORT:
                info = "重复申请邮箱验证码间隔时间<60s";
                break;
            case SDK_ERROR_WORK_MODE_INVALID:
                info = "无效的工作模式.";
                break;
            // The Context and oriID input errors share one message.
            case SDK_ERROR_INPUT_CONTEXT_INVALID:
            case SDK_ERROR_INPUT_ORIID_INVALID:
                info = "输入的Context无效.";
                break;
            case SDK_ERROR_CHANGE_PINCODE_ONLY_SUPPORT_IN_PHONE_SHIELD_MODE:
                info = "只在手机盾模式下支持修改PIN码的功能.";
                break;
            case SDK_ERROR_CREATE_FILE_FAILED:
                info = "创建文件失败，请检查是否授予读写权限.";
                break;
            case SDK_ERROR_INIT_FAILED:
                info = "初始化失败.";
                break;
            case SDK_ERROR_GET_CERTIFICATE_INFO_FAILED:
                info = "获取证书失败.";
                break;
            case SDK_ERROR_GET_POLICY_FAILED:
                info = "获取登录策略失败.";
                break;
            case SDK_ERROR_APPLY_CERTIFICATE_FIRST:
                info = "下载证书前,先申请证书.";
                break;
            case SDK_ERROR_HAS_ALREADY_APPLY_CERTIFICATE:
                info = "已经申请过证书.";
                break;
            case SDK_ERROR_MOBILE_SHIELD_CANNOT_SUPPORT_LOAD_CERTIFICATE:
                info = "手机盾模式不支持导入证书.";
                break;
            case SDK_ERROR_NOT_GET_SETTING_INFO:
                info = "没有获取配置信息.";
                break;
            case SEC_FAIL:
                info = "失败";
                break;
            // These literal codes, and the ones starting from 184549456 further down, are matched
            // exactly and each has its own message except where two labels are stacked.
            case 167772162:
                info = "异常错误";
                break;
            case 167772163:
                info = "不支持的服务";
                break;
            case 167772164:
                info = "文件操作错误";
                break;
            case 167772165:
                info = "无效的句柄";
                break;
            case 167772166:
                info = "无效的参数";
                break;
            case 167772167:
                info = "读文件错误";
                break;
            case 167772168:
                info = "写文件错误";
                break;
            case 167772169:
                info = "名称长度错误";
                break;
            case 167772170:
                info = "密钥用途错误";
                break;
            case 167772171:
                info = "模长度错误";
                break;
            case 167772172:
                info = "未初始化";
                break;
            case 167772173:
                info = "对象错误";
                break;
            case 167772174:
                info = "内存错误";
                break;
            case 167772175:
                info = "超时错误";
                break;
            case 167772176:
                info = "输入数据长度错误";
                break;
            case 167772177:
                info = "输入数据错误";
                break;
            case 167772178:
                info = "生成随机数错误";
                break;
            case 167772179:
                info = "哈希对象错误";
                break;
            case 167772180:
                info = "哈希运算错误";
                break;
            case 167772181:
                info = "生成RSA密钥对错误";
                break;
            case 167772182:
                info = "RSA密钥模长错误";
                break;
            case 167772183:
                info = "CSP服务导入公钥错误";
                break;
            case 167772184:
                info = "RSA加密错误";
                break;
            case 167772185:
                info = "RSA解密错误";
                break;
            case 167772186:
                info = "哈希值不相等";
                break;
            case 167772187:
                info = "密钥未发现";
                break;
            case 167772188:
                info = "证书未发现";
                break;
            case 167772189:
                info = "对象未导出";
                break;
            case 167772190:
                info = "解密时做补丁错误";
                break;
            case 167772191:
                info = "MAC长度错误";
                break;
            case 167772192:
                info = "缓冲区不足";
                break;
            // 167772193 and 184549461 give the same key-type message.
            case 167772193:
            case 184549461:
                info = "密钥类型错误";
                break;
            case 167772194:
                info = "无事件错误";
                break;
            case 167772195:
                info = "设备已移除";
                break;
            case 167772196:
                info = "PIN不正确";
                break;
            case 167772197:
                info = "PIN被锁定";
                break;
            case 167772198:
                info = "PIN无效";
                break;
            case 167772199:
                info = "PIN长度错误";
                break;
            case 167772200:
                info = "用户已经登录";
                break;
            case 167772201:
                info = "没有初始化用户口令";
                break;
            case 167772202:
                info = "PIN类型错误";
                break;
            case 167772203:
                info = "应用名称无效";
                break;
            case 167772204:
                info = "应用已经存在";
                break;
            case 167772205:
                info = "用户未登录";
                break;
            case 167772206:
                info = "应用不存在";
                break;
            case 167772207:
                info = "文件已存在";
                break;
            case 167772208:
                info = "空间不足";
                break;
            case 167772209:
                info = "文件不存在";
                break;
            case 167772210:
                info = "已达到最大可管理容器数";
                break;
            case 184549456:
                info = "用户未验证PIN码或验证PIN码失败";
                break;
            case 184549457:
                info = "未设置网关地址";
                break;
            case 184549458:
                info = "openssl加载engine失败";
                break;
            case 184549459:
                info = "未知的工作模式";
                break;
            case 184549460:
                info = "证书私钥不匹配";
                break;
            case 184549462:
                info = "已申请过证书，需要下载";
                break;
            case 184549463:
                info = "生成证书请求失败";
                break;
            case 184549464:
                info = "未申请证书";
                break;
            case 184549465:
                info = "没有设置TUN句柄";
                break;
            case 184549472:
                info = "连接网关失败";
                break;
            case 184549473:
                info = "证书格式错误";
                break;
            case 184549474:
                info = "软证书PIN码无效";
                break;
            // Codes not listed keep the unknown-error text that info started with.
            default:
                break;
        }
        return info;
    }


    /**
     * Forwards a report to the listener unchanged and always returns 0. The public methods use it
     * for their local validation failures, so those failures skip the per-type handling in
     * onStatusInfo.
     */
    public int onStatus(int type, int statusID, int retID, String info) {
        if (statusListener != null) {
            statusListener.onSdKStatusListener(type, statusID, retID, info);
        }

        return 0;
    }


    /**
     * Handles one status report. It first applies the per-type side effects, such as updating the
     * download ID, certificate state, login flag, work mode or route list, and may replace info
     * with a user-facing message. It then forwards the report to the listener. Cases that return
     * early either send their own message or send nothing. It returns 0 except for an empty route
     * list (SDK_ERROR_GET_POLICY_FAILED) and a soft store that cannot be created during import
     * (-1).
     */
    public int onStatusInfo(int type, int statusID, int retID, String info) {
        // private key callbacks (1020, 1022) are not written to the log
        XLog.e("the info type:" + type + " statusID:" + statusID + " retID:" + retID + " info :"
                + ((type == MSG_TYPE_GET_SIGN_CERTIFICATE_PRIVATE_KEY || type == MSG_TYPE_GET_ENCRYPT_PRIVATE_KEY) ? "***" : info));
        switch (type) {
            case MSG_TYPE_INIT: {
                // Only statusID 0 and 167772198 have their text replaced. Any other init status is
                // passed on with the original info.
                if (statusID == 0) {
                    info = "初始化成功";
                } else if (statusID == 167772198) {
                    info = "初始化错误";
                }
            }

            break;
            case MSG_TYPE_GET_IDENTIFICATE: {
                if (statusID != 0) {
                    lastApplyTime = 0;//申请失败的情况下，清空上次申请的时间
                }
            }
            break;
            case MSG_TYPE_APPLY_CERTIFICATE: {
                // On success, info carries the download ID. It is stored and persisted before the
                // listener hears a fixed success message, and returning here skips the generic
                // forward below.
                if (statusID == 0) {
                    setmDownloadCertID(info);
                    XLog.e("download cert id is :" + mDownloadCertID);
                    if (statusListener != null) {
                        statusListener.onSdKStatusListener(type, statusID, retID, "申请成功!");
                    }
                    return 0;
                }
            }
            break;
            case MSG_TYPE_DOWNLOAD_CERTIFICATE: {
                // A successful download promotes the temporary signing key, saved by the
                // private-key report during apply, to the permanent key that checkPinCode later
                // reads. It then clears the download ID so applyCertificate is allowed again.
                // Finally it marks the current mode's store with state 3 and persists it.
                if (statusID == 0) {
                    String signPrivateKey = SaveManager.getInstance().loadSecretInfo("sign_certificate_private_key_temp");
                    if (!signPrivateKey.isEmpty()) {
                        SaveManager.getInstance().saveSecretInfo("sign_certificate_private_key", signPrivateKey);
                        XLog.e("change apply Sign Private key to save sign privatekey");
                    } else {
                        XLog.e("the  apply Sign private key is empty !!!");
                    }
                    setmDownloadCertID("");
                    if (mWorkMode == SDK_MANAGER_LOGIN_PHONE_SHIELD_TYPE) {
                        phoneShieldCertificate.setCertState(3);
                    } else if (mWorkMode == SDK_MANAGER_LOGIN_SOFT_CERTIFICATE_TYPE) {
                        softCertificate.setCertState(3);
                    }
                    saveCertificate(mWorkMode);
                } else if (statusID == 117) {
                    setmDownloadCertID("");
                    SaveManager.getInstance().saveSecretInfo("sign_certificate_private_key_temp", "");
                }
            }

            break;
            case MSG_TYPE_CHECK_CERTIFICATE_AND_PINCODE: {
                if (statusID == 0) {
                    info = "PIN码校验成功!";
                } else if (retID > 0 || statusID == 167772196) {
                    info = "您还有" + retID + "次重试机会";
                }
            }
            break;
            case MSG_TYPE_CHANGE_PIN_CODE: {
                if (statusID == 0) {
                    info = "修改PIN码成功";
                } else if (statusID == 167772198) {
                    info = "PIN码错误";
                }
            }
            break;
            case MSG_TYPE_GET_POLICY: {
                if (statusID == 0) {
                    // Policy results arrive as a stream. Each SDK_MANAGER_RECVING_INFO report adds
                    // one route string, and SDK_MANAGER_RECV_INFO_END closes the list.
                    switch (retID) {
                        case SDK_MANAGER_RECVING_INFO: {
                            if (info != null && !info.isEmpty()) {
                                mRouteInfos.add(info);
                                XLog.e("route :" + info);
                            }
                        }
                        break;
                        case SDK_MANAGER_RECV_INFO_END: {
                            // Ending with no routes counts as a network login failure. The login
                            // flag is cleared and the listener gets a LOGIN_IN report, not a
                            // GET_POLICY one.
                            if (mRouteInfos == null || mRouteInfos.isEmpty()) {
                                XLog.e("can't get route info ");
                                getInstance().setBLogined(false);
                                if (statusListener != null) {
                                    statusListener.onSdKStatusListener(MSG_TYPE_LOGIN_IN, SDK_JNI_RET_ERROR_LOGIN_FAILED_BECAUSE_NETWORK_REASON, 0, "因网络原因导致登录失败,请检查网络!");
                                } else {
                                    XLog.e("can't set  statusListener,please set first!");
                                }
                                return SDK_ERROR_GET_POLICY_FAILED;
                            }
                            // startVpn receives all the routes collected since login cleared the
                            // list. A false return is reported as a login failure that asks the
                            // user to check the PIN and the VPN permission.
                            if (myBinder != null)
                            {
                                if (!myBinder.startVpn(mRouteInfos))
                                {
                                    if (statusListener != null) {
                                        statusListener.onSdKStatusListener(MSG_TYPE_LOGIN_IN, SDK_ERROR_LOGIN_ERROR, 0, "登录失败,请检查PIN码是否正确,以及对VPN是否授权!");
                                    }
                                }

                            }
                            else
                            {
                                XLog.e("the my binder is null ");
                            }
                        }
                        break;
                    }
                    // Policy reports are never forwarded under their own type. Only the
                    // login-level outcomes above reach the listener.
                    return 0;
                } else {
                    // Any non-zero policy status is turned into a network-reason LOGIN_IN failure
                    // for the listener.
                    XLog.e("get route error status id " + statusID + "retID :" + retID + " info:" + info);
                    if (statusListener != null) {
                        statusListener.onSdKStatusListener(MSG_TYPE_LOGIN_IN, SDK_JNI_RET_ERROR_LOGIN_FAILED_BECAUSE_NETWORK_REASON, 0, "因网络原因导入登录失败,请检查网络!");
                    }
                    return 0;
                }
            }
            case MSG_TYPE_SET_IP_PORT: {
                if (statusID == 0) {
                    info = "设置服务地址成功";
                }
            }
            break;
            case MSG_TYPE_LOGIN_IN: {
                // The login flag follows the report, so a failed login also clears a flag that was
                // set earlier.
                if (statusID == 0) {
                    info = "登录成功!";
                    bLogined = true;
                    XLog.e("bLogined is true");
                } else {
                    bLogined = false;
                    XLog.e("login failed bLogined is " + bLogined);
                }
            }
            break;
            case MSG_TYPE_LOAD_THIRD_CERTIFICATE: {
                // The load mode is switched to third-party import before the status is checked, so
                // it changes even when the import fails.
                setLoadCertificateMode(APPLY_CERTIFICATE_FROM_THIRD_LOAD);
                if (statusID == 0) {
                    // The store is recreated from saved JSON if needed. If it is still null, the
                    // method returns -1 and the listener is not told.
                    if (softCertificate == null) {
                        loadCertificate(SDK_MANAGER_LOGIN_SOFT_CERTIFICATE_TYPE);
                        if (softCertificate == null) {
                            XLog.e("load softCertificate error");
                            return -1;
                        }
                    }
                    // retID says which half arrived: 1 for the signing certificate, 2 for the
                    // encryption certificate, 3 for both. Other values change no flag.
                    switch (retID) {
                        case 1: {
                            try {
                                softCertificate.setSignCertLoaded(true);
                                XLog.e("load sign ok");
                            } catch (UninitException e) {
                                e.printStackTrace();
                            }
                        }

                        break;
                        case 2: {
                            try {
                                softCertificate.setEncCertLoaded(true);
                                XLog.e("load enc ok");
                            } catch (UninitException e) {
                                e.printStackTrace();
                            }
                        }

                        break;
                        case 3: {
                            try {
                                softCertificate.setEncCertLoaded(true);
                                softCertificate.setSignCertLoaded(true);
                            } catch (UninitException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    }
                    // The two loaded flags decide the outcome. Only one flag set means the store
                    // is marked with state 2 and the user is asked for the other certificate. Both
                    // set moves on to validation.
                    if (softCertificate.isSignCertLoaded() && !softCertificate.isEncCertLoaded()) {
                        info = "签名证书已导入成功,请再导入加密证书!";
                        softCertificate.setCertState(2);
                    } else if (!softCertificate.isSignCertLoaded() && softCertificate.isEncCertLoaded()) {
                        info = "加密证书已导入成功,请再导入签名证书";
                        softCertificate.setCertState(2);
                    } else if (softCertificate.isSignCertLoaded() && softCertificate.isEncCertLoaded()) {
                        XLog.e("sign content is :" + mSignCertificateContent);
                        XLog.e("encrypt content is :" + mEncryptCertificateContent);
                        if (softCertificate==null)
                        {
                            loadCertificate(SDK_MANAGER_LOGIN_SOFT_CERTIFICATE_TYPE);
                        }
                        if (softCertificate!=null)
                        {
                            // Validation uses the temporary data that the retID 3 content reports
                            // stored on the store, not the fields filled from earlier reports.
                            mSignCertificateContent=softCertificate.getTempSignData();
                            mEncryptCertificateContent=softCertificate.getTempEncData();
                            if ((mSignCertificateContent == null || mSignCertificateContent.isEmpty())
                                    || (mEncryptCertificateContent == null || mEncryptCertificateContent.isEmpty())) {
                                info = "证书内容异常,请重新导入";
                                try {
                                    softCertificate.setSignCertLoaded(false);
                                    softCertificate.setEncCertLoaded(false);
                                } catch (UninitException e) {
                                    e.printStackTrace();
                                }
                                // This break leaves the outer type switch, so the listener still
                                // receives the replaced info text.
                                break;
                            }

                            // Indices 107, 108 and 106 of the signing certificate fill the store's
                            // path, alias and client name. Indices 105 and 106 of both
                            // certificates are then read for the completeness and pairing checks.
                            softCertificate.setSignCertPath(mSDKJni.GetCertInfoSync(mSignCertificateContent, 107));
                            softCertificate.setSignCertAlias(mSDKJni.GetCertInfoSync(mSignCertificateContent, 108));
                            softCertificate.setClientName(mSDKJni.GetCertInfoSync(mSignCertificateContent, 106));
                            String signClientName = mSDKJni.GetCertInfoSync(mSignCertificateContent, 105);
                            String encClientName = mSDKJni.GetCertInfoSync(mSignCertificateContent, 106);
                            String encIssuerName = mSDKJni.GetCertInfoSync(mEncryptCertificateContent, 105);
                            String encSubjectName = mSDKJni.GetCertInfoSync(mEncryptCertificateContent, 106);
                            XLog.e("sign_isuer : " + signClientName + " sign_subject : " + encClientName + " encrypt_issuer : " + encIssuerName + " encrypt_subject:" + encSubjectName);
                            // If any of the four values is missing, both loaded flags are reset so
                            // the user must import both certificates again.
                            if (signClientName == null || signClientName.isEmpty() || encClientName == null ||
                                    encClientName.isEmpty() || encIssuerName == null || encIssuerName.isEmpty()||
                                    encSubjectName == null || encSubjectName.isEmpty())
                            {
                                info = "导入的证书信息不完整!";
                                try {
                                    softCertificate.setSignCertLoaded(false);
                                    softCertificate.setEncCertLoaded(false);
                                    XLog.e("load cert info is not integrated need load once more");
                                } catch (UninitException e) {
                                    e.printStackTrace();
                                }
                                break;
                            }
                            // The pair is accepted only when the signing certificate's 105 value
                            // equals the encryption certificate's 105 value. Then the store gets
                            // state 3, its certificates are reset and it is persisted for the
                            // current work mode.
                            if (signClientName.equals(encIssuerName) )
                            {
                                info = "证书导入成功!";
                                softCertificate.setCertState(3);
                                softCertificate.resetCertificates();
                                saveCertificate(mWorkMode);
                            } else {
                                info = "签名证书和加密证书不是一对,请重新导入!";
                                try {
                                    softCertificate.setSignCertLoaded(false);
                                    softCertificate.setEncCertLoaded(false);
                                    XLog.e("load two cert is not couple need load once more");
                                } catch (UninitException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
            break;
            case MSG_TYPE_GET_SIGN_CERTIFICATE: {
                // Each certificate-content report records its retID as the load mode. In the
                // branches below, 3 keeps data on the soft store in memory, while 1 persists it as
                // a secret entry that checkPinCode reads back.
                setLoadCertificateMode(retID);
                mSignCertificateContent = info;
                XLog.e("save certificate Content is :" + mSignCertificateContent);
                if (retID == 3) {
                    if (softCertificate==null)
                    {
                        loadCertificate(SDK_MANAGER_LOGIN_SOFT_CERTIFICATE_TYPE);
                    }
                    if (softCertificate!=null)
                    {
                        softCertificate.setTempSignData(mSignCertificateContent);
                    }

                } else if (retID == 1) {
                    SaveManager.getInstance().saveSecretInfo("sign_certificate_content", info);
                }
            }
            // Certificate contents and keys are never forwarded to the listener. These cases
            // return before the generic forward at the end.
            return 0;
            case MSG_TYPE_GET_SIGN_CERTIFICATE_PRIVATE_KEY: {
                XLog.e("the sign certificate private key is received");
                setLoadCertificateMode(retID);
                if (retID == 3) {
                    if (softCertificate==null)
                    {
                        loadCertificate(SDK_MANAGER_LOGIN_SOFT_CERTIFICATE_TYPE);
                    }
                    if (softCertificate!=null)
                    {
                        softCertificate.setTempSignPrivateKey(info);
                    }

                } else if (retID == 1) {
                    // The signing key from an application is kept under a temporary name. The
                    // download-success branch copies it to sign_certificate_private_key only after
                    // the certificate itself arrives.
                    SaveManager.getInstance().saveSecretInfo("sign_certificate_private_key_temp", info);
                    XLog.e("the saved sign private key temp is saved");
                }
            }
            return 0;
            case MSG_TYPE_GET_ENCRYPT_CERTIFICATE: {
                setLoadCertificateMode(retID);
                mEncryptCertificateContent = info;
                if (retID == 3) {
                    if (softCertificate==null)
                    {
                        loadCertificate(SDK_MANAGER_LOGIN_SOFT_CERTIFICATE_TYPE);
                    }
                    if (softCertificate!=null)
                    {
                        softCertificate.setTempEncData(info);
                    }

                } else if (retID == 1) {
                    SaveManager.getInstance().saveSecretInfo("encrypt_certificate_content", info);
                }
            }
            return 0;
            case MSG_TYPE_GET_ENCRYPT_PRIVATE_KEY: {
                setLoadCertificateMode(retID);
                if (retID == 3) {
                    if (softCertificate==null)
                    {
                        loadCertificate(SDK_MANAGER_LOGIN_SOFT_CERTIFICATE_TYPE);
                    }
                    if (softCertificate!=null)
                    {
                        softCertificate.setTempEncPrivateKey(info);
                    }

                } else if (retID == 1) {
                    SaveManager.getInstance().saveSecretInfo("encrypt_certificate_private_key", info);
                }
            }
            return 0;
            // The listener always gets the fixed logout message, even when statusID is non-zero.
            // Only statusID 0 clears the login flag.
            case MSG_TYPE_LOGIN_OUT: {
                if (statusID == 0) {
                    bLogined = false;
                }
                if (statusListener != null) {
                    statusListener.onSdKStatusListener(type, statusID, retID, "退出成功!");
                }
                return 0;
            }
            case MSG_TYPE_DESTROY: {
                if (statusListener != null) {
                    statusListener.onSdKStatusListener(type, statusID, retID, "资源释放成功!");
                }
                return 0;
            }
            // A successful settings report takes retID as the work mode, whether it is new,
            // changed or the same. It then loads the certificate store for that mode, persists the
            // mode and reads inputCertMode from the JSON in info.
            case MSG_TYPE_GET_SETTING_INFO: {
                if (statusID == 0) {
                    if (mWorkMode == 0) {
                        mWorkMode = retID;
                        XLog.i("set work_Mode is :" + mWorkMode);
                    } else if (mWorkMode != retID) {
                        XLog.i("the work_mode has change old mode is :" + mWorkMode + " new workmode is :" + retID);
                        mWorkMode = retID;
                        XLog.i("change work_Mode to :" + mWorkMode);
                    } else {
                        XLog.i("have the same work mode :" + mWorkMode);
                    }

                    loadCertificate(mWorkMode);
                    SaveManager.getInstance().putInt("gateway_work_mode", mWorkMode);
                    disposeSettingInfo(info);
                }
            }
            break;
            default:
                break;
        }
        // Reached by every case that did not return early. info may have been replaced above with
        // a friendlier message.
        if (statusListener != null) {
            statusListener.onSdKStatusListener(type, statusID, retID, info);
        }

        return 0;
    }

    /**
     * Serializes the current mode's store into one JSON preference. Each JSON key must stay paired
     * with the same store field in loadCertificate, because the two methods are only consistent if
     * both change together. A null store is logged and nothing is written, so the previously saved
     * JSON remains.
     */
    private void saveCertificate(int workMode) {
        if (workMode == SDK_MANAGER_LOGIN_PHONE_SHIELD_TYPE) {
            if (phoneShieldCertificate == null) {
                XLog.e("the certificate is null");
                return;
            }
            // The phone-shield record keeps only three fields, under the same key names the soft
            // record uses for those fields.
            JSONObject core = new JSONObject();
            try {
                core.put("pin_code", phoneShieldCertificate.getSignKeyAlias());
                core.put("b_remember_pin_code", phoneShieldCertificate.isCertEnabled());
                core.put("email_address", phoneShieldCertificate.getKeyAlias());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            SaveManager.getInstance().putString("current_used_phone_shiled_certificate", core.toString());
            XLog.e("after save certificate info");
        } else if (workMode == SDK_MANAGER_LOGIN_SOFT_CERTIFICATE_TYPE) {
            if (softCertificate == null) {
                XLog.e("the certificate is null");
                return;
            }
            JSONObject core = new JSONObject();
            try {
                core.put("cert_name", softCertificate.getClientName());
                core.put("version_no", softCertificate.getCertPath());
                core.put("serial_number", softCertificate.getCertSerial());
                core.put("key_type", softCertificate.getEncCertSubject());
                core.put("signature_alg_oid", softCertificate.getSignCertSubject());
                core.put("issuer", softCertificate.getEncCertPath());
                core.put("subject", softCertificate.getSealKeyId());
                core.put("public_key", softCertificate.getPinKey());
                core.put("finger_mark", softCertificate.getCertIssuer());
                core.put("begin_time", softCertificate.getSignCertPath());
                core.put("end_time", softCertificate.getSignCertAlias());
                core.put("pin_code", softCertificate.getSignKeyAlias());
                core.put("b_remember_pin_code", softCertificate.isCertEnabled());
                core.put("email_address", softCertificate.getKeyAlias());
                core.put("certificate_sign_data", softCertificate.getSignCertContent());
                core.put("certificate_sign_private_key", softCertificate.getSignCertPrivateKey());
                core.put("certificate_sign_private_key_temp", softCertificate.getEncCertPassword());
                core.put("certificate_enc_data", softCertificate.getEncCertContent());
                core.put("certificate_enc_private_key", softCertificate.getEncCertPrivateKey());
                // The integer state (2, 3 or 5 elsewhere in this class) is saved together with
                // both loaded flags, so an import that is only half done survives a restart.
                core.put("certificate_is_valid", softCertificate.getCertState());
                core.put("b_load_sign_certificate_succeed", softCertificate.isSignCertLoaded());
                core.put("b_load_enc_certificate_succeed", softCertificate.isEncCertLoaded());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            SaveManager.getInstance().putString("current_used_soft_certificate", core.toString());
            XLog.e("after save certificate info");
        }
    }

    /**
     * Rebuilds the store for the given mode from its JSON preference and creates an empty store
     * first if none exists. The store is therefore non-null afterwards even when nothing was
     * saved. Work modes other than the two known types do nothing.
     */
    private void loadCertificate(int workMode) {
        String jsonStr = null;
        if (workMode == SDK_MANAGER_LOGIN_PHONE_SHIELD_TYPE) {
            if (phoneShieldCertificate == null) {
                phoneShieldCertificate = new CertificateStore();
            }
            try {
                jsonStr = SaveManager.getInstance().getString("current_used_phone_shiled_certificate", "");
            } catch (UninitException e) {
                e.printStackTrace();
            }
            if (jsonStr != null && !jsonStr.isEmpty()) {
                try {
                    // getString and getBoolean throw on a missing key. A record missing any key is
                    // then only partly applied, with the fields read before the failure already
                    // set.
                    JSONObject core = new JSONObject(jsonStr);
                    phoneShieldCertificate.setSignKeyAlias(core.getString("pin_code"));
                    phoneShieldCertificate.setCertEnabled(core.getBoolean("b_remember_pin_code"));
                    phoneShieldCertificate.setKeyAlias(core.getString("email_address"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                XLog.e("load certificate info");
            }
        } else if (workMode == SDK_MANAGER_LOGIN_SOFT_CERTIFICATE_TYPE) {
            if (softCertificate == null) {
                softCertificate = new CertificateStore();
            }
            try {
                jsonStr = SaveManager.getInstance().getString("current_used_soft_certificate", "");
            } catch (UninitException e) {
                e.printStackTrace();
            }
            if (jsonStr != null && !jsonStr.isEmpty()) {
                try {
                    JSONObject core = new JSONObject(jsonStr);

                    softCertificate.setClientName(core.getString("cert_name"));
                    softCertificate.useDefaultCertPath(core.getString("version_no"));
                    softCertificate.setCertSerial(core.getString("serial_number"));
                    softCertificate.setEncCertSubject(core.getString("key_type"));
                    softCertificate.setSignCertSubject(core.getString("signature_alg_oid"));
                    softCertificate.setEncCertPath(core.getString("issuer"));
                    softCertificate.setSealKeyId(core.getString("subject"));
                    softCertificate.setPinKey(core.getString("public_key"));
                    softCertificate.setCertIssuer(core.getString("finger_mark"));
                    softCertificate.setSignCertPath(core.getString("begin_time"));
                    softCertificate.setSignCertAlias(core.getString("end_time"));
                    softCertificate.setSignKeyAlias(core.getString("pin_code"));
                    softCertificate.setCertEnabled(core.getBoolean("b_remember_pin_code"));
                    softCertificate.setKeyAlias(core.getString("email_address"));
                    softCertificate.setSignCertContent(core.getString("certificate_sign_data"));
                    softCertificate.setSignCertPrivateKey(core.getString("certificate_sign_private_key"));
                    softCertificate.setEncCertPassword(core.getString("certificate_sign_private_key_temp"));
                    softCertificate.setEncCertContent(core.getString("certificate_enc_data"));
                    softCertificate.setEncCertPrivateKey(core.getString("certificate_enc_private_key"));
                    softCertificate.setCertState(core.getInt("certificate_is_valid"));
                    softCertificate.setSignCertLoaded(core.getBoolean("b_load_sign_certificate_succeed"));
                    softCertificate.setEncCertLoaded(core.getBoolean("b_load_enc_certificate_succeed"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                XLog.e("load certificate info");
            }
        }
    }

    /**
     * Assigns the static field through this and persists it under download_certificate_id.
     * loadData restores that value at the next sdkInit.
     */
    private void setmDownloadCertID(String mDownloadCertID) {
        this.mDownloadCertID = mDownloadCertID;
        try {
            SaveManager.getInstance().putString("download_certificate_id", this.mDownloadCertID);
            XLog.e("the saved downloadcertID is " + SaveManager.getInstance().getString("download_certificate_id", ""));
        } catch (UninitException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes inputCertMode from the settings JSON. Null, empty or malformed input, or a missing
     * key, leaves mInputCertMode unchanged.
     */
    private void disposeSettingInfo(String info) {
        if (info == null || info.isEmpty()) {
            XLog.e("the setting info is invalid");
            return;
        }
        XLog.e("the setting info is:" + info);
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(info);
            mInputCertMode = jsonObject.getInt("inputCertMode");
            XLog.i("inputCertMode :" + mInputCertMode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes the ID file hold exactly mOriID. An empty file is written directly. A file with
     * different content is deleted and rewritten, and a file that already matches is left alone.
     * Any exception makes it return false, which sdkInit reports as a file-creation failure.
     */
    private boolean saveOriIDToFile() {
        File file = new File(filePath);
        FileOutputStream outputStream = null;
        RandomAccessFile accessFile = null;
        try {
            if (!file.exists()) {
                if (!file.createNewFile()) {
                    XLog.e("create new file failed");
                }
            }
            String text = BinaryTextCodec.readFileText(filePath);
            if (text.isEmpty()) {
                outputStream = new FileOutputStream(file);
                outputStream.write(mOriID.getBytes());
                outputStream.close();
                XLog.e("write uid is:" + mOriID);
            } else {
                //读取保存的ID
                accessFile = new RandomAccessFile(file, "r");
                // The whole file is read into one array, which assumes it is smaller than
                // Integer.MAX_VALUE bytes. getBytes() and new String(data) both use the platform
                // default charset, so the comparison treats writing and reading the same way.
                byte[] data = new byte[(int) accessFile.length()];
                accessFile.readFully(data);
                accessFile.close();
                String xx = new String(data);
                XLog.i(" the saved is is:" + xx);
                //做匹配
                if (!mOriID.equals(xx)) {
                    // Even if the delete fails, the file is opened again with a FileOutputStream,
                    // which truncates it before the new ID is written.
                    if (!file.delete()) {
                        XLog.e("delete file failed");
                    }
                    file = new File(filePath);
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    outputStream = new FileOutputStream(file);
                    outputStream.write(mOriID.getBytes());
                    outputStream.close();
                    XLog.i("rewrite oriID to file :" + mOriID);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * 拷贝默认配置文件
     */
    private boolean copyDefaultFile() {
        //拷贝默认文件
        String fileName = "msskf.ini";
        // Copies the bundled msskf.ini from assets to msskfPath and opens its permissions. A
        // failed copy is logged and returned as false.
        boolean b = BinaryTextCodec.copyFromAssets(mContext, fileName, msskfPath);
        if (b) {
            BinaryTextCodec.setPermissions(msskfPath, "777");
            return true;
        } else {
            XLog.e("copy msskf.ini to path error ");
        }
        return false;
    }

    /**
     * 初始化配置文件，并检测所需文件
     */
    private boolean initDefaultFile() {
        // The ini file is copied only when the folder did not exist and was just created. An
        // existing folder returns true without checking that the ini file is inside it.
        BinaryTextCodec.setPermissions("/sdcard", "777");
        File shieldFolder = new File(path);
        if (!shieldFolder.exists()) {
            if (shieldFolder.mkdirs()) {
                XLog.i("mkdirs succeed !");
                BinaryTextCodec.setPermissions(path, "777");
                return copyDefaultFile();
            } else {
                XLog.e("create " + path + " folder failed");
                return false;
            }

        }
        return true;
    }

    /**
     * Restores persisted state at init. The defaults are load mode 1, download flag false, an
     * empty download ID and work mode 0. It needs SaveManager to be initialised first, which
     * sdkInit does before calling it.
     */
    private void loadData() {
        try {
            loadCertificateMode = SaveManager.getInstance().getInt("current_certificate_mode", 1);
            bSucceedDownloadCertificate = SaveManager.getInstance().getBoolean("b_success_download_certificate", false);
            mDownloadCertID = SaveManager.getInstance().getString("download_certificate_id", "");
            mWorkMode = SaveManager.getInstance().getInt("gateway_work_mode", 0);
            XLog.e("the download cert id is :" + mDownloadCertID);
        } catch (UninitException e) {
            e.printStackTrace();
        }
    }

    /**
     * Mode 0 removes the soft store and every saved soft certificate, key and content entry. All
     * modes clear the stored user PIN and certificate name. If logged in, it requests a logout and
     * clears the flag right away, before the queued logout has run.
     */
    private void restoreCurrentInfo(int mode) {
        if (mode == 0) {
            softCertificate = null;
            try {
                SaveManager.getInstance().putString("current_used_soft_certificate", "");
                SaveManager.getInstance().saveSecretInfo("user_pin_code", "");
            } catch (UninitException e) {
                e.printStackTrace();
            }
            XLog.i("clear saved certificate info");
            SaveManager.getInstance().saveSecretInfo("sign_certificate_private_key", "");
            SaveManager.getInstance().saveSecretInfo("sign_certificate_private_key_temp", "");
            SaveManager.getInstance().saveSecretInfo("sign_certificate_content", "");
            SaveManager.getInstance().saveSecretInfo("encrypt_certificate_content", "");
            SaveManager.getInstance().saveSecretInfo("encrypt_certificate_private_key", "");
        }
        SaveManager.getInstance().saveSecretInfo("user_pin_code", "");
        SaveManager.getInstance().putString("certificate_name", "");
        if (getInstance().getBLogined()) {
            getInstance().loginOut();
            setBLogined(false);
        }
    }

    /**
     * Assigns the static field through this and persists it under current_certificate_mode so
     * loadData can restore it.
     */
    public void setLoadCertificateMode(int loadCertificateMode) {
        this.loadCertificateMode = loadCertificateMode;
        XLog.i("set load certificate mode is:" + loadCertificateMode);
        try {
            SaveManager.getInstance().putInt("current_certificate_mode", loadCertificateMode);
        } catch (UninitException e) {
            e.printStackTrace();
        }
    }

    /**
     * Initialization order matters. Arguments are checked first, then logging, key stores and
     * SaveManager are initialised before loadData reads from SaveManager. Next come the folder and
     * ID file, then the worker thread. SDKJni is created in the first task queued on that thread,
     * and the VPN service is bound last. Every failure goes to the listener as an INIT report and
     * leaves mBInit false, so sdkInit can be called again.
     */
    @Override
    public void sdkInit(Context context, String oriID) {
        if (mBInit) {
            XLog.e("has already init ");
            return;
        }
        if (context == null) {
            onStatus(MSG_TYPE_INIT, SDK_ERROR_INPUT_CONTEXT_INVALID, 0, "因输入的参数context参数为空,导致初始化失败!");
            XLog.e("context is null");
            return;
        }
        // mContext is assigned before the oriID check, so an invalid oriID still leaves the
        // context stored.
        mContext = context;
        if (oriID == null || oriID.isEmpty()) {
            onStatus(MSG_TYPE_INIT, SDK_ERROR_INPUT_ORIID_INVALID, 0, "因输入的参数oriID错误,导致初始化失败!");
            XLog.e("oriID is invalid");
            return;
        }
        mOriID = oriID;
        XLog.init(mContext);
        RsaKeyStoreManager.getInstance().init(mContext);
        RsaKeyStoreHelper.getInstance().init(mContext);
        SaveManager.getInstance().init(mContext);

        //存入oriID
        SaveManager.getInstance().setOriID(oriID);
        //读取保存的数据
        loadData();
        // A file failure returns before the worker thread is created, so later calls see a null
        // handler and report that init failed.
        if (!initDefaultFile()) {
            onStatus(MSG_TYPE_INIT, SDK_ERROR_CREATE_FILE_FAILED, 0, "因创建所需的文件或文件失败,导致初始化失败!");
            XLog.e("init default file failed");
            return;
        }
        if (!saveOriIDToFile()) {
            onStatus(MSG_TYPE_INIT, SDK_ERROR_CREATE_FILE_FAILED, 0, "因保存所需的内容失败,导致初始化失败!");
            XLog.e("save oriID to file failed");
            return;
        }
        mWorkThread = new HandlerThread("sdk_manager_work_thread");
        // Priority 7 is a java.lang.Thread priority, between NORM_PRIORITY (5) and MAX_PRIORITY
        // (10).
        mWorkThread.setPriority(7);
        mWorkThread.start();
        mWorkHandler = new Handler(mWorkThread.getLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);

            }
        };
        // SDKJni is constructed and initialised on the worker thread, so every later native call
        // made through mWorkHandler runs after this task. Calls that test mSDKJni directly on the
        // caller's thread can still see null until the task has run.
        if (mSDKJni == null) {
            mWorkHandler.post(new Runnable() {
                @Override
                public void run() {
                    mSDKJni = new SDKJni();
                    mSDKJni.SDKInit();
                    // Passes the app's files directory, a fixed string and the platform API level
                    // to the native layer.
                    mSDKJni.onPackageRemoved(mContext.getFilesDir().getPath(), "http://www.baidu.com", Build.VERSION.SDK_INT);
                }
            });
        }

        // BIND_AUTO_CREATE starts the service if needed. myBinder is set only when
        // onServiceConnected is called back, which happens later.
        Intent serviceIntent=new Intent(mContext,QuatetixVpnService.class);
        mContext.bindService(serviceIntent,connection,Context.BIND_AUTO_CREATE);

        // Set as soon as the native creation task is queued, not when it finishes, so getBInited
        // may still return false at this point.
        mBInit = true;
        XLog.e("sdk init OK");
    }

    /**
     * Needs mSDKJni to exist already. The TUN handler is set before Login inside one task, so the
     * native login always sees the handler.
     */
    @Override
    public void setHandler(final int handler) {
        if (mSDKJni != null) {
            if (mWorkHandler != null) {
                mWorkHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mSDKJni != null) {
                            mSDKJni.SetTUNHandler(handler);
                            mSDKJni.Login();
                            XLog.e("after login");
                        } else {
                            XLog.e("the sdkjni is null");
                        }
                    }
                });
            } else {
                onStatus(MSG_TYPE_SET_HANDLER, SDK_ERROR_INIT_FAILED, 0, "uninit or init failed!");
            }
        } else {
            onStatus(MSG_TYPE_SET_HANDLER, SDK_ERROR_UNINIT, 0, "");
        }
    }

    /**
     * Queues the department query. Both a missing handler and a missing native object are reported
     * as SDK_ERROR_UNINIT under GET_DEPARTMENTS.
     */
    @Override
    public void getDepartmentInfos() {
        if (mWorkHandler != null) {
            mWorkHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mSDKJni != null) {
                        mSDKJni.GetDepartmentInfos();
                    } else {
                        XLog.e("the mSDKJni is null");
                        onStatus(MSG_TYPE_GET_DEPARTMENTS,
                                SDK_ERROR_UNINIT, 0, "因未初始化或初始化失败,导致获取部门信息失败!");
                    }
                }
            });
        } else {
            onStatus(MSG_TYPE_GET_DEPARTMENTS, SDK_ERROR_UNINIT,
                    0, "因未初始化或初始化失败,导致获取部门信息失败!");
        }
    }

    /**
     * Checks the email locally, then queues the identify-code request. An email that fails the
     * checks is reported as SDK_ERROR_EMAIL_INVALID without contacting the native layer.
     */
    @Override
    public void getIdentifyCode(final String email) {
        boolean b = false;
        if (email != null) {
            b = email.matches("^\\w+@\\w+\\.(com.cn)");
            if (!b) {
                b = email.matches("^\\w+@\\w+\\.(com|cn)");
            }
        }

        if (email == null || email.isEmpty() || !b) {
            onStatus(MSG_TYPE_GET_IDENTIFICATE, SDK_ERROR_EMAIL_INVALID, 0,
                    "因输入的邮箱格式非法,导致获取邮箱验证码失败!");
            return;
        } else {
            if (mWorkHandler != null) {
                mWorkHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mSDKJni != null) {
                            XLog.e("before call get identifiercode ");
                            mSDKJni.GetIdentifyCode(email);
                        } else {
                            XLog.e("the mSDKJni is null");
                            if (statusListener != null) {
                                statusListener.onSdKStatusListener(MSG_TYPE_GET_IDENTIFICATE, SDK_ERROR_UNINIT, 0, "因未初始化或初始化失败,导致获取验证码失败!");
                            }
                        }
                    }
                });
            } else {
                onStatus(MSG_TYPE_GET_IDENTIFICATE, SDK_ERROR_INIT_FAILED,
                        0, "因未初始化或初始化失败,导致获取邮箱验证码失败!");
            }
        }
    }

    /**
     * The check depends on the work mode. Soft mode gives the four persisted certificate secrets
     * and the PIN to SetUserCertificateInfo, and phone-shield mode sends the PIN to
     * CheckCertificateAndPIN. Any other non-zero mode does nothing and reports nothing.
     */
    @Override
    public void checkPinCode(final String pinCode) {
        if (mWorkMode == 0) {
            onStatus(MSG_TYPE_CHECK_CERTIFICATE_AND_PINCODE, SDK_ERROR_NOT_GET_SETTING_INFO,
                    0, "未获取配置信息,请先执行获取配置信息接口!");
            return;
        }
        XLog.e("the workMode is :"+mWorkMode);
        if (mWorkMode == SDK_MANAGER_LOGIN_SOFT_CERTIFICATE_TYPE) {
            // The null and empty PIN checks apply only when the load mode is the soft-certificate
            // apply mode. After a third-party import, the PIN is passed on unchecked and may be
            // null.
            if (getLoadCertificateMode() == APPLY_CERTIFICATE_FROM_SOFT_CERTIFICAE_MODE) {
                if (pinCode == null) {
                    onStatus(MSG_TYPE_CHECK_CERTIFICATE_AND_PINCODE, SDK_ERROR_PARAM_IS_NULL, 0,
                            "因输入的PIN码为null,导致验证PIN码失败!");
                    return;
                } else if (pinCode.isEmpty()) {
                    onStatus(MSG_TYPE_CHECK_CERTIFICATE_AND_PINCODE, SDK_ERROR_PARAM_IS_EMPTY,
                            0, "因输入的PIN码为空,导致验证PIN码失败!");
                    return;
                }
            }
            if (mWorkHandler != null) {
                mWorkHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mSDKJni != null) {
                            // The secret reads and the native call are queued as a second task
                            // behind anything already posted, and they run on the worker thread,
                            // not the caller's.
                            mWorkHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    String signCert = SaveManager.getInstance().loadSecretInfo("sign_certificate_content");
                                    String signPrivateKey = SaveManager.getInstance().loadSecretInfo("sign_certificate_private_key");
                                    String encryptCert = SaveManager.getInstance().loadSecretInfo("encrypt_certificate_content");
                                    String encryptCertivicatePrivatekey = SaveManager.getInstance().loadSecretInfo("encrypt_certificate_private_key");

                                    // All four secrets must be present. They are written by the
                                    // GET_SIGN/ENCRYPT content and key reports with retID 1, and
                                    // by the download-success key promotion. The first missing one
                                    // ends the check with SDK_ERROR_PARAM_IS_EMPTY.
                                    if (signCert.isEmpty()) {
                                        XLog.e("the sign content is empty");
                                        onStatus(MSG_TYPE_CHECK_CERTIFICATE_AND_PINCODE, SDK_ERROR_PARAM_IS_EMPTY,
                                                0, "PIN码验证失败,请先导入或申请证书!");
                                        return;
                                    } else if (signPrivateKey.isEmpty()) {
                                        XLog.e("the signPrivateKey is empty");
                                        onStatus(MSG_TYPE_CHECK_CERTIFICATE_AND_PINCODE, SDK_ERROR_PARAM_IS_EMPTY,
                                                0, "PIN码验证失败,请先导入或申请证书!");
                                        return;
                                    } else if (encryptCert.isEmpty()) {
                                        XLog.e("the encryptCertificateContent is empty");
                                        onStatus(MSG_TYPE_CHECK_CERTIFICATE_AND_PINCODE, SDK_ERROR_PARAM_IS_EMPTY,
                                                0, "PIN码验证失败,请先导入或申请证书!");
                                        return;
                                    } else if (encryptCertivicatePrivatekey.isEmpty()) {
                                        XLog.e("the encryptCertificatePrivatekey is empty");
                                        onStatus(MSG_TYPE_CHECK_CERTIFICATE_AND_PINCODE, SDK_ERROR_PARAM_IS_EMPTY,
                                                0, "PIN码验证失败,请先导入或申请证书!");
                                        return;
                                    }
                                    mSDKJni.SetUserCertificateInfo(0, 0, null, signCert, signPrivateKey, encryptCert, encryptCertivicatePrivatekey, pinCode);
                                }
                            });
                        } else {
                            XLog.e("the mSDKJni is null");
                            onStatus(MSG_TYPE_CHECK_CERTIFICATE_AND_PINCODE,
                                    SDK_ERROR_UNINIT, 0, "因未初始化或初始化失败,导致验证PIN码失败!");

                        }
                    }
                });
            } else {
                onStatus(MSG_TYPE_CHECK_CERTIFICATE_AND_PINCODE, SDK_ERROR_INIT_FAILED,
                        0, "因未初始化或初始化失败,导致验证PIN码失败!");
            }
        } else if (mWorkMode == SDK_MANAGER_LOGIN_PHONE_SHIELD_TYPE) {
            // Phone-shield mode always checks the PIN for null and empty, whatever the load mode.
            if (pinCode == null) {
                onStatus(MSG_TYPE_CHECK_CERTIFICATE_AND_PINCODE, SDK_ERROR_PARAM_IS_NULL, 0,
                        "因PIN码为null,导致验证Pin码失败!");
                return;
            } else if (pinCode.isEmpty()) {
                onStatus(MSG_TYPE_CHECK_CERTIFICATE_AND_PINCODE, SDK_ERROR_PARAM_IS_EMPTY,
                        0, "因PIN码为空,导致验证PIN码失败!");
                return;
            }
            if (mWorkHandler != null) {
                mWorkHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mSDKJni != null) {
                            // The certificate argument is empty, so the native side checks only
                            // the PIN in this mode.
                            mSDKJni.CheckCertificateAndPIN("", pinCode);
                        } else {
                            XLog.e("the mSDKJni is null");
                            onStatus(MSG_TYPE_CHECK_CERTIFICATE_AND_PINCODE,
                                    SDK_ERROR_UNINIT, 0, "因未初始化或初始化失败,导致验证PIN码失败!");
                            XLog.e("------------------");
                        }
                    }
                });
            } else {
                onStatus(MSG_TYPE_CHECK_CERTIFICATE_AND_PINCODE, SDK_ERROR_INIT_FAILED,
                        0, "因未初始化或初始化失败,导致验证PIN码失败!");
            }
        }

    }

    /**
     * Null arguments are reported before empty ones. Both checks run on the caller's thread, and
     * only valid input is queued.
     */
    @Override
    public void checkPassword(final String userName, final String password) {
        if (userName == null || password == null) {
            onStatus(MSG_TYPE_CHECK_USER_NAME_AND_PASSWORD, SDK_ERROR_PARAM_IS_NULL, 0,
                    "因输入的参数为null,导致验证口令是吧!");
            return;
        }
        if (userName.isEmpty() || password.isEmpty()) {
            onStatus(MSG_TYPE_CHECK_USER_NAME_AND_PASSWORD, SDK_ERROR_PARAM_IS_EMPTY, 0,
                    "因输入的参数为空,导致验证口令失败!");
            return;
        }

        if (mWorkHandler != null) {
            mWorkHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mSDKJni != null) {
                        mSDKJni.CheckPassword(userName, password);
                    } else {
                        XLog.e("the mSDKJni is null");
                        onStatus(MSG_TYPE_CHECK_USER_NAME_AND_PASSWORD, SDK_ERROR_UNINIT,
                                0, "因未初始化或初始化失败,导致验证口令失败!");
                    }
                }
            });
        } else {
            onStatus(MSG_TYPE_CHECK_USER_NAME_AND_PASSWORD, SDK_ERROR_INIT_FAILED,
                    0, "因未初始化或初始化失败,导致验证口令失败!");
        }
    }

    /**
     * Allowed only after settings are fetched and only in phone-shield mode. The checks run in
     * that order, so a soft-mode call with null PINs reports the mode error and not the parameter
     * error.
     */
    @Override
    public void changePinCode(final String oldPin, final String newPin) {
        if (mWorkMode == 0) {
            onStatus(MSG_TYPE_CHANGE_PIN_CODE, SDK_ERROR_NOT_GET_SETTING_INFO,
                    0, "未获取配置信息,请先执行获取配置信息接口!");
            return;
        }
        if (mWorkMode != SDK_MANAGER_LOGIN_PHONE_SHIELD_TYPE) {
            onStatus(MSG_TYPE_CHANGE_PIN_CODE, SDK_ERROR_CHANGE_PINCODE_ONLY_SUPPORT_IN_PHONE_SHIELD_MODE,
                    0, "当前模式下不支持修改PIN码");
            return;
        }
        if (oldPin == null || newPin == null) {
            onStatus(MSG_TYPE_CHANGE_PIN_CODE, SDK_ERROR_PARAM_IS_NULL,
                    0, "因输入的参数为null,导致修改PIN码失败!");
            return;
        } else if (oldPin.isEmpty() || newPin.isEmpty()) {
            onStatus(MSG_TYPE_CHANGE_PIN_CODE, SDK_ERROR_PARAM_IS_EMPTY,
                    0, "因输入的参数为空,导致修改PIN码失败!");
            return;
        }
        if (mWorkHandler != null) {
            mWorkHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mSDKJni != null) {
                        mSDKJni.ChangePinCode(oldPin, newPin);
                    }
                }
            });
        } else {
            onStatus(MSG_TYPE_CHANGE_PIN_CODE, SDK_ERROR_INIT_FAILED,
                    0, "因未初始化或初始化失败,导致修改PIN码失败!");
        }
    }


    /**
     * Queues a plain route query. It is separate from login, which asks for the policy and
     * collects routes through onStatusInfo.
     */
    @Override
    public void getRouteInfo() {
        if (mWorkHandler == null) {
            onStatus(MSG_TYPE_GET_POLICY, SDK_ERROR_INIT_FAILED, 0, "uninit or init failed!");
            return;
        }
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mSDKJni != null) {
                    mSDKJni.GetRouteInfo();
                }
            }
        });
    }

    /**
     * Starts the login chain. The route list is cleared, then GetPolicy is queued, and the route
     * reports gathered by onStatusInfo end in startVpn on the bound service. The login flag itself
     * is set later by a LOGIN_IN report, not here.
     */
    @Override
    public void login() {
        if (bLogined) {
            onStatus(MSG_TYPE_LOGIN_IN, SDK_ERROR_HAS_ALREADY_LOGINED, 0,
                    "当前已经登录!");
            return;
        }
        if (mWorkMode == 0) {
            onStatus(MSG_TYPE_LOGIN_IN, SDK_ERROR_NOT_GET_SETTING_INFO,
                    0, "未获取配置信息,请先执行获取配置信息接口!");
            return;
        }
        if (mSDKJni == null) {
            onStatus(MSG_TYPE_LOGIN_IN, SDK_ERROR_UNINIT, 0,
                    "因未初始化或初始化失败,导致登录失败!");
            return;
        }
        if (mWorkHandler != null) {
            // The list is cleared on the caller's thread before the request is queued, so routes
            // from an earlier login cannot be mixed into this one.
            mRouteInfos.clear();
            mWorkHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mSDKJni != null) {
                        //获取策略
                        mSDKJni.GetPolicy();
                    }
                }
            });
        } else {
            onStatus(MSG_TYPE_LOGIN_IN, SDK_ERROR_INIT_FAILED,
                    0, "因未初始化或初始化失败,导致登录失败!");
        }

    }

    /**
     * Refuses when not logged in. bLogined changes only when the LOGIN_OUT report with status 0
     * arrives, not when this request is queued.
     */
    @Override
    public void loginOut() {
        if (bLogined == false) {
            onStatus(MSG_TYPE_LOGIN_OUT, SDK_ERROR_HAS_ALREADY_LOGOUTED, 0,
                    "当前已经退出!");
            return;
        }
        if (mSDKJni == null) {
            onStatus(MSG_TYPE_LOGIN_OUT, SDK_ERROR_UNINIT, 0,
                    "因未初始化或初始化失败,导致退出失败!");
            return;
        }
        if (mWorkHandler != null) {
            mWorkHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mSDKJni != null) {
                        mSDKJni.LoginOut(500);
                    } else {
                        onStatus(MSG_TYPE_LOGIN_OUT, SDK_ERROR_INIT_FAILED,
                                0, "因未初始化或初始化失败,导致退出失败!");
                    }
                }
            });
        } else {
            onStatus(MSG_TYPE_LOGIN_OUT, SDK_ERROR_INIT_FAILED,
                    0, "因未初始化或初始化失败,导致退出失败!");
        }
    }

    /**
     * Queues a policy request like login does, but without clearing the route list. If the handler
     * is missing, the failure is sent through onStatusInfo, which reports it as a network-reason
     * LOGIN_IN failure.
     */
    private int getPolicy() {
        if (mWorkHandler != null) {
            mWorkHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mSDKJni != null) {
                        mSDKJni.GetPolicy();
                    }
                }
            });
        } else {
            onStatusInfo(MSG_TYPE_GET_POLICY, SDK_ERROR_INIT_FAILED, 0, " init failed!");
            return -1;
        }
        return 0;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Checks the settings state, then null and empty arguments, then a limit of 20 characters for
     * the code and the PIN, in that order. A successful apply report stores the download ID, which
     * then blocks further applications until the download finishes.
     */
    @Override
    public void applyCertificate(final String email, final String cn, final String dept, final String pin, final String code) {
        if (mWorkMode == 0) {
            onStatus(MSG_TYPE_APPLY_CERTIFICATE, SDK_ERROR_NOT_GET_SETTING_INFO,
                    0, "未获取网关配置信息,请先执行获取配置信息接口!");
            return;
        }
        if (email == null || cn == null || dept == null || pin == null || code == null) {
            onStatus(MSG_TYPE_APPLY_CERTIFICATE, SDK_ERROR_PARAM_IS_NULL,
                    0, "因输入的参数为null,导致申请证书失败!");
            return;
        }
        if (email.isEmpty() || cn.isEmpty() || dept.isEmpty() || pin.isEmpty() || code.isEmpty()) {
            onStatus(MSG_TYPE_APPLY_CERTIFICATE, SDK_ERROR_PARAM_IS_EMPTY,
                    0, "因输入的参数为空,导致申请证书失败!");
            return;
        }
        if (code.length() > 20) {
            onStatus(MSG_TYPE_APPLY_CERTIFICATE, SDK_ERROR_INDENTIFICATE_CODE_LENGTH,
                    0, "因输入的验证码长度超过20,导致申请证书失败!");
            return;
        }
        if (pin.length() > 20) {
            onStatus(MSG_TYPE_APPLY_CERTIFICATE, SDK_ERROR_PIN_CODE_LENGTH,
                    0, "因PIN码长度超过20,导致申请证书失败!");
            return;
        }
        if (mWorkHandler != null) {
            // A pending download ID means an application is already waiting, so the caller is sent
            // to downloadCertificate. This check runs only when the handler exists, and it assumes
            // mDownloadCertID is non-null, which loadData's empty default provides.
            if (!mDownloadCertID.isEmpty()) {
                onStatus(MSG_TYPE_APPLY_CERTIFICATE, SDK_ERROR_HAS_ALREADY_APPLY_CERTIFICATE,
                        0, "已经申请过证书,直接调用下载接口进行下载证书!");
                return;
            }

            mWorkHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mSDKJni != null) {
                        mSDKJni.ApplyCertificate(email, cn, dept, pin, code);
                    } else {
                        XLog.e("the mSDKJni is null");
                        onStatus(MSG_TYPE_APPLY_CERTIFICATE, SDK_ERROR_UNINIT,
                                0, "因未初始化或初始化失败,导致申请证书失败!");
                    }
                }
            });

        } else {
            onStatus(MSG_TYPE_APPLY_CERTIFICATE, SDK_ERROR_INIT_FAILED,
                    0, "因未初始化或初始化失败,导致申请证书失败!");
        }
    }

    @Override
    public void downloadCertificate(final String pin) {
        if (mWorkMode == 0) {
            onStatus(MSG_TYPE_DOWNLOAD_CERTIFICATE,
                    SDK_ERROR_NOT_GET_SETTING_INFO, 0, "未获取配置信息,请先执行获取配置信息接口!");
            return;
        }
        XLog.e("the download id is " + mDownloadCertID);
        if (mDownloadCertID == null || mDownloadCertID.isEmpty()) {
            onStatus(MSG_TYPE_DOWNLOAD_CERTIFICATE, SDK_ERROR_APPLY_CERTIFICATE_FIRST,
                    0, "由于未申请证书或申请证书失败,导致下载证书失败!");
            return;
        }
        // The PIN is checked, up to 20 characters, only in phone-shield mode. In soft mode it is
        // passed through as given, including null.
        if (mWorkMode == SDK_MANAGER_LOGIN_PHONE_SHIELD_TYPE) {
            if (pin == null) {
                onStatus(MSG_TYPE_DOWNLOAD_CERTIFICATE, SDK_ERROR_PARAM_IS_NULL,
                        0, "因输入的PIN码为null,导致下载证书失败!");
                return;
            }
            if (pin.isEmpty()) {
                onStatus(MSG_TYPE_DOWNLOAD_CERTIFICATE, SDK_ERROR_PARAM_IS_EMPTY,
                        0, "因输入的PIN码为空,导致下载证书失败!");
                return;
            }
            if (pin.length() > 20) {
                onStatus(MSG_TYPE_DOWNLOAD_CERTIFICATE, SDK_ERROR_PIN_CODE_LENGTH,
                        0, "因输入的PIN码长度超过20,导致下载证书失败!");
                return;
            }
        }
        if (mWorkHandler != null) {
            mWorkHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mSDKJni != null) {
                        // mDownloadCertID is read when the task runs, not when it is queued. A
                        // download-success report that arrives in between clears it.
                        int ret = mSDKJni.DownloadCertificate(mDownloadCertID, pin);
                        XLog.i("download certificate ret is :" + ret);
                    } else {
                        XLog.e("the mSDKJni is null");
                        if (statusListener != null) {
                            statusListener.onSdKStatusListener(MSG_TYPE_DOWNLOAD_CERTIFICATE, SDK_ERROR_UNINIT, 0, "因未初始化或初始化失败,导致下载证书失败!");
                        }
                    }
                }
            });

        } else {
            onStatus(MSG_TYPE_DOWNLOAD_CERTIFICATE, SDK_ERROR_INIT_FAILED,
                    0, "因未初始化或初始化失败,导致下载证书失败!");
        }
    }

    /**
     * When the native object or the handler is missing it reports SDK_ERROR_UNINIT. The result
     * arrives as a GET_SETTING_INFO report, whose handling sets mWorkMode.
     */
    @Override
    public void getSettingInfo() {
        if (mSDKJni != null) {
            if (mWorkHandler != null) {
                mWorkHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mSDKJni.GetSettingInfo();
                    }
                });
                return;
            }
        }
        onStatus(MSG_TYPE_GET_SETTING_INFO, SDK_ERROR_UNINIT,
                0, "因未初始化或初始化失败,导致获取配置信息失败!");
    }


    /**
     * The certificate type doubles as the field index and is echoed as retID in local errors. Soft
     * mode queries the persisted signing certificate content, and phone-shield mode passes an
     * empty string for the native side to query.
     */
    @Override
    public void getCertificateInfo(final int certificateType) {
        if (mWorkMode == 0) {
            XLog.e("can't get setting info ");
            if (statusListener != null) {
                statusListener.onSdKStatusListener(MSG_TYPE_GET_CERTIFICATE_INFO,
                        SDK_ERROR_NOT_GET_SETTING_INFO, certificateType, "未获取配置信息,请先执行获取配置信息接口!");
            }
            return;
        }
        // Only indices 100 to 110 inclusive are accepted, so 100 and 110 pass and 99 and 111 are
        // rejected.
        if (certificateType < 100 ||
                certificateType > 110) {
            if (statusListener != null) {
                statusListener.onSdKStatusListener(MSG_TYPE_GET_CERTIFICATE_INFO,
                        SDK_ERROR_CERTIFICATE_INFO_INDEX, certificateType, "因输入certificateId参数无效,导致获取证书信息失败!");
            }
        } else {
            if (mWorkHandler != null) {
                if (mWorkMode == SDK_MANAGER_LOGIN_SOFT_CERTIFICATE_TYPE) {
                    // The content is read on the caller's thread and captured by the queued task,
                    // so a change made after this call does not affect the query.
                    String content = SaveManager.getInstance().loadSecretInfo("sign_certificate_content");
                    if (content == null || content.isEmpty()) {
                        onStatus(MSG_TYPE_GET_CERTIFICATE_INFO, SDK_ERROR_GET_CERTIFICATE_INFO_FAILED,
                                certificateType, "因证书信息为空,导致获取证书信息失败,请检查证书是否申请或导入成功!");
                        return;
                    }
                    XLog.i("the sign certificate is :" + content);
                    mWorkHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mSDKJni != null) {
                                mSDKJni.GetCertInfo(content, certificateType);
                            }
                        }
                    });


                } else {
                    mWorkHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mSDKJni != null) {
                                mSDKJni.GetCertInfo("", certificateType);
                            }
                        }
                    });


                }
            } else {
                onStatus(MSG_TYPE_GET_CERTIFICATE_INFO, SDK_ERROR_INIT_FAILED,
                        0, "因未初始化或初始化失败,导致获取证书信息失败!");
            }
        }
    }


    /**
     * Validates the import buffer, then queues it for the native loader along with the single or
     * double input mode. The outcome comes back as LOAD_THIRD_CERTIFICATE reports that track which
     * half arrived.
     */
    @Override
    public void loadThirdCertificate(final byte[] info, final int len, final String pin, final int certFlage) {
        if (mWorkMode == 0) {
            onStatus(MSG_TYPE_LOAD_THIRD_CERTIFICATE,
                    SDK_ERROR_NOT_GET_SETTING_INFO, 0, "未获取配置信息,请先执行获取配置信息接口!");
            return;
        }
        if (info == null) {
            onStatus(MSG_TYPE_LOAD_THIRD_CERTIFICATE,
                    SDK_ERROR_PARAM_IS_NULL, 0, "因传入的证书信息为null.导致加载第三方证书失败!");
            return;
        }
        // len must equal the array length exactly, so later checks can use info.length alone. A
        // mismatch is reported with SDK_ERROR_PARAM_IS_EMPTY.
        if (len != info.length) {
            onStatus(MSG_TYPE_LOAD_THIRD_CERTIFICATE,
                    SDK_ERROR_PARAM_IS_EMPTY, 0, "因传入的info的长度和len不匹配,导致加载第三方证书失败!");
            return;
        }
        // Once len matches, this is reached only for an empty array. It is reported with the
        // length code used for oversize input.
        if (info.length <= 0) {
            onStatus(MSG_TYPE_LOAD_THIRD_CERTIFICATE,
                    SDK_ERROR_CERTIFICATE_LENGTH_TOO_LONG, 0, "因证书信息长度为0,导致加载第三方证书失败!");
            return;

        }
        // The limit is 1024*1024 = 1048576 bytes, so a buffer of exactly that size is accepted and
        // one more byte is rejected.
        if (info.length > 1024*1024 ) {
            onStatus(MSG_TYPE_LOAD_THIRD_CERTIFICATE,
                    SDK_ERROR_CERTIFICATE_LENGTH_TOO_LONG, 0, "因证书信息长度超过1M,导致加载第三方证书失败!");
            return;

        }
        if (mSDKJni==null)
        {
            onStatus(MSG_TYPE_LOAD_THIRD_CERTIFICATE,
                    SDK_ERROR_UNINIT, 0, "因未初始化或初始化失败,导致加载第三方证书失败!");
            return;
        }
        if (mWorkHandler != null) {
            // Phone-shield mode is rejected here, after the native object check, so an
            // uninitialised SDK in that mode reports SDK_ERROR_UNINIT.
            if (mWorkMode == SDK_MANAGER_LOGIN_PHONE_SHIELD_TYPE) {
                onStatus(MSG_TYPE_LOAD_THIRD_CERTIFICATE,
                        SDK_ERROR_MOBILE_SHIELD_CANNOT_SUPPORT_LOAD_CERTIFICATE, 0, "手机盾模式不支持导入证书!");
                return;
            }
            mWorkHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mSDKJni != null) {
                        mSDKJni.LoadThirdCertificate(info, len, pin, certFlage, mInputThirdCertMode);
                    } else {
                        onStatus(MSG_TYPE_LOAD_THIRD_CERTIFICATE,
                                SDK_ERROR_INIT_FAILED, 0, "因未初始化或初始化失败,导致加载第第三方失败!");
                    }
                }
            });
        } else {
            onStatus(MSG_TYPE_LOAD_THIRD_CERTIFICATE,
                    SDK_ERROR_INIT_FAILED, 0, "因未初始化或初始化失败,导致加载第第三方失败!");
        }
    }

    /**
     * Based on the native object, not mBInit, so it returns false between sdkInit and the moment
     * the queued creation task runs, and again after destroy.
     */
    @Override
    public boolean getBInited() {
        return mSDKJni != null;
    }

    /**
     * Returns null while mWorkMode is 0 or any value other than the two known types.
     */
    @Override
    public CertificateStore getCurCertificate() {
        if (mWorkMode == SDK_MANAGER_LOGIN_SOFT_CERTIFICATE_TYPE) {
            return softCertificate;
        } else if (mWorkMode == SDK_MANAGER_LOGIN_PHONE_SHIELD_TYPE) {
            return phoneShieldCertificate;
        }
        return null;
    }

    /**
     * Replaces the store for the current mode and persists it at once. A null store is accepted,
     * and saveCertificate then leaves the old saved JSON in place.
     */
    @Override
    public void setCurCertificate(CertificateStore certificate) {
        if (mWorkMode == SDK_MANAGER_LOGIN_SOFT_CERTIFICATE_TYPE) {
            softCertificate = certificate;
            if (certificate!=null)
            {
                // A store in state 5 has both loaded flags cleared before it is saved.
                if (certificate.getCertState()==5)
                {
                    softCertificate.setSignCertLoaded(false);
                    softCertificate.setEncCertLoaded(false);
                    XLog.e("========save sign and enc certificate to false");
                }
            }

            saveCertificate(mWorkMode);
        } else if (mWorkMode == SDK_MANAGER_LOGIN_PHONE_SHIELD_TYPE) {
            phoneShieldCertificate = certificate;
            saveCertificate(mWorkMode);
        }
    }

    /**
     * Values other than SINGLE and DOUBLE are logged and ignored, keeping the previous mode.
     */
    @Override
    public void setInputThirdCertMode(int mode) {
        if (mode!=THIRD_CERTIFICATE_INPUT_MODE_SINGLE&&mode!=THIRD_CERTIFICATE_INPUT_MODE_DOUBLE)
        {
            XLog.e(" the input mode invalide : "+mode);
            return;
        }
        mInputThirdCertMode=mode;
    }

    /**
     * Caches the RsaKeyStoreHelper on first use. An UninitException from the helper is logged and
     * turned into a null result.
     */
    @Override
    public String encryptString(String clearData, String certID) {
        try {
            if (mKeyStoreHelper == null) {
                mKeyStoreHelper = RsaKeyStoreHelper.getInstance();
            }
            return mKeyStoreHelper.encrypt(clearData, certID);
        } catch (UninitException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Mirrors encryptString, with the same caching and null on UninitException.
     */
    @Override
    public String descryptString(String encryptData, String certID) {
        try {
            if (mKeyStoreHelper == null) {
                mKeyStoreHelper = RsaKeyStoreHelper.getInstance();
            }
            return mKeyStoreHelper.decrypt(encryptData, certID);
        } catch (UninitException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Both arrays are handed to MsskfServerGetSessionKey unchanged. The call runs on the caller's
     * thread, not the worker thread.
     */
    @Override
    public int MsskfGetSessionKey(byte[] SessionKey, int[] keylen) {
        if (mSDKJni == null) {
            XLog.e("the mSDKJni is null");
            return -1;
        }
        if (SessionKey != null && keylen != null) {
            return mSDKJni.MsskfServerGetSessionKey(SessionKey, keylen);
        } else {
            XLog.e("input params is null ");
            return -1;
        }
    }

    /**
     * The output buffer must be a multiple of 16 bytes and at least cleardataLen long. When
     * cleardataLen is not a multiple of 16, it must also hold the data rounded up to the next
     * 16-byte boundary. The native call then runs on the caller's thread.
     */
    @Override
    public int MsskfEncrypt(byte[] cleardata, int cleardataLen, byte[] SessionKey, int keylen, byte[] encData, int[] outLen) {
        if (encData != null && cleardata != null && SessionKey != null && outLen != null) {
            if (encData.length % 16 != 0) {
                XLog.e("encryptData data len must be 16 based ");
                return -1;
            }
            if (encData.length < cleardataLen) {
                XLog.e("encryptData len < clearDataLen");
                return -1;
            }
            // For example, cleardataLen 20 gives len 4 and tempLen 16 - 4 + 20 = 32, so a 32-byte
            // encData passes and 16 bytes fails. With cleardataLen 32, len is 0 and the earlier
            // checks are enough.
            int len = cleardataLen % 16;
            int tempLen = 16 - len + cleardataLen;
            if (len == 0 || encData.length >= tempLen) {
                return mSDKJni.MsskfEncrypt(cleardata, cleardataLen, SessionKey, keylen, encData, outLen);
            } else {
                XLog.e("encryptData length should be :" + tempLen);
                return -1;
            }
        } else {
            XLog.e("intput param is null");
            return -1;
        }
    }

    /**
     * Needs all four arrays, an encData length that is a multiple of 16, and an encDataLen no
     * larger than the array. For example, a 48-byte array with encDataLen 40 passes these checks.
     */
    @Override
    public int MsskfDecrypt(byte[] encData, int encDataLen, byte[] decData, int decDataLen, byte[] SessionKey, int[] keylen) {
        if (encData == null || decData == null || SessionKey == null || keylen == null) {
            XLog.e("intput param is null");
            return -1;
        }

        if (encData.length % 16 != 0) {
            XLog.e("encryptData data len must be 16 based ");
            return -1;
        }

        if (encData.length < encDataLen) {
            XLog.e("encryptData len < clearDataLen");
            return -1;
        }
        return mSDKJni.MsskfDecrypt(encData, encDataLen, decData, decDataLen, SessionKey, keylen);
    }

    @Override
    public boolean getBSuccessDownloadCertificate() {
        return bSucceedDownloadCertificate;
    }

    /**
     * Updates the flag and persists it, so loadData restores the same value on the next start.
     */
    @Override
    public void setBSuccessDownloadCertificate(boolean bSuccessDownloadCertificate) {
        bSucceedDownloadCertificate = bSuccessDownloadCertificate;
        try {
            SaveManager.getInstance().putBoolean("b_success_download_certificate", bSucceedDownloadCertificate);
        } catch (UninitException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only changes the in-memory flag. No native call is made and nothing is persisted.
     */
    @Override
    public void setBLogined(boolean blogined) {
        XLog.e("set bLogined is :" + blogined);
        bLogined = blogined;

    }

    @Override
    public boolean getBLogined() {
        return bLogined;
    }

    @Override
    public String getSDKVersion() {
        return mVersionNoInfo;
    }

    @Override
    public void setStatusListener(SDKStatusListener listener) {
        statusListener = listener;
    }

    @Override
    public SDKStatusListener getStatusListener() {
        return statusListener;
    }

    @Override
    public void setBNetworkConnected(boolean connected) {
        bNetworkConnected = connected;
    }

    @Override
    public boolean getBNetworkConnected() {
        return bNetworkConnected;
    }

    /**
     * The port must be between 0 and 65535 inclusive, and it is checked before the IP. Valid input
     * is queued for the native layer, whose SET_IP_PORT report gets a success message in
     * onStatusInfo.
     */
    @Override
    public void setServerInfo(final String ip, final int port) {
        if (port < 0 || port > 65535) {
            onStatus(MSG_TYPE_SET_IP_PORT, SDK_ERROR_PORT_INVALID,
                    0, "因输入参数port错误,导致设置服务器地址失败!");
            return;
        }
        if (ip == null || ip.isEmpty() || !BinaryTextCodec.isValidIp(ip)) {
            onStatus(MSG_TYPE_SET_IP_PORT, SDK_ERROR_IP_INVALID,
                    0, "因输入的参数ip格式错误,导致设置服务器地址失败!");
            return;
        }
        if (mWorkHandler != null) {
            mWorkHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mSDKJni != null) {
                        mSDKJni.SetServerInfo(ip, port);
                    } else {
                        onStatus(MSG_TYPE_SET_IP_PORT, SDK_ERROR_UNINIT,
                                0, "因未初始化或初始化失败,导致设置服务器地址失败!");
                    }
                }
            });
        } else {
            onStatus(MSG_TYPE_SET_IP_PORT, SDK_ERROR_UNINIT,
                    0, "因未初始化或初始化失败,导致设置服务器地址失败!");
        }

    }

    @Override
    public int getLoadCertificateMode() {
        return loadCertificateMode;
    }

    @Override
    public int getInputThirdCertMode() {
        return mInputThirdCertMode;
    }

    /**
     * Deletes the whole shield folder, including the ini file and the ID file. The next sdkInit
     * that runs recreates the folder and copies the default ini again.
     */
    @Override
    public void sdkClearMsskfShieldData() {
        File file = new File(path);
        BinaryTextCodec.deleteRecursively(file);
    }

    /**
     * Queues the unbind first and then the destroy, so both run in order on the worker thread
     * after any work already queued. The destroy task quits the thread and clears the handler,
     * mBInit and mSDKJni, after which sdkInit can run again.
     */
    @Override
    public void sdkDestroy() {
        if (mSDKJni == null) {
            onStatus(MSG_TYPE_DESTROY, SDK_ERROR_UNINIT,
                    0, "因为未初始化或初始化失败,所以销毁失败!");
            XLog.e("SDK is null");
            return;
        }
        if (mContext!=null)
        {
            // unbindService runs on the worker thread, and it uses the same connection that
            // sdkInit bound.
            mWorkHandler.post(new Runnable() {
                @Override
                public void run() {
                    mContext.unbindService(connection);
                }
            });
        }
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mSDKJni != null) {
                    if (softCertificate!=null)
                    {
                        // The soft store's loaded flags are cleared in memory only.
                        // saveCertificate is not called here.
                        softCertificate.setEncCertLoaded(false);
                        softCertificate.setSignCertLoaded(false);
                    }
                    mSDKJni.SDKDestroy();
                    XLog.e("after SDKdestroy");
                    // quit() stops the looper once this task returns, and any tasks queued after
                    // it are not run.
                    if (mWorkThread != null) {
                        mWorkThread.quit();
                        mWorkThread = null;
                    }
                    mWorkHandler = null;
                    mBInit = false;
                    mSDKJni = null;
                }
            }
        });

    }
}
