/*
 * Shown when the session is lost. It posts a DisconnectEvent and shows a non-cancellable dialog
 * with either the "model" extra or a default kicked message. Confirming clears the stored login
 * keys and the IM caches, then opens a login activity chosen by config flags. onKeyDown consumes
 * keys, so the dialog's OK button is the way out.
 */
package cn.com.quarelor.ldbook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.event.DisconnectEvent;
import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.push.TruePushManager;
import cn.com.quarelor.ldbook.widget.TwDialogBuilder;
import cn.com.quarelor.oa.tools.Constant;

import de.greenrobot.event.EventBus;

public class DialogActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subscribers hear about the disconnect before the dialog appears.
        EventBus.getDefault().post( new DisconnectEvent());
        String kick=getIntent().getStringExtra("model");
        // With no "model" extra the default kicked text is used and push is left on; any supplied
        // text also turns push off.
        if(TextUtils.isEmpty(kick)){
        	kick=getResources().getString(R.string.kicked);
        }else{
        	TruePushManager.getInstance().off();
        }
        TwDialogBuilder twDialog = new TwDialogBuilder(this).setTitle(R.string.attention)
                .setMessage(kick)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goToLogin();
                    }
                }).setCancelable(false);
        Dialog dialog = twDialog.create();
        dialog.show();
    }
    
    @SuppressLint("NewApi")
	private void goToLogin() {
		SharedPreferences mPreferences = this.getSharedPreferences("LOGIN_PREFERENCE", MODE_PRIVATE);
		SharedPreferences.Editor mEditor = mPreferences.edit();
		// Only these login keys are dropped; other entries in LOGIN_PREFERENCE remain.
		mEditor.remove("uid");
		mEditor.remove("urealname");
		mEditor.remove("csid");
		mEditor.remove("version_id");
		// isKick is reset to false, and the app-wide logged-out flag is set before the commit.
		mEditor.putBoolean("isKick", false);
		MyApp.getInstance().setLoginOut(true);
		mEditor.commit();
		// 清空聊天联系人缓存
		IMCache.getInstance().clearPersons();
		IMCache.getInstance().clearContactsCache();
		IMCache.getInstance().clearAll();

		Intent intent;
		// Either setting opens the LoginActivity in cn.com.quarelor.activity by class name;
		// otherwise the one in this package is used.
		if (Constant.getValue("TO_LOGIN_TYPE", 0) == 1) {

			intent = new Intent();
			intent.setClassName(getApplicationContext().getPackageName(), "cn.com.quarelor.activity.LoginActivity");
		} else if (Constant.getValue("LoginVPN", 0) == 1) {
			intent = new Intent();
			intent.setClassName(getApplicationContext().getPackageName(), "cn.com.quarelor.activity.LoginActivity");
		} else {
			intent = new Intent(getApplicationContext(), LoginActivity.class);
		}
		// On API 16 and up, finishAffinity closes this task's activities and the intent carries no
		// flags. On older versions the new-task and clear-task flags give the same cleared back
		// stack.
		if (Build.VERSION.SDK_INT >= 16) {
			finishAffinity();
		} else {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			finish();
		}
		startActivity(intent);
	}
    

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Returning true consumes every key event that reaches the activity, including back.
        return true;
    }
}
