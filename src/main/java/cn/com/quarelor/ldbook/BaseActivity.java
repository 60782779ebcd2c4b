/*
 * Shared base for the app's screens. It pins the font scale to the default, applies window and
 * status-bar settings in onCreate, and binds the title bar through ActionBarService in onResume
 * for subclasses that implement ConfigureTitleBar. While resumed, it listens for the local
 * broadcast "cn.com.quarelor.im.action_bar_back_click" and finishes with the same slide-right
 * animation that onBackPressed uses. It also owns one lazily created ProgressDialog, which
 * onDestroy dismisses before releasing the ActionBarService reference.
 */
package cn.com.quarelor.ldbook;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.WindowManager;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.service.ActionBarService;
import cn.com.quarelor.oa.tools.Constant;

import com.githang.statusbar.StatusBarCompat;

public abstract class BaseActivity extends FragmentActivity {

    private boolean isConfigure;

    @Override
    public Resources getResources() {
        // When fontScale is not exactly 1, for example 1.3, the Resources are updated in place
        // with a default Configuration, so the system text size does not enlarge this app's text.
        // setToDefaults also resets the other configuration fields, not only fontScale.
        Resources res = super.getResources();
        android.content.res.Configuration config=new android.content.res.Configuration();
        if(res.getConfiguration().fontScale!=1){//非默认值
            config.setToDefaults();
            res.updateConfiguration(config,res.getDisplayMetrics());
        }
        return res;
    }


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE blocks screenshots and showing the window on non-secure displays; Constant
        // switches it on with the value 1.
        if (Constant.getValue("FLAG_SECURE", 0) == 1) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        //手机端屏幕锁定
        if (!Constant.PAD_FLAG()) {
            // Phones are locked to portrait, and when PAD_FLAG() is true the orientation is left
            // as it is.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The status bar colour is only set on API 23 and above. bg_mode 0 uses title_bg and any
        // other value uses a dark colour; the boolean tells StatusBarCompat whether the bar is
        // light.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getSharedPreferences("oa_preference", Context.MODE_PRIVATE).getInt("bg_mode", 0) == 0) {
                StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.title_bg), true);
            } else {
                StatusBarCompat.setStatusBarColor(this, Color.parseColor("#001830"), false);
            }
        }
        // Cleared so that the first onResume attaches the title bar.
        isConfigure = false;

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume and unregistered in onPause, so only the resumed activity
        // finishes on the back-click broadcast.
        LocalBroadcastManager.getInstance(this).registerReceiver(mBackBtnReceiver, new IntentFilter("cn.com.quarelor.im.action_bar_back_click"));
        // The attach runs once per instance, on the first resume, after the subclass's
        // setContentView; the subclass layout must therefore contain the action_bar view.
        if (isConfigure) return;
        if (this instanceof ConfigureTitleBar) {
            isConfigure = true;
            ActionBarService.getInstance().attach((ConfigureTitleBar) this, findViewById(cn.com.quarelor.oa.R.id.action_bar));
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBackBtnReceiver);
    }

    @Override
    protected void onDestroy() {
        dismissProgressDialog();
        super.onDestroy();
        ActionBarService.getInstance().releaseReference();
    }

    protected void showProgressDialog(String msg) {
        // The message is only set when the dialog is created, so a later call with a different msg
        // keeps the first text unless setProgressDialogMsg is used.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(msg);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    protected void setProgressDialogMsg(String msg) {
        if (progressDialog != null) {
            progressDialog.setMessage(msg);
        }
    }

    protected void setProgressDialogMsg(int id) {
        if (progressDialog != null) {
            progressDialog.setMessage(getString(id));
        }
    }

    protected void showProgressDialog(int id) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(id));
        }
        // Unlike the String overload, this one refreshes the message each time it shows a dialog
        // that is not already showing.
        if (!progressDialog.isShowing()) {
            progressDialog.setMessage(getString(id));
            progressDialog.show();
        }
    }

    protected void dismissProgressDialog() {
        // onDestroy calls this before super.onDestroy, so the dialog closes while the activity
        // still exists.
        if (progressDialog != null&&progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    protected ProgressDialog progressDialog;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the slide-right transition after the default back handling.
        overridePendingTransition(R.anim.push_right_in,
                R.anim.push_right_out);
    }

    private BroadcastReceiver mBackBtnReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Finishes with the same transition as a hardware back press.
            finish();
            overridePendingTransition(R.anim.push_right_in,
                    R.anim.push_right_out);
        }
    };
}
