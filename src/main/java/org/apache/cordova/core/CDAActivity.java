/*
 * An Android activity that hosts a Cordova web view, loads the URL passed in its launching intent,
 * and exposes itself to page scripts under the name "AOS". The right action-bar button asks the
 * page to call AOS.getValue with its form values. getValue may first confirm through a dialog, and
 * handleValue then either posts a FileObject on the EventBus or returns the value as the activity
 * result. It also implements CordovaInterface by forwarding activity results to the last
 * registered plugin and sharing one cached thread pool.
 */
package org.apache.cordova.core;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.widget.CheckBox;
import android.widget.Toast;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.oa.widgets.ActionBar;
import cn.com.quarelor.oa.widgets.TwDialogBuilder;
import cn.com.quarelor.word.model.FileObject;

import com.githang.statusbar.StatusBarCompat;

import de.greenrobot.event.EventBus;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: CDAActivity
 * @Description:第三方CDA Webview
 */
public class CDAActivity extends Activity implements CordovaInterface {

	// 标题
	public static final String TITLE = "title";
	// URL
	public static final String URL = "url";
	/**
	 * Intent extra whose value "1" shows the action bar; any other value, or none, hides it.
	 */
	public static final String FLAG = "flag";
	public static final String FLAG_SMS = "SMS";
	public static final String FLAG_SMS_CHECK = "SMS_CHECK";
	/**
	 * Read as a boolean extra; when true, submit calls the page's getValue() instead of
	 * cdv_getvalues().
	 */
	public static final String FLAG_SCHEDULE = "SCHEDULE";

	private CordovaWebView webview;
	private ActionBar actionbar;

	/**
	 * Handed to page scripts through getItemId; null when the launching intent has no "itemId"
	 * extra.
	 */
	private String itemId; // 电子表单中本项目Id
	/**
	 * Hidden below, but when checked handleValue appends "#1" to the returned value.
	 */
	private CheckBox smsCheck; // 短信提醒

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Tinting applies only from Android M. A bg_mode of 0, which is also the default, uses the
		// title colour with dark icons; any other value uses a fixed dark colour with light icons.
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
			SharedPreferences preferences = getSharedPreferences("oa_preference", MODE_PRIVATE);
			int int_bg_mode = preferences.getInt("bg_mode",0);
			if (int_bg_mode ==0){
				StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this,R.color.title_bg),true);
			}else {
				StatusBarCompat.setStatusBarColor(this, Color.parseColor("#001830"),false);
			}
		}
		setContentView(R.layout.oa_cda_layout);
		String flag = getIntent().getStringExtra(FLAG);
		final String url = getIntent().getStringExtra(URL);

		// With no URL the activity shows a toast and closes, and the return stops the view setup
		// below from running.
		if (TextUtils.isEmpty(url)) {
			Toast.makeText(this, getString(R.string.oa_url_empty),
					Toast.LENGTH_SHORT).show();

			finish();
			return;
		}

		itemId = getIntent().getStringExtra("itemId");

		final String title = getIntent().getStringExtra(TITLE);

		actionbar = (ActionBar) findViewById(R.id.actionBar);
		actionbar.setHomeAction(new ActionBar.Action() {

			@Override
			public void performAction(View view) {
				finish();
				overridePendingTransition(R.anim.oa_push_right_in,
						R.anim.oa_push_right_out);
			}

			@Override
			public int getDrawable() {
				return R.drawable.oa_icon_back;
			}

			@Override
			public String getTitleMsg() {
				return title;
			}

			public String getTitle() {
				return null;
			}

		});

		actionbar.addRightAction(new ActionBar.Action() {

			@Override
			public int getDrawable() {
				return R.drawable.word_btn_submit;
			}

			@Override
			public void performAction(View view) {
				// The injected script hands the page's values back through the AOS interface
				// registered in onCreate, so they arrive in getValue.
				if (getIntent().getExtras().getBoolean(FLAG_SCHEDULE))
					webview.loadUrl("javascript:window.AOS.getValue(getValue())");
				else
					webview.loadUrl("javascript:window.AOS.getValue(cdv_getvalues())");
			}

			@Override
			public String getTitleMsg() {
				return null;
			}

			@Override
			public String getTitle() {
				return null;
			}
		});

		// 短信提醒
		smsCheck = (CheckBox) findViewById(R.id.check_sms);
		smsCheck.setVisibility(View.GONE);

		webview = (CordovaWebView) findViewById(R.id.webview);
		webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		// setTitle runs only when the bar is shown; the home action still supplies the title
		// either way.
		if ("1".equals(flag)) {
			actionbar.setVisibility(View.VISIBLE);
			setTitle(title);
		} else {
			actionbar.setVisibility(View.GONE);
		}

		WebSettings webSettings = webview.getSettings();
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		webSettings.setSupportZoom(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setJavaScriptEnabled(true);

		// Zoom is enabled above, but the on-screen zoom controls are hidden through a different
		// helper before and after HONEYCOMB.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			Utils.setZoomControlGoneX(webview.getSettings(), false);
		}else {
			Utils.setZoomControlGone(webview);
		}

		// The interface is added before loadUrl so the page's scripts can reach AOS as soon as
		// they run.
		Config.init(this);
		// Load the html page
		webview.addJavascriptInterface(this, "AOS");
		webview.loadUrl(url);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (webview != null) {
			webview.handleDestroy();
		}
	}

	@JavascriptInterface
	public String getUserInfo() {
		// Missing preferences give empty strings, and the password is always sent empty. A
		// JSONException is only printed, so a partly filled object can still be returned.
		JSONObject jsonObject = new JSONObject();
		SharedPreferences preference = getSharedPreferences(
				"LOGIN_PREFERENCE", MODE_PRIVATE);
		try {
			jsonObject.put("name", preference.getString("name", ""));
			jsonObject.put("password", "");
			jsonObject.put("userId", preference.getString("userId", ""));
			jsonObject.put("RealName", preference.getString("RealName", ""));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	@JavascriptInterface
	public String getItemId() {
		return itemId;
	}

	@JavascriptInterface
	public void getValue(final String valueStr) {
		// Empty or null input is ignored, so nothing is returned and the activity stays open.
		if (TextUtils.isEmpty(valueStr))
			return;
		if (getIntent().getBooleanExtra("is_show_dialog", false) && valueStr.contains("*")) {
			// The -1 limit keeps trailing empty fields. The second field is named in the prompt,
			// so "a*Bob" asks whether to send to "Bob", while the full unsplit string is what gets
			// handled.
			final String[] str = valueStr.split("\\*", -1);
			new TwDialogBuilder(this)
					.setTitle(R.string.word_reminder)
					.setMessage("是否发送给" + str[1] + "?", true)
					.setNegativeButton(R.string.word_cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Cancelling only closes the dialog, so the user stays on the page.
							dialog.dismiss();
						}
					})
					.setPositiveButton(R.string.word_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							handleValue(valueStr);
						}
					})
					.create().show();
		} else {
			handleValue(valueStr);
		}
	}

	/**
	 * With the "native" extra, the value becomes the id of a type-2 FileObject posted on the
	 * EventBus. Otherwise it goes back in the "data" extra, where "abc" becomes "abc#1" if
	 * smsCheck is checked.
	 */
	private void handleValue(String valueStr) {
		if (getIntent().getBooleanExtra("native", false)) {
			FileObject file = new FileObject();
			file.setFileId(valueStr);
			file.setType(2);
			EventBus.getDefault().post(file);
			getActivity().finish();
		} else {
			Intent intent = new Intent();
			intent.putExtra("data", smsCheck.isChecked() ? valueStr + "#1" : valueStr);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * Holds a single plugin; each new registration replaces the previous one.
	 */
	protected CordovaPlugin activityResultCallback = null;

	@Override
	public void startActivityForResult(CordovaPlugin command, Intent intent,
			int requestCode) {
		this.activityResultCallback = command;

		super.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Every result is forwarded to the stored plugin whatever its requestCode.
		if (activityResultCallback != null) {
			activityResultCallback.onActivityResult(requestCode, resultCode, intent);
		}
	}

	@Override
	public void setActivityResultCallback(CordovaPlugin plugin) {
		this.activityResultCallback = plugin;
	}

	/**
	 * A cached pool creates threads as needed and reuses idle ones.
	 */
	private final ExecutorService threadPool = Executors.newCachedThreadPool();

	@Override
	public ExecutorService getThreadPool() {
		return threadPool;
	}

	@Override
	public Object onMessage(String id, Object data) {
		// Messages from plugins are simply echoed back unchanged.
		return data;
	}

	@Override
	public Activity getActivity() {
		return this;
	}

}
