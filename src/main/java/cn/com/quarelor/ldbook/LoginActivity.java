/*
 * Runs the sign-in screen. onCreate either leaves before the form is built (a configured USER_ID,
 * a saved session, or an isKick flag) or sets the form up and fills it from the LOGIN_PREFERENCE
 * store. A tap on the login button goes through the permission and input checks to
 * requestIpConfig. That method either calls one of the configured login variants directly, or
 * first fetches a server list from C.CHECK_URL, applies the chosen entry to MyApp and then calls
 * login with its cid. The response callbacks write the returned account into MyApp, MyOAApp and
 * LOGIN_PREFERENCE, then open MainTabActivity and finish. The loginProgressdialog field is created
 * in requestIpConfig or requestIpConfig_yk and dismissed by whichever callback ends the attempt.
 */
package cn.com.quarelor.ldbook;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.com.quarelor.gctx.R;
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
import cn.com.quarelor.ldbook.util.AvatarUtil;
import cn.com.quarelor.ldbook.util.C;
import cn.com.quarelor.ldbook.util.CommonUtils;
import cn.com.quarelor.ldbook.util.CrashHandler;
import cn.com.quarelor.ldbook.util.PreferencesUtils;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.ldbook.util.UtilsHelper;
import cn.com.quarelor.ldbook.widget.TwDialogBuilder;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.activity.WebActivity;
import cn.com.quarelor.oa.tools.ApiUtil;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.LocalLogUtil;

import com.activeandroid.query.Delete;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.MyAsyncHttpResponseHandler;
import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.tencent.bugly.crashreport.CrashReport;
import com.zhy.http.okhttp.OkHttpUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Bound by ButterKnife.bind in onCreate, so it stays null on the early-exit paths that return
	 * before binding. Its trimmed text is the username for every login request except login_yk,
	 * which takes its name as a parameter.
	 */
	@Bind(R.id.username)
	public EditText nameText;
	/**
	 * Sent untrimmed by login, login_OA and loginSupervisor. loginClick stores a trimmed copy
	 * under pass, so a password with surrounding spaces is saved differently from how it was sent.
	 */
	@Bind(R.id.password)
	public EditText passText;

	String url;
	@Bind(R.id.image_wenan)
	public ImageView iamgeWenan;
	/**
	 * Its checked state decides the rememberFlag written after a successful login. LoadUserDate
	 * later reads that flag to choose which stored password key fills the form.
	 */
	@Bind(R.id.check_savepwd)
	public CheckBox cb_savepwd;

	/**
	 * Keys in LOGIN_PREFERENCE written after a successful login. VID_KEY holds the server's vid as
	 * text, LEVEL_KEY the levels string, OLEVELS the olevels string and LEVEL the numeric level
	 * converted to text.
	 */
	public static final String VID_KEY = "new_vid";
	public static final String LEVEL_KEY = "levels_key";
	public static final String OLEVELS = "olevels";
	public static final String LEVEL = "level";
	/**
	 * Read with a default of true, so the statement dialog keeps appearing on each launch until
	 * its positive button commits false.
	 */
	public static final String firstLauncher_key = "firstLauncher";
	@Bind(R.id.but_login)
	public Button btn_login;

	/**
	 * Holds the set-password dialog from setPassDialog. postPassword and pass_OA dismiss it after
	 * a successful change, and onDestroy dismisses it if it is still set.
	 */
	private Dialog mDialog;
	/**
	 * Shown while the registerByPhone request runs, and dismissed by its success and error
	 * branches.
	 */
	private Dialog registerProgressdialog;
	/**
	 * Progress dialog for one login attempt, replaced each time requestIpConfig or
	 * requestIpConfig_yk runs. Several callbacks dismiss it without a null check, so those paths
	 * require that one of those two methods created it first.
	 */
	private Dialog loginProgressdialog;

	/**
	 * Last URLs built by loginSupervisor or login_OA, and by login_JJTX. They are kept as fields
	 * rather than locals but are only read right after being built.
	 */
	String login_oa_url = null, login_sso_url = null;
	/**
	 * Read once when the activity is constructed, with -1 as the default. A value of 0 hides the
	 * register button, and any other value shows the forgot-password button. A value of 1 routes
	 * IDS logins through loginSupervisor unless CHINESE_LOGIN is 1.
	 */
	private int mFlagSupervisor = Constant.getValue("FLAG_SUPERVISOR", -1);
	/**
	 * Replaced by the Gson-parsed data array on each successful login. Only element 0 is used, and
	 * an empty array never reaches the parse because of the length check.
	 */
	private List<LoginModel> loginModels_list = new ArrayList<LoginModel>();;
	/**
	 * Supplies FACE_LOGIN_NAME and FACE_PASSWORD in onActivityResult and receives the un and pd
	 * keys from loginClick after each form login.
	 */
	private NameKeyStorage nks = new NameKeyStorage();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.login_activity);

		// Crash reporting starts only when a BUGLY key is configured, and the app's own
		// CrashHandler is removed right afterwards.
		if (!TextUtils.isEmpty(Constant.getValue("BUGLY"))) {
			CrashReport.initCrashReport(getApplicationContext(),
					Constant.getValue("BUGLY"), false);
			CrashHandler.getInstance().removeCrashHandler();
		}
		// Clears the launcher badge count to zero whenever this screen is created, before any
		// early exit.
		ShortcutBadger.applyCount(this, 0);

		// A configured USER_ID skips the form entirely. debugJump installs an account holding only
		// that id and opens the main screen, and the return stops the remaining setup.
		String user_id = Constant.getValue("USER_ID");
		if (!TextUtils.isEmpty(user_id)) {
			debugJump(user_id);
			return;
		} else {
			// loginNext may start MainTabActivity and call finish(), but onCreate does not return
			// here. The rest of setup, including the isKick check below, still runs on the
			// finishing activity.
			loginNext();
		}
		final SharedPreferences preferences = getSharedPreferences(
				"LOGIN_PREFERENCE", MODE_PRIVATE);

		traffic = getSharedPreferences("traffic", MODE_PRIVATE);
		// With isKick set, the user goes straight to MainTabActivity before any view is bound, and
		// the OA account is cleared first when REQUEST_OA_ID is 1.
		if (preferences.getBoolean("isKick", false)) {
			Intent intent = new Intent(LoginActivity.this, MainTabActivity.class);
			if (Constant.getValue("REQUEST_OA_ID",0) == 1) {
				MyOAApp.getInstance().setAccount(null);
			}
			startActivity(intent);
			finish();
			return;
		}

		// Views are bound only at this point, after all the early exits, so the @Bind fields may
		// be used only from here on.
		ButterKnife.bind(this);

		// Passing false shows the optional LAUNCHER_BG image over the form and hides it again
		// after 1.5 s without navigating anywhere.
		showLauncher(false);

		// The form container, looked up by the name linearLayout at runtime, is narrowed and
		// centred. It becomes 60% of the screen width, or 90% when DEVICE is 1; for example, a
		// 1080 px screen gives 648 px, or 972 px.
		if(Constant.getValue("THEME_STYLE",0) == 1){
			int width = (int) (CommonUtils.getWidthPixels(this) * 0.6);
			if(Constant.getValue("DEVICE",0) == 1){
				width = (int) (CommonUtils.getWidthPixels(this) * 0.9);
			}
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			findViewById(getResources().getIdentifier("linearLayout","id",getPackageName())).setLayoutParams(layoutParams);
		}

		// The customized ID toggles the two title lines. zwtx and gctx make them visible, tongztx
		// makes them invisible while keeping their space, and other IDs leave the layout default.
		if("zwtx".equals(MyApp.getInstance().getCustomizedID())){
			findViewById(R.id.tv_one).setVisibility(View.VISIBLE);
			findViewById(R.id.tv_two).setVisibility(View.VISIBLE);
		}

		if("gctx".equals(MyApp.getInstance().getCustomizedID())){
			findViewById(R.id.tv_one).setVisibility(View.VISIBLE);
			findViewById(R.id.tv_two).setVisibility(View.VISIBLE);
		}
		if("tongztx".equals(MyApp.getInstance().getCustomizedID())){
			findViewById(R.id.tv_one).setVisibility(View.INVISIBLE);
			findViewById(R.id.tv_two).setVisibility(View.INVISIBLE);
		}
		TextView tv_one = (TextView) findViewById(R.id.tv_one);
		// The first title line shows app_full_name unless the configured app name contains the
		// given phrase. For xczwxt it then appends " V" and the versionName, giving for example
		// "Name V2.1", or "Name V" when the version lookup fails.
		if (!Constant.APP().contains("协同办公")) {
			tv_one.setText(getString(R.string.app_full_name));
		}
		if ("xczwxt".equals(MyApp.getInstance().getCustomizedID())) {
			tv_one.setText(getString(R.string.app_full_name) + " V" + getVersionString(this));
		}
		// 收起键盘
		findViewById(R.id.login_relative_layout)
				.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Returning false leaves the touch unconsumed, so hiding the keyboard on
						// ACTION_DOWN does not block the layout's own touch handling.
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
									.hideSoftInputFromWindow(nameText
											.getWindowToken(), 0);
							break;
						}
						return false;
					}
				});

		// The activity itself handles the login button through onClick(View), which compares ids
		// against R.id.but_login.
		btn_login = (Button) findViewById(R.id.but_login);
		btn_login.setOnClickListener(this);

		// The register button is looked up by name, and a result of 0 means the layout has no such
		// view, so nothing is hidden.
		if (mFlagSupervisor == 0) {
			int btn_register = getResources().getIdentifier("btn_register", "id", getPackageName());
			if (btn_register != 0)
				findViewById(btn_register).setVisibility(View.GONE);
		} else {
			// The forgot-password link exists only in layouts that contain button2. It opens
			// WebActivity at PASS_URL with a fixed title.
			if (findViewById(R.id.button2) != null) {
				findViewById(R.id.button2).setVisibility(View.VISIBLE);
				findViewById(R.id.button2).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(LoginActivity.this,
										WebActivity.class);
								intent.putExtra("title", "找回密码");
								intent.putExtra("urladdress",
										Constant.getValue("PASS_URL"));
								startActivity(intent);
							}
						});
			}
		}

		// 游客登录：申请游客账号
		findViewById(R.id.btn_yk).setVisibility(View.VISIBLE);
		// The button is always shown. Tapping it calls getykId, which asks the server for an
		// account for this device and logs in with it through requestIpConfig_yk.
		findViewById(R.id.btn_yk).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getykId();
			}
		});

		// 判断是否有网络
		UtilsHelper.haveInternet();
		// 若为保存了用户信息则载入用户信息
		LoadUserDate();

		// Runs the APK update check against MyApp's update URL each time the form is built.
		checkApp();



		// Uses the saved account's icon when MyApp's account has one, and the local default
		// otherwise. MyApp.getInstance().getAccount() must be non-null at this point.
		image_icon = (ImageView) findViewById(R.id.image_icon);

		if (TextUtils.isEmpty(MyApp.getInstance().getAccount().getIcon())) {
			AvatarUtil.displayLoginLocalIcon(image_icon);
		} else {
			AvatarUtil.displayLoginIcon(MyApp.getInstance().getAccount()
					.getIcon(), image_icon);
		}

		// Shown only on a first launch, when MyApp allows the statement and the customized ID is
		// zwtx. Accepting clears firstLauncher, and cancelling finishes the activity.
		if (isFirstLauncher() && MyApp.getInstance().isShowStatement() && "zwtx".equals(MyApp.getInstance().getCustomizedID())) {
			showStatementDialog();
		}
		iamgeWenan.setImageResource(R.drawable.wenan);
		
		// An optional eye icon found by name. When ifclick is true the password is masked, so a
		// tap reveals it and switches to eye_blue; the next tap masks it again. Both branches put
		// the cursor back at the end of the text.
		final ImageView ifshowpass = (ImageView) findViewById(getResources().getIdentifier("ifshowpass","id",getPackageName()));
		if(ifshowpass != null){
			ifshowpass.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (ifclick) {
						ifclick = false;
						ifshowpass.setImageResource(R.drawable.eye_blue);
						// 显示
						passText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
						// 光标移动到最后
						passText.setSelection(passText.getText().length());
					} else {
						ifclick = true;
						// 隐藏
						ifshowpass.setImageResource(R.drawable.eye);
						passText.setTransformationMethod(PasswordTransformationMethod.getInstance());
						// 光标移动到最后
						passText.setSelection(passText.getText().length());
					}
				}
			});
		}
		
	}

	/**
	 * Skips the form for a saved session. When a username is stored and MyApp is not in the
	 * logged-out state, it registers push and opens MainTabActivity, forwarding the imgPath extra.
	 * Otherwise it returns without doing anything.
	 */
	private void loginNext() {
		final SharedPreferences preferences = this.getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
		final String userName = preferences.getString("username", "");
		if (MyApp.getInstance().isLoginOut() || TextUtils.isEmpty(userName)) {
			return;
		}

		PushSDK.getInstance(). registerApp(true);
		Intent intent = new Intent(this, MainTabActivity.class);
		intent.putExtra("imgPath", getIntent().getStringExtra("imgPath"));
		if (Constant.getValue("REQUEST_OA_ID",0) == 1) {
			MyOAApp.getInstance().setAccount(null);
		}
		startActivity(intent);
		finish();
	}

	/**
	 * Builds a PersonModel that has only the user id, with empty cid, username and vid, and copies
	 * the id into a fresh OA account. The main screen then starts without any server login.
	 */
	private void debugJump(String user_id) {
		PersonModel personModel = new PersonModel(user_id, "");
		personModel.setCid("");
		personModel.setUsername("");
		personModel.setVid("");
		MyApp.getInstance().setAccount(personModel);

		cn.com.quarelor.oa.models.PersonModel newPersonModel = new cn.com.quarelor.oa.models.PersonModel();
		newPersonModel.setUserId(personModel.getUserid());
		newPersonModel.setUserName(personModel.getUsername());
		MyOAApp.getInstance().setAccount(newPersonModel);
		startActivity(new Intent(this, MainTabActivity.class));
		finish();
	}

	/**
	 * Does nothing when the layout lacks the img view or LAUNCHER_BG is empty. The drawable is
	 * resolved from that config name at runtime. After 1500 ms, a jump value of true goes on to
	 * jumpMain, and false only hides the image.
	 */
	private void showLauncher(final boolean jump) {
		final ImageView launcerImg = (ImageView) findViewById(R.id.img);
		if (launcerImg == null || TextUtils.isEmpty(Constant.getValue("LAUNCHER_BG"))) {
			return;
		}
		launcerImg.setVisibility(View.VISIBLE);
		launcerImg.setScaleType(ImageView.ScaleType.FIT_XY);
		// The height keeps a 720:1281 ratio to the screen width, using integer division. A 720 px
		// wide screen gives 1281 px, and a 1080 px screen gives 1383480 / 720 = 1921 px.
		int height = Utils.getScreenWidth(LoginActivity.this) * 1281 / 720;
		launcerImg.setLayoutParams(new RelativeLayout.LayoutParams(Utils.getScreenWidth(LoginActivity.this), height));
		Resources resources = getResources();
		int identifier = resources.getIdentifier(Constant.getValue("LAUNCHER_BG"), "drawable", getPackageName());
		launcerImg.setImageResource(identifier);
		launcerImg.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (jump) {
					jumpMain();
				} else {
					launcerImg.setVisibility(View.GONE);
				}
			}
		}, 1500);
	}

	/**
	 * Same navigation as the tail of loginNext but without its checks: registers push, opens
	 * MainTabActivity with imgPath, and clears the OA account when REQUEST_OA_ID is 1.
	 */
	private void jumpMain() {
		PushSDK.getInstance().  registerApp(true);
		Intent intent = new Intent(this, MainTabActivity.class);
		intent.putExtra("imgPath", getIntent().getStringExtra("imgPath"));
		if (Constant.getValue("REQUEST_OA_ID",0) == 1) {
			MyOAApp.getInstance().setAccount(null);
		}
		startActivity(intent);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private SharedPreferences traffic;
	private ImageView image_icon;
	/**
	 * True while the password is masked, which is the state the field starts in.
	 */
	private boolean ifclick = true;

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Request 1999 with result code 0 fills the form from FACE_LOGIN_NAME and FACE_PASSWORD in nks
	 * and logs in through requestIpConfig. If either value is empty, only the zwryxx message is
	 * shown.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 0 && requestCode == 1999) {
			if (TextUtils.isEmpty(nks.getString("FACE_LOGIN_NAME")) ||
					TextUtils.isEmpty(nks.getString("FACE_PASSWORD"))) {
				ToastUtil.showMessage(LoginActivity.this, getString(R.string.zwryxx));
				return;
			}

			nameText.setText(nks.getString("FACE_LOGIN_NAME"));
			passText.setText(nks.getString("FACE_PASSWORD"));

			if (checkInput()) {
				requestIpConfig();
			}
		}
	}
	
	/**
	 * Dismisses a set-password dialog that is still open, so it does not outlive the activity's
	 * window.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mDialog != null)
			mDialog.dismiss();
	}

	/**
	 * The dialog cannot be cancelled by back or outside taps, so the user must choose. Cancel
	 * finishes the activity, and OK commits firstLauncher as false so the dialog is not shown
	 * again.
	 */
	private void showStatementDialog() {
		TwDialogBuilder dialogBuilder = new TwDialogBuilder(this);
		dialogBuilder.setTitle(R.string.attention)
				.setStateMessage(R.string.statement).setCancelable(false)
				.setNegativeButton(R.string.cancel, new Dialog.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).setPositiveButton(R.string.ok, new Dialog.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						SharedPreferences preferences = getSharedPreferences(
								"LOGIN_PREFERENCE", Context.MODE_PRIVATE);
						preferences.edit().putBoolean(firstLauncher_key, false)
								.commit();
					}
				}).create().show();
	}

	/**
	 * Returns true when the key has never been written.
	 */
	private boolean isFirstLauncher() {
		SharedPreferences preferences = getSharedPreferences("LOGIN_PREFERENCE",
				Context.MODE_PRIVATE);
		return preferences.getBoolean(firstLauncher_key, true);
	}

	/**
	 * Delegates to UpdateApk's XML check using the update URL from MyApp.
	 */
	private void checkApp() {
		UpdateApk updateApk = new UpdateApk(this, MyApp.getInstance()
				.getUpAPKUrl());
		updateApk.xmlCheckAPP();
	}

	// 去掉地址中的查询参数，避免密码写入日志
	private static String withoutQuery(String url) {
		if (url == null) {
			return null;
		}
		int index = url.indexOf('?');
		return index < 0 ? url : url.substring(0, index);
	}

	/**
	 * Main login request for one server cid (ipindex). In IDS mode the password comes from
	 * MyApp.LoginIDSPassWord, and with CHINESE_LOGIN the username is the loginname that login_JJTX
	 * saved. Device details are appended to the query, and the response handler builds the
	 * account, saves it, and finishes through loginClick or the set-password dialog.
	 */
	public void login(final String ipindex) throws Exception {
		// 获取用户名密码
		final String password = passText.getText().toString();
		final String username = nameText.getText().toString().trim();
		String url = "";

		// IDS 登陆
		if (MyApp.getInstance().LoginIsIDS()) {
			if (Constant.getValue("CHINESE_LOGIN",0) == 1) {
				SharedPreferences preferences2 = getSharedPreferences(
						"LOGIN_PREFERENCE", Context.MODE_PRIVATE);
				String loginname = preferences2.getString("loginname", "");
				String password_ids = MyApp.getInstance().LoginIDSPassWord();
				url = String.format(MyApp.getInstance().getHttpBaseUrl() + "api/userlogin?username=%s&password=%s&cid=%s",
						Uri.encode(loginname), Uri.encode(password_ids), ipindex);
			} else {
				String password_ids = MyApp.getInstance().LoginIDSPassWord();
				url = String.format(MyApp.getInstance().getHttpBaseUrl() + "api/userlogin?username=%s&password=%s&cid=%s",
						Uri.encode(username), Uri.encode(password_ids), ipindex);
			}
		} else {
			url = String.format(MyApp.getInstance().getHttpBaseUrl() + "api/userlogin?username=%s&password=%s&cid=%s",
					Uri.encode(username), Uri.encode(password), ipindex);
		}

		// Without a base URL no request is made, and only no_http_adress_tip is shown.
		if (!TextUtils.isEmpty(MyApp.getInstance().getHttpBaseUrl())) {
			String params = "";
			TelephonyManager telephonyManager = null;
			// The base query already contains '?', so each extra parameter starts with '&'. If any
			// step throws, for example getDeviceId without permission, the catch appends fixed
			// model and OS values and the current time in milliseconds as the deviceId.
			try {
				String phoneOS = Build.VERSION.RELEASE;
				String phoneModel = Build.MODEL;
				telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
				String imei_imsi = telephonyManager.getDeviceId();
				params = "&terminalType=" + "android" + "&phoneType="
						+ phoneModel.trim() + "&sysVersion=" + phoneOS.trim()
						+ "&deviceId=" + imei_imsi + "&appVersion="
						+ UpdateManager.getVersionCode2(LoginActivity.this);
				url = url + params;
			} catch (Exception e) {
				params = "&terminalType=" + "android" + "&phoneType="
						+ "HuaWeiMate9" + "&sysVersion=" + 7 + "&deviceId="
						+ System.currentTimeMillis() + "&appVersion="
						+ UpdateManager.getVersionCode2(LoginActivity.this);
				url = url + params;
				e.printStackTrace();
			}

			// Only the path is logged, because the query carries the username and password.
			Logger.w("==login_activity WEB_Server url:" + withoutQuery(url) + "");
			LocalLogUtil.saveTrue2SD(withoutQuery(url));

			OkHttpUtils.getInstance();
			OkHttpUtils.get().url(url).build()
					.execute(new MyJsonHttpResponseHandler() {
						@Override
						public void onSuccess(JSONObject response) {
							try {
								Logger.w("==login_activity WEB_Server onSuccess == " + response.toString());
								// success true dismisses the dialog at once. The account is built
								// only from a non-empty data array, so a successful response with
								// no data ends silently.
								if (response.getBoolean("success")) {
									if (loginProgressdialog != null)
										loginProgressdialog.dismiss();
									if (response.has("data")) {
										JSONArray jsonArray = response.getJSONArray("data");
										if (jsonArray.length() >= 1) {
											Gson gson = new GsonBuilder().create();
											loginModels_list = gson.fromJson(
													jsonArray.toString().trim(),
													new TypeToken<List<LoginModel>>() {
													}.getType());
											LoginModel loginModel = loginModels_list.get(0);

											// The account's cid is the ipindex this request used,
											// and its csid comes from the server's cid field. The
											// password kept is the one typed, not the IDS password
											// that may have been sent.
											PersonModel personModel = new PersonModel(
													loginModel.getUid(),
													String.valueOf(loginModel.getUrealname()));
											personModel.setSipname("");
											personModel.setPassword(password);
											personModel.setSiphost(MyApp.getInstance().getSocketHost());
											personModel.setCid(ipindex);
											personModel.setCsid(String.valueOf(loginModel.getCid()).toString());
											personModel.setUsername(username);
											personModel.setIcon(loginModel.getIcon());
											personModel.setVid(String.valueOf(loginModel.getVid()));
											//获取特殊人员权限
											if(jsonArray.getJSONObject(0).has("g")){
												personModel.setG(jsonArray.getJSONObject(0).getString("g"));
												SharedPreferences oaspecial = MyApp.getContext().getSharedPreferences("zwtinfo", Context.MODE_PRIVATE);
												SharedPreferences.Editor spEditor    = oaspecial.edit();
												//修改oaspecial判断标识
												if(Constant.getValue("SPECIAL_G_MESSAGE",0)==1){
													if((jsonArray.getJSONObject(0).getString("g")).equals("0")){
														spEditor.putBoolean("specialPerson",true);
													}else{
														spEditor.putBoolean("specialPerson",false);
													}
													spEditor.commit();
												}
											}
											SharedPreferences.Editor editor = getSharedPreferences(
													"LOGIN_PREFERENCE", Context.MODE_PRIVATE).edit();
											// 保存密级
											if (!loginModel.getLevels().equals("")) {
												String levels = loginModel.getLevels();
												personModel.setLevels(levels);
												editor.putString(LEVEL_KEY,levels);
											} else {
												editor.putString(LEVEL_KEY, "0");
												personModel.setLevels("0");
											}
											// 保存原始密级
											if (!"syj_zwtx".equals(MyApp.getInstance().getCustomizedID())) {
												if (!loginModel.getOlevels().equals("")) {
													String olevels = loginModel.getOlevels();
													personModel.setOlevels(olevels);
													editor.putString(OLEVELS,olevels);
												} else {
													editor.putString(OLEVELS, "0");
													personModel.setOlevels("0");
												}
											}
											editor.putBoolean("CAN_CHANGE", false);
											// A level of 0 is written as the string "0", and any
											// other level as its decimal text; for example, 3 is
											// stored as "3".
											if (loginModel.getLevel() != 0) {
												String level = String.valueOf(loginModel.getLevel());
												personModel.setLevel(level);
												editor.putString(LEVEL,level);
											} else {
												editor.putString(LEVEL, "0");
												personModel.setLevel("0");
											}
											editor.putBoolean("CAN_CHANGE", false);

											// The IM account is installed before the OA account
											// copies its id, name and username. An existing OA
											// account keeps its other fields, such as the
											// department name.
											MyApp.getInstance().setAccount(personModel);

                                            // OA系统登录
								    		cn.com.quarelor.oa.models.PersonModel oaPerson = MyOAApp.getInstance().getAccount();
								    		if (oaPerson == null) {
												oaPerson = new cn.com.quarelor.oa.models.PersonModel();
											}
								    		oaPerson.setUserId(personModel.getUserid());
								    		oaPerson.setRealName(personModel.getName());
								    		oaPerson.setUserName(personModel.getUsername());
								    		MyOAApp.getInstance().setAccount(oaPerson);

											// Nothing in this editor is committed here. loginClick
											// commits it, or else the set-password dialog's
											// buttons do through postPassword, pass_OA or button2.
											// If that dialog is dismissed, nothing is saved.
											editor.putBoolean("isonline", true);
											editor.putString("uid", loginModel.getUid());
											editor.putString("urealname",loginModel.getUrealname());
											editor.putString("csid",String.valueOf(loginModel.getCsid()));
											editor.putString("cid", ipindex);
											editor.putString("icon",loginModel.getIcon());
											editor.putString(VID_KEY,String.valueOf(loginModel.getVid()));
											// A vtype of 0 leaves any previously stored
											// version_type in place.
											if (loginModel.getVtype() != 0)
												editor.putInt("version_type", loginModel.getVtype());

											// A password that passes UtilsHelper.checkPassword
											// goes straight to loginClick. Otherwise the
											// set-password dialog forces a change, unless
											// LOGIN_PASSWORD is configured as 0; its default is 1.
											if (UtilsHelper.checkPassword(passText.getText().toString().trim())) {
												loginClick(editor);
											} else {
												if (Constant.getValue("LOGIN_PASSWORD",1) == 0) {
													loginClick(editor);
												} else {
													setPassDialog(editor);
												}
											}

										}
									}

								} else if (response.has("error") && response.getInt("error") != 0
										&& !response.getBoolean("success")) {
									if (loginProgressdialog != null)
										loginProgressdialog.dismiss();
									switch (response.getInt("error")) {
										case -1:
											Toast.makeText(LoginActivity.this, getResources().getString(R.string.csbwz), Toast.LENGTH_SHORT).show();
											break;
										case -2:
											Toast.makeText(LoginActivity.this, getString(R.string.im_closed_tip), Toast.LENGTH_SHORT).show();
											break;
										case -3:
											registerByPhone(nameText.getText().toString().trim());
											break;
										case -4:
											Toast.makeText(LoginActivity.this, getResources().getString(R.string.wbdqlxgly), Toast.LENGTH_SHORT).show();
											break;
										case -5:
											Toast.makeText(LoginActivity.this, getResources().getString(R.string.yhmhmmcw), Toast.LENGTH_SHORT).show();
											break;
										default:
											break;
									}
								} else {
									// This branch covers any other failure. The server message is
									// shown as is when it contains the close string, and yhmmmyzsb
									// otherwise. A missing message key throws into the catch
									// below.
									String msg = response.getString("message");
									if (msg.contains(getResources()
											.getString(R.string.close))) {
										Toast.makeText(LoginActivity.this, msg,
												Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(
												LoginActivity.this,
												getResources()
														.getString(
																R.string.yhmmmyzsb),
												Toast.LENGTH_SHORT).show();
									}
									if (loginProgressdialog != null)
										loginProgressdialog.dismiss();
								}
							} catch (Exception e) {
								e.printStackTrace();
								Logger.e("==login_activity WEB_Server Exception == "+ e.getMessage());
								if (loginProgressdialog != null)
									loginProgressdialog.dismiss();
								Toast.makeText(LoginActivity.this, getResources().getString(R.string.dlsbqtccs),Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailure(Throwable e) {
							// Network failure dismisses the dialog and shows connect_fail_tip. No
							// retry is made.
							super.onFailure(e);
							Logger.w("==login_activity WEB_Server onFailure == "+ e.toString() + "");
							if (loginProgressdialog != null)
								loginProgressdialog.dismiss();
							ToastUtil.showMessage(LoginActivity.this,R.string.connect_fail_tip);
						}
					});
		} else {
			ToastUtil.showMessage(this, R.string.no_http_adress_tip);
		}

	}

	// 登录点击事件
	public void loginClick(SharedPreferences.Editor editor) {
		// Both branches store username and pass. They differ in rememberFlag, and in lastpass
		// being untrimmed when the box is checked but trimmed when it is not.
		if (cb_savepwd.isChecked()) {
			editor.putString("username", nameText.getText().toString().trim());
			editor.putString("pass", passText.getText().toString().trim());
			editor.putString("lastpass", passText.getText().toString());
			editor.remove("rememberFlag");
			editor.putBoolean("rememberFlag", true);

		} else {
			editor.putString("username", nameText.getText().toString().trim());

			editor.putString("pass", (passText.getText().toString().trim()));
			editor.putString("lastpass", (passText.getText().toString().trim()));
			editor.remove("rememberFlag");
			editor.putBoolean("rememberFlag", false);

		}
		nks.putString("un", nameText.getText().toString().trim());
		nks.putString("pd", passText.getText().toString().trim());
		editor.putBoolean("login_action_self", false);
		editor.commit();
		MyApp.getInstance().setLoginOut(false);
		setResult(1);
		finish();

		PushSDK.getInstance().registerApp(false);
		String dataString = getIntent().getDataString();
		// When the activity was started with a data URI, that URI is opened with ACTION_VIEW
		// instead of the main screen, and the OA reset below is skipped.
		if (!TextUtils.isEmpty(dataString)) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(dataString)));
			finish();
			return;
		}
		Intent intent = new Intent(LoginActivity.this, MainTabActivity.class);
		MyApp.getInstance().setCurrentConversationId("");
		intent.putExtra("imgPath", getIntent().getStringExtra("imgPath"));
		startActivity(intent);

		// Clears the OA account after MainTabActivity has been started, when REQUEST_OA_ID is 1.
		if (Constant.getValue("REQUEST_OA_ID",0) == 1) {
			MyOAApp.getInstance().setAccount(null);
		}
	}

	// 督办机制登录
	public void loginSupervisor() {

		// Logs into the ERSUNSHINE_URL service with the typed credentials. msg "success" fills a
		// fresh OA account from the data fields guid, userName, project_guid, project_name and
		// station, then continues with login("1") for the IM side. "fail" and "uncheck" show
		// toasts and dismiss the dialog.
		login_oa_url = String
				.format(Constant.ERSUNSHINE_URL() + "mobile_registerLogin.do?loginName=%s&password=%s",
						Uri.encode(nameText.getText().toString().trim()), Uri.encode(passText
								.getText().toString()));
		OkHttpUtils.getInstance();
		OkHttpUtils.get().url(login_oa_url).build()
				.execute(new MyJsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject response) {
						super.onSuccess(response);
						try {
							Logger.i(">>>>>Supervisor login success == " + response.toString());
							String msg = response.getString("msg");
							if(msg.equals("success")){
								JSONObject jsonObject = response.getJSONObject("data");
								cn.com.quarelor.oa.models.PersonModel oaPerson = new cn.com.quarelor.oa.models.PersonModel();
								oaPerson.setUserId(jsonObject.getString("guid"));
								oaPerson.setRealName(jsonObject.getString("userName"));
								oaPerson.setWebId(jsonObject.getString("project_guid"));
								oaPerson.setDepartName(jsonObject.getString("project_name"));
								oaPerson.setStation(jsonObject.getString("station"));

								MyOAApp.getInstance().setAccount(oaPerson);
								// message 和 oa 同时登录：IM 登录后进入主界面
								login("1");

							}else if(msg.equals("fail")){
								Toast.makeText(LoginActivity.this, "用户名或密码错误", Toast.LENGTH_SHORT).show();
								loginProgressdialog.dismiss();
								return;
							}else if(msg.equals("uncheck")){
								Toast.makeText(LoginActivity.this,"账号暂未审核或审核不通过，请联系项目经理", Toast.LENGTH_SHORT).show();
								loginProgressdialog.dismiss();
								return;
							}
							
						} catch (Exception e) {
							e.printStackTrace();
							Logger.e("==login_activity WEB_Server Exception == "+ e.getMessage());
							Toast.makeText(LoginActivity.this, "登录出错，请退出重试！",Toast.LENGTH_SHORT).show();
							if (loginProgressdialog != null)
								loginProgressdialog.dismiss();
						}
					}

					@Override
					public void onFailure(Throwable e) {
						super.onFailure(e);
						Logger.w("==login_activity WEB_Server onFailure == "+ e.toString() + "");
						if (loginProgressdialog != null)
							loginProgressdialog.dismiss();
						ToastUtil.showMessage(LoginActivity.this, "服务器连接失败");
					}
				});
	}

	/**
	 * Chooses the OA login URL template in priority order: SSO_URL containing TrueIDS, then
	 * CHINESE_LOGIN using the saved loginname instead of the typed name, then TRUEIDS_LOGININ,
	 * then the plain C.OA_LOGIN.
	 */
	public void login_OA(final String index) throws Exception {
		// 获取用户名密码
		final String password = passText.getText().toString();
		final String username = nameText.getText().toString().trim();

		if (Constant.getValue("SSO_URL").contains("TrueIDS")) {
			login_oa_url = String.format(C.OA_TRUEIDS, Uri.encode(username), Uri.encode(password));
		} else if (Constant.getValue("CHINESE_LOGIN",0) == 1) {
			SharedPreferences preferences2 = getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
			String loginname = preferences2.getString("loginname", "");
			login_oa_url = String.format(C.OA_TRUEIDS_LOGININ, Uri.encode(loginname), Uri.encode(password));
		} else if (Constant.getValue("TRUEIDS_LOGININ",0) == 1) {
			login_oa_url = String.format(C.OA_TRUEIDS_LOGININ, Uri.encode(username), Uri.encode(password));
		}else {
			login_oa_url = String.format(C.OA_LOGIN, Uri.encode(username),
					Uri.encode(password));
		}
		// Only the path is logged and saved to LocalLogUtil, keeping the credentials out of the
		// log.
		Logger.w("==login_OA WEB_Server url : " + withoutQuery(login_oa_url));
		LocalLogUtil.saveTrue2SD(withoutQuery(login_oa_url));
		OkHttpUtils.getInstance();
		OkHttpUtils.get().url(login_oa_url).build()
				.execute(new MyJsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject response) {
						super.onSuccess(response);
						try {
							Logger.w("==login_OA JSON onSuccess == "+ response.toString());
							String success = response.getString("success");
							// success is read with getString, so both a JSON boolean true and the
							// string "true" match. The OA account is updated in place when one
							// exists, or created otherwise.
							if (success.equals("true")) {
								cn.com.quarelor.oa.models.PersonModel oaPerson = MyOAApp.getInstance().getAccount();
								if (oaPerson == null) {
									oaPerson = new cn.com.quarelor.oa.models.PersonModel();
								}
								oaPerson.setDepartName(response.getString("departmentName"));
								oaPerson.setUserId(response.getString("userid"));
								oaPerson.setRealName(response.getString("realname"));
								MyOAApp.getInstance().setAccount(oaPerson);
								// When chat is 0 the IM login is skipped. A minimal session with
								// cid index and vid "1" is written, loginClick completes it, and
								// MyApp's account is cleared afterwards. Otherwise lyg first
								// fetches the department flag through LYGmyDepartOpen, and other
								// IDs go straight to login("1").
								if (Constant.getValue("chat",1) == 0) {
									SharedPreferences preferences = getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
									SharedPreferences.Editor editor = preferences.edit();
									editor.putBoolean("isonline", true);
									editor.putString("uid",response.getString("userid"));
									editor.putString("urealname", response.getString("realname"));
									editor.putString("cid", index);
									editor.putString("icon", "");
									editor.putString("new_vid", "1");
									loginClick(editor);
									MyApp.getInstance().setAccount(null);
								} else {
									if("lyg".equals(MyApp.getInstance().getCustomizedID())){
										LYGmyDepartOpen(response.getString("userid"));
									}else{
										login("1");
									}
								}
							} else if (success.equals("false")) {
								Toast.makeText(LoginActivity.this, "用户名或密码错误",Toast.LENGTH_SHORT).show();
								loginProgressdialog.dismiss();
								return;
							}

						} catch (Exception e) {
							e.printStackTrace();
							Logger.e("==login_activity WEB_Server Exception == "+ e.getMessage());
							Toast.makeText(LoginActivity.this, "登录出错，请退出重试！",	Toast.LENGTH_SHORT).show();
							if (loginProgressdialog != null) {
								loginProgressdialog.dismiss();
							}
						}
					}

					@Override
					public void onResponse(String response) {
						// Also receives the raw body. A body that does not contain the text
						// success dismisses the dialog and shows a wrong-credentials toast.
						super.onResponse(response);
						Logger.w("==login_activity WEB_Server onFailure == "+ response + "");
						if (!response.contains("success")) {
							if (loginProgressdialog != null) {
								loginProgressdialog.dismiss();
							}
							ToastUtil.showMessage(LoginActivity.this,"用户名密码错误");
						}

					}

					@Override
					public void onFailure(Throwable e) {
						super.onFailure(e);
						Logger.w("==login_activity WEB_Server onFailure == "+ e.toString() + "");
						if (loginProgressdialog != null) {
							loginProgressdialog.dismiss();
						}
						ToastUtil.showMessage(LoginActivity.this, "服务器连接失败");
					}
				});
	}

	/**
	 * URL-encodes the name and password as UTF-8 for C.OA_SSO_JJTX. When the response's sussce
	 * flag is true, its loginname is committed to LOGIN_PREFERENCE before login_OA runs. The
	 * CHINESE_LOGIN branches of login_OA, login and pass_OA read it from there. A false flag shows
	 * the response's error text.
	 */
	public void login_JJTX(final String index) throws Exception {
		// 获取用户名密码
		final String password = passText.getText().toString();
		String username = nameText.getText().toString().trim();
		username = URLEncoder.encode(username, "utf-8");

		login_sso_url = String.format(C.OA_SSO_JJTX, username, URLEncoder.encode(password, "utf-8"));
		Logger.w("==login_OA WEB_Server url jjtx: " + withoutQuery(login_sso_url));
		OkHttpUtils.getInstance();
		OkHttpUtils.get().url(login_sso_url).build().execute(new MyJsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				try {
					Logger.w("==login_OA JSON onSuccess == "+ response.toString());
					boolean success = response.getBoolean("sussce");
					if (success) {
						String loginname = response.getString("loginname");
						SharedPreferences preferences2 = getSharedPreferences("LOGIN_PREFERENCE",Context.MODE_PRIVATE);
						SharedPreferences.Editor editor2 = preferences2.edit();
						editor2.putString("loginname", loginname);
						editor2.commit();
						login_OA("1");
					} else {
						String error = response.getString("error");
						Toast.makeText(LoginActivity.this, error, Toast.LENGTH_SHORT).show();
						loginProgressdialog.dismiss();
						return;
					}

				} catch (Exception e) {
					e.printStackTrace();
					Logger.e("==login_activity WEB_Server Exception == "+ e.getMessage());
					Toast.makeText(LoginActivity.this, "登录出错，请退出重试！",Toast.LENGTH_SHORT).show();
					if (loginProgressdialog != null)
						loginProgressdialog.dismiss();
				}
			}

			@Override
			public void onFailure(Throwable e) {
				if (loginProgressdialog != null)
					loginProgressdialog.dismiss();
				ToastUtil.showMessage(LoginActivity.this, "服务器连接失败");
			}
		});
	}

	/**
	 * Forces a new password when the current one fails checkPassword. button1 changes the password
	 * through pass_OA in IDS mode or through postPassword otherwise. button2 keeps the current
	 * password and completes the login itself, like loginClick but also setting MyApp's toLogin
	 * flag.
	 */
	private void setPassDialog(final SharedPreferences.Editor editor) {
		View view = LayoutInflater.from(this).inflate(R.layout.pass_dialog,null);
		final EditText newPass = (EditText) view.findViewById(R.id.new_pass);
		final EditText rePass = (EditText) view.findViewById(R.id.pass);
		view.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						String pass = newPass.getText().toString();
						// Accepts only a non-empty new password that equals the repeat field and
						// passes checkPassword. The dialog is dismissed right after the request is
						// sent, before its result arrives.
						if (!TextUtils.isEmpty(pass) && pass.equals(rePass.getText().toString())
								&& UtilsHelper.checkPassword(newPass.getText().toString())) {
							if (MyApp.getInstance().LoginIsIDS()) {
								pass_OA(editor,pass);
							} else {
								postPassword(editor, pass);
							}
							mDialog.dismiss();
						}else{
							// Shows the first rule that fails: fewer than 6 characters gives
							// pwdmin, more than 16 gives pwdmax, a mismatch gives newpwdnoyz, and
							// otherwise pwdnoright. For example, "abc12" (5 characters) gives
							// pwdmin, and an empty field (length 0) does too.
							String toastMsg = "";
							if (newPass.getText().toString().length() < 6) {
								toastMsg = LoginActivity.this.getResources().getString(R.string.pwdmin);
							} else if (newPass.getText().toString().length() > 16) {
								toastMsg = LoginActivity.this.getResources().getString(R.string.pwdmax);
							} else if (!newPass.getText().toString().equals(rePass.getText().toString())) {
								toastMsg = LoginActivity.this.getResources().getString(R.string.newpwdnoyz);
							} else if (!UtilsHelper.checkPassword(newPass.getText().toString())) {
								toastMsg = LoginActivity.this.getResources().getString(R.string.pwdnoright);
							}
							Toast.makeText(LoginActivity.this, toastMsg, Toast.LENGTH_LONG).show();
						}

					}
				});
		view.findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// The two branches differ only in rememberFlag. Both store the typed
						// password untrimmed as pass and lastpass.
						if (cb_savepwd.isChecked()) {
							
							editor.putString("username", nameText.getText().toString().trim());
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
						setResult(1);
						finish();
						PushSDK.getInstance().registerApp(false);
						MyApp.getInstance().setToLogin(true);
						String dataString = getIntent().getDataString();
						if (!TextUtils.isEmpty(dataString)) {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(dataString)));
							finish();
							return;
						}
						Intent intent = new Intent(LoginActivity.this,MainTabActivity.class);
						if (Constant.getValue("REQUEST_OA_ID",0) == 1) {
							MyOAApp.getInstance().setAccount(null);
						}
						MyApp.getInstance().setCurrentConversationId("");
						intent.putExtra("imgPath", getIntent().getStringExtra("imgPath"));
						startActivity(intent);
					}
				});
		mDialog = new AlertDialog.Builder(this).setTitle(R.string.set_pass)
				.setView(view).create();
		mDialog.show();
	}

	/**
	 * Posts uname, the old password from the form and the new one to api/editpswd while a spinning
	 * dialog shows. On success it saves the new password, deletes the ContactVersionModel rows for
	 * the account's cid and vid, commits, and opens the main screen. Push registration follows 2 s
	 * later.
	 */
	private void postPassword(final SharedPreferences.Editor editor,final String pass) {
		final Dialog dialog = new TwDialogBuilder(this)
				.setTitle(R.string.attention)
				.setMessage(
						LoginActivity.this.getResources().getString(
								R.string.chgingpwd)).setRotate().create();
		dialog.show();
		Map<String, String> params = new HashMap<String, String>();
		params.put("uname", MyApp.getInstance().getAccount().getUsername());
		params.put("opswd", passText.getText().toString());
		params.put("npswd", pass);
		OkHttpUtils.getInstance();
		OkHttpUtils.post().url(MyApp.getInstance().getHttpBaseUrl() + "api/editpswd")
				.params(params).build()
				.execute(new MyJsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject response) {
						try {
							dialog.dismiss();
							if (response.getBoolean("success")) {

								// With remember on, both pass and lastpass hold the new password.
								// With remember off, pass is cleared to "" and only lastpass keeps
								// it.
								if (cb_savepwd.isChecked()) {
									editor.putString("username", nameText
											.getText().toString().trim());
									editor.putString("pass", pass);
									editor.putString("lastpass", pass);
									editor.putBoolean("rememberFlag", true);

								} else {
									editor.putString("username", nameText
											.getText().toString().trim());
									editor.putString("pass", "");
									editor.putString("lastpass", pass);
									editor.putBoolean("rememberFlag", false);

								}
								MyApp.getInstance().setLoginOut(false);
								// Deletes the cached contact-version rows whose vcid and vid equal
								// the current account's cid and vid.
								new Delete().from(ContactVersionModel.class)
										.where("vcid=? and vid=?",
												MyApp.getInstance().getAccount()
														.getCid(),
												MyApp.getInstance().getAccount()
														.getVid()).execute();
								editor.commit();
								setResult(1);
								finish();
								// The Handler is bound to the looper of the thread running this
								// callback, so registerApp(false) runs 2000 ms later even though
								// finish() has been called.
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
								Intent intent = new Intent(LoginActivity.this,MainTabActivity.class);
								if (Constant.getValue("REQUEST_OA_ID",0) == 1) {
									MyOAApp.getInstance().setAccount(null);
								}
								MyApp.getInstance().setToLogin(true);
								MyApp.getInstance().setCurrentConversationId("");
								intent.putExtra("imgPath", getIntent().getStringExtra("imgPath"));
								startActivity(intent);
								mDialog.dismiss();

							} else {
								// A server refusal shows the server's own message and keeps the
								// set-password dialog open.
								Toast.makeText(LoginActivity.this,response.getString("message"),	Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							Toast.makeText(		LoginActivity.this,
									LoginActivity.this.getResources().getString(
											R.string.chgpwd_wrong),
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(Throwable e) {
						super.onFailure(e);
						dialog.dismiss();
						Toast.makeText(LoginActivity.this,"连接失败，请检查网络连接是否正常！",Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * OA variant of the password change. It calls C.OA_PWD with the account username (or the saved
	 * loginname under CHINESE_LOGIN), the old form password and the new one. On success it stores
	 * MyApp.LoginIDSPassWord rather than the new password, and skips the contact cache delete for
	 * gztx.
	 */
	public void pass_OA(final SharedPreferences.Editor editor, String newPass) {
		final Dialog dialog = new TwDialogBuilder(this)
				.setTitle(R.string.attention).setMessage("修改密码中，请稍后")
				.setRotate().create();
		dialog.show();

		String url = String.format(C.OA_PWD, Uri.encode(MyApp.getInstance()
				.getAccount().getUsername()), Uri.encode(passText.getText().toString()),
				Uri.encode(newPass));
		if (Constant.getValue("CHINESE_LOGIN",0) == 1) {
			SharedPreferences preferences2 = getSharedPreferences(
					"LOGIN_PREFERENCE", Context.MODE_PRIVATE);
			String loginname = preferences2.getString("loginname", "");
			url = String.format(C.OA_PWD, Uri.encode(loginname), Uri.encode(passText.getText()
					.toString()), Uri.encode(newPass));
		}

		OkHttpUtils.getInstance();
		OkHttpUtils.get().url(url).build()
				.execute(new MyJsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject response) {
						try {
							dialog.dismiss();
							// success is compared as a string, so a JSON boolean true also passes.
							// Any other value, or a missing key, shows the same error toast.
							if (response.getString("success").equals("true")) {
								if (cb_savepwd.isChecked()) {
									editor.putString("username", nameText
											.getText().toString().trim());
									editor.putString("pass",
											MyApp.getInstance()
													.LoginIDSPassWord());
									editor.putString("lastpass",
											MyApp.getInstance()
													.LoginIDSPassWord());
									editor.putBoolean("rememberFlag", true);

								} else {
									editor.putString("username", nameText
											.getText().toString().trim());
									editor.putString("pass", "");
									editor.putString("lastpass",
											MyApp.getInstance()
													.LoginIDSPassWord());
									editor.putBoolean("rememberFlag", false);

								}
								MyApp.getInstance().setLoginOut(false);
								if (!"gztx".equals(MyApp.getInstance().getCustomizedID())) {
									new Delete().from(ContactVersionModel.class)
											.where("vcid=? and vid=?",
													MyApp.getInstance()
															.getAccount()
															.getCid(),
													MyApp.getInstance()
															.getAccount()
															.getVid()).execute();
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
								Intent intent = new Intent(LoginActivity.this,	MainTabActivity.class);
								if (Constant.getValue("REQUEST_OA_ID",0) == 1) {
									MyOAApp.getInstance().setAccount(null);
								}
								MyApp.getInstance().setToLogin(true);
								MyApp.getInstance().setCurrentConversationId("");
								intent.putExtra("imgPath", getIntent().getStringExtra("imgPath"));
								startActivity(intent);
								mDialog.dismiss();

							} else {
								Toast.makeText(LoginActivity.this,
										"修改密码出错，请稍后再试", Toast.LENGTH_SHORT)
										.show();
							}
						} catch (Exception e) {
							Toast.makeText(LoginActivity.this, "修改密码出错，请稍后再试",
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(Throwable e) {
						super.onFailure(e);
						// Exceptions while dismissing or showing the toast are ignored.
						try {
							dialog.dismiss();
							Toast.makeText(LoginActivity.this,"修改密码出错，请稍后再试", Toast.LENGTH_SHORT).show();
						} catch (Exception e2) {
						}
					}
				});
	}

	private void requestIpConfig() {

		// 隐藏软键盘
		try {
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), 0);
		} catch (Exception e) {

		}
		// When offline, offline_tip is shown. With the model extra the activity just finishes;
		// otherwise isonline is committed as false and MainTabActivity opens without any
		// credential check.
		if (!UtilsHelper.haveInternet()) {
			ToastUtil.showMessage(this, R.string.offline_tip);
			if (getIntent().getBooleanExtra("model", false)) {
				finish();
				return;
			} else {
				SharedPreferences preferences = getSharedPreferences( "LOGIN_PREFERENCE", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean("isonline", false);
				editor.commit();
				startActivity(new Intent(this, MainTabActivity.class));
				finish();
			}
			return;
		}
		// A new progress dialog is shown for each attempt, and the callbacks below dismiss it.
		loginProgressdialog = new TwDialogBuilder(this)
				.setTitle(R.string.login).setMessage(R.string.on_login_tip)
				.setRotate().create();
		loginProgressdialog.show();

		// 已定制
		if (MyApp.getInstance().isCustomized()) {
			// Customized builds use cid "1". The variant is chosen in this order: IDS with
			// CHINESE_LOGIN uses login_JJTX, IDS with mFlagSupervisor 1 uses loginSupervisor,
			// other IDS builds use login_OA, and non-IDS builds use login. Exceptions are only
			// logged, which leaves the dialog open.
			try {
				if (MyApp.getInstance().LoginIsIDS()) {
					if (Constant.getValue("CHINESE_LOGIN",0) == 1) {
						login_JJTX("1");
					} else if (mFlagSupervisor == 1) {//督办机制登陆
						loginSupervisor();
					} else {
						login_OA("1");
					}
				} else {
					login("1");
				}
			} catch (Exception e) {
				e.printStackTrace();
				Logger.e(e.getMessage());
			}
		} else {

			Map<String, String> map = new HashMap<String, String>();
			map.put("username", nameText.getText().toString().trim());
			OkHttpUtils.getInstance();
			// Non-customized builds first ask C.CHECK_URL which servers the typed username belongs
			// to.
			OkHttpUtils.get().url(C.CHECK_URL).params(map).build()
					.execute(new MyJsonHttpResponseHandler() {
						@Override
						public void onSuccess(JSONObject response) {
							super.onSuccess(response);
							try {
								if (response.has("success") && response.getBoolean("success")) {
									if (response.has("data")) {
										JSONArray jsonArray = response.getJSONArray("data");
										Gson gson = new GsonBuilder().create();
										final List<CustomerModel> model = new ArrayList<CustomerModel>();
										model.clear();
										
										model.addAll( (Collection<? extends CustomerModel>) gson.fromJson(jsonArray.toString(),new TypeToken<List<CustomerModel>>() { }.getType()));
										String[] selectdata = new String[model.size()];
										// One entry applies its addresses and logs in with its
										// cid. Several entries open selectNetwork, labelled by
										// cname, or by the server string plus the cid when cname
										// is empty, for example "<server>：3". An empty list shows
										// check_serverfail.
										if (model.size() == 1) {
											myappAssignment(model, 0);
											String cid = String.valueOf(model.get(0).getCid())
													.toString();
											login(cid);
										} else if (model.size() > 1) {
											for (int i = 0; i < model.size(); i++) {
												if (model.get(i).getCname().equals("")) {
													selectdata[i] = getResources().getString(R.string.server)+ "：" + model.get(i).getCid();
												} else {
													selectdata[i] = model.get(i).getCname();
												}
											}
											selectNetwork(selectdata,model,null,null);
										} else {
											ToastUtil.showMessage(
													LoginActivity.this,
													LoginActivity.this.getResources().getString(R.string.check_serverfail));
										
											loginProgressdialog.dismiss();
										}
									}
								} else {
									ToastUtil.showMessage(
											LoginActivity.this,
											getString(R.string.request_ip_config_failed));
									loginProgressdialog.dismiss();
								}
							} catch (Exception e) {
								Logger.e("== requestIpConfig Exception == "
										+ e.toString());
								ToastUtil.showMessage(
										LoginActivity.this,
										getString(R.string.request_ip_config_error));
								loginProgressdialog.dismiss();
							}
						}

						@Override
						public void onFailure(Throwable e) {
							Logger.w("== requestIpConfig onFailure == "
									+ e.toString());
							// 请求服务器列表失败，尝试自动登录
							SharedPreferences preferences = getSharedPreferences(
									"LOGIN_PREFERENCE", Context.MODE_PRIVATE);
							// When the list request fails, the last saved cid is reused with
							// whatever addresses MyApp already holds. Without a saved cid the
							// attempt ends with request_ip_config_failed. An exception from login
							// here is swallowed.
							String csid = preferences.getString("cid", "");
							if (!TextUtils.isEmpty(csid)) {
								try {
									login(csid);
								} catch (Exception e1) {

								}
							} else {
								ToastUtil.showMessage(
										LoginActivity.this,
										getString(R.string.request_ip_config_failed));
								loginProgressdialog.dismiss();
							}
						}
					});
		}
	}
	
	/**
	 * 游客直接登录
	 */
	private void requestIpConfig_yk(final String temUser, final String passWord) {

		// 隐藏软键盘
		try {
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), 0);
		} catch (Exception e) {

		}
		// Same flow as requestIpConfig, but for the given user and password, and it always ends in
		// login_yk. Customized builds skip the variant choice. The offline path here also clears
		// the OA account when REQUEST_OA_ID is 1.
		if (!UtilsHelper.haveInternet()) {
			ToastUtil.showMessage(this, R.string.offline_tip);
			if (getIntent().getBooleanExtra("model", false)) {
				finish();
				return;
			} else {
				SharedPreferences preferences = getSharedPreferences(
						"LOGIN_PREFERENCE", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean("isonline", false);
				editor.commit();
				if (Constant.getValue("REQUEST_OA_ID",0) == 1) {
					MyOAApp.getInstance().setAccount(null);
				}
				startActivity(new Intent(this, MainTabActivity.class));
				finish();
			}
			return;
		}
		loginProgressdialog = new TwDialogBuilder(this)
				.setTitle(R.string.login).setMessage(R.string.on_login_tip)
				.setRotate().create();
		loginProgressdialog.show();

		// 已定制
		if (MyApp.getInstance().isCustomized()) {
			try {
				login_yk("1",temUser,passWord);
			} catch (Exception e) {
				e.printStackTrace();
				Logger.e(e.getMessage());
			}
		} else {

			Map<String, String> map = new HashMap<String, String>();
			map.put("username", temUser);
			OkHttpUtils.getInstance();
			OkHttpUtils.get().url(C.CHECK_URL).params(map).build()
					.execute(new MyJsonHttpResponseHandler() {
						@Override
						public void onSuccess(JSONObject response) {
							Logger.w("== requestIpConfig onSuccess== "
									+ response.toString());
							try {
								if (response.has("success") && response.getBoolean("success")) {
									if (response.has("data")) {
										JSONArray jsonArray = response.getJSONArray("data");
										Gson gson = new GsonBuilder().create();
										final List<CustomerModel> model = new ArrayList<CustomerModel>();
										model.clear();
										
										model.addAll( (Collection<? extends CustomerModel>) gson.fromJson(jsonArray.toString(),new TypeToken<List<CustomerModel>>() { }.getType()));
										String[] selectdata = new String[model.size()];
										// Mirrors requestIpConfig. The credentials are passed on
										// to selectNetwork, so a non-null temUser makes the chosen
										// entry log in through login_yk.
										if (model.size() == 1) {
											myappAssignment(model, 0);
											String cid = String.valueOf(model.get(0).getCid())
													.toString();
											login_yk(cid,temUser,passWord);
										} else if (model.size() > 1) {
											for (int i = 0; i < model.size(); i++) {
												if (model.get(i).getCname().equals("")) {
													selectdata[i] = getResources().getString(R.string.server)+ "：" + model.get(i).getCid();
												} else {
													selectdata[i] = model.get(i).getCname();
												}
											}
											selectNetwork(selectdata,model,temUser,passWord);
										} else {
											ToastUtil.showMessage(
													LoginActivity.this,
													LoginActivity.this.getResources().getString(R.string.check_serverfail));
										
											loginProgressdialog.dismiss();
										}
									}
								} else {
									ToastUtil.showMessage(
											LoginActivity.this,
											getString(R.string.request_ip_config_failed));
									loginProgressdialog.dismiss();
								}
							} catch (Exception e) {
								Logger.e("== requestIpConfig Exception == "
										+ e.toString());
								ToastUtil.showMessage(
										LoginActivity.this,
										getString(R.string.request_ip_config_error));
								loginProgressdialog.dismiss();
							}
						}

						@Override
						public void onFailure(Throwable e) {
							Logger.w("== requestIpConfig onFailure == "
									+ e.toString());
							// 请求服务器列表失败，尝试自动登录
							SharedPreferences preferences = getSharedPreferences(
									"LOGIN_PREFERENCE", Context.MODE_PRIVATE);
							String csid = preferences.getString("cid", "");
							if (!TextUtils.isEmpty(csid)) {
								try {
									login_yk(csid,temUser,passWord);
								} catch (Exception e1) {

								}
							} else {
								ToastUtil.showMessage(
										LoginActivity.this,
										getString(R.string.request_ip_config_failed));
								loginProgressdialog.dismiss();
							}
						}
					});
		}
	}
	
	/**
	 * Like login but for explicit credentials, without the IDS branches, the g field, the OA
	 * account or the password check. On success it also commits tourist and uuid, which login()
	 * later compares against the typed name. It stores "123456" as pass and lastpass, deletes
	 * cached contact versions and opens the main screen directly.
	 */
	public void login_yk(final String ipindex,final String tem_username,String passWord) throws Exception {
		final String password = passWord;
		final String username = tem_username;

		if (!TextUtils.isEmpty(MyApp.getInstance().getHttpBaseUrl())) {
			String url = String.format(MyApp.getInstance().getHttpBaseUrl() + "api/userlogin?username=%s&password=%s&cid=%s",
					Uri.encode(username), Uri.encode(password), ipindex);
			String params = "";
			TelephonyManager telephonyManager = null;
			try {
				String phoneOS = Build.VERSION.RELEASE;
				String phoneModel = Build.MODEL;
				telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
				String imei_imsi = telephonyManager.getDeviceId();
				params = "&terminalType=" + "android" + "&phoneType="
						+ phoneModel.trim() + "&sysVersion=" + phoneOS.trim()
						+ "&deviceId=" + imei_imsi + "&appVersion="
						+ UpdateManager.getVersionCode2(LoginActivity.this);
				url = url + params;
			} catch (Exception e) {
				params = "&terminalType=" + "android" + "&phoneType="
						+ "HuaWeiMate9" + "&sysVersion=" + 7 + "&deviceId="
						+ System.currentTimeMillis() + "&appVersion="
						+ UpdateManager.getVersionCode2(LoginActivity.this);
				url = url + params;
				e.printStackTrace();
			}

			Logger.w("==login_activity WEB_Server url : " + withoutQuery(url) + "");

			OkHttpUtils.getInstance();
			OkHttpUtils.get().url(url).build()
					.execute(new MyJsonHttpResponseHandler() {
						@Override
						public void onSuccess(JSONObject response) {
							super.onSuccess(response);
							try {
								Logger.w("==login_activity WEB_Server onSuccess == "+ response.toString());
								boolean success = response.getBoolean("success");
								if (success) {
									loginProgressdialog.dismiss();
									if (response.has("data")) {
										JSONArray jsonArray = response.getJSONArray("data");
										if (jsonArray.length() >= 1) {
											Gson gson = new GsonBuilder().create();
											loginModels_list = gson.fromJson(
													jsonArray.toString().trim(),
													new TypeToken<List<LoginModel>>() {
													}.getType());
											LoginModel loginModel = loginModels_list.get(0);

											PersonModel personModel = new PersonModel(
													loginModel.getUid(),
													String.valueOf(loginModel.getUrealname()));
											personModel.setSipname("");
											personModel.setPassword(password);
											personModel.setSiphost(MyApp.getInstance().getSocketHost());
											personModel.setCid(ipindex);
											personModel.setCsid(String.valueOf(loginModel.getCid()).toString());
											personModel.setUsername(username);
											personModel.setIcon(loginModel.getIcon());
											personModel.setVid(String.valueOf(loginModel.getVid()));

											SharedPreferences.Editor editor = getSharedPreferences(
													"LOGIN_PREFERENCE", Context.MODE_PRIVATE).edit();
											// 保存密级
											if (!loginModel.getLevels().equals("")) {
												String levels = loginModel.getLevels();
												personModel.setLevels(levels);
												editor.putString(LEVEL_KEY,levels);
											} else {
												editor.putString(LEVEL_KEY, null);
											}
											// 保存原始密级
											if (!TextUtils.isEmpty(loginModel.getOlevels())) {
												String olevels = loginModel.getOlevels();
												personModel.setOlevels(olevels);
												editor.putString(OLEVELS,olevels);
											} else {
												editor.putString(OLEVELS, null);
											}
											editor.putBoolean("CAN_CHANGE", false);
											// A level of 0 writes "0" to preferences but leaves
											// the account's level unset.
											if (loginModel.getLevel() != 0) {
												String level = String.valueOf(loginModel.getLevel());
												personModel.setLevel(level);
												editor.putString(LEVEL,level);
											} else {
												editor.putString(LEVEL, "0");
											}
											editor.putBoolean("CAN_CHANGE", false);

											MyApp.getInstance().setAccount(personModel);

											editor.putBoolean("isonline", true);
											editor.putString("uid",loginModel.getUid());
											editor.putString("urealname",loginModel.getUrealname());
											editor.putString("csid",String.valueOf(loginModel.getCsid()));
											editor.putString("cid", ipindex);
											editor.putString("icon",loginModel.getIcon());
											editor.putString(VID_KEY,String.valueOf(loginModel.getVid()));
											if (loginModel.getVtype() != 0)
												editor.putInt("version_type", loginModel.getVtype());
											//设置游客信息
											editor.putString("tourist",username);
											editor.putString("uuid",loginModel.getUid());
											// Both branches store the same username and the fixed
											// password. They differ only in rememberFlag.
											if (cb_savepwd.isChecked()) {
												editor.putString("username", username);
												editor.putString("pass", "123456");
												editor.putString("lastpass", "123456");
												editor.putBoolean("rememberFlag", true);

											} else {
												editor.putString("username", username);
												editor.putString("pass", "123456");
												editor.putString("lastpass", "123456");
												editor.putBoolean("rememberFlag", false);

											}
											editor.putBoolean("login_action_self", false);
											editor.commit();
											MyApp.getInstance().setLoginOut(false);
											new Delete().from( ContactVersionModel.class).where("vcid=? and vid=?",
															MyApp.getInstance().getAccount().getCid(),
															MyApp.getInstance().getAccount().getVid()).execute();
											setResult(1);
											finish();

											PushSDK.getInstance().registerApp(false);
											Intent intent = new Intent(LoginActivity.this,	MainTabActivity.class);
											MyApp.getInstance().setCurrentConversationId("");
											intent.putExtra("imgPath", getIntent().getStringExtra("imgPath"));
											startActivity(intent);
											if (Constant.getValue("REQUEST_OA_ID",0) == 1) {
												MyOAApp.getInstance().setAccount(null);
											}
										}
									}

								} else if (response.has("error") && response.getInt("error") != 0
										&& !response.getBoolean("success")) {
									loginProgressdialog.dismiss();
									switch (response.getInt("error")) {
									case -1:
										Toast.makeText(LoginActivity.this, getResources().getString(R.string.csbwz),Toast.LENGTH_SHORT).show();
										break;
									case -2:
										Toast.makeText(LoginActivity.this, getString(R.string.im_closed_tip),Toast.LENGTH_SHORT).show();
										break;
									case -3:
										registerByPhone(nameText.getText().toString().trim());
										break;
									case -4:
										Toast.makeText(LoginActivity.this, getResources().getString(R.string.wbdqlxgly),Toast.LENGTH_SHORT).show();
										break;
									case -5:
										Toast.makeText(LoginActivity.this, getResources().getString(R.string.yhmhmmcw),Toast.LENGTH_SHORT).show();
										break;
									default:
										break;
									}
								} else {
									String msg = response
											.getString("message");
									if (msg.contains(getResources()
											.getString(R.string.close))) {
										Toast.makeText(
												LoginActivity.this,
												msg, Toast.LENGTH_SHORT)
												.show();
									} else {
										Toast.makeText(
												LoginActivity.this,
												getResources()
														.getString(
																R.string.yhmmmyzsb),
												Toast.LENGTH_SHORT)
												.show();
									}
									loginProgressdialog.dismiss();
								}
							} catch (Exception e) {
								e.printStackTrace();
								Logger.e("==login_activity WEB_Server Exception == "+ e.getMessage());
								loginProgressdialog.dismiss();
								Toast.makeText(LoginActivity.this, getResources().getString(R.string.dlsbqtccs),Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailure(Throwable e) {
							super.onFailure(e);
							Logger.w("==login_activity WEB_Server onFailure == "+ e.toString() + "");
							loginProgressdialog.dismiss();
							ToastUtil.showMessage(LoginActivity.this,R.string.connect_fail_tip);
						}
					});
		} else {
			ToastUtil.showMessage(this, R.string.no_http_adress_tip);
		}

	}
	
	/**
	 * 游客验证服务器时间是否过期
	 *@param uuid
	 */
	public void verification_yk(final String uuid){
		// Checks the saved uuid together with the device id through api/temp_user?method=check.
		// Success "0" logs in with the form's current name and password through
		// requestIpConfig_yk, and "-2" shows yk_expired; other codes do nothing. Parse errors also
		// show yk_expired.
		if (!TextUtils.isEmpty(MyApp.getInstance().getHttpBaseUrl())) {
			String url = String.format(MyApp.getInstance().getHttpBaseUrl()+"api/temp_user?method=check&uuid=%s&mac=%s",
					uuid,getIMIE());
			OkHttpUtils.getInstance();
			OkHttpUtils.get().url(url).build()
			.execute(new MyJsonHttpResponseHandler() {
				@Override
				public void onSuccess(JSONObject response) {
					super.onSuccess(response);
					try {
						String success = response.getString("success");
						if(success.equals("0")){
							String tem_username = nameText.getText().toString().trim();
							String passWord = passText.getText().toString();
							requestIpConfig_yk(tem_username,passWord);
						}else if(success.equals("-2")){
							Toast.makeText(LoginActivity.this, getResources().getString(R.string.yk_expired),Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(LoginActivity.this, getResources().getString(R.string.yk_expired),Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onFailure(Throwable e) {
					super.onFailure(e);
					ToastUtil.showMessage(LoginActivity.this,R.string.connect_fail_tip);
				}
			});
		} else {
			ToastUtil.showMessage(this, R.string.no_http_adress_tip);
		}
	}
	
	/**
	 * 申请游客账户
	 */
	public void getykId() {
		// Requests an account for this device id through api/temp_user?method=apply. Success "0"
		// takes the name from data and logs in with the password "123456"; "-2" shows myykzhkyfp.
		if (!TextUtils.isEmpty(MyApp.getInstance().getHttpBaseUrl())) {
			String url = String.format(MyApp.getInstance().getHttpBaseUrl()
							+ "api/temp_user?method=apply&mac=%s",
					getIMIE());

			Logger.w("==login_activity WEB_Server url : " + url + "");

			OkHttpUtils.getInstance();
			OkHttpUtils.get().url(url).build()
					.execute(new MyJsonHttpResponseHandler() {
						@Override
						public void onSuccess(JSONObject response) {
							super.onSuccess(response);
							try {
								String success = response.getString("success");
								if (success.equals("0")) {
									String username = response.getString("data");
									String passWord = "123456";
									requestIpConfig_yk(username,passWord);
								} else if (success.equals("-2")) {
									Toast.makeText(LoginActivity.this,getResources().getString(R.string.myykzhkyfp),Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								e.printStackTrace();
								Logger.e("==login_activity WEB_Server Exception == "+ e.getMessage());
								if (loginProgressdialog != null)
									loginProgressdialog.dismiss();
								Toast.makeText(LoginActivity.this,getResources().getString(R.string.dlsbqtccs),Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailure(Throwable e) {
							super.onFailure(e);
							ToastUtil.showMessage(LoginActivity.this,R.string.connect_fail_tip);
						}
					});
		} else {
			ToastUtil.showMessage(this, R.string.no_http_adress_tip);
		}
	}

	/**
	 * rememberFlag defaults to true. When it is off, the password is read from the key password
	 * rather than pass, which is the key the login methods in this class write. The fields are
	 * filled when either value is non-empty.
	 */
	private void LoadUserDate() {
		SharedPreferences preferences = getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
		if (preferences.getBoolean("rememberFlag", true)) {
			String username = preferences.getString("username", "");
			String password = preferences.getString("pass", "");

			if (!"".equals(username) || !"".equals(password)) {
				nameText.setText(username);
				passText.setText(password);
				cb_savepwd.setChecked(true);
			}
		} else {
			String username = preferences.getString("username", "");
			String password = preferences.getString("password", "");

			if (!"".equals(username) || !"".equals(password)) {
				nameText.setText(username);
				passText.setText(password);
				cb_savepwd.setChecked(false);
			}
		}
	}

	// 根据后台数据设定路径
	public void myappAssignment(List<CustomerModel> data, int i) {
		// Copies entry i's http, chat, file and p2p addresses into MyApp. This must run before
		// login(cid), because login builds its URL from getHttpBaseUrl.
		MyApp.getInstance().saveHttpBaseUrl(data.get(i).getHttpip());
		MyApp.getInstance().parseChatAddress(data.get(i).getChatip());
		MyApp.getInstance().saveFileBaseUrl(data.get(i).getFileip());
		MyApp.getInstance().saveP2PIP(data.get(i).getP2pip());
	}

	// 网络选择
	public void selectNetwork(String[] selectdata, final List<CustomerModel> model, final String temUser, final String passWord) {
		// A list dialog that cannot be cancelled. The tapped index both applies that entry's
		// addresses and supplies the cid. A null temUser means a form login; otherwise login_yk
		// runs with the given credentials. The cancel button only dismisses the progress dialog.
		new TwDialogBuilder(LoginActivity.this)
				.setTitle(R.string.choose_cid)
				.setItems(selectdata, new Dialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						myappAssignment(model, which);
						// 取网络ID
						try {
							String cid = String.valueOf(model.get(which).getCid()).toString();
							if (temUser == null) {
								login(cid);
							} else {
								login_yk(cid,temUser,passWord);
							}
						} catch (Exception e) {
							ToastUtil.showMessage(LoginActivity.this,getResources().getString(R.string.login_wrong)+ ": " + e.getMessage());
							loginProgressdialog.dismiss();
						}
					}
				}).setPositiveButton(R.string.cancel, new Dialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						loginProgressdialog.dismiss();
					}
				}).setCancelable(false).create().show();
	}

	/**
	 * 根据自己数据定 获取该终端的Mac地址
	 */
	private String getMacAddress() {
		// Caches the Wi-Fi MAC under mac_address whenever the connection info has one, and returns
		// the cached value otherwise.
		WifiManager wifiManager = (WifiManager) getApplicationContext() .getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		if (wifiInfo != null && wifiInfo.getMacAddress() != null) {
			PreferencesUtils.putString(LoginActivity.this,"mac_address",wifiInfo.getMacAddress());
			return wifiInfo.getMacAddress();
		} else {
			return PreferencesUtils.getString(LoginActivity.this,"mac_address");
		}
	}

	/**
	 * 获取IMIE
	 */
	private String getIMIE() {
		// Returns the device id from TelephonyManager, which may be null and is used as the mac
		// and id parameters in requests.
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		return telephonyManager.getDeviceId();
	}

	/**
	 * 获取SIM卡序列号
	 */
	private String getSeriaNumber() {
		// 版本大于等于22
		String serialNumber = "";
		// From API 22 this reads the ICCID of the subscription in slot 0, giving null when no SIM
		// is active. Older versions use getSimSerialNumber.
		if (Build.VERSION.SDK_INT >= 22) {
			SubscriptionManager subManager = SubscriptionManager.from(this);
			Logger.w("sim card count : "
					+ subManager.getActiveSubscriptionInfoCount());
			SubscriptionInfo subscriptionInfo = subManager.getActiveSubscriptionInfoForSimSlotIndex(0);
			// 未插卡时没有订阅信息
			serialNumber = subscriptionInfo != null ? subscriptionInfo.getIccId() : null;
		} else {
			TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			serialNumber = telephonyManager.getSimSerialNumber();
		}
		return serialNumber;
	}

	/**
	 * 绑定手机号码用来区分用户
	 */
	private void registerByPhone(final String username) {
		// Prompts for a username in a dialog. OK requires non-empty text and a SIM serial, then
		// calls api/idRegister with the device id, SIM serial, MAC and the entered text. On
		// success the entered text is committed as tempusername and wait_sh is shown.
		final TwDialogBuilder twDialogBuilder = new TwDialogBuilder(this);
		final EditText phone = twDialogBuilder.setEditView(null);
		phone.setText(null);
		twDialogBuilder
				.setTitle(R.string.register)
				.setPositiveButton(R.string.ok, new Dialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (TextUtils.isEmpty(phone.getText().toString().trim())) {
							Toast.makeText(LoginActivity.this,getString(R.string.noempty), Toast.LENGTH_SHORT).show();
						} else {
							// A null or empty serial stops registration before any dialog or
							// request, showing insert_sim.
							if (getSeriaNumber() == null || "".equals(getSeriaNumber())) {
								ToastUtil.showMessage(LoginActivity.this,
										getString(R.string.insert_sim));
								return;
							}
							registerProgressdialog = new TwDialogBuilder(
									LoginActivity.this).setTitle(R.string.regist)
									.setMessage(getString(R.string.registing))
									.setRotate().create();
							registerProgressdialog.show();
							String
							url = String.format(
									MyApp.getInstance().getHttpBaseUrl()
											+ "api/idRegister?id=%s&sim=%s&mac=%s&username=%s",
									getIMIE(),
									getSeriaNumber(),
									getMacAddress(),
									phone.getText().toString().trim());
							OkHttpUtils.getInstance();
							OkHttpUtils.get().url(url).build()
									.execute(new MyJsonHttpResponseHandler() {
												@Override
												public void onSuccess(JSONObject response) {
													super.onSuccess(response);
													try {
														if (response.has("success") && response.getBoolean("success")) {
															SharedPreferences preferences = getSharedPreferences("LOGIN_PREFERENCE" , MODE_PRIVATE);
															SharedPreferences.Editor editor = preferences.edit();
															editor.putString("tempusername", phone.getText().toString().trim());
															editor.commit();
															registerProgressdialog.dismiss();
															new TwDialogBuilder(
																	LoginActivity.this)
																	.setTitle(R.string.notice)
																	.setMessage(LoginActivity.this.getString(R.string.wait_sh))
																	.setPositiveButton(R.string.ok,null).create().show();

														} else if (response.has("error") && response.getInt("error") != 0 && !response.getBoolean("success")) {
															// Codes -1 and -2 have their own messages, -3 and -4
															// share gsbybdqtzh, and any other code leaves the
															// progress dialog showing.
															switch (response.getInt("error")) {
															case -1:
																if (registerProgressdialog != null)
																	registerProgressdialog.dismiss();
																Toast.makeText(LoginActivity.this,LoginActivity.this.getString(R.string.csbwz),Toast.LENGTH_SHORT).show();
																break;
															case -2:
																if (registerProgressdialog != null)
																	registerProgressdialog.dismiss();
																Toast.makeText(LoginActivity.this,LoginActivity.this.getString(R.string.user_noexist),Toast.LENGTH_SHORT).show();
																break;
															case -3:
														       case -4:
																if (registerProgressdialog != null)
																	registerProgressdialog.dismiss();
																Toast.makeText(LoginActivity.this,LoginActivity.this.getString(R.string.gsbybdqtzh),Toast.LENGTH_SHORT).show();
																break;
															default:
																break;
															}
														} else {
															ToastUtil.showMessage(
																	LoginActivity.this,
																	LoginActivity.this
																			.getString(R.string.jyfwqsb));
															registerProgressdialog.dismiss();
														}
													} catch (Exception e) {
														ToastUtil.showMessage(LoginActivity.this,LoginActivity.this.getString(R.string.jyfwqsb));
														registerProgressdialog.dismiss();
													}
												}

												@Override
												public void onFailure(Throwable e) {
													super.onFailure(e);
													ToastUtil.showMessage(LoginActivity.this,R.string.connect_fail_tip);
												}
											});
						}
					}
				}).setNegativeButton(R.string.cancel, null);
		twDialogBuilder.create().show();
	}

	/**
	 * The name is checked trimmed but the password untrimmed. A password of only spaces therefore
	 * passes, while a name of only spaces fails with username_empty_tip.
	 */
	private boolean checkInput() {
		if (TextUtils.isEmpty(nameText.getText().toString().trim())) {
			ToastUtil.showMessage(this, R.string.username_empty_tip);
			return false;
		}
		if (TextUtils.isEmpty(passText.getText().toString())) {
			ToastUtil.showMessage(this, R.string.password_empty_tip);
			return false;
		}
		return true;
	}




	@Override
	public void onClick(View v) {
		int id = v.getId();
		// For gctx and ghj builds, LoginCode_GC and isOpenFriend are sent first without waiting
		// for either. On API 23 and above, a missing storage or camera permission requests both
		// and stops here; onRequestPermissionsResult then resumes with login().
		if (id == R.id.but_login) {
			if ("gctx".equals(MyApp.getInstance().getCustomizedID()) || "ghj".equals(MyApp.getInstance().getCustomizedID())) {
				LoginCode_GC();
				isOpenFriend();
			}
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {// 6.0才用动态权限
					String[] strings =
							{	Manifest.permission.WRITE_EXTERNAL_STORAGE,
								Manifest.permission.CAMERA};
					for (String str : strings) {
						if (checkSelfPermission(str) != PackageManager.PERMISSION_GRANTED) {
							requestPermissions(strings, 1002);
							return;
						}
					}
				}

				logInAction();

		}

	}

	/**
	 * 登录操作
	 */
	private void logInAction() {
		final String password = passText.getText().toString();
		final String username = nameText.getText().toString().trim();

		// Shows its own toast for empty fields before login() runs checkInput again. The trimmed
		// username can never be null here.
		if (username != null && !username.equals("") && password != null && !password.equals("")) {
			login();
		} else {
			ToastUtil.showMessage(this, "账号或密码不可以为空，请重新输入！");
		}
	}

   //验证
	private void login() {
		if (checkInput()) {
			SharedPreferences preferences = getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
			// A typed name equal to the saved tourist name is verified through verification_yk
			// with the saved uuid. When no tourist was saved the key reads "", which cannot match,
			// because checkInput rejects an empty name.
			String username = preferences.getString("tourist", "");
			String temUser = nameText.getText().toString().trim();

			if(username.equals(temUser)){
				String new_uuid  = preferences.getString("uuid", "");
				verification_yk(new_uuid);
			}else{
				requestIpConfig();
			}
		}
	}

	/**
	 * Returns the package versionName, or "" when the package lookup fails.
	 */
	private String getVersionString(Context context){
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			String version = info.versionName;
			return version;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Any non-empty result for request 1002 retries login(), without checking whether each
		// permission was granted.
		if (grantResults.length > 0) {
			switch (requestCode) {
			case 1002:
				login();
				break;
			}
		}
	}

	/**
	 * Gson target for entries of the server list. Gson maps JSON keys to these field names. cid
	 * identifies the server and becomes the login cid, and an empty cname is replaced by a label
	 * built from cid.
	 */
	private class CustomerModel {

		public int cid;
		public String chatip;
		public String fileip;
		public String httpip;
		public String p2pip;
		public String cname;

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
	 * Commits the status boolean from the moments-status endpoint as isfrend in the friend
	 * preferences. A failed request or a missing key leaves the old value.
	 */
	public void isOpenFriend(){
		SharedPreferences oaspecial = MyApp.getContext().getSharedPreferences("friend", Context.MODE_PRIVATE);
		final SharedPreferences.Editor spEditor = oaspecial.edit();
		OkHttpUtils.getInstance();
		OkHttpUtils.get().url(Constant.FUNCTION_URL() + "mobileApp/mobileApp_getTrueMomentsStatus.do")
				.build()
				.execute(new MyJsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject response) {
						super.onSuccess(response);
						try {
							spEditor.putBoolean("isfrend",response.getBoolean("status"));
							spEditor.commit();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Logger.w("isOpenFriend======SUCCESS====>" + response);
					}

					@Override
					public void onFailure(Throwable e) {
						super.onFailure(e);
					}
				});
	}
	/**
	 * IDS 登录
	 */
	public void LoginCode_GC() {
		// Sends the typed credentials to TRUE_IDS user/loginOn and only logs the outcome. Nothing
		// else waits on this request.
		final  String  password = passText.getText().toString();
		final  String  username = nameText.getText().toString().trim();
		//IDS login
		String param_url_ids = "user/loginOn?username=" + Uri.encode(username)
				+ "&password=" + Uri.encode(password);
		String url_ids = Constant.TRUE_IDS() + param_url_ids;
		OkHttpUtils.getInstance();
		OkHttpUtils.get().url(url_ids).build()
				.execute(new MyAsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						Logger.w("LoginCode_GC======success====>" + response);
					}

					@Override
					public void onFailure(Throwable e) {
						super.onFailure(e);
						Logger.w("LoginCode_GC======FAIL====>");
					}
				});
	}

	/**
	 * Sets lyg_openmydepart to false when status is "success" and to true for any other status,
	 * then continues with login("1"). A failed request also continues with login("1").
	 */
	public void LYGmyDepartOpen(String empid) {
		String param_url_ids = "saveDept_queryDeptByEmpid.do?empid="+empid;
		String url_ids = Constant.FUNCTION_URL() + param_url_ids;
		OkHttpUtils.getInstance();
		OkHttpUtils.get().url(url_ids).build()
				.execute(new MyJsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject response) {
						super.onSuccess(response);
						try {
							if (response.getString("status").equals("success")) {
								CacheUtils.setBoolean(LoginActivity.this, "lyg_openmydepart", false);
							} else {
								CacheUtils.setBoolean(LoginActivity.this, "lyg_openmydepart", true);
							}
							login("1");
						} catch (Exception e) {
							e.printStackTrace();
						}
						Logger.w("isOpenFriend======SUCCESS====>" + response);
					}

					@Override
					public void onFailure(Throwable e) {
						super.onFailure(e);
						try {
							login("1");
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
				});
	}

	/**
	 * Opens WebActivity at ApiUtil's REGISTER_URL with a register title and slides the new screen
	 * in from the left.
	 */
	public void registerView(View view) {
		Intent intent = new Intent(LoginActivity.this, WebActivity.class);
		intent.putExtra("title", getString(R.string.regist));
		intent.putExtra("urladdress", ApiUtil.getInstance().REGISTER_URL());
		startActivity(intent);
		overridePendingTransition(R.anim.oa_push_left_in, R.anim.oa_push_left_out);
	}
}
