/*
 * Shows an unlock screen where a signed-in user must redraw their gesture or pick a voiceprint,
 * face or fingerprint check from a popup. initGesLock loads the expected key and counts down four
 * tries. A match records the unlock time and opens MainTabActivity, while the last miss runs
 * failonclick, which signs the user out and returns to a login screen. The back key is swallowed,
 * and an EventBus subscription lets a FaceLoginEvent close the screen, so registering in onCreate
 * must stay paired with unregistering in onDestroy.
 */
package cn.com.quarelor.ldbook.gesturelogin;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.BaseActivity;
import cn.com.quarelor.ldbook.LoginActivity;
import cn.com.quarelor.ldbook.MainTabActivity;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.event.FaceLoginEvent;
import cn.com.quarelor.ldbook.facelogin.FaceLoginActivity;
import cn.com.quarelor.ldbook.gesturelogin.utils.CacheUtils;
import cn.com.quarelor.ldbook.gesturelogin.utils.MyConst;
import cn.com.quarelor.ldbook.isv.IsvDemo;
import cn.com.quarelor.ldbook.loader.DraftCache;
import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.model.GestureLockInfo;
import cn.com.quarelor.ldbook.pedometer.tools.NameKeyStorage;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.util.AvatarUtil;
import cn.com.quarelor.ldbook.util.DateUtil;
import cn.com.quarelor.oa.models.FinishMainTabEvent;
import cn.com.quarelor.oa.tools.Constant;

import com.am.gesturelocklib.widget.GestureLockView;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class CheckGesPwdActivity extends BaseActivity implements View.OnClickListener{


    private GestureLockView mGlvSet;
    private TextView mTvTip;
    /**
     * Remaining gesture tries; it counts down from 4 on each miss, and reaching 0 locks the view
     * and forces sign-out.
     */
    private int fail_num = 4;
    private LinearLayout password_again;
    private ImageView mic_image;
    private TextView choose_lock;
    private PopupWindow popupWindow;
    private View popupWindowView;
    /**
     * Read in onClick to check whether a face has been enrolled under "FACE_ID" before face login
     * is opened.
     */
    private NameKeyStorage nks = new NameKeyStorage();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_ges_pwd);
        EventBus.getDefault().register(this);
        initView();
        initGesLock();
    }

    private void initView() {
        mTvTip = (TextView) findViewById(R.id.mTvTip);
        // A non-null "set_lock" extra means the caller has just set a pattern, so the tip tells
        // the user to unlock with it.
        if(getIntent().getStringExtra("set_lock")!=null){
            mTvTip.setVisibility(View.VISIBLE);
            mTvTip.setTextColor(ContextCompat.getColor(getContext(),
                    R.color.blue_color));
            mTvTip.setText("手势密码设置成功，请解锁进入示例应用");
        }
        mic_image = (ImageView) findViewById(R.id.mic_image);
        mGlvSet = (GestureLockView) findViewById(R.id.mGlvSet);
        password_again = (LinearLayout) findViewById(R.id.password_again);

        // Falls back to the bundled local avatar when the account has no icon.
        if(TextUtils.isEmpty(MyApp.getInstance().getAccount().getIcon())){
            AvatarUtil.displayLoginLocalIcon(mic_image);
        }else{
            AvatarUtil.displayLoginIcon(MyApp.getInstance().getAccount().getIcon(), mic_image);
        }
        choose_lock = (TextView) findViewById(R.id.choose_lock);
        choose_lock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseClick();
            }
        });


    }

    private void initGesLock() {


        // The per-user GestureLockInfo record takes priority. Only when it is empty does the key
        // come from CacheUtils under GESTRUE_PWD_KEY, with "no" as the default when nothing is
        // cached there either.
        String pass = GestureLockInfo.getPass(MyApp.getInstance().getAccount().getUserid());
        if (TextUtils.isEmpty(pass))
        {
            String pwdKey = MyConst.GESTRUE_PWD_KEY; // 手势密码的键值
            mGlvSet.setKey(CacheUtils.getString(this, pwdKey, "no"));
        }
        else {
            mGlvSet.setKey(pass);
        }



//设置监听器，实现回调函数
        mGlvSet.setOnGestureFinishListener(new GestureLockView.OnGestureFinishListener() {
            @Override
            public void OnGestureFinish(boolean success, String key) {
                // The library reports success when the drawn key matches the one given through
                // setKey.
                if (success) {
                    fail_num = 0;
                    // The unlock time under NOW_TIME and the GESTRUE_HAS_INPUT_PWD flag are stored
                    // before the main screen opens and this one finishes.
                    CacheUtils.setString(CheckGesPwdActivity.this, MyConst.NOW_TIME, DateUtil.msgCurrentTime());
                    Toast.makeText(CheckGesPwdActivity.this, "验证成功", Toast.LENGTH_SHORT).show();
                    CacheUtils.setBoolean(CheckGesPwdActivity.this, MyConst.GESTRUE_HAS_INPUT_PWD, true);
                    Intent intent = new Intent(CheckGesPwdActivity.this, MainTabActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    //验证密码错误
                    fail_num = fail_num - 1;
                    // Example: starting from 4, misses leave 3, 2, then 1 try, shown in the tip.
                    // The fourth miss makes it 0, so the view is made unclickable and a touch
                    // listener returning true swallows every touch before failonclick signs out.
                    if (fail_num == 0) {
                        password_again.setVisibility(View.VISIBLE);
                        mGlvSet.setClickable(false);
                        mGlvSet.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                return true;
                            }
                        });
                    }
                    mTvTip.setVisibility(View.VISIBLE);
                    mTvTip.setTextColor(ContextCompat.getColor(getContext(),
                            R.color.red));
                    // The tip is only rewritten while tries remain; at 0 the sign-out path
                    // replaces the screen instead.
                    if(fail_num > 0)
                        mTvTip.setText("手势密码输入错误，您还可以输入" + String.valueOf(fail_num) + "次");
                    else if(fail_num==0){
                        failonclick();
                    }
                }
            }
        });


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes the back key so the lock cannot be skipped; other keys fall
            // through to the default handling.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Voiceprint opens IsvDemo and finishes this screen right away, without waiting for a
            // result.
            case R.id.button1:
                Intent intent = new Intent(this, IsvDemo.class);
                startActivity(intent);
                popupWindow.dismiss(); // 关闭窗口
                finish();
                break;
            case R.id.button2:
                popupWindow.dismiss();

                // Face login needs an enrolled face id; without one a toast is shown and face
                // login is not opened.
                if (TextUtils.isEmpty(nks.getString("FACE_ID"))) {
                    Toast.makeText(this, getString(R.string.qxlrrl), Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent faceLoginIntent = new Intent(this, FaceLoginActivity.class);
                // Started for a result with request code 20004; this screen also closes itself on
                // any FaceLoginEvent, handled in onUserEvent.
                startActivityForResult(faceLoginIntent, 20004);
                break;
            case R.id.button3:
                popupWindow.dismiss();
                break;
            case R.id.button5:
                // The catch turns any exception from startVerify into a "not supported" toast; the
                // popup is dismissed on both paths.
                try {
                    startVerify();

                    popupWindow.dismiss();
                } catch (Exception e) {
                    popupWindow.dismiss();
                    Toast.makeText(this, "不支持指纹识别", Toast.LENGTH_SHORT).show();
                }
                break;
            // password_again is made visible only once tries reach 0; a click routed here runs the
            // same sign-out as running out of tries.
            case R.id.password_again:
                failonclick();
                break;
        }
    }

    /**
     * Signs the user out. It logs out of push, marks the login preferences as quit, drops the
     * stored ids, clears the in-memory caches and the GESTRUE_IS_LIVE flag, then opens the login
     * screen chosen by configuration.
     */
    public void failonclick() {
        PushSDK.getInstance().logout(this);
        SharedPreferences loginShare = getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = loginShare.edit();
        editor.putBoolean("hasquitlog", true);
        editor.putBoolean("rememberFlag", false);
        editor.remove("uid");
        editor.remove("urealname");
        editor.remove("csid");
        editor.remove("version_id");
        // commit writes synchronously, so the cleared values are stored before the login screen
        // starts.
        editor.commit();
        MyApp.getInstance().setLoginOut(true);
        IMCache.getInstance().clearPersons();
        IMCache.getInstance().clearContactsCache();
        DraftCache.getInstance().clearDraftCache();
        CacheUtils.setBoolean(CheckGesPwdActivity.this, MyConst.GESTRUE_IS_LIVE, false);
        IMCache.getInstance().clearAll();
        IMCache.getInstance().clearRequest();
        Intent intent2login;
        // Either configuration flag set to 1 sends the user to a login activity named by a class
        // string in this app's package; otherwise the local LoginActivity is used.
        if (Constant.getValue("TO_LOGIN_TYPE", 0) == 1) {
            intent2login = new Intent();
            intent2login.setClassName(getApplicationContext().getPackageName(), "cn.com.quarelor.activity.LoginActivity");
        } else if (Constant.getValue("LoginVPN", 0) == 1) {
            intent2login = new Intent();
            intent2login.setClassName(getApplicationContext().getPackageName(), "cn.com.quarelor.activity.LoginActivity");
        } else {
            intent2login = new Intent(getApplicationContext(), LoginActivity.class);
        }
        startActivity(intent2login);
        finish();
        // Posted last, after the login screen is started and this one is finishing, so
        // FinishMainTabEvent subscribers react only once sign-out is done.
        EventBus.getDefault().post(new FinishMainTabEvent());
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void chooseClick() {
        // A new popup view and window are built on every open; the popupWindow field then points
        // at the latest one, which is the one onClick dismisses.
        popupWindowView = LayoutInflater.from(this).inflate(R.layout.pick_window, null);
        popupWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.popupAnimation);
        Button btn1 = (Button) popupWindowView.findViewById(R.id.button1);
        btn1.setText("声纹识别");
        Button btn2 = (Button) popupWindowView.findViewById(R.id.button2);
        btn2.setText("人脸识别");
        Button btn3 = (Button) popupWindowView.findViewById(R.id.button3);
        Button btn4 = (Button) popupWindowView.findViewById(R.id.button4);
        // Button four is hidden. Buttons 1, 2, 3 and 5 all route to this activity's onClick, where
        // button 3 only closes the popup.
        btn4.setVisibility(View.GONE);
        Button btn5 = (Button) popupWindowView.findViewById(R.id.button5);
        btn5.setText("指纹识别");
        btn5.setVisibility(View.VISIBLE);
        btn5.setOnClickListener(this);
        btn3.setOnClickListener(this);
        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);
        popupWindow.showAtLocation((View) popupWindowView.findViewById(R.id.button1), Gravity.CENTER, 0, 0);


    }

    public void startVerify() {
        // FingerprintManager exists only from API 23 (M), so older versions get a toast and
        // return.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Toast.makeText(this, "不支持指纹识别", Toast.LENGTH_SHORT).show();
            return;
        }
        //6.0及以上使用系统指纹识别
        FingerprintManager fingerprintManager = getSystemService(FingerprintManager.class);

            // Without the USE_FINGERPRINT permission the method returns without any message to the
            // user.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
                //没有授权
                return;
            }
            // Missing hardware or no enrolled fingerprint also ends the method silently, so the
            // caller only dismisses the popup.
            if (fingerprintManager.isHardwareDetected()) {
                //检测是否有录入指纹
                if (fingerprintManager.hasEnrolledFingerprints()) {
                    try {
                        // No crypto object and no cancellation signal are passed, and flags are 0.
                        // The null handler makes the callbacks arrive on the main looper.
                        fingerprintManager.authenticate(null, null, 0, new FingerprintManager.AuthenticationCallback() {
                            // A match only finishes this screen; unlike a gesture match it starts
                            // no MainTabActivity and records no unlock time.
                            @Override
                            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                                //指纹匹配成功回调
                                finish();
                                Toast.makeText(CheckGesPwdActivity.this, "指纹验证成功", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onAuthenticationError(int errorCode, CharSequence errString) {
                                //当指纹验证失败的时候会回调此函数，失败之后将不会再回调以后的方法

                                Toast.makeText(CheckGesPwdActivity.this, "指纹验证失败", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                                //指纹识别帮助信息回调函数

                                Toast.makeText(CheckGesPwdActivity.this, helpString, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onAuthenticationFailed() {
                                //指纹验证失败的时候回调此函数，失败之后允许多次尝试

                                Toast.makeText(CheckGesPwdActivity.this, "不能识别", Toast.LENGTH_SHORT).show();
                            }
                        }, null);
                    } catch (Exception e) {


                    }

                }
            }

    }

    /**
     * Delivered on the main thread; any FaceLoginEvent closes this lock screen.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(FaceLoginEvent event) {
        finish();
    }

    /**
     * Lets the anonymous listeners above pass the activity as a Context without writing
     * CheckGesPwdActivity.this.
     */
    private Context getContext() {
        return this;
    }
}
