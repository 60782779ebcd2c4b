/*
 * Lets the signed-in user change their password and then forces a fresh login. onCreate applies an
 * optional light or dark theme, finds the three password fields and routes the submit button to
 * one of two server calls depending on the login mode: pass_OA sends a GET to a formatted URL,
 * while change_pass POSTs form fields to the "api/editpswd" path under the base URL. Both first
 * call validateResult, and any message it returns is shown in a dialog instead of sending. On
 * success both clear stored login state, push registration, caches and the VPN session, open the
 * login screen and post FinishMainTabEvent before this screen finishes.
 */
package cn.com.quarelor.ldbook;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.loader.DraftCache;
import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.push.TruePushManager;
import cn.com.quarelor.ldbook.util.C;
import cn.com.quarelor.ldbook.util.UtilsHelper;
import cn.com.quarelor.ldbook.widget.TwDialogBuilder;
import cn.com.quarelor.oa.models.FinishMainTabEvent;
import cn.com.quarelor.oa.tools.Constant;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.zhy.http.okhttp.OkHttpUtils;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SetPasswordActivity extends BaseActivity implements ConfigureTitleBar {
    private EditText oldPassText;
    /**
     * New password as first typed; it is only compared against the confirmation field and is never
     * sent itself.
     */
    private EditText newPassText;
    /**
     * Confirmation field; because validateResult requires it to equal newPassText, its text is the
     * value sent to the server as the new password.
     */
    private EditText passwordText;
    private LinearLayout rootView;

    private AsyncHttpClient httpClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 主题处理
        int tempTheme = Constant.getValue("THEME", 0);
        if (tempTheme == 1) {
            SharedPreferences shared = getSharedPreferences("oa_preference", MODE_PRIVATE);
            int bg = shared.getInt("bg_mode", 0);
            // bg_mode 0 selects the light base theme, and any other stored value selects the dark
            // one; changeBgColor uses the same rule.
            if (bg == 0) {
                this.setTheme(R.style.oa_AppLignBaseTheme);
            } else {
                this.setTheme(R.style.oa_AppDarkBaseTheme);
            }
        }
        setContentView(R.layout.set_password_activity);
        // The root id is resolved through another module's R class, so the set_password_activity
        // layout must contain a view carrying that id.
        rootView = (LinearLayout) findViewById(com.zhihu.matisse.R.id.root);
        oldPassText = (EditText) findViewById(R.id.old_pass);
        newPassText = (EditText) findViewById(R.id.new_pass);
        passwordText = (EditText) findViewById(R.id.pass);
        httpClient = new AsyncHttpClient();
        // 30000 ms, so 30 seconds.
        httpClient.setTimeout(30000);
        findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login mode decides which password service is used, and both branches
                // validate the form first.
                if (MyApp.getInstance().LoginIsIDS()) {
                    pass_OA();
                } else {
                    change_pass();
                }
            }
        });
        // 更换顶部背景
        if (tempTheme == 1)
            changeBgColor();
    }

    /**
     * Changes the password through the app server's POST endpoint, sending the user name, old
     * password and confirmed new password as form fields.
     */
    public void change_pass() {
        String result = validateResult();
        if (result == null) {
            // Spinning progress dialog; each response path dismisses it before showing any toast.
            final Dialog dialog = new TwDialogBuilder(this)
                    .setTitle(R.string.attention)
                    .setMessage(getString(R.string.chgingpwd))
                    .setRotate()
                    .create();
            dialog.show();

            Map<String, String> params = new HashMap<>();
            params.put("uname", MyApp.getInstance().getAccount().getUsername());
            params.put("opswd", oldPassText.getText().toString());
            params.put("npswd", passwordText.getText().toString());

            OkHttpUtils.post().url(MyApp.getInstance().getHttpBaseUrl() + "api/editpswd").params(params).build().execute(new MyJsonHttpResponseHandler() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        dialog.dismiss();
                        // getBoolean throws if "success" is missing or is not a boolean, which
                        // falls to the catch below and shows the generic error toast.
                        if (jsonObject.getBoolean("success")) {

                            TruePushManager.getInstance().off();
                            PushSDK.getInstance().logout(SetPasswordActivity.this);
                            // Marks the user as logged out while keeping the remember and gesture
                            // flags set, and drops the stored user id, real name, session id and
                            // version id.
                            SharedPreferences sharedPreferences = getSharedPreferences("LOGIN_PREFERENCE",
                                    Activity.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putBoolean("hasquitlog", true);
                            editor.putBoolean("rememberFlag", true);
                            editor.putBoolean("isOpengesture", true);
                            editor.remove("uid");
                            editor.remove("urealname");
                            editor.remove("csid");
                            editor.remove("version_id");
                            // commit writes synchronously, so the cleared values are stored before
                            // the login screen starts and reads them.
                            editor.commit();
                            MyApp.getInstance().setLoginOut(true);
                            // Person and contact caches are kept for one customized build and
                            // cleared for all others; drafts are cleared in every case.
                            if (!"gctx".equals(MyApp.getInstance().getCustomizedID())) {
                                IMCache.getInstance().clearPersons();
                                IMCache.getInstance().clearContactsCache();
                            }
                            DraftCache.getInstance().clearDraftCache();
                            //注销vpn
                            try {
                                // The VPN module is reached by reflection, so a build without it
                                // throws here; the exception is only logged and logout carries on.
                                Class vpnTool = Class.forName("cn.com.quarelor.vpntool.VPNTool");
                                Method logout = vpnTool.getMethod("loginOut", Context.class);
                                logout.invoke(null, SetPasswordActivity.this);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            IMCache.getInstance().clearAll();
                            IMCache.getInstance().clearRequest();
                            Intent intent = null;
                            // With LoginVPN set to 1 the login screen is started by class name
                            // string in this package, otherwise the local LoginActivity class is
                            // used.
                            if (Constant.getValue("LoginVPN", 0) == 1) {
                                intent = new Intent();
                                intent.setClassName(getApplicationContext().getPackageName(), "cn.com.quarelor.activity.LoginActivity");
                            } else {
                                intent = new Intent(SetPasswordActivity.this, LoginActivity.class);
                            }
                            startActivity(intent);
                            finish();
                            // FinishMainTabEvent lets subscribers such as the main tab screen
                            // close, so back from the login screen does not return into the old
                            // session.
                            EventBus.getDefault().post(new FinishMainTabEvent());
                            Toast.makeText(SetPasswordActivity.this, getString(R.string.chg_success_login),
                                    Toast.LENGTH_LONG).show();
                        } else {
                            // A failed change shows the server's own "message" text; if that field
                            // is missing, the catch below shows the generic error instead.
                            Toast.makeText(SetPasswordActivity.this, jsonObject.getString("message"),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(SetPasswordActivity.this, getString(R.string.chgpwd_wrong), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Throwable throwable) {
                    super.onFailure(throwable);
                    // Exceptions from dismissing the dialog or showing the toast are swallowed, so
                    // the failure callback never throws.
                    try {
                        dialog.dismiss();
                        Toast.makeText(SetPasswordActivity.this, getString(R.string.chgpwd_wrong), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                    }

                }
            });
        } else {
            // Validation failed: the returned message is shown in a dialog whose only button
            // closes it, and no request is sent.
            new TwDialogBuilder(SetPasswordActivity.this).setTitle("提示").setMessage(result)
                    .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).create().show();
        }
    }

    /**
     * Changes the password through the OA service with a GET request whose URL carries the user
     * name and both passwords, then performs the same local logout as change_pass.
     */
    public void pass_OA() {
        String result = validateResult();
        if (result == null) {
            final Dialog dialog = new TwDialogBuilder(this)
                    .setTitle(R.string.attention)
                    .setMessage("修改密码中，请稍后")
                    .setRotate()
                    .create();
            dialog.show();

            // C.OA_PWD is filled with user name, old password and new password in that order, each
            // URI-encoded so characters such as spaces, & or ? cannot break the query.
            String url = String.format(C.OA_PWD, Uri.encode(MyApp.getInstance().getAccount().getUsername()),
                    Uri.encode(oldPassText.getText().toString()), Uri.encode(passwordText.getText().toString()));
            // With CHINESE_LOGIN set to 1 the stored "loginname" replaces the account user name;
            // if none was stored the empty string is sent.
            if (Constant.getValue("CHINESE_LOGIN", 0) == 1) {// 如果是中文登录，修改成登录名
                SharedPreferences sharedPreferences = getSharedPreferences("LOGIN_PREFERENCE", Activity.MODE_PRIVATE);
                String userName = sharedPreferences.getString("loginname", "");
                url = String.format(C.OA_PWD, Uri.encode(userName), Uri.encode(oldPassText.getText().toString()),
                        Uri.encode(passwordText.getText().toString()));
            }
            OkHttpUtils.get().url(url).build().execute(new MyJsonHttpResponseHandler() {
                @Override
                public void onSuccess(JSONObject object) {
                    try {
                        dialog.dismiss();
                        // Android's getString coerces a boolean, so both true and "true" from the
                        // server pass the check below.
                        String reason = object.getString("success");
                        if (reason.equals("true")) {
                            // For one customized ID the new password is also passed to the VPN
                            // module; this call sits in the outer try, so if it fails the catch
                            // shows an error toast and no logout happens.
                            if ("gztx".equals(MyApp.getInstance().getCustomizedID())) {
                                Class vpnTool = Class.forName("cn.com.quarelor.vpntool.VPNTool");
                                Method changePassword = vpnTool.getMethod("changePassword", Context.class, String.class, String.class);
                                changePassword.invoke(null, SetPasswordActivity.this, oldPassText.getText().toString(), passwordText.getText().toString());
                            }

                            TruePushManager.getInstance().off();
                            PushSDK.getInstance().logout(SetPasswordActivity.this);
                            SharedPreferences sharedPreferences = getSharedPreferences("LOGIN_PREFERENCE",
                                    Activity.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putBoolean("hasquitlog", true);
                            editor.putBoolean("rememberFlag", true);
                            editor.putBoolean("isOpengesture", true);
                            editor.remove("uid");
                            editor.remove("urealname");
                            editor.remove("csid");
                            editor.remove("version_id");
                            editor.commit();
                            MyApp.getInstance().setLoginOut(true);
                            if (!"gctx".equals(MyApp.getInstance().getCustomizedID())) {
                                IMCache.getInstance().clearPersons();
                                IMCache.getInstance().clearContactsCache();
                            }
                            DraftCache.getInstance().clearDraftCache();
                            // 退出登录，注销vpn
                            try {
                                Class vpnTool = Class.forName("cn.com.quarelor.vpntool.VPNTool");
                                Method logout = vpnTool.getMethod("loginOut", Context.class);
                                logout.invoke(null, SetPasswordActivity.this);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            IMCache.getInstance().clearAll();
                            IMCache.getInstance().clearRequest();
                            Intent intent = null;
                            // Unlike change_pass, TO_LOGIN_TYPE set to 1 also chooses the login
                            // activity named by string.
                            if (Constant.getValue("LoginVPN", 0) == 1 || Constant.getValue("TO_LOGIN_TYPE", 0) == 1) {
                                intent = new Intent();
                                intent.setClassName(getApplicationContext().getPackageName(), "cn.com.quarelor.activity.LoginActivity");
                            } else {
                                intent = new Intent(SetPasswordActivity.this, LoginActivity.class);
                            }
                            startActivity(intent);
                            finish();
                            EventBus.getDefault().post(new FinishMainTabEvent());
                            Toast.makeText(SetPasswordActivity.this, "修改密码成功", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(SetPasswordActivity.this, "修改密码出错，请稍后再试", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(SetPasswordActivity.this, "修改密码出错，请稍后再试", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Throwable throwable) {
                    super.onFailure(throwable);
                    try {
                        dialog.dismiss();
                        Toast.makeText(SetPasswordActivity.this, "修改密码出错，请稍后再试", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                    }

                }
            });

        } else {
            new TwDialogBuilder(SetPasswordActivity.this).setTitle("提示").setMessage(result)
                    .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).create().show();
        }
    }

    @Override
    public BarItem getLeft() {
        // Left title bar item: a back icon.
        BarItem barItem = new BarItem();
        barItem.drawable = R.drawable.to_back;
        return barItem;
    }

    @Override
    public BarItem getRight() {
        // No right-side item is supplied.
        return null;
    }

    @Override
    public String getBarTitle() {
        return getString(R.string.chg_pwd);
    }

    /**
     * Returns the message for the first check that fails, or null when the form may be sent;
     * checks run in the order old, new, confirmation, match, stored old password, then password
     * strength.
     */
    private String validateResult() {
        // The first test catches an empty field and the second a whitespace-only one; for example
        // "   " trims to "" and returns the old-password message.
        if (TextUtils.isEmpty(oldPassText.getText()) || TextUtils.isEmpty(oldPassText.getText().toString().trim())) {
            return getString(R.string.old_pwd_noempty);
        } else if (TextUtils.isEmpty(newPassText.getText())
                || TextUtils.isEmpty(newPassText.getText().toString().trim())) {
            return getString(R.string.new_pwd_noempty);
        } else if (TextUtils.isEmpty(passwordText.getText())
                || TextUtils.isEmpty(passwordText.getText().toString().trim())) {
            return getString(R.string.twice_pwd_noempty);
        } else if (!newPassText.getText().toString().equals(passwordText.getText().toString())) {
            return getString(R.string.new_pwd_byz);
        } else if (!checkOldPass()) {
            return getString(R.string.old_pwd_byz);
        } else if (!UtilsHelper.checkPassword(passwordText.getText().toString())) {
            final String newPass = passwordText.getText().toString();
            if (newPass.length() < 8) {
                return getString(R.string.pwd_min_six);
            } else if (newPass.length() > 16) {
                return getString(R.string.pwd_max_sixty);
            } else if (!UtilsHelper.checkPassword(newPass)) {
                // One customized ID gets its own wording for the format message.
                if ("ntcc".equals(MyApp.getInstance().getCustomizedID())) {
                    return getString(R.string.pwd_incorrect_gz);
                }
                return getString(R.string.pwd_incorrect);
            }
            return null;
        }
        return null;
    }

    // 与本地保存的上次登录密码比较
    private boolean checkOldPass() {
        // The password saved at last login under "lastpass" is read back and compared with the
        // entered old password.
        final SharedPreferences sharedPreferences = getSharedPreferences("LOGIN_PREFERENCE", Activity.MODE_PRIVATE);
        String lastPass = sharedPreferences.getString("lastpass", "");
        // Only the entered text is trimmed; when nothing was saved the default "" can never match,
        // because empty input was already rejected.
        return oldPassText.getText().toString().trim().equals(lastPass);
    }

    // 更改标题栏颜色
    private void changeBgColor() {
        // Reads the same bg_mode as onCreate: 0 gives the light background and blue bar, any other
        // value the dark drawables and a dark bar color.
        SharedPreferences shared = getSharedPreferences("oa_preference", MODE_PRIVATE);
        int bg = shared.getInt("bg_mode", 0);
        if (bg == 0) {
            rootView.setBackgroundResource(cn.com.quarelor.oa.R.drawable.home_bg);
            findViewById(cn.com.quarelor.oa.R.id.action_bar).setBackgroundColor(Color.parseColor("#00a4ec"));
            findViewById(R.id.btn_left).setBackgroundResource(R.drawable.actionbar_btn);
            findViewById(R.id.button1).setBackgroundResource(R.drawable.btn_blue);
        } else {
            rootView.setBackgroundResource(cn.com.quarelor.oa.R.drawable.home_bg_1);
            findViewById(cn.com.quarelor.oa.R.id.action_bar).setBackgroundColor(Color.parseColor("#001830"));
            findViewById(R.id.btn_left).setBackgroundResource(R.drawable.actionbar_btn_dark);
            findViewById(R.id.button1).setBackgroundResource(R.drawable.actionbar_btn_dark);
        }
    }
}
