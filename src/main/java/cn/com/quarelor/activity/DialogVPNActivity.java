/*
 * Runs the VPN dial-in sequence behind a non-cancelable progress dialog, using the saved VPN name
 * and password read in onCreate. The certificate SDK is initialized first, and its callback
 * registers this activity as the VPN SDK's status listener and starts that SDK. Each status
 * callback then starts the next step: gateway setup, settings fetch, system VPN consent and VPN
 * login. A successful login leads to the certificate chain: PIN check, P10 upload, offline
 * certificate state, offline certificate download and a signature of the user's choice. Signing
 * success opens MainTabActivity; every failure dismisses the dialog and calls VpnFail, which
 * clears the session and returns to LoginActivity.
 */
package cn.com.quarelor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import cn.com.brivotia.mobile.android.IMSSdk;
import cn.com.brivotia.mobile.android.managers.CertManager;
import cn.com.brivotia.mobile.android.managers.SignManager;
import cn.com.brivotia.mobile.android.result.Result;
import cn.com.quatetix.vpnsdk.interfaces.SDKInterface;
import cn.com.quatetix.vpnsdk.interfaces.SDKStatusListener;
import cn.com.quatetix.vpnsdk.module.SDKManager;
import cn.com.quatetix.vpnsdk.module.XLog;
import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.MainTabActivity;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.ldbook.widget.TwDialogBuilder;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.LogsUtil;
import cn.com.quarelor.oa.tools.SPUtils;
import cn.com.quarelor.word.util.LogUtil;

/**
 * vpn拨入界面
 */
public class DialogVPNActivity extends Activity implements SDKStatusListener {
    /**
     * username
     **/
    private String userName;
    /**
     * passwd
     **/
    private String passwd;

    /**
     * Shared by the upload, offline-state and offline-download steps; goCert builds its own
     * CertManager instead of using this one.
     */
    private CertManager mCertManager;

    /**
     * Progress dialog that stays up across all the asynchronous steps; it is dismissed only when
     * the signature result arrives or a step fails.
     */
    private Dialog vpnDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vpn_layout);
        mCertManager = new CertManager(this);

        // Saved VPN credentials, which default to empty strings. In goCert the name is used as the
        // certificate name and the password as its PIN, and both are also passed to the upload,
        // download and sign calls.
        userName = (String) SPUtils.get(this, "vpnName", "");
        passwd = (String) SPUtils.get(this, "vpnPass", "");
        // 拨入：证书SDK联网初始化后启动VPN SDK，后续步骤在onSdKStatusListener中
        showVPNDialog();
        // The listener below ignores the result, so the VPN SDK is set up once the certificate SDK
        // reports back, whether or not its initialization succeeded.
        IMSSdk.initialization(this, Constant.getValue("IMS_URL"), null, Constant.getValue("IMS_APPID"),
                Constant.getValue("IMS_APPKEY"), new Result.ResultListener() {
                    @Override
                    public void handleResult(Result result) {
                        // The listener must be registered before sdkInit so that the MSG_TYPE_INIT
                        // status reaches onSdKStatusListener.
                        SDKManager.getInstance().setStatusListener(DialogVPNActivity.this);
                        SDKManager.getInstance().sdkInit(getApplicationContext(), MyApp.getStampf());
                    }
                });
    }

    /**
     * Fixed text whose bytes, in the platform default charset, are signed in sign(); only the
     * result ID of that signature is checked.
     */
    public static final String PLAIN_TEXT = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    /**
     * Request code for the system VPN consent screen; onActivityResult branches on the result code
     * alone and never compares this value.
     */
    private final int VPN_SERVICE_REQUEST_CODE = 10000;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reached from the consent screen and also called directly by the settings step with
        // request code 0. RESULT_OK moves on to the VPN login, whose outcome comes back as
        // MSG_TYPE_LOGIN_IN; any other result ends the dial-in through VpnFail.
        if (resultCode == Activity.RESULT_OK) {
            SDKManager.getInstance().login();
        } else {
            dissMissVPNDialog();
            VpnFail();
        }
    }

    /**
     * Builds the non-cancelable rotating progress dialog and keeps it in vpnDialog even when it is
     * not shown, so later dismiss calls always find a dialog object.
     */
    private void showVPNDialog() {
        vpnDialog = new TwDialogBuilder(this).setTitle(R.string.attention)
                .setMessage("正在连接VPN，请稍候...").setRotate().setCancelable(false)
                .create();
        // Skipped while the activity is finishing, so no dialog is attached to a window that is
        // going away.
        if (!isFinishing()) {
            vpnDialog.show();
        }
    }

    /**
     * The null and isShowing checks let every failure path call this without tracking whether the
     * dialog is up.
     */
    private void dissMissVPNDialog() {
        if (vpnDialog != null && vpnDialog.isShowing()) {
            vpnDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Detaches this activity from the SDKManager singleton before destruction, so later status
        // callbacks no longer reach it.
        SDKManager.getInstance().setStatusListener(null);
        super.onDestroy();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        System.out.println("按下了back键   onBackPressed()");
    }

    /**
     * Logs only when the IS_SHOW_LOG setting equals 1 and the text is non-empty. The text goes to
     * the saved log and to logcat, and also to a toast when showToast is true.
     */
    private void logWrite(String logStr, boolean showToast) {
        if ((Constant.getValue("IS_SHOW_LOG", 0) == 1)) {
            if (!TextUtils.isEmpty(logStr)) {
                LogsUtil.saveLog("CC_DialogVPNActivity" + logStr);
                LogUtil.i("DialogVPNActivity", "L" + logStr);
                if (showToast) {
                    LogUtil.showToast(logStr);
                }
            }
        }
    }

    //vpn的回调
    @Override
    public void onSdKStatusListener(int type, int status, int infoCode, String info) {
        // Every callback is logged before dispatch, including types the switch ignores.
        logWrite("VPNtype: " + type + " status: " + status + " result: " + infoCode +
                " info: " + info, false);
        // Each successful step triggers the next SDK call, and that call's result comes back here:
        // INIT leads to SET_IP_PORT, then GET_SETTING_INFO, then, after VPN consent, LOGIN_IN. A
        // nonzero status at any step ends the flow through VpnFail.
        switch (type) {
            // 初始化
            case SDKInterface.MSG_TYPE_INIT: {
                if (status != 0) {
                    ToastUtil.showMessage(this, "VPN初始化失败");
                    dissMissVPNDialog();
                    VpnFail();
                } else {
                    // Points the SDK at a fixed gateway host and port; the answer arrives as
                    // MSG_TYPE_SET_IP_PORT.
                    SDKManager.getInstance().setServerInfo("10.0.64.44", 30003);
                }
            }
            break;

            // 设置网关地址
            case SDKInterface.MSG_TYPE_SET_IP_PORT: {
                if (status != 0) {
                    ToastUtil.showMessage(this, "设置网关地址失败!");
                    dissMissVPNDialog();
                    VpnFail();
                } else {
                    // The settings arrive as MSG_TYPE_GET_SETTING_INFO.
                    SDKManager.getInstance().getSettingInfo();
                }
            }
            break;

            // VPN登录
            case SDKInterface.MSG_TYPE_LOGIN_IN: {

                // A zero status means the VPN login succeeded; the certificate checks in login()
                // follow.
                if (status == 0) {
                    login();
                } else {
                    ToastUtil.showMessage(DialogVPNActivity.this, "VPN登录失败!");
                    dissMissVPNDialog();
                    VpnFail();
                }
            }
            break;

            // 获取配置信息
            case SDKInterface.MSG_TYPE_GET_SETTING_INFO: {
                if (status == 0) {
                    // VpnService.prepare returns a consent Intent when the user has not yet
                    // approved this app as a VPN, or null when approval already exists.
                    Intent intentSetting = VpnService.prepare(this);
                    if (intentSetting != null) {
                        XLog.i("will start vpn service !");
                        startActivityForResult(intentSetting, VPN_SERVICE_REQUEST_CODE);
                    } else {
                        XLog.i("will start vpn service !");
                        // Consent is already given, so onActivityResult is called directly with
                        // RESULT_OK; both paths then reach SDKManager.login in the same way.
                        onActivityResult(0, Activity.RESULT_OK, null);
                    }
                } else {
                    ToastUtil.showMessage(DialogVPNActivity.this, "获取配置信息失败!");
                    dissMissVPNDialog();
                    VpnFail();
                }
            }
            break;

            default:
                break;

        }
    }

    /**
     * @Title: login
     * @Description: vpn验证成功后登录
     */
    private void login() {
        // The VPN user name serves as the certificate name and the VPN password as its PIN.
        goCert(userName, passwd);
    }

    /**
     * @param certName 证书名称
     * @param pwd      证书口令
     * @Title: goCert
     * @Description: 证书验证
     */
    private void goCert(String certName, String pwd) {
        Intent intent = new Intent();
        CertManager mCertManager = new CertManager(this);

        // When no certificate exists under certName, the dialog is dismissed and VpnFail is called.
        if (mCertManager.isCertExist(certName)) {
            // Result IDs: 000000 continues to the P10 upload, IE1010 means a wrong PIN and IE1045
            // a locked certificate. Any other ID shows the raw result and ends the dial-in.
            mCertManager.verifyPIN(certName, pwd, new Result.ResultListener() {

                @Override
                public void handleResult(Result result) {
                    if (TextUtils.equals("000000", result.getResultID())) {
                        goUploadP10();
                    } else if (TextUtils.equals("IE1010", result.getResultID())) {
                        // The description carries the number of remaining attempts; for example, a
                        // description of 2 produces the message 密码不正确，你还有2次输入机会.
                        int time = Integer.parseInt(result.getResultDesc());
                        ToastUtil.showMessage(DialogVPNActivity.this, "密码不正确，你还有" + time + "次输入机会.");
                        dissMissVPNDialog();
                        VpnFail();
                    } else if (TextUtils.equals("IE1045", result.getResultID())) {
                        ToastUtil.showMessage(DialogVPNActivity.this, "错误次数过多,你已经被锁定");
                        dissMissVPNDialog();
                        VpnFail();
                    } else {
                        LogUtil.showToast(result.toString());
                        dissMissVPNDialog();
                        VpnFail();
                    }
                }
            });
        } else {
            ToastUtil.showMessage(DialogVPNActivity.this, "证书不存在!");
            dissMissVPNDialog();
            VpnFail();
        }
    }

    /**
     * @Title: goUploadP10
     * @Description: 上传P10
     */
    private void goUploadP10() {
        ToastUtil.showMessage(DialogVPNActivity.this, "正在进行P10上传");
        // Success leads to goRefreshOfflineCertState, which leads to goRequestOffLineCert, which
        // leads to goSign. Upload succeeds on "000000", the offline state step on "IE1058" (ready to
        // download) and the offline download on "000000".
        mCertManager.uploadP10(userName, passwd, new Result.ResultListener() {

            @Override
            public void handleResult(Result result) {
                // Only 000000 continues. Any other result abandons the dial-in and then toasts the
                // server's description.
                if (result.getResultID().equals("000000")) {
                    goRefreshOfflineCertState();
                } else {
                    dissMissVPNDialog();
                    VpnFail();
                    ToastUtil.showMessage(DialogVPNActivity.this, result.getResultDesc());
                }
                CertManager certManager = new CertManager(DialogVPNActivity.this);
                certManager.isCertExist(userName);
            }
        });
    }

    /**
     * @Title: goRefreshOfflineCertState
     * @Description: 刷新离线证书状态
     */
    private void goRefreshOfflineCertState() {
        ToastUtil.showMessage(DialogVPNActivity.this, "正在刷新离线证书状态");
        mCertManager.getOfflineCertState(userName, new Result.ResultListener() {

            @Override
            public void handleResult(Result result) {
                // Only IE1058 continues to the download; every other result ID, 000000 included,
                // ends the flow with the server's description.
                if (result.getResultID().equals("IE1058")) {
                    goRequestOffLineCert();
                } else {
                    dissMissVPNDialog();
                    VpnFail();
                    ToastUtil.showMessage(DialogVPNActivity.this, result.getResultDesc());
                }
                CertManager certManager = new CertManager(DialogVPNActivity.this);
                certManager.isCertExist(userName);
            }
        });
    }

    /**
     * @Title: goRequestOffLineCert
     * @Description: 请求离线证书
     */
    private void goRequestOffLineCert() {
        ToastUtil.showMessage(DialogVPNActivity.this, "正在下载离线证书");
        mCertManager.requestOfflineCert(userName, passwd, new Result.ResultListener() {

            @Override
            public void handleResult(Result result) {
                // 000000 leads to the signing choice; otherwise the whole result text is toasted.
                if (result.getResultID().equals("000000")) {
                    goSign();
                } else {
                    dissMissVPNDialog();
                    VpnFail();
                    ToastUtil.showMessage(DialogVPNActivity.this, result.toString());
                }
                CertManager certManager = new CertManager(DialogVPNActivity.this);
                certManager.isCertExist(userName);
            }
        });
    }

    /**
     * @Title: goSign
     * @Description: 登录签名
     */
    private void goSign() {
        // Picking an item signs with that item's index and closes the chooser; the progress dialog
        // stays up until the signature result arrives.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                sign(which);
                dialog.dismiss();
            }
        };

        // The items come from R.array.sign_modes with the first one preselected; cancelling the
        // chooser counts as a failed dial-in.
        new AlertDialog.Builder(this).setSingleChoiceItems(
                R.array.sign_modes, 0, listener).setOnCancelListener(
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dissMissVPNDialog();
                        VpnFail();
                    }
                }).create().show();

    }

    /**
     * @param mode 签名类型
     * @Title: sign
     * @Description: 签名
     */
    private void sign(int mode) {
        ToastUtil.showMessage(DialogVPNActivity.this, "正在进行签名");
        // Each call creates its own SignManager; the shared listener below settles the whole
        // dial-in.
        SignManager mSignManager = new SignManager(this);
        Result.ResultListener listener = new Result.ResultListener() {
            @Override
            public void handleResult(Result result) {
                // The dialog is dismissed before either outcome, so the progress dialog does not
                // outlive the final step.
                dissMissVPNDialog();
                if (TextUtils.equals("000000", result.getResultID())) {
                    VpnSuccess();
                } else {
                    VpnFail();
                    ToastUtil.showMessage(DialogVPNActivity.this, result.toString());
                }
            }
        };
        // Maps the chosen index to the SDK sign type with the last two swapped: choice 0 passes 0,
        // choice 1 passes 2 and choice 2 passes 1. Any other index makes no call, so the listener
        // never runs.
        switch (mode) {
            case 0:
                mSignManager.sign(userName, passwd, PLAIN_TEXT.getBytes(),
                        0, listener);
                break;
            case 1:
                mSignManager.sign(userName, passwd, PLAIN_TEXT.getBytes(),
                        2, listener);
                break;
            case 2:
                mSignManager.sign(userName, passwd, PLAIN_TEXT.getBytes(),
                        1, listener);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for every key without calling the default Activity handling, so all key
        // presses, back included, are consumed here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return true;
    }

    /**
     * @Title: VpnSuccess
     * @Description: 登录成功，跳转
     */
    public void VpnSuccess() {
        // Restores the saved ROOT_ID, default "1", into the app singleton before the main tabs
        // open.
        String rootId = (String) SPUtils.get(DialogVPNActivity.this,
                "ROOT_ID", "1");
        MyApp.getInstance().setRootId(rootId);
        Intent intent = new Intent(DialogVPNActivity.this,
                MainTabActivity.class);
        // Passes on the imgPath extra this activity was started with; the value is null if that
        // extra is absent.
        intent.putExtra("imgPath", getIntent().getStringExtra("imgPath"));
        startActivity(intent);
        finish();
    }

    /**
     * @Title: VpnFail
     * @Description: 登录失败
     */
    public void VpnFail() {
        // Every failure path ends here and logs the user out, rather than only closing this
        // screen.
        goToLogin();
    }

    /**
     * 切换账户
     */
    @SuppressLint("NewApi")
    private void goToLogin() {
        Logger.w("===ceshi====");
        // Removes the stored session keys, resets isKick and marks the app as logged out before
        // leaving for LoginActivity.
        SharedPreferences sharedata = getSharedPreferences("LOGIN_PREFERENCE",
                0);
        SharedPreferences.Editor editor = sharedata.edit();
        editor.remove("uid");
        editor.remove("urealname");
        editor.remove("csid");
        editor.remove("version_id");
        editor.putBoolean("isKick", false);
        MyApp.getInstance().setLoginOut(true);

        // commit writes synchronously, so the cleared keys are stored before LoginActivity starts.
        editor.commit();
        // Push logout and the IM cache clears mean the next login starts without this session's
        // push registration or cached contacts.
        PushSDK.getInstance().logout(this);
        IMCache.getInstance().clearPersons();
        IMCache.getInstance().clearContactsCache();
        IMCache.getInstance().clearAll();
        Intent regintent = new Intent(getApplicationContext(),
                LoginActivity.class);
        // From API 16, finishAffinity closes this activity and those below it in the task. Older
        // versions instead start LoginActivity with NEW_TASK and CLEAR_TASK to replace the task.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            startActivity(regintent);
            try {
                // Any exception here is only printed, and LoginActivity has already been started.
                this.finishAffinity();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            regintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(regintent);
            finish();
        }
    }

}
