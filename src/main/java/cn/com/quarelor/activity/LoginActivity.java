/*
 * Drives the login screen. It restores saved credentials and the chosen network type, then on the
 * login button runs permission and input checks before `requestIpConfig` picks one of three server
 * flows. Customized builds either call `login` with cid "1", or build an OA URL and reach
 * `login_OA` directly, through VPN authentication, or through an encrypted password. Other builds
 * first ask for the user's server list, store the chosen server's addresses in MyApp and call
 * `login` with that cid. Successful replies fill the account objects in MyApp and/or MyOAApp and
 * an uncommitted LOGIN_PREFERENCE editor. `loginClick` then commits that editor, optionally asks
 * for a fingerprint, and `goMain` leaves for the next screen, while `loginProgressdialog` is
 * shared by whichever callback ends the attempt.
 */
package cn.com.quarelor.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.BaseActivity;
import cn.com.quarelor.ldbook.MainTabActivity;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.WebViewActivity;
import cn.com.quarelor.ldbook.gesturelogin.utils.CacheUtils;
import cn.com.quarelor.ldbook.model.ContactVersionModel;
import cn.com.quarelor.ldbook.model.LoginModel;
import cn.com.quarelor.ldbook.model.PersonModel;
import cn.com.quarelor.ldbook.pedometer.tools.NameKeyStorage;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.tools.UpdateApk;
import cn.com.quarelor.ldbook.tools.UpdateManager;
import cn.com.quarelor.ldbook.tools.Utils;
import cn.com.quarelor.ldbook.util.C;
import cn.com.quarelor.ldbook.util.CommonUtils;
import cn.com.quarelor.ldbook.util.CrashHandler;
import cn.com.quarelor.ldbook.util.PreferencesUtils;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.ldbook.util.UtilsHelper;
import cn.com.quarelor.ldbook.widget.TwDialogBuilder;
import cn.com.quarelor.model.NetTypeModel;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.activity.WebActivity;
import cn.com.quarelor.oa.tools.ApiUtil;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.LocalLogUtil;
import cn.com.quarelor.oa.tools.LogsUtil;
import cn.com.quarelor.oa.tools.SPUtils;
import cn.com.quarelor.utils.FingerPrintUtils;
import cn.com.quarelor.view.NetSelectPopup;
import cn.com.quarelor.view.TwActionMoreBuilder;
import cn.com.quarelor.word.util.LogUtil;

import com.activeandroid.query.Delete;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.MyAsyncHttpResponseHandler;
import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.garsadex.sdk.SFMobileSecuritySDK;
import com.garsadex.sdk.base.SFAuthType;
import com.garsadex.sdk.base.SFBaseMessage;
import com.garsadex.sdk.base.interval.AuthResultListener;
import com.tencent.bugly.crashreport.CrashReport;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Username field. Most paths trim it before use, but `login_OA` stores the untrimmed text as
     * the OA user name.
     */
    @Bind(R.id.username)
    public EditText nameText;
    /**
     * Password field. `login()` and the OA URL in `requestIpConfig` trim it, while `checkInput`,
     * `loginSupervisor`, `LoginCode_GC` and `postPassword`'s old-password parameter use the raw
     * text.
     */
    @Bind(R.id.password)
    public EditText passText;
    @Bind(R.id.version_text)
    public TextView versionText;
    @Bind(R.id.but_login)
    public Button btn_login;
    /**
     * 记住用户名密码
     **/
    @Bind(R.id.check_savepwd)
    public CheckBox cb_savepwd;
    /**
     * Password-change dialog created in `setPassDialog`. The submit button dismisses it,
     * `postPassword` and `pass_OA` dismiss it again after a successful change, and `onDestroy`
     * dismisses it if it was ever created.
     */
    private Dialog mDialog;

    /**
     * Read once when the activity is constructed, with default -1. In `onCreate` only the value 0
     * hides the register button; any other value shows the find-password button instead.
     */
    private int mFlagSupervisor = Constant.getValue("FLAG_SUPERVISOR", -1);

    @Bind(R.id.image_wenan)
    public ImageView iamgeWenan;
    private ImageView image_icon, image_icon2;

    /**
     * Only `loginSupervisor` writes this field. Local variables with the same name in `onCreate`,
     * `requestIpConfig` and `encrypt` shadow it there.
     */
    String login_oa_url = null;
    String login_sso_url = null;

    private SharedPreferences traffic;

    /**
     * Spinner for one login attempt. `requestIpConfig` creates a new one each time, and the
     * callbacks of `login`, `login_OA`, `loginVPN`, `encrypt` and the server lookup dismiss it. On
     * the auto-login path from `onCreate` it is never created, which is why most dismissals test
     * for null first.
     */
    private Dialog loginProgressdialog;
    String url;

    private NetSelectPopup netSelectPopup;

    /**
     * Replaced by the parsed data array on each successful `api/userlogin` reply; only element 0
     * is read.
     */
    private List<LoginModel> loginModels_list = new ArrayList<>();
    /**
     * Spinner for the `api/idRegister` request, created only after the user confirms the
     * registration dialog.
     */
    private Dialog registerProgressdialog;
    /**
     * Keys in the LOGIN_PREFERENCE file. `LEVEL_KEY`, `OLEVELS`, `LEVEL` and `VID_KEY` are written
     * by `login(String)`, and `firstLauncher_key` by the statement dialog; `login_OA` writes the
     * same "new_vid" key as a literal.
     */
    public static final String LEVEL_KEY = "levels_key";
    public static final String firstLauncher_key = "firstLauncher";
    public static final String OLEVELS = "olevels";
    public static final String LEVEL = "level";
    public static final String VID_KEY="new_vid";

    /**
     * Registers push with true and opens MainTabActivity, forwarding the incoming imgPath extra.
     * Its body matches `checkNetwork`, and unlike `goMain` it has no fingerprint, deep-link or
     * VPN-certificate branch. It is reached from `showLauncher`'s delayed task when the flag is
     * true.
     */
    private void jumpMain() {
        PushSDK.getInstance().registerApp(true);
        Intent intent = new Intent();
        intent.setClass(LoginActivity.this, MainTabActivity.class);
        intent.putExtra("imgPath", getIntent().getStringExtra("imgPath"));
        // With REQUEST_OA_ID set to 1, the OA account is cleared before the next screen starts.
        if (Constant.getValue("REQUEST_OA_ID", 0) == 1) {
            MyOAApp.getInstance().setAccount(null);
        }
        startActivity(intent);
        finish();
    }

    /**
     * Key-value store read in `onActivityResult` for FACE_LOGIN_NAME and FACE_PASSWORD, and
     * written by `loginClick` under "un" and "pd".
     */
    private NameKeyStorage nks = new NameKeyStorage();

    /**
     * Shows a full-width launcher image when LAUNCHER_BG names a drawable, then after 1500 ms
     * either jumps to the main screen (flag true) or hides the image again. With no image view in
     * the layout, or an empty LAUNCHER_BG, nothing is shown and nothing is scheduled.
     */
    private void showLauncher(final boolean flag) {
        final ImageView launcerImg = (ImageView) findViewById(R.id.img);
        if (launcerImg == null)
            return;
        String launcher_bg = Constant.getValue("LAUNCHER_BG");
        if (!TextUtils.isEmpty(launcher_bg)) {
            launcerImg.setVisibility(View.VISIBLE);
            launcerImg.setScaleType(ImageView.ScaleType.FIT_XY);
            // The height keeps a 720:1281 ratio to screen width using integer math. For example, a
            // 1080-pixel-wide screen gives 1080*1281/720 = 1921 pixels, with the .5 dropped.
            ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    Utils.getScreenWidth(LoginActivity.this), Utils.getScreenWidth(LoginActivity.this) * 1281 / 720);
            launcerImg.setLayoutParams(layoutParams);
            // The drawable is looked up by its configured name at run time; `getIdentifier`
            // returns 0 when no drawable has that name.
            launcerImg.setImageResource(getResources().getIdentifier(launcher_bg, "drawable", getPackageName()));
            // Posting on the view runs the task on the UI thread after the delay, so it may touch
            // views and start activities.
            launcerImg.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (flag) {
                        jumpMain();
                    } else {
                        launcerImg.setVisibility(View.GONE);
                    }
                }
            }, 1500);
        }
    }

    /**
     * The order of steps matters. The network choice, crash reporting and badge reset run before
     * any early exit. Then three early exits (a debug USER_ID, an incoming userName extra, the
     * isKick flag) leave before `ButterKnife.bind`, so the bound fields are only usable after that
     * point.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);
        //  获取用户选择的网络类型
        if (Constant.getValue("IS_SHOW_NETS", 0) == 1) {
            // The saved NetTypeModel is read twice, once to test and once to keep it in
            // `netTypeModel`, and its selectNum becomes MyApp's isChina flag. On first run, VPN
            // with selectNum 1 is stored as the default.
            if (SPUtils.getObject(this, NetTypeModel.class) != null) {
                netTypeModel = SPUtils.getObject(this, NetTypeModel.class);
                MyApp.getInstance().setIsChina(netTypeModel.getSelectNum());
            } else {
                MyApp.getInstance().setIsChina(1);
                SPUtils.putObject(this, new NetTypeModel("VPN", 1));
            }

        }
        // Crash reporting starts only when a BUGLY key is configured, and in that case the app's
        // own CrashHandler is removed right after.
        if (!TextUtils.isEmpty(Constant.getValue("BUGLY"))) {
            // 初始化Bugly崩溃上报
            CrashReport.initCrashReport(getApplicationContext(), Constant.getValue("BUGLY"), false);
            CrashHandler.getInstance().removeCrashHandler();
        }
        // Resets the launcher icon badge count to 0 each time this screen is created.
        ShortcutBadger.applyCount(this, 0);
        //debug login
        String debugId = Constant.getValue("USER_ID");
        // A configured USER_ID bypasses the form entirely: `debugJump` builds a bare account and
        // opens the main screen without any server call.
        if (!TextUtils.isEmpty(debugId)) {
            debugJump(debugId);
            return;
        }
        String userName = null;
        //自动登录
        if (getIntent() != null) {
            userName = getIntent().getStringExtra("userName");
        }
        // An incoming userName extra triggers automatic login. With need_encrypt set to 1 it goes
        // through `encrypt(1)`. Otherwise the name is saved and `loginVPN` is called with the
        // literal "1" in the same slot `requestIpConfig` fills with the password. Either way
        // `onCreate` returns before the form is set up.
        if (!TextUtils.isEmpty(userName)) {
            try {
                if (Constant.getValue("need_encrypt", 0) == 1) {
                    encrypt(1);
                } else {
                    String login_oa_url = String.format(Constant.LOGIN_OA(), Uri.encode(userName), "1");
                    SharedPreferences sharedPreferences = getSharedPreferences("LOGIN_PREFERENCE", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("username", userName);
                    editor.commit();
                    // `loginProgressdialog` was never created on this path, so the VPN and OA
                    // callbacks find it null and only toast.
                    loginVPN(login_oa_url, "1");
                }
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        SharedPreferences sharedPreferences = getSharedPreferences("LOGIN_PREFERENCE", MODE_PRIVATE);
        traffic = getSharedPreferences("traffic", MODE_PRIVATE);
        // A stored isKick flag opens MainTabActivity straight away, without binding views or
        // checking any credentials.
        if (sharedPreferences.getBoolean("isKick", false)) {
            Intent intent = new Intent(this, MainTabActivity.class);
            if (Constant.getValue("REQUEST_OA_ID", 0) == 1) {
                MyOAApp.getInstance().setAccount(null);
            }
            startActivity(intent);
            finish();
            return;
        }
        // Fills every @Bind field; all code below this line may use `nameText`, `passText`,
        // `cb_savepwd` and the rest.
        ButterKnife.bind(this);
        //网络设置操作说明
        findViewById(R.id.direction).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, WebViewActivity.class);
                intent.putExtra("title", "网络设置操作说明");
                intent.putExtra("url", "file:///android_asset/www/direction.html");
                startActivity(intent);
                overridePendingTransition(R.anim.ntcc_push_left_in, R.anim.ntcc_push_left_out);
            }
        });
        // With false, `showLauncher` only flashes the launcher image over the form for 1500 ms and
        // then hides it.
        showLauncher(false);

        // THEME_STYLE 1 narrows the form container and centres it horizontally: 90% of screen
        // width when DEVICE is 1, otherwise 60%. For example, a 1080-pixel screen gives 972 or 648
        // pixels.
        if (Constant.getValue("THEME_STYLE", 0) == 1) {
            int width = CommonUtils.getWidthPixels(this);
            if (Constant.getValue("DEVICE", 0) == 1) {
                width = (int) (0.9 * width);
            } else {
                width = (int) (0.6 * width);
            }
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // The container is found by the id name "linearLayout" at run time rather than through
            // R.
            findViewById(getResources().getIdentifier("linearLayout", "id", getPackageName())).setLayoutParams(layoutParams);
        }

        TextView view = (TextView) findViewById(R.id.tv_one);
        // Unless the app name from Constant contains 协同办公, the title shows app_full_name. For the
        // customization ID "xczwxt" it also gets " V" plus the bare version name from
        // `getVersionString`.
        if (!Constant.APP().contains("协同办公")) {
            view.setText(getString(R.string.app_full_name));
        }
        if ("xczwxt".equals(MyApp.getInstance().getCustomizedID())) {
            view.setText(getString(R.string.app_full_name) + " V" + getVersionString(this));
        }
        // A touch going down anywhere on the root layout hides the keyboard. Returning false
        // leaves the event unconsumed, so normal touch handling continues.
        findViewById(R.id.login_relative_layout).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        InputMethodManager im = (InputMethodManager) getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        im.hideSoftInputFromWindow(nameText.getWindowToken(), 0);
                        break;
                }
                return false;
            }
        });
        // 获取当前版本号并显示
        String versionStr = getAppVersionName();

        // `getAppVersionName` already returns a labelled string, or "V1.0" when the package lookup
        // fails.
        versionText.setText(versionStr);
        // 登录按钮
        btn_login = (Button) findViewById(R.id.but_login);
        // The activity is the listener, and `onClick` filters on the view id.
        btn_login.setOnClickListener(this);

        // 处理注册按钮
        if (mFlagSupervisor == 0) {
            // 隐藏注册按钮
            int btn_id = this.getResources().getIdentifier("btn_register", "id", this.getPackageName());
            // `getIdentifier` gives 0 when the layout has no btn_register, so the hide step is
            // skipped for such layouts.
            if (btn_id != 0) {
                findViewById(btn_id).setVisibility(View.GONE);
            }
        } else {
            // For any `mFlagSupervisor` other than 0, button2, if present, opens PASS_URL in
            // WebActivity.
            if (this.findViewById(R.id.button2) != null) {
                // 显示找回密码
                findViewById(R.id.button2).setVisibility(View.VISIBLE);
                findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(LoginActivity.this, WebActivity.class);
                        intent.putExtra("title", "找回密码");
                        intent.putExtra("urladdress", Constant.getValue("PASS_URL"));
                        startActivity(intent);
                    }
                });
            }
        }

        //检查网络连接
        UtilsHelper.haveInternet();

        //初始化时加载上次登录的用户信息
        LoadUserDate();
        image_icon = (ImageView) findViewById(R.id.image_icon);
        // The statement dialog appears only on first launch, only when MyApp allows it, and only
        // for the customization ID "zwtx". Accepting it stores `firstLauncher_key` as false.
        if (isFirstLauncher() && MyApp.getInstance().isShowStatement() && "zwtx".equals(MyApp.getInstance().getCustomizedID())) {
            showStatementDialog();
        }
        iamgeWenan.setImageResource(R.drawable.wenan);

        // 显示/隐藏密码
        final ImageView ifshowpass = (ImageView) findViewById(getResources().getIdentifier("ifshowpass", "id", getPackageName()));
        // `ifclick` is true while the password is masked. Each tap flips it, swaps the eye icon
        // and the transformation method, and puts the cursor back at the end of the text.
        if (ifshowpass != null) {
            ifshowpass.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ifclick) {
                        ifclick = false;
                        ifshowpass.setImageResource(R.drawable.eye_blue);
                        passText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        passText.setSelection(passText.getText().length());
                    } else {
                        ifclick = true;
                        ifshowpass.setImageResource(R.drawable.eye);
                        passText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        passText.setSelection(passText.getText().length());
                    }
                }
            });
        }
        // With the network selector enabled, the row is shown with the saved choice as its label.
        // MyApp's isChina is set again from that choice, and tapping the row opens
        // `showCheckNetType`.
        if (Constant.getValue("IS_SHOW_NETS", 0) == 1) {
            linCheckNet.setVisibility(View.VISIBLE);
            if (SPUtils.getObject(this, NetTypeModel.class) != null) {
                NetTypeModel netType = SPUtils.getObject(this, NetTypeModel.class);
                checkNetWork.setText(netType.getNetType());
                MyApp.getInstance().setIsChina(netType.getSelectNum());
            }
            (linCheckNet).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCheckNetType(v);
                }
            });
        }
    }

    //显示当前版本号
    public String getAppVersionName() {
        // On success it returns the label prefix plus "V" and versionName. When the package lookup
        // throws, it returns a bare "V1.0" without the prefix.
        String appVersionName = "";
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            appVersionName = packageInfo.versionName;
        } catch (Exception e) {
            appVersionName = "V1.0";
            return appVersionName;
        }
        return "当前版本：V" + appVersionName;
    }

    @Bind(R.id.lin_check_net)
    public LinearLayout linCheckNet;
    @Bind(R.id.check_network)
    public TextView checkNetWork;
    /**
     * Holds the saved choice read at the start of `onCreate`. Picks made later in
     * `showCheckNetType` are stored through SPUtils but do not update this field.
     */
    NetTypeModel netTypeModel;

    /**
     * Shows a two-item drop-down anchored at the tapped view. The pick is saved as MyApp's isChina
     * value, which `requestIpConfig` and `encrypt` read to choose between the VPN path and the
     * direct path.
     */
    private void showCheckNetType(View v) {
        new TwActionMoreBuilder(this).bindAction(new TwActionMoreBuilder.ActionMore() {
            @Override
            public String getTitle() {
                return null;
            }

            @Override
            public AdapterView.OnItemClickListener getItemListener() {
                return new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // Item index 0 (VPN) stores isChina 1 and item 1 (专网) stores isChina 0.
                        // Each pick updates MyApp, the label and the saved NetTypeModel together;
                        // any other index changes nothing.
                        switch (i) {
                            case 0:
                                MyApp.getInstance().setIsChina(1);
                                checkNetWork.setText("VPN");
                                SPUtils.putObject(LoginActivity.this, new NetTypeModel("VPN", 1));
                                break;
                            case 1:
                                MyApp.getInstance().setIsChina(0);
                                checkNetWork.setText("专网");
                                SPUtils.putObject(LoginActivity.this, new NetTypeModel("专网", 0));
                                break;
                        }
                    }
                };
            }

            @Override
            public String[] getItems() {
                return new String[]{"VPN", "专网"};
            }

            @Override
            public int getDrawable() {
                return 0;
            }
        }).showAsDropDownLeft(v);
    }

    /**
     * True while the password field is masked; the eye button toggles it.
     */
    private boolean ifclick = true;

    /**
     * Opens the main screen through `checkNetwork` only when a username is saved and MyApp is not
     * in the logged-out state; otherwise it does nothing.
     */
    private void loginNext() {
        SharedPreferences sharedPreferences = getSharedPreferences("LOGIN_PREFERENCE", MODE_PRIVATE);
        String username = sharedPreferences.getString("username", "");
        if (!MyApp.getInstance().isLoginOut() && !TextUtils.isEmpty(username)) {
            checkNetwork();
            return;
        }
    }


    /**
     * The name does not match what it does: no network check is made. It registers push with true
     * and opens MainTabActivity exactly as `jumpMain` does.
     */
    private void checkNetwork() {
        PushSDK.getInstance().registerApp(true);
        Intent intent = new Intent();
        intent.setClass(LoginActivity.this, MainTabActivity.class);
        intent.putExtra("imgPath", getIntent().getStringExtra("imgPath"));
        if (Constant.getValue("REQUEST_OA_ID", 0) == 1) {
            MyOAApp.getInstance().setAccount(null);
        }
        startActivity(intent);
        finish();
    }

    /**
     * Builds a PersonModel with the given id and empty cid, username and vid, copies the id and
     * empty name into a new OA account, and opens MainTabActivity. No push registration,
     * preference write or server call happens.
     */
    private void debugJump(String debugId) {
        PersonModel person = new PersonModel(debugId, "");
        person.setCid("");
        person.setUsername("");
        person.setVid("");
        MyApp.getInstance().setAccount(person);
        cn.com.quarelor.oa.models.PersonModel model2 = new cn.com.quarelor.oa.models.PersonModel();
        model2.setUserId(person.getUserid());
        model2.setUserName(person.getUsername());
        MyOAApp.getInstance().setAccount(model2);
        startActivity(new Intent(LoginActivity.this, MainTabActivity.class));
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Two request codes are handled. A cancelled result for 1999 retries login with the face-login
     * name and password kept in `nks`, or toasts zwryxx when either is empty. An OK result for
     * 11101, the intent `loginClick` starts from FingerPrintUtils, completes login through
     * `goMain`.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_CANCELED && requestCode == 1999) {
            if (!TextUtils.isEmpty(nks.getString("FACE_LOGIN_NAME")) && !TextUtils.isEmpty(nks.getString("FACE_PASSWORD"))) {
                nameText.setText(nks.getString("FACE_LOGIN_NAME"));
                passText.setText(nks.getString("FACE_PASSWORD"));
                // `checkInput` guards against empty fields before the same `requestIpConfig` path
                // that the login button uses.
                if (checkInput()) {
                    requestIpConfig();
                }
            } else {
                ToastUtil.showMessage(LoginActivity.this, getString(R.string.zwryxx));
            }

        } else if (requestCode == 11101 && resultCode == RESULT_OK) {
            goMain();
        }
    }

    /**
     * Cancels a running fingerprint scan and dismisses the password and login dialogs so none
     * stays attached to the finished window.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
        }
        if (mDialog != null) {
            mDialog.dismiss();
        }
        if (loginProgressdialog != null) {
            loginProgressdialog.dismiss();
            loginProgressdialog = null;
        }
    }

    /**
     * Shows a non-cancelable statement dialog. Cancel closes the activity without recording
     * anything, so the dialog returns on the next start. OK stores `firstLauncher_key` as false,
     * so `isFirstLauncher` returns false from then on.
     */
    private void showStatementDialog() {
        new TwDialogBuilder(this).setTitle(R.string.attention).setStateMessage(R.string.statement).setCancelable(false)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                        return;
                    }
                }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                getSharedPreferences("LOGIN_PREFERENCE", MODE_PRIVATE).edit().putBoolean(firstLauncher_key, false).commit();
            }
        }).create().show();
    }

    /**
     * Defaults to true when the key has never been written.
     */
    private boolean isFirstLauncher() {
        return getSharedPreferences("LOGIN_PREFERENCE", MODE_PRIVATE).getBoolean(firstLauncher_key, true);
    }


    //检查app版本并更新
    private void checkApp() {
        // Starts the APK update check against the update URL held by MyApp.
        UpdateApk updateApk = new UpdateApk(LoginActivity.this, MyApp.getInstance().getUpAPKUrl());
        updateApk.xmlCheckAPP();
    }

    /**
     * 根据姓名密码的服务端登录验证
     *
     * @throws Exception
     */
    public void login(final String cid) throws Exception {

        // Sends a GET to `api/userlogin` with username, password, cid and device details, then
        // handles the JSON reply. The cid is "1" for customized builds, or the value chosen from
        // the server list in `requestIpConfig`.
        final String usename = nameText.getText().toString().trim();
        final String pass;
        String url;
        // For IDS logins the password comes from `MyApp.LoginIDSPassWord` instead of the form, and
        // CHINESE_LOGIN 1 also swaps the username for the saved loginname. Otherwise both come
        // from the form, with the password trimmed.
        if (MyApp.getInstance().LoginIsIDS()) {
            int isValidate = Constant.getValue("CHINESE_LOGIN", 0);
            if (isValidate == 1) {
                SharedPreferences sharedPreferences = getSharedPreferences("LOGIN_PREFERENCE", MODE_PRIVATE);
                final String username = sharedPreferences.getString("loginname", "");
                pass = MyApp.getInstance().LoginIDSPassWord();
                url = String.format(
                        MyApp.getInstance().getHttpBaseUrl() + "api/userlogin?username=%s&password=%s&cid=%s",
                        Uri.encode(username), Uri.encode(pass), cid);
            } else {
                pass = MyApp.getInstance().LoginIDSPassWord();
                url = String.format(
                        MyApp.getInstance().getHttpBaseUrl() + "api/userlogin?username=%s&password=%s&cid=%s",
                        Uri.encode(usename), Uri.encode(pass), cid);
            }
        } else {
            pass = passText.getText().toString().trim();
            url = String.format(
                    MyApp.getInstance().getHttpBaseUrl() + "api/userlogin?username=%s&password=%s&cid=%s",
                    Uri.encode(usename), Uri.encode(pass), cid);
        }

        // With no base URL in MyApp, only the no_http_adress_tip toast is shown and no request is
        // sent.
        if (!TextUtils.isEmpty(MyApp.getInstance().getHttpBaseUrl())) {
            try {
                String phoneType = Build.VERSION.RELEASE; // 版本
                String phoneName = Build.MODEL; // 手机型号
                TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
                // `getDeviceId` throws a SecurityException without the phone-state permission. The
                // catch then appends a fixed model name, sysVersion 7 and the current time in
                // milliseconds in place of the device id.
                String deviceId = tm.getDeviceId();
                url = url + "&terminalType=android&phoneType=" + phoneName.trim() + "&sysVersion=" + phoneType.trim() + "&deviceId=" + deviceId + "&appVersion=" + UpdateManager.getVersionCode2(this);
            } catch (Exception e) {
                url = url + "&terminalType=android&phoneType=" + "HuaWeiMate9" + "&sysVersion=" + 7 + "&deviceId=" + System.currentTimeMillis() + "&appVersion=" + UpdateManager.getVersionCode2(this);
                e.printStackTrace();
            }

            // 日志中不记录带密码的参数
            String logUrl = url.contains("?") ? url.substring(0, url.indexOf('?')) : url;
            Logger.w("==login_activity WEB_Server url:" + logUrl);
            LocalLogUtil.saveTrue2SD(logUrl);

            OkHttpUtils.getInstance();
            OkHttpUtils.get().url(url).build().execute(new MyJsonHttpResponseHandler() {
                @Override
                public void onFailure(Throwable throwable) {
                    super.onFailure(throwable);
                    Logger.w("==login_activity WEB_Server onFailure == " + throwable.toString());

                    if (loginProgressdialog != null) {
                        loginProgressdialog.dismiss();
                    }
                    ToastUtil.showMessage(LoginActivity.this, R.string.connect_fail_tip);
                }

                // Three outcomes are handled. success true fills the account. success false with a
                // non-zero error shows a code-specific reaction. Anything else shows the server
                // message when it contains the close string, otherwise a generic failure. A reply
                // without a success key throws and lands in the catch.
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        Logger.w("==login_activity WEB_Server onSuccess == " + jsonObject.toString());
                        boolean success = jsonObject.getBoolean("success");
                        if (success) {
                            if (loginProgressdialog != null)
                                loginProgressdialog.dismiss();
                            //解析返回的数据：
                            if (jsonObject.has("data")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                Gson gson2 = new GsonBuilder().create();
                                // An empty data array, or a reply without data, ends here with the
                                // spinner already dismissed and the user still on the form.
                                if (jsonArray.length() >= 1) {

                                    // Gson maps the whole array into LoginModel objects, but only
                                    // the first entry is used even when several are returned.
                                    loginModels_list = gson2.fromJson(jsonArray.toString().trim(), new TypeToken<List<LoginModel>>() {
                                    }.getType());
                                    LoginModel loginModel = loginModels_list.get(0);

                                    // The chat account is built from uid and real name, with an
                                    // empty SIP name, a constant password and the socket host from
                                    // MyApp.
                                    PersonModel p = new PersonModel(loginModel.getUid(), String.valueOf(loginModel.getUrealname()));// 当SipNAMe没有时直接用服务端返回的ID进行登陆用户的socket连接
                                    p.setSipname("");
                                    p.setPassword("123456");
                                    p.setSiphost(MyApp.getInstance().getSocketHost());
                                    //设置当前的cid
                                    p.setCid(cid);
                                    // csid on the account comes from the reply's cid field, while
                                    // the request's cid was set just above. The preferences below
                                    // take csid from the reply's csid field instead.
                                    p.setCsid(String.valueOf(loginModel.getCid()).toString());
                                    p.setUsername(usename);
                                    p.setIcon(loginModel.getIcon());
                                    //加入vid
                                    p.setVid(String.valueOf(loginModel.getVid()));
                                    // When the first entry has a g field, it is copied to the
                                    // account. With SPECIAL_G_MESSAGE 1, the zwtinfo preference
                                    // specialPerson becomes true only when g is the string "0",
                                    // and that editor is committed only in this branch.
                                    if (jsonArray.getJSONObject(0).has("g")) {
                                        String g = jsonArray.getJSONObject(0).getString("g");
                                        p.setG(g);
                                        SharedPreferences.Editor edit = MyApp.getContext().getSharedPreferences("zwtinfo", Context.MODE_PRIVATE).edit();
                                        if (Constant.getValue("SPECIAL_G_MESSAGE", 0) == 1) {
                                            JSONArray jsonArray1 = jsonObject.getJSONArray("data");
                                            if (jsonArray1.getJSONObject(0).getString("g").equals("0")) {
                                                edit.putBoolean("specialPerson", true);
                                            } else {
                                                edit.putBoolean("specialPerson", false);

                                            }
                                            edit.commit();
                                        }
                                    }

                                    // All login results go into this one editor, which is not
                                    // committed here. `loginClick` commits it, or the skip button
                                    // in `setPassDialog`, or a successful `postPassword` or
                                    // `pass_OA`.
                                    SharedPreferences sharedPreferences = getSharedPreferences("LOGIN_PREFERENCE", MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    // 获取当前登陆人的密级
                                    if (!loginModel.getLevels().equals("")) {
                                        // A non-empty levels string is stored as is, and an empty
                                        // one is stored as "0". A null value from the model throws
                                        // on `equals` and ends in the catch toast.
                                        String levels = loginModel.getLevels();
                                        p.setLevels(levels);
                                        editor.putString(LEVEL_KEY, levels);
                                    } else {
                                        editor.putString(LEVEL_KEY, "0");
                                        p.setLevels("0");

                                    }
                                    // For the customization ID "syj_zwtx", olevels is neither
                                    // stored nor set on the account; every other build stores it,
                                    // with "0" for an empty value.
                                    boolean isShowOLevels = !"syj_zwtx".equals(MyApp.getInstance().getCustomizedID());
                                    if (isShowOLevels) {
                                        if (!loginModel.getOlevels().equals("")) {
                                            String olevels = loginModel.getOlevels();
                                            p.setOlevels(olevels);
                                            editor.putString(OLEVELS, olevels);
                                        } else {
                                            editor.putString(OLEVELS, "0");
                                            p.setOlevels("0");
                                        }
                                    }
                                    editor.putBoolean("CAN_CHANGE", false);
                                    // 获取当前登陆人的级别
                                    if (loginModel.getLevel() != 0) {
                                        // The int level is stored as text, so 3 becomes "3". A
                                        // level of 0 takes the else branch and is also written as
                                        // "0".
                                        String level = String.valueOf(loginModel.getLevel());
                                        p.setLevel(level);
                                        editor.putString(LEVEL, level);
                                    } else {
                                        editor.putString(LEVEL, "0");
                                        p.setLevel("0");
                                    }
                                    editor.putBoolean("CAN_CHANGE", false);
                                    // MyApp's account is set before the OA account is derived,
                                    // because the OA fields below are read from p.
                                    MyApp.getInstance().setAccount(p);

                                    // An existing OA account object is reused when there is one,
                                    // and only its id, real name and user name are overwritten.
                                    cn.com.quarelor.oa.models.PersonModel account = MyOAApp.getInstance().getAccount();
                                    if (account == null) {
                                        account = new cn.com.quarelor.oa.models.PersonModel();
                                    }
                                    account.setUserId(p.getUserid());
                                    account.setRealName(p.getName());
                                    account.setUserName(p.getUsername());
                                    MyOAApp.getInstance().setAccount(account);
                                    // 登录成功，即联网状态
                                    editor.putBoolean("isonline", true);
                                    editor.putString("uid", loginModel.getUid());
                                    editor.putString("urealname", loginModel.getUrealname());
                                    editor.putString("csid", String.valueOf(loginModel.getCsid()));
                                    editor.putString("cid", cid);
                                    editor.putString("icon", loginModel.getIcon());
                                    editor.putString(VID_KEY, String.valueOf(loginModel.getVid()));
                                    // version_type is written only for a non-zero vtype, so a
                                    // value stored earlier survives a reply with 0.
                                    if (loginModel.getVtype() != 0) {
                                        editor.putInt("version_type", loginModel.getVtype());
                                    }
                                    // 判断密码强度
                                    if (UtilsHelper.checkPassword(passText.getText().toString().trim())) {
                                        // A password that passes `checkPassword` goes straight to
                                        // `loginClick`, which commits the editor and moves on.
                                        loginClick(editor);
                                    } else {
                                        // A weak password opens the change dialog unless
                                        // LOGIN_PASSWORD is configured as 0; in that case login
                                        // continues with the current password.
                                        if (Constant.getValue("LOGIN_PASSWORD", 1) != 0) {
                                            setPassDialog(editor);
                                        } else {
                                            loginClick(editor);
                                        }

                                    }
                                }
                            }
                        } else if (jsonObject.has("error") && (jsonObject.getInt("error") != 0) && (!success)) {
                            // 如果不为0或者登陆失败则弹出错误提示信息
                            if (loginProgressdialog != null)
                                loginProgressdialog.dismiss();
                            // -1, -2, -4 and -5 each toast their own string resource. -3 instead
                            // opens the phone registration dialog with the typed name. Codes
                            // outside -1 to -5 only dismiss the spinner, with no message.
                            switch (jsonObject.getInt("error")) {
                                case -1:
                                    Toast.makeText(
                                            LoginActivity.this,
                                            getResources().getString(R.string.csbwz),
                                            Toast.LENGTH_SHORT).show();
                                    break;
                                case -2:
                                    Toast.makeText(
                                            LoginActivity.this,
                                            getString(R.string.im_closed_tip),
                                            Toast.LENGTH_SHORT).show();
                                    break;
                                case -3:
                                    registerByPhone(nameText.getText().toString().trim());

                                    break;
                                case -4:
                                    Toast.makeText(LoginActivity.this,
                                            getResources().getString(R.string.wbdqlxgly),
                                            Toast.LENGTH_SHORT).show();
                                    break;
                                case -5:
                                    Toast.makeText(LoginActivity.this,
                                            getResources().getString(R.string.yhmhmmcw),
                                            Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        } else {
                            // A missing message key throws here, and the catch shows the generic
                            // dlsbqtccs toast.
                            String msg = jsonObject.getString("message");
                            if (msg.contains(getResources().getString(R.string.close))) {
                                Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT)
                                        .show();
                            } else {
                                // 提示账户密码验证失败
                                Toast.makeText(
                                        LoginActivity.this,
                                        getResources().getString(R.string.yhmmmyzsb),
                                        Toast.LENGTH_SHORT).show();
                            }

                            if (loginProgressdialog != null)
                                loginProgressdialog.dismiss();
                        }
                    } catch (Exception e) {
                        // Any parse or field error during success handling ends with the spinner
                        // dismissed and a generic failure toast.
                        e.printStackTrace();
                        Logger.e("==login_activity WEB_Server Exception == " + e.getMessage());
                        if (loginProgressdialog != null) loginProgressdialog.dismiss();
                        Toast.makeText(LoginActivity.this, getResources().getString(R.string.dlsbqtccs), Toast.LENGTH_SHORT).show();
                    }
                }

            });
        } else {
            ToastUtil.showMessage(this, R.string.no_http_adress_tip);
        }
    }

    /**
     * 点击如新成功之后，进行操作
     *
     * @param editor
     */
    public void loginClick(SharedPreferences.Editor editor) {
        //记住密码
        if (cb_savepwd != null && nameText != null && passText != null) {
            // Both branches store the username and password; the checkbox changes only
            // rememberFlag, which `LoadUserDate` reads on the next start. The checked branch
            // stores lastpass untrimmed, while the unchecked branch trims it.
            if (cb_savepwd.isChecked()) {

                //保存用户名
                editor.putString("username", nameText.getText().toString().trim());
                //保存密码
                editor.putString("pass", passText.getText().toString().trim());
                editor.putString("lastpass", passText.getText().toString());
                // On commit an editor applies removals before puts, so rememberFlag ends up with
                // the new value.
                editor.remove("rememberFlag");
                editor.putBoolean("rememberFlag", true);
            } else {
                editor.putString("username", nameText.getText().toString().trim());
                editor.putString("pass", passText.getText().toString().trim());
                editor.putString("lastpass", passText
                        .getText().toString().trim());
                editor.remove("rememberFlag");
                editor.putBoolean("rememberFlag", false);

            }
            // The trimmed name and password are also kept in `nks` under "un" and "pd".
            nks.putString("un", nameText != null ? nameText.getText().toString().trim() : "");
            nks.putString("pd", passText != null ? passText.getText().toString().trim() : "");

        }

        // The caller's editor is committed here, together with every field the login reply put
        // into it.
        editor.putBoolean("login_action_self", false);
        editor.commit();
        // MyApp leaves the logged-out state before the fingerprint step, so this happens even if
        // the user never completes verification.
        MyApp.getInstance().setLoginOut(false);

        // Fingerprint verification runs only when both the user's FINGER_VERIFY preference and the
        // config flag are 1; otherwise `goMain` runs at once.
        int finger_verify = getSharedPreferences("LOGIN_PREFERENCE", MODE_PRIVATE).getInt("FINGER_VERIFY", 0);
        if (finger_verify == 1 && Constant.getValue("FINGER_VERIFY", 0) == 1) {
            FingerPrintUtils instance = FingerPrintUtils.getInstance(this);
            cancellationSignal = new CancellationSignal();
            if (printDialog == null) {
                printDialog = new TwDialogBuilder(LoginActivity.this).setTitle("提示").setMessage("请验证指纹").create();
            }
            // Without fingerprint hardware, a secure lock screen leads to the FingerPrintUtils
            // intent, started for request 11101 that `onActivityResult` turns into `goMain`.
            // Without a secure lock screen, a dialog offers the system settings, and login stops
            // there.
            if (!instance.isHardFinger()) {
                LogUtil.showToast("手机不支持指纹");
                if (instance.isWindowSafe()) {
                    startActivityForResult(instance.getIntent(), 11101);
                } else {
                    new TwDialogBuilder(LoginActivity.this).setTitle("提示").setMessage("请先设置锁屏密码").setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton(R.string.go_setting, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(Settings.ACTION_SETTINGS));
                        }
                    }).create().show();

                }
            } else {
                // A scan starts only when the lock screen is secure and `isHaveHandler` is true.
                // `cancellationSignal` lets `onDestroy` stop it, and the prompt dialog is shown
                // right after the scan starts.
                if (instance.isWindowSafe() && instance.isHaveHandler()) {
                    instance.authenticate(null, cancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
                        @Override
                        public void onAuthenticationError(int errorCode, CharSequence errString) {
                            super.onAuthenticationError(errorCode, errString);
                            printErrorNum++;
                            if (printErrorNum > 0) {
                                LogUtil.showToast("指纹识别错误次数过多，请稍后再试");
                            } else {
                                if (printDialog != null) {
                                    printDialog.show();
                                }
                            }
                        }

                        @Override
                        public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                            super.onAuthenticationHelp(helpCode, helpString);
                        }

                        // A recognised fingerprint closes the prompt and continues to `goMain`;
                        // failed attempts only call the base callback.
                        @Override
                        public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                            super.onAuthenticationSucceeded(result);

                            if (printDialog != null && printDialog.isShowing()) {
                                printDialog.dismiss();
                            }
                            goMain();
                        }

                        @Override
                        public void onAuthenticationFailed() {
                            super.onAuthenticationFailed();
                        }
                    }, null);
                    if (printDialog != null)
                        printDialog.show();
                } else {
                    new TwDialogBuilder(this).setTitle("提示").setMessage("请先设置锁屏密码与指纹").setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton(R.string.go_setting, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(Settings.ACTION_SETTINGS));
                        }
                    }).create().show();
                }
            }
        } else {
            goMain();
        }
    }

    /**
     * Prompt shown while waiting for a fingerprint; it is built on the first fingerprint login and
     * reused after that.
     */
    Dialog printDialog = null;
    private int printErrorNum = 0;
    /**
     * Created anew for each fingerprint attempt in `loginClick` and cancelled in `onDestroy` if
     * one exists.
     */
    private CancellationSignal cancellationSignal;

    /**
     * Final step of a successful login. A data URI in the launching intent is opened instead of
     * the main screen. Otherwise MainTabActivity starts, or DialogVPNActivity when VPN_CERT is 1.
     */
    private void goMain() {
        // Result 1 is set before any finish, so a caller that used `startActivityForResult`
        // receives it.
        setResult(1);
        PushSDK.getInstance().registerApp(false);
        String dataString = getIntent().getDataString();
        if (!TextUtils.isEmpty(dataString)) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(dataString)));
            finish();
            return;
        }
        // 证书VPN(VPN_CERT=1)：先在拨入界面以本账号的证书连接VPN并签名，成功后由其进入主界面
        boolean certVpn = Constant.getValue("VPN_CERT", 0) == 1;
        // The trimmed name and password are copied into oa_sp under vpnName and vpnPass before
        // DialogVPNActivity starts.
        if (certVpn) {
            getSharedPreferences("oa_sp", MODE_PRIVATE).edit().putString("vpnName", nameText.getText().toString().trim())
                    .putString("vpnPass", passText.getText().toString().trim()).commit();
        }
        Intent intent = new Intent(LoginActivity.this,
                certVpn ? DialogVPNActivity.class : MainTabActivity.class);
        MyApp.getInstance().setCurrentConversationId("");
        intent.putExtra("imgPath", getIntent().getStringExtra("imgPath"));
        startActivity(intent);
        // Unlike `jumpMain` and `checkNetwork`, the OA account is cleared here after
        // `startActivity` has been called.
        if (Constant.getValue("REQUEST_OA_ID", 0) == 1) {
            MyOAApp.getInstance().setAccount(null);
        }
        finish();
    }
    /**
     * 登录总队的办公系统
     */
    public void loginSupervisor() {
        // Sends the trimmed name and untrimmed password as query parameters to the ERSUNSHINE
        // endpoint. The reply's msg is handled for success, fail and uncheck; any other value
        // changes nothing.
        login_oa_url = String.format(Constant.ERSUNSHINE_URL() + "mobile_registerLogin.do?loginName=%s&password=%s",
                Uri.encode(nameText.getText().toString().trim()), Uri.encode(passText.getText().toString()));
        OkHttpUtils.getInstance();
        OkHttpUtils.get().url(login_oa_url).build().execute(new MyJsonHttpResponseHandler() {

            @Override
            public void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                try {
                    Logger.i(">>>>>Supervisor login success == " + jsonObject.toString());

                    String msg = jsonObject.getString("msg");
                    if (msg.equals("success")) {
                        // On success the OA account is filled from data and MainTabActivity
                        // starts. `loginClick` then still runs, so the fingerprint step and
                        // `goMain` follow as well.
                        JSONObject josndata = jsonObject.getJSONObject("data");
                        cn.com.quarelor.oa.models.PersonModel p = new cn.com.quarelor.oa.models.PersonModel();
                        p.setUserId(josndata.getString("guid"));
                        p.setRealName(josndata.getString("userName"));
                        p.setWebId(josndata.getString("project_guid"));
                        p.setDepartName(josndata.getString("project_name"));
                        p.setStation(josndata.getString("station"));
                        Intent intent = new Intent(LoginActivity.this,
                                MainTabActivity.class);
                        intent.putExtra("imgPath", getIntent().getStringExtra("imgPath"));
                        startActivity(intent);
                        MyOAApp.getInstance().setAccount(p);

                        SharedPreferences sharedPreferences = getSharedPreferences(
                                "LOGIN_PREFERENCE", 0);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        loginClick(editor);
                    } else if (msg.equals("fail")) {// 密码错误

                        Toast.makeText(LoginActivity.this, "用户名或密码错误", Toast.LENGTH_SHORT)
                                .show();
                        loginProgressdialog.dismiss();
                    } else if (msg.equals("uncheck")) {// 帐号未审核
                        Toast.makeText(LoginActivity.this, "账号暂未审核或审核不通过，请联系项目经理", Toast.LENGTH_SHORT).show();
                        loginProgressdialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.e("==login_activity WEB_Server Exception == " + e.getMessage());
                    Toast.makeText(LoginActivity.this, "登录出错，请退出重试！",
                            Toast.LENGTH_SHORT).show();
                    if (loginProgressdialog != null)
                        loginProgressdialog.dismiss();
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                super.onFailure(throwable);
                Logger.w("==login_activity WEB_Server onFailure == " + throwable.toString());
                if (loginProgressdialog != null)
                    loginProgressdialog.dismiss();
                ToastUtil.showMessage(LoginActivity.this, "服务器连接失败");

            }
        });
    }

    /**
     * 登录办公系统
     */
    public void login_OA(final String url, final String cid) throws Exception {

        // 日志中不记录带密码的参数
        String logUrl = url != null && url.contains("?") ? url.substring(0, url.indexOf('?')) : url;
        Logger.w("==login_OA WEB_Server url : " + logUrl);
        LocalLogUtil.saveTrue2SD(logUrl);


        // Reply handling is split across three callbacks. `onResponse` sees the raw text,
        // `onFailure` handles transport errors, and `onSuccess` reads the parsed JSON.
        OkHttpUtils.getInstance();
        OkHttpUtils.get().url(url).build().execute(new MyJsonHttpResponseHandler() {


            @Override
            public void onResponse(String response) {
                super.onResponse(response);

                Logger.w("==login_activity WEB_Server onFailure == " + response);
                // The raw text is searched for the substring "success"; when it is present, the
                // spinner stays up for `onSuccess` or `goMain` to end.
                if (!response.contains("success")) {
                    if (loginProgressdialog != null)
                        loginProgressdialog.dismiss();
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                super.onFailure(throwable);
                Logger.w("==login_activity WEB_Server onFailure == " + throwable.toString());
                if (loginProgressdialog != null)
                    loginProgressdialog.dismiss();
                // An IOException shows a hint toast about the secure access client; other failures
                // only dismiss the spinner.
                if (throwable instanceof IOException) {
                    LogUtil.showToast("请确认“移动安全接入”已启动");
                }


            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                cn.com.quarelor.oa.models.PersonModel account;
                try {
                    // The success flag is read from the key "sussce" exactly. A reply without that
                    // key throws and lands in the catch's toast.
                    if (jsonObject.getBoolean("sussce")) {

                        account = MyOAApp.getInstance().getAccount();
                        if (account == null) {
                            account = new cn.com.quarelor.oa.models.PersonModel();
                        }
                        // `nameText` is null on the auto-login path, because `onCreate` returned
                        // before `ButterKnife.bind`, so the incoming userName extra is used
                        // instead.
                        account.setUserName(nameText != null ? nameText.getText().toString() : getIntent().getStringExtra("userName"));
                        account.setDepartName(jsonObject.optString("departmentName"));
                        account.setUserId(jsonObject.getString("userid"));
                        account.setRealName(jsonObject.getString("realname"));

                        MyOAApp.getInstance().setAccount(account);
                        SharedPreferences sharedPreferences = getSharedPreferences("LOGIN_PREFERENCE", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        // 登录成功，即联网状态
                        editor.putBoolean("isonline", true);
                        editor.putString("uid", jsonObject.getString("userid"));
                        editor.putString("urealname", jsonObject.getString("realname"));
                        editor.putString("cid", cid);
                        editor.putString("icon", "");

                        // Optional fields default to empty strings, and vid defaults to "1" under
                        // the same new_vid key that `login(String)` writes through `VID_KEY`.
                        String g = jsonObject.optString("g", "");
                        String ifbz = jsonObject.optString("ifbz", "");
                        editor.putString("g", g);
                        editor.putString("ifbz", ifbz);
                        editor.putString("new_vid", jsonObject.optString("vid", "1"));
                        // 保存手机号
                        String mobile_phone = jsonObject.optString("phone", "");
                        editor.putString("phone", mobile_phone);

                        // `loginClick` commits this editor and moves on to the fingerprint step or
                        // `goMain`. MyApp's chat account is cleared only after that call returns.
                        loginClick(editor);
                        MyApp.getInstance().setAccount(null);
                    } else {
                        // A false flag shows the server's error text. A missing error key throws
                        // and falls into the catch.
                        String error = jsonObject.getString("error");
                        Toast.makeText(LoginActivity.this, error,
                                Toast.LENGTH_SHORT).show();
                        loginProgressdialog.dismiss();
                    }



                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.e("==login_activity WEB_Server Exception == " + e.getMessage() + "\ncause:" + e.getCause());
                    Toast.makeText(LoginActivity.this, "登录出错，请退出重试！",
                            Toast.LENGTH_SHORT).show();
                    if (loginProgressdialog != null)
                        loginProgressdialog.dismiss();
                }
            }
        });

    }

    /**
     * 设置新密码对话框
     */
    private void setPassDialog(final SharedPreferences.Editor editor) {
        // Inflates the change dialog with a new-password field and a repeat field. button1 submits
        // a change, and button2 skips it and enters the app with the old password. The editor
        // passed in is the one `login(String)` filled, and it stays uncommitted until one of these
        // paths commits it.
        View view = LayoutInflater.from(this).inflate(R.layout.pass_dialog, null);
        final EditText newPass = (EditText) view.findViewById(R.id.new_pass);
        final EditText rePass = (EditText) view.findViewById(R.id.pass);
        view.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String pass = newPass.getText().toString();
                // A change is sent only when the new password is non-empty, matches the repeat and
                // passes `checkPassword`. IDS logins go to `pass_OA`, others to `postPassword`,
                // and the dialog is dismissed at once without waiting for the reply.
                if (!TextUtils.isEmpty(pass)
                        && pass.equals(rePass.getText().toString()) && UtilsHelper.checkPassword(newPass.getText().toString())) {
                    //是否IDS登录
                    if (MyApp.getInstance().LoginIsIDS()) {
                        pass_OA(editor, pass);
                    } else {
                        postPassword(editor, pass);
                    }
                    mDialog.dismiss();
                } else {
                    // The reason is picked in this order: shorter than 6, longer than 16,
                    // mismatch, then `checkPassword`. For example, "abc" gets pwdmin even when the
                    // repeat also differs, and an empty field gets pwdmin too.
                    String mess = "";
                    if (pass.length() < 6) {
                        mess = getResources().getString(R.string.pwdmin);
                    } else if (pass.length() > 16) {
                        mess = getResources().getString(R.string.pwdmax);
                    } else if (!pass.equals(rePass.getText().toString())) {
                        mess = getResources().getString(R.string.newpwdnoyz);
                    } else if (!UtilsHelper.checkPassword(pass)) {
                        mess = getResources().getString(R.string.pwdnoright);
                    }
                    Toast.makeText(LoginActivity.this,
                            mess, Toast.LENGTH_LONG).show();
                }
            }
        });
        // Skipping keeps the current password. It commits the editor, clears the logged-out state
        // and finishes before starting the next screen, storing pass untrimmed, whereas
        // `loginClick` stores it trimmed.
        view.findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //记住密码
                if (cb_savepwd.isChecked()) {
                    //保存用户名
                    editor.putString("username", nameText.getText()
                            .toString().trim());
                    //保存密码
                    editor.putString("pass", passText.getText().toString());
                    editor.putBoolean("rememberFlag", true);
                    editor.putString("lastpass", passText.getText().toString());
                } else {
                    editor.putString("username", nameText.getText().toString().trim());
                    editor.putString("pass", passText.getText().toString());
                    editor.putBoolean("rememberFlag", false);
                    editor.putString("lastpass", passText.getText().toString());
                }
                editor.putBoolean("login_action_self", false);
                editor.commit();
                MyApp.getInstance().setLoginOut(false);
                // `finish()` only schedules the activity's end, so the `startActivity` calls below
                // still run.
                setResult(1);
                finish();
                // Push is registered with false, as in `goMain`, but `setToLogin(true)` is set
                // here and is not set by `goMain`.
                PushSDK.getInstance().registerApp(false);
                MyApp.getInstance().setToLogin(true);
                String dataString = getIntent().getDataString();
                if (!TextUtils.isEmpty(dataString)) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(dataString)));
                    finish();
                    return;
                }
                Intent intent = new Intent(LoginActivity.this,
                        MainTabActivity.class);
                if (Constant.getValue("REQUEST_OA_ID", 0) == 1) {
                    MyOAApp.getInstance().setAccount(null);
                }
                MyApp.getInstance().setCurrentConversationId("");
                intent.putExtra("imgPath", getIntent().getStringExtra("imgPath"));
                startActivity(intent);
            }
        });

        // Kept in `mDialog` so the submit button, `postPassword`, `pass_OA` and `onDestroy` can
        // dismiss it.
        mDialog = new AlertDialog.Builder(this).setTitle(R.string.set_pass)
                .setView(view).create();
        mDialog.show();
    }

    /**
     * 修改新密码
     */
    private void postPassword(final SharedPreferences.Editor editor, final String pass) {
        // Shows a rotating spinner, then posts uname, the typed old password and the new password
        // as form fields to `api/editpswd`.
        final Dialog dialog = new TwDialogBuilder(LoginActivity.this).setTitle(R.string.attention).setMessage(getResources().getString(R.string.chgingpwd))
                .setRotate().create();
        dialog.show();
        //将密码修改请求发送到服务端

        Map<String, String> params = new HashMap<String, String>();
        // The username comes from MyApp's account, which `login(String)` set before it opened
        // `setPassDialog`.
        PersonModel m = MyApp.getInstance().getAccount();
        params.put("uname", m.getUsername());
        params.put("opswd", passText.getText().toString());
        params.put("npswd", pass);


        OkHttpUtils.getInstance();
        ((PostFormBuilder) OkHttpUtils.post().url(MyApp.getInstance().getHttpBaseUrl() + "api/editpswd"))
                .params(params).build().execute(new MyJsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    dialog.dismiss();
                    // On success the new password is kept in pass only when the checkbox is
                    // checked. When it is unchecked, pass is cleared but lastpass still receives
                    // the new value.
                    if (jsonObject.getBoolean("success")) {
                        if (cb_savepwd.isChecked()) {
                            editor.putString("username", nameText.getText()
                                    .toString().trim());
                            editor.putString("pass", pass);
                            editor.putString("lastpass", pass);
                            editor.putBoolean("rememberFlag", true);
                        } else {
                            editor.putString("username", nameText.getText()
                                    .toString().trim());
                            editor.putString("pass", "");
                            editor.putString("lastpass", pass);
                            editor.putBoolean("rememberFlag", false);
                        }
                        MyApp.getInstance().setLoginOut(false);
                        // Deletes the ActiveAndroid ContactVersionModel rows whose vcid and vid
                        // match the current account's cid and vid.
                        new Delete().from(ContactVersionModel.class)
                                .where("vcid=? and vid=?",
                                        MyApp.getInstance()
                                                .getAccount().getCid(),
                                        MyApp.getInstance()
                                                .getAccount().getVid())
                                .execute();
                        editor.commit();
                        setResult(1);
                        finish();
                        // A Handler bound to this thread runs the push registration 2000 ms later,
                        // after `finish()` has already been requested.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                PushSDK.getInstance().registerApp(false);
                            }
                        }, 2000);

                        String dataString = getIntent().getDataString();
                        if (!TextUtils.isEmpty(dataString)) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(dataString)));
                            finish();
                            return;
                        }

                        Intent intent = new Intent(LoginActivity.this,
                                MainTabActivity.class);
                        if (Constant.getValue("REQUEST_OA_ID", 0) == 1) {
                            MyOAApp.getInstance().setAccount(null);
                        }
                        MyApp.getInstance().setToLogin(true);
                        MyApp.getInstance().setCurrentConversationId("");
                        intent.putExtra("imgPath", getIntent().getStringExtra("imgPath"));
                        startActivity(intent);
                        mDialog.dismiss();
                    } else {
                        // A false flag shows the server message, and any exception shows
                        // chgpwd_wrong.
                        Toast.makeText(LoginActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {

                    Toast.makeText(
                            LoginActivity.this,
                            getResources().getString(R.string.chgpwd_wrong),
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                super.onFailure(throwable);
                dialog.dismiss();
                Toast.makeText(LoginActivity.this, "连接失败，请检查网络连接是否正常！", Toast.LENGTH_SHORT).show();
            }

        });
    }

    /**
     * 修改OA新密码
     */
    public void pass_OA(final SharedPreferences.Editor editor, String pass) {
        // Same flow as `postPassword` but for IDS accounts. It sends a GET built from C.OA_PWD
        // with username, old and new passwords, and on success the stored passwords come from
        // `MyApp.LoginIDSPassWord` rather than the new value.
        final Dialog dialog = new TwDialogBuilder(LoginActivity.this).setTitle(R.string.attention).setMessage("修改密码中，请稍后").setRotate().create();
        dialog.show();

        String url = String.format(
                C.OA_PWD,
                Uri.encode(MyApp.getInstance().getAccount().getUsername()), Uri.encode(passText.getText().toString()), Uri.encode(pass));
        int isValidate = Constant.getValue("CHINESE_LOGIN", 0);
        // CHINESE_LOGIN 1 rebuilds the URL with the saved loginname instead of the account's
        // username, as `login(String)` does.
        if (isValidate == 1) {
            SharedPreferences sharedPreferences = getSharedPreferences("LOGIN_PREFERENCE", MODE_PRIVATE);
            final String username = sharedPreferences.getString("loginname", "");
            url = String.format(
                    C.OA_PWD,
                    Uri.encode(username), Uri.encode(passText.getText().toString()), Uri.encode(pass));
        }

        OkHttpUtils.getInstance();
        OkHttpUtils.get().url(url).build().execute(new MyJsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    dialog.dismiss();
                    // success is compared as the string "true"; `getString` also turns a JSON
                    // boolean true into "true", so both forms match.
                    if (jsonObject.getString("success").equals("true")) {
                        if (cb_savepwd.isChecked()) {
                            //保存用户名
                            editor.putString("username", nameText.getText().toString().trim());
                            //保存密码
                            editor.putString("pass", MyApp.getInstance().LoginIDSPassWord());
                            editor.putString("lastpass", MyApp.getInstance().LoginIDSPassWord());
                            editor.putBoolean("rememberFlag", true);
                        } else {
                            editor.putString("username", nameText.getText().toString().trim());
                            editor.putString("pass", "");
                            editor.putString("lastpass", MyApp.getInstance().LoginIDSPassWord());
                            editor.putBoolean("rememberFlag", false);
                        }
                        MyApp.getInstance().setLoginOut(false);
                        // For the customization ID "gztx" the ContactVersionModel rows are kept;
                        // every other build deletes them.
                        if (!"gztx".equals(MyApp.getInstance().getCustomizedID())) {
                            new Delete().from(ContactVersionModel.class)
                                    .where("vcid=? and vid=?",
                                            MyApp.getInstance()
                                                    .getAccount().getCid(),
                                            MyApp.getInstance()
                                                    .getAccount().getVid())
                                    .execute();
                        }
                        editor.commit();
                        setResult(1);
                        finish();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                PushSDK.getInstance().registerApp(false);
                            }
                        }, 2000);
                        Intent intent = new Intent(LoginActivity.this, MainTabActivity.class);
                        if (Constant.getValue("REQUEST_OA_ID", 0) == 1) {
                            MyOAApp.getInstance().setAccount(null);
                        }
                        MyApp.getInstance().setToLogin(true);
                        MyApp.getInstance().setCurrentConversationId("");
                        intent.putExtra("imgPath", getIntent().getStringExtra("imgPath"));
                        startActivity(intent);
                        mDialog.dismiss();
                    } else {
                        Toast.makeText(LoginActivity.this, "修改密码出错，请稍后再试", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(LoginActivity.this, "修改密码出错，请稍后再试", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                super.onFailure(throwable);
                // Exceptions from dismissing the spinner or showing the toast are swallowed here.
                try {
                    dialog.dismiss();
                    Toast.makeText(LoginActivity.this, "修改密码出错，请稍后再试", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {

                }

            }
        });

    }

    /**
     * 通过用户名请求服务器的ip地址
     */
    private void requestIpConfig() {
        //登陆隐藏键盘
        InputMethodManager imm = (InputMethodManager) LoginActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // `getCurrentFocus` can return null, which makes `getWindowToken` throw; the empty catch
        // keeps login going.
        try {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
        }
        // When offline and the intent's model extra is true, the screen just closes. Otherwise
        // isonline is stored as false and the main screen opens without any login.
        if (!UtilsHelper.haveInternet()) {
            ToastUtil.showMessage(LoginActivity.this, R.string.offline_tip);

            if (getIntent().getBooleanExtra("model", false)) {
                finish();
            } else {
                SharedPreferences sharedPreferences = getSharedPreferences("LOGIN_PREFERENCE", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("isonline", false);
                editor.commit();

                // 跳入主框架
                startActivity(new Intent(LoginActivity.this, MainTabActivity.class));
                finish();
            }
        } else {// 有网状态
            // A fresh spinner is created for each attempt and kept in `loginProgressdialog` for
            // the callbacks to dismiss.
            loginProgressdialog = new TwDialogBuilder(LoginActivity.this).setTitle(R.string.login).setMessage(R.string.on_login_tip).setRotate().create();
            loginProgressdialog.show();
            // Customized builds skip the server lookup. IDS logins use the OA URL, going through
            // `encrypt(2)` when need_encrypt is 1; other customized builds call `login` with cid
            // "1". Exceptions are only logged, then the method returns.
            if (MyApp.getInstance().isCustomized()) {
                try {
                    // 跳向各个单位的办公系统
                    if (MyApp.getInstance().LoginIsIDS()) {
                        if (Constant.getValue("need_encrypt", 0) == 1) {
                            encrypt(2);
                        } else {
                            String login_oa_url = String.format(Constant.LOGIN_OA(), Uri.encode(nameText.getText().toString().trim()),
                                    Uri.encode(passText.getText().toString().trim()));
                            // With the network selector on, isChina chooses the path. 0 (专网) calls
                            // `login_OA` directly, 1 (VPN) authenticates the VPN first through
                            // `loginVPN`, and -1 shows network_check. Without the selector,
                            // `loginVPN` is used.
                            if (Constant.getValue("IS_SHOW_NETS", 0) == 1) {
                                switch (MyApp.getInstance().getIsChina()) {
                                    case -1:
                                        ToastUtil.showMessage(LoginActivity.this, getResources().getString(R.string.network_check));
                                        break;
                                    case 0:
                                        LogsUtil.saveLog("选择的连接方式是:专网");
                                        login_OA(login_oa_url, "1");
                                        break;
                                    case 1:
                                        LogsUtil.saveLog("选择的连接方式是:VPN方式");
                                        loginVPN(login_oa_url, "1");
                                        break;
                                }
                            } else {
                                loginVPN(login_oa_url, "1");
                            }
                        }
                    } else {
                        login("1");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.e(e.getMessage());
                }

                return;
            }

            // Non-customized builds ask C.CHECK_URL which servers serve this username before
            // sending any credentials.
            Map<String, String> params = new HashMap<String, String>();
            params.put("username", nameText.getText().toString().trim());

            OkHttpUtils.getInstance();
            ((GetBuilder) OkHttpUtils.get().url(C.CHECK_URL)).params(params)
                    .build()
                    .execute(new MyJsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            super.onSuccess(jsonObject);
                            try {

                                // A missing or false success flag ends the attempt with
                                // request_ip_config_failed.
                                if (!jsonObject.has("success") ||
                                        !jsonObject.getBoolean("success")) {
                                    ToastUtil.showMessage(LoginActivity.this, getString(R.string.request_ip_config_failed));
                                    loginProgressdialog.dismiss();
                                    return;
                                }
                                // 从网络请求服务器ip地址
                                if (jsonObject.has("data")) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                                    Gson gson1 = new GsonBuilder().create();
                                    List<CustomerModel> customers = new ArrayList<CustomerModel>();
                                    customers = gson1.fromJson(jsonArray.toString(),
                                            new TypeToken<List<CustomerModel>>() {
                                            }.getType());
                                    // `cname` is sized to the list up front. Servers with an empty
                                    // name are labelled with the server string plus their cid, for
                                    // example server：12.
                                    String[] cname = new String[customers.size()];
                                    // One server is used at once, with its addresses stored in
                                    // MyApp so the `api/userlogin` URL uses its httpip. Several
                                    // servers open `selectNetwork`, and none ends with
                                    // check_serverfail.
                                    if (customers.size() == 1) {
                                        //自动选择粥或者提供选择
                                        myappAssignment(customers, 0);
                                        String cid2 = String
                                                .valueOf(customers.get(0).getCid())
                                                .toString();
                                        login(cid2);
                                    } else if (customers.size() > 1) {

                                        for (int i = 0; i < customers.size(); i++) {
                                            if (customers.get(i).getCname()
                                                    .equals("")) {
                                                cname[i] = getResources().getString(R.string.server)
                                                        + "：" + customers.get(i).getCid();
                                            } else {
                                                cname[i] = customers.get(i).getCname();
                                            }
                                        }
                                        selectNetwork(cname, customers);
                                    } else {
                                        ToastUtil.showMessage(LoginActivity.this, getResources().getString(
                                                R.string.check_serverfail));
                                        loginProgressdialog.dismiss();
                                    }
                                }
                            } catch (Exception e) {
                                Logger.e("== requestIpConfig Exception == " + e.toString());
                                ToastUtil.showMessage(LoginActivity.this, getString(R.string.request_ip_config_error));
                                loginProgressdialog.dismiss();
                            }
                        }

                        @Override
                        public void onFailure(Throwable throwable) {
                            // When the lookup fails, a cid saved by an earlier successful login
                            // lets `login` run against the base URL MyApp already holds. Without a
                            // saved cid, the attempt ends with connect_fail_tip.
                            Logger.w("== requestIpConfig onFailure == " + throwable.toString());

                            SharedPreferences sharedPreferences = getSharedPreferences("LOGIN_PREFERENCE", MODE_PRIVATE);
                            String cid = sharedPreferences.getString("cid", "");
                            if (!TextUtils.isEmpty(cid)) {
                                try {
                                    login(cid);
                                } catch (Exception e) {
                                    if (loginProgressdialog != null)
                                        loginProgressdialog.dismiss();
                                    ToastUtil.showMessage(LoginActivity.this, R.string.connect_fail_tip);
                                }
                            } else {
                                if (loginProgressdialog != null)
                                    loginProgressdialog.dismiss();
                                ToastUtil.showMessage(LoginActivity.this, R.string.connect_fail_tip);
                            }

                        }
                    });
        }
    }

    /**
     * 获取加密字符串
     *
     * @param type 1：使用传入的用户名自动登录 2：登录界面提交登录
     */
    private void encrypt(final int type) {
        // 专网直接加密后登录，无需连接VPN
        if (type == 2 && Constant.getValue("IS_SHOW_NETS", 0) == 1 && MyApp.getInstance().getIsChina() == 0) {
            // Fetches the encrypted form of the trimmed password from ApiUtil's ENCYPT URL as
            // plain text. That response becomes the password in the LOGIN_OA URL given to
            // `login_OA`, with no VPN step.
            final String pass = passText.getText().toString().trim();
            OkHttpUtils.get().url(String.format(ApiUtil.getInstance().ENCYPT(), Uri.encode(pass))).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    if (loginProgressdialog != null) {
                        if (loginProgressdialog.isShowing()) {
                            loginProgressdialog.dismiss();
                        }
                    }
                    ToastUtil.showMessage(LoginActivity.this, "加密失败");
                }

                @Override
                public void onResponse(String response, int id) {
                    String valuePass = response;
                    String usename = nameText.getText().toString().trim();
                    String login_oa_url = String.format(Constant.LOGIN_OA(), Uri.encode(usename), Uri.encode(valuePass));
                    try {
                        login_OA(login_oa_url, "1");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            // Every other case authenticates the VPN first, and only `onAuthSuccess` continues to
            // the encryption request. A failed authentication toasts the SDK's error text and
            // dismisses the spinner.
            SFMobileSecuritySDK.getInstance().setAuthResultListener(new AuthResultListener() {
                @Override
                public void onAuthSuccess(SFBaseMessage sfBaseMessage) {
                    ToastUtil.showMessage(LoginActivity.this, "VPN连接成功");
                    try {
                        int i = SFMobileSecuritySDK.getInstance().queryTunnelStatus();
                        LogUtil.e("tata", sfBaseMessage.mErrStr + "\nVPN状态值 === " + i);
                        //获取加密成功后再跳转内网
                        String psd;
                        // Type 1 is the auto-login from `onCreate`, which has no typed password,
                        // so the literal "1" is encrypted. Type 2 encrypts the trimmed password
                        // from the form.
                        if (type == 1) {
                            psd = "1";
                        } else {
                            psd = passText.getText().toString().trim();
                        }
                        OkHttpUtils.get().url(String.format(ApiUtil.getInstance().ENCYPT(), Uri.encode(psd))).build().execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                if (loginProgressdialog != null) {
                                    if (loginProgressdialog.isShowing()) {
                                        loginProgressdialog.dismiss();
                                    }
                                }
                                ToastUtil.showMessage(LoginActivity.this, "加密失败");
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                //登录内网
                                if (type == 1) {
                                    // The auto-login name comes from the intent and is saved as
                                    // username before `login_OA` runs, because the form was never
                                    // bound on this path.
                                    String userName = getIntent().getStringExtra("userName");
                                    String login_oa_url = String.format(Constant.LOGIN_OA(), Uri.encode(userName), Uri.encode(response));
                                    SharedPreferences sharedPreferences = getSharedPreferences("LOGIN_PREFERENCE", MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.putString("username", userName);
                                    editor.commit();
                                    try {
                                        login_OA(login_oa_url, "1");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                } else {
                                    String usename = nameText.getText().toString().trim();
                                    String login_oa_url = String.format(Constant.LOGIN_OA(), Uri.encode(usename), Uri.encode(response));
                                    // Here isChina is never 0 with the selector on, since that
                                    // combination took the direct branch above. -1 shows
                                    // network_check, and 1 goes through `loginVPN`, which starts
                                    // another VPN authentication before `login_OA`.
                                    if (Constant.getValue("IS_SHOW_NETS", 0) == 1) {
                                        switch (MyApp.getInstance().getIsChina()) {
                                            case -1:
                                                ToastUtil.showMessage(LoginActivity.this, getResources().getString(R.string.network_check));
                                                break;
                                            case 1:
                                                LogsUtil.saveLog("选择的连接方式是:VPN方式");
                                                loginVPN(login_oa_url, "1");
                                                break;
                                        }
                                    } else {
                                        loginVPN(login_oa_url, "1");
                                    }
                                }
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAuthFailed(SFAuthType sfAuthType, SFBaseMessage sfBaseMessage) {
                    ToastUtil.showMessage(LoginActivity.this, "VPN连接失败" + sfBaseMessage.mErrStr);
                    if (loginProgressdialog != null)
                        loginProgressdialog.dismiss();
                }

                @Override
                public void onAuthProgress(SFAuthType sfAuthType, SFBaseMessage sfBaseMessage) {
                    LogUtil.e("tata", sfBaseMessage.mErrStr + "\nSFAuthType === " + sfAuthType.name());

                }
            });
            // Authentication uses the fixed address and account held in these locals, not the
            // user's own credentials.
            String authAddress = "https://203.0.113.20:4431";
            String userName = "VPN_USER_PLACEHOLDER";
            String userPassword = "VPN_PASSWORD_PLACEHOLDER";
            // `startPasswordAuth` reports through the listener set just above, so that listener
            // must be in place before this call.
            SFMobileSecuritySDK.getInstance().startPasswordAuth(authAddress, userName, userPassword);
        }
    }

    /**
     * 注册
     *
     * @param name
     */
    private void registerByPhone(String name) {
        // Opens a dialog with one text field. OK checks that the field is not empty and that a SIM
        // serial is available, then sends device id, SIM serial, MAC address and the typed name to
        // `api/idRegister`.
        TwDialogBuilder dialogBuilder = new TwDialogBuilder(LoginActivity.this);

        final EditText phone = dialogBuilder.setEditView(null);
        phone.setText(null);
        dialogBuilder.setTitle(R.string.register)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (TextUtils.isEmpty(phone.getText().toString().trim())) {
                            Toast.makeText(LoginActivity.this, getString(R.string.noempty), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // `getSeriaNumber` may run twice here. A null or empty result, such as no
                        // card in slot 0, stops registration with insert_sim.
                        if (getSeriaNumber() == null || "".equals(getSeriaNumber())) {
                            ToastUtil.showMessage(LoginActivity.this, getString(R.string.insert_sim));
                            return;
                        }
                        registerProgressdialog = new TwDialogBuilder(LoginActivity.this).setTitle(R.string.regist)
                                .setMessage(getString(R.string.registing)).setRotate().create();
                        registerProgressdialog.show();
                        // `getIMIE` and `getSeriaNumber` are called again while the URL is built
                        // with `String.format`.
                        String url = String.format(MyApp.getInstance().getHttpBaseUrl() + "api/idRegister?id=%s&sim=%s&mac=%s&username=%s",
                                getIMIE(), getSeriaNumber(), getMacAddress(), phone.getText().toString().trim());
                        OkHttpUtils.getInstance();
                        OkHttpUtils.get().url(url).build().execute(new MyJsonHttpResponseHandler() {

                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                super.onSuccess(jsonObject);
                                try {
                                    // Success saves the typed name as tempusername and shows the
                                    // wait_sh notice. Error codes -1 to -4 dismiss the spinner
                                    // with a message, and -3 and -4 share the gsbybdqtzh text.
                                    if (jsonObject.has("success") && jsonObject.getBoolean("success")) {
                                        SharedPreferences sharedPreferences = getSharedPreferences(
                                                "LOGIN_PREFERENCE", 0);
                                        SharedPreferences.Editor editor = sharedPreferences.edit();
                                        editor.putString("tempusername", phone.getText().toString().trim());
                                        editor.commit();
                                        registerProgressdialog.dismiss();
                                        TwDialogBuilder registerDialog = new TwDialogBuilder(LoginActivity.this).setTitle(R.string.notice)
                                                .setMessage(getString(R.string.wait_sh)).setPositiveButton(R.string.ok, null);

                                        registerDialog.create().show();
                                    } else if (jsonObject.has("error") && (jsonObject.getInt("error") != 0) && (!jsonObject.getBoolean("success"))) {
                                        switch (jsonObject.getInt("error")) {
                                            case -1:
                                                if (registerProgressdialog != null)
                                                    registerProgressdialog.dismiss();
                                                Toast.makeText(LoginActivity.this, getString(R.string.csbwz),
                                                        Toast.LENGTH_SHORT).show();
                                                break;
                                            case -2:
                                                if (registerProgressdialog != null)
                                                    registerProgressdialog.dismiss();
                                                Toast.makeText(LoginActivity.this,
                                                        getString(R.string.user_noexist),
                                                        Toast.LENGTH_SHORT).show();
                                                return;
                                            case -3:
                                                if (registerProgressdialog != null)
                                                    registerProgressdialog.dismiss();
                                                Toast.makeText(LoginActivity.this, getString(R.string.gsbybdqtzh), Toast.LENGTH_SHORT).show();
                                                break;
                                            case -4:
                                                if (registerProgressdialog != null)
                                                    registerProgressdialog.dismiss();
                                                Toast.makeText(LoginActivity.this, getString(R.string.gsbybdqtzh), Toast.LENGTH_SHORT).show();
                                                break;
                                            default:
                                                break;
                                        }
                                    } else {
                                        ToastUtil.showMessage(LoginActivity.this, getString(R.string.jyfwqsb));
                                        registerProgressdialog.dismiss();
                                    }
                                } catch (Exception e) {
                                    ToastUtil.showMessage(LoginActivity.this, getString(R.string.jyfwqsb));
                                    registerProgressdialog.dismiss();
                                }
                            }

                            @Override
                            public void onFailure(Throwable throwable) {
                                super.onFailure(throwable);
                                if (registerProgressdialog != null)
                                    registerProgressdialog.dismiss();
                                ToastUtil.showMessage(LoginActivity.this, R.string.connect_fail_tip);
                            }
                        });
                    }
                }).setNegativeButton(R.string.cancel, null);
        dialogBuilder.create().show();
    }


    /**
     * 判断用户名和密码是否为空
     */
    private boolean checkInput() {
        // 账号为空状态
        if (TextUtils.isEmpty(nameText.getText().toString().trim())) {
            ToastUtil.showMessage(LoginActivity.this, R.string.username_empty_tip);
            return false;
        }
        // 密码为空状态
        else if (TextUtils.isEmpty(passText.getText().toString())) {
            ToastUtil.showMessage(LoginActivity.this, R.string.password_empty_tip);
            return false;
        }
        // Returns true only when the trimmed name and the untrimmed password are both non-empty,
        // so a password made only of spaces passes.
        return true;
    }

    /**
     * Only the login button is handled here. For the customization IDs "gctx" and "ghj", two side
     * requests are sent first. On Android 6 and later, one missing permission requests the whole
     * list with code 1002, and login then continues in `onRequestPermissionsResult`.
     */
    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.but_login) {
            if ("gctx".equals(MyApp.getInstance().getCustomizedID()) || "ghj".equals(MyApp.getInstance().getCustomizedID())) {
                LoginCode_GC();
                isOpenFriend();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String[] premission = new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_CALL_LOG
                };
                // Stops at the first permission that is not granted, then asks for the whole array
                // at once.
                for (String str : premission) {
                    int checkSelfPermission = checkSelfPermission(str);
                    if ((checkSelfPermission != PackageManager.PERMISSION_GRANTED)) {
                        requestPermissions(premission, 1002);
                        return;
                    }
                }
            }
            logInAction();
            return;
        }
    }

    /**
     * Shows one combined toast when either field is empty. Otherwise `login()` runs `checkInput`,
     * which repeats the check with separate messages.
     */
    private void logInAction() {
        String str_pass = passText.getText().toString();
        String str_username = nameText.getText().toString().trim();
        if (str_username == null || str_username.equals("") || str_pass == null || str_pass.equals("")) {
            ToastUtil.showMessage(LoginActivity.this, "账号或密码不可以为空，请重新输入！");
        } else {
            login();
        }
    }

    /**
     * No-argument overload: validates the fields and starts the server lookup. `login(String)` is
     * the one that sends credentials.
     */
    private void login() {
        if (checkInput()) {
            requestIpConfig();
        }
    }

    // 初始化加载用户数据，如记住密码执行
    @SuppressWarnings("deprecation")
    private void LoadUserDate() {

        // rememberFlag defaults to true, so a first run reads username and pass. When it is false,
        // the password comes from the key "password" rather than "pass". Either way the fields are
        // filled only when at least one of the two values is non-empty.
        SharedPreferences sharedPreferences = getSharedPreferences(
                "LOGIN_PREFERENCE", 0);
        // 判断是否记住密码，给复选框相应的选种状态进行显示并将数据SharedPreferences的数据显示出来
        boolean checkflag = sharedPreferences.getBoolean("rememberFlag", true);//default：true   sp中Rememberme值
        if (checkflag) {
            String username = sharedPreferences.getString("username", "");
            String password = sharedPreferences.getString("pass", "");
            if (!"".equals(username) || !"".equals(password)) {
                nameText.setText(username);
                passText.setText(password);
                cb_savepwd.setChecked(true);
            }
        } else {
            String username = sharedPreferences.getString("username", "");
            String password = sharedPreferences.getString("password", "");
            if (!"".equals(username) || !"".equals(password)) {
                nameText.setText(username);
                passText.setText(password);
                cb_savepwd.setChecked(false);
            }
        }
    }

    /**
     * 根据用户选择的内外网地址进行服务器地址的分配
     *
     * @param customers
     * @param i
     */
    public void myappAssignment(List<CustomerModel> customers, int i) {
        // Copies the chosen server's HTTP, chat, file and P2P addresses into MyApp.
        // `login(String)` builds its URL from the HTTP address, so this must run first, and i must
        // be a valid index into customers.
        MyApp.getInstance().saveHttpBaseUrl(customers.get(i).getHttpip());
        MyApp.getInstance().parseChatAddress(customers.get(i).getChatip());
        MyApp.getInstance().saveFileBaseUrl(customers.get(i).getFileip());
        MyApp.getInstance().saveP2PIP(customers.get(i).getP2pip());
    }

    /**
     * Gson target for one entry of the CHECK_URL data array. Field names must match the JSON keys,
     * and an absent key leaves null, or 0 for cid.
     */
    private class CustomerModel {
        public String chatip;
        public String fileip;
        public String cname;
        /**
         * Turned into text with `String.valueOf` before login, so 12 becomes "12".
         */
        public int cid;
        public String p2pip;
        public String httpip;

        public int getCid() {
            return cid;
        }

        public void setCid(int cid) {
            this.cid = cid;
        }

        public String getFileip() {
            return fileip;
        }

        public void setFileip(String fileip) {
            this.fileip = fileip;
        }

        public String getChatip() {
            return chatip;
        }

        public void setChatip(String chatip) {
            this.chatip = chatip;
        }

        public String getCname() {
            return cname;
        }

        public void setCname(String cname) {
            this.cname = cname;
        }

        public String getP2pip() {
            return p2pip;
        }

        public void setP2pip(String p2pip) {
            this.p2pip = p2pip;
        }

        public String getHttpip() {
            return httpip;
        }

        public void setHttpip(String httpip) {
            this.httpip = httpip;
        }
    }

    /**
     * Lists the server names. Picking one stores that server's addresses and logs in with its cid,
     * while Cancel dismisses the spinner. The dialog is not cancelable, so it closes only through
     * one of these two buttons.
     */
    public void selectNetwork(final String[] cname, final List<CustomerModel> ds) {
        new TwDialogBuilder(LoginActivity.this)
                .setTitle(R.string.choose_cid)
                .setItems(cname, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 改变状态

                        myappAssignment(ds, which);
                        String cid2 = null;
                        try {
                            cid2 = String.valueOf(ds.get(which)
                                    .getCid()).toString();
                            login(cid2);
                        } catch (Exception e) {
                            ToastUtil.showMessage(LoginActivity.this, getResources().getString(
                                    R.string.login_wrong) + ": " + e.getMessage());
                            loginProgressdialog.dismiss();
                        }

                    }
                }).setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                loginProgressdialog.dismiss();
            }
        }).setCancelable(false).create().show();

    }

    /**
     * Saves each MAC address WifiManager reports into preferences under mac_address, and returns
     * the saved value when no current one is available.
     */
    private String getMacAddress() {
        String macAddress = null;
        WifiManager wifiMgr = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiMgr.getConnectionInfo();
        if (info != null && info.getMacAddress() != null) {
            PreferencesUtils.putString(this, "mac_address", info.getMacAddress());
            macAddress = info.getMacAddress();
        } else {
            // 取上次保存的mac
            macAddress = PreferencesUtils.getString(this, "mac_address");
        }
        return macAddress;
    }

    /**
     * 获取手机IMEI号
     *
     */
    private String getIMIE() {
        // Returns TelephonyManager's device id. Without the phone-state permission this call
        // throws a SecurityException.
        TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(
                Context.TELEPHONY_SERVICE);
        return mTelephonyMgr.getDeviceId();
    }

    /**
     * 获取SIM卡序列号
     *
     */
    @SuppressLint("MissingPermission")
    private String getSeriaNumber() {
        // From API 22 the ICCID of the SIM in slot index 0 is read through SubscriptionManager.
        // Earlier versions use TelephonyManager's SIM serial, which can be null, and
        // `registerByPhone` checks for that.
        String imsi = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            SubscriptionManager subscriptionManager = SubscriptionManager.from(LoginActivity.this);
            int cardNumber = subscriptionManager.getActiveSubscriptionInfoCount();
            Logger.w("sim card count : " + cardNumber);
            SubscriptionInfo subscriptionInfoForSimSlotIndex = subscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(0);
            // 卡槽1无卡时返回空串
            if (subscriptionInfoForSimSlotIndex != null) {
                imsi = subscriptionInfoForSimSlotIndex.getIccId();
            }
        } else {
            TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(
                    Context.TELEPHONY_SERVICE);
            imsi = mTelephonyMgr.getSimSerialNumber();
        }
        return imsi;
    }

    /**
     * Any non-empty result for code 1002 continues the login, whether or not the permissions were
     * granted, after `Logger.init` runs.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (grantResults.length > 0 && requestCode == 1002) {
            Logger.init();
            login();
        }
    }

    /**
     * Fetches the moments status from FUNCTION_URL and stores the status boolean as isfrend in the
     * friend preferences. A failure changes nothing, and a missing status key is only printed.
     */
    public void isOpenFriend() {
        final SharedPreferences.Editor edit = MyApp.getContext().getSharedPreferences("friend",
                Context.MODE_PRIVATE).edit();
        OkHttpUtils.getInstance();
        OkHttpUtils.get().url(Constant.FUNCTION_URL() + "mobileApp/mobileApp_getTrueMomentsStatus.do").build().execute(new MyJsonHttpResponseHandler() {
            @Override
            public void onFailure(Throwable throwable) {
                super.onFailure(throwable);
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                try {
                    edit.putBoolean("isfrend", jsonObject.getBoolean("status"));
                    edit.commit();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Logger.w("isOpenFriend======SUCCESS====>" + jsonObject);
            }
        });
    }

    /**
     * Sends the trimmed name and untrimmed password to TRUE_IDS `user/loginOn` and only logs the
     * reply. The main login started in `onClick` does not wait for it.
     */
    public void LoginCode_GC() {
        final String pass = passText.getText().toString();
        final String username = nameText.getText().toString().trim();
        String url = Constant.TRUE_IDS() + "user/loginOn?username=" + Uri.encode(username) + "&password=" + Uri.encode(pass);
        OkHttpUtils.getInstance();
        OkHttpUtils.get().url(url).build().execute(new MyAsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Logger.w("LoginCode_GC======success====>" + s);
            }

            @Override
            public void onFailure(Throwable throwable) {
                super.onFailure(throwable);
                Logger.w("LoginCode_GC======FAIL====>");
            }
        });

    }

    /**
     * Sends the parameter as the empid query field. It stores lyg_openmydepart as false when
     * status is "success" and true otherwise, then calls `login("1")`. On failure, `login("1")`
     * runs without storing anything.
     */
    public void LYGmyDepartOpen(String cid) {
        String url = Constant.FUNCTION_URL() + "saveDept_queryDeptByEmpid.do?empid=" + cid;
        OkHttpUtils.getInstance();
        OkHttpUtils.get().url(url).build().execute(new MyJsonHttpResponseHandler() {

            @Override
            public void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                try {
                    if (jsonObject.getString("status").equals("success")) {
                        CacheUtils.setBoolean(LoginActivity.this, "lyg_openmydepart", false);
                    } else {
                        CacheUtils.setBoolean(LoginActivity.this, "lyg_openmydepart", true);
                    }
                    login("1");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Logger.w("isOpenFriend======SUCCESS====>" + jsonObject);
            }

            @Override
            public void onFailure(Throwable throwable) {
                super.onFailure(throwable);
                try {
                    login("1");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 获得软件版本号
     *
     * @param context
     * @return
     */
    private String getVersionString(Context context) {
        // Returns the bare versionName, or "" when the package is not found; unlike
        // `getAppVersionName` it adds no prefix.
        String versionString = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            versionString = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
        return versionString;
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Has the public single-View signature that an android:onClick layout attribute calls. It
     * opens ApiUtil's REGISTER_URL in WebActivity with a slide-in animation.
     */
    public void registerView(View view) {
        Intent intent2 = new Intent(this, WebActivity.class);
        intent2.putExtra("title", getString(R.string.regist));
        intent2.putExtra("urladdress", ApiUtil.getInstance().REGISTER_URL());
        startActivity(intent2);
        overridePendingTransition(R.anim.oa_push_left_in, R.anim.oa_push_left_out);
    }

    /**
     * 接VPN 登录内网
     */
    private void loginVPN(final String url, final String cid) {
        // Authenticates the VPN through the security SDK and calls `login_OA` with the given url
        // and cid only from `onAuthSuccess`. A failure toasts the SDK's error text and dismisses
        // the spinner if one exists.
        SFMobileSecuritySDK.getInstance().setAuthResultListener(new AuthResultListener() {
            @Override
            public void onAuthSuccess(SFBaseMessage sfBaseMessage) {
                ToastUtil.showMessage(LoginActivity.this, "VPN连接成功");

                try {
                    // The tunnel status is read only for the log line.
                    int i = SFMobileSecuritySDK.getInstance().queryTunnelStatus();
                    LogUtil.e("tata", sfBaseMessage.mErrStr + "\nVPN状态值 === " + i);
                    login_OA(url, cid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAuthFailed(SFAuthType sfAuthType, SFBaseMessage sfBaseMessage) {
                ToastUtil.showMessage(LoginActivity.this, "VPN连接失败" + sfBaseMessage.mErrStr);
                if (loginProgressdialog != null)
                    loginProgressdialog.dismiss();
            }

            @Override
            public void onAuthProgress(SFAuthType sfAuthType, SFBaseMessage sfBaseMessage) {
                LogUtil.e("tata", sfBaseMessage.mErrStr + "\nSFAuthType === " + sfAuthType.name());

            }
        });
        // The same fixed address and account as in `encrypt`; the user's own credentials travel
        // only inside url.
        String authAddress = "https://203.0.113.20:4431";
        String userName = "VPN_USER_PLACEHOLDER";
        String userPassword = "VPN_PASSWORD_PLACEHOLDER";
        SFMobileSecuritySDK.getInstance().startPasswordAuth(authAddress, userName, userPassword);
    }
}
