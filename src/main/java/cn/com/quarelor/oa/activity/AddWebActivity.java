/*
 * Hosts web pages in a stack of WebViews inside a FrameLayout: a link on the launch URL's host (or
 * with a non-web scheme) opens a new WebView on top instead of navigating the current one. Back,
 * from the hardware key or the action bar home button, removes the top view and finishes the
 * activity once only the first view is left. urlList holds the URLs of the views pushed above the
 * first one, and currentView is the most recently created WebView; it receives JavaScript
 * callbacks and broadcast reloads. The activity is exposed to page scripts as "AOS" and offers
 * user info, file download and opening, workflow fetching, file and camera picking, and returning
 * a result. Results of started activities come back through onActivityResult and are pushed into
 * the page with javascript: URLs or through the chrome client's file callbacks.
 */
package cn.com.quarelor.oa.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.listener.DownloadCallback;
import cn.com.quarelor.oa.models.FileItem;
import cn.com.quarelor.oa.models.PersonModel;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.FileUtil;
import cn.com.quarelor.oa.tools.Md5;
import cn.com.quarelor.oa.tools.Uri2Path;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.oa.tools.WordTool;
import cn.com.quarelor.oa.widgets.ActionBar;
import cn.com.quarelor.oa.widgets.OpenFileWebChromeClient;
import cn.com.quarelor.oa.widgets.TwDialogBuilder;
import cn.com.quarelor.oa.widgets.TwDownloadDialogBuilder;
import cn.com.quarelor.oa.write.activity.ChooseFileActivity;
import cn.com.quarelor.oa.write.activity.TrueActivity;
import cn.com.quarelor.word.model.FileObject;
import cn.com.quarelor.word.util.DisplayUtil;
import cn.com.quarelor.word.util.RecordUtil;

import com.loopj.android.http.MyAsyncHttpResponseHandler;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.core.CDAActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class AddWebActivity extends BaseActivity {
	private ActionBar actionBar;
	/**
	 * Only addWeb assigns this, so it is the WebView created last. JavaScript results, the refresh
	 * broadcast and myThisUrl all act on it.
	 */
	private WebView currentView;
	/**
	 * Launch URL with userId appended. Its host decides which links stay inside the app, and the
	 * back checks test it.
	 */
	private String url;
	private String titleMessage;
	// 监听刷新url广播
	public static final String REFRESH_URL_BROADCAST = "cn.com.quarelor.mobileOffice_standard.WebActivity.REFRESH_URL_BROADCAST";
	/**
	 * Action the receiver listens for. A broadcast carrying the boolean extra "refersh" set to
	 * true reloads currentView.
	 */
	public static final String WEBVIEW_ACTION = "cn.com.quarelor.oa.activity.WebActivity";

	private OpenFileWebChromeClient mOpenFileWebChromeClient ;
	/**
	 * URLs of the views stacked above the launch view, in push order. The launch URL is never
	 * added, so the list holds one entry fewer than the container has children. Pushes and pops
	 * change both together.
	 */
	private List<String> urlList = new ArrayList<String>();
	/**
	 * Refreshed from the container right before each pop.
	 */
	private int childCount = 0;
	private FrameLayout webConraner;
	/**
	 * Set by the static callHand and cleared in onDestroy.
	 */
	private static CallbackContext callBackContext;
	/**
	 * Timestamp string that callHand also passes to the word pad as "img".
	 */
	private static String img = "";
	private String filePath;
	/**
	 * Read, together with filePath, by the dismiss listener of downLoadDialog.
	 */
	private boolean fileDownloadSuccess;
	private String dirPath;
	/** 下载框 */
	private Dialog downLoadDialog;

	private String style = "";

	@Override
	public void initLayout() {
		setContentView(R.layout.oa_add_webview);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before the views are built and unregistered in onDestroy, so the two calls
		// must stay paired.
		registerReceiver(handDrawReceiver, new IntentFilter(WEBVIEW_ACTION));

		// Absolute path of the plugin directory from FileUtil.getPlugin().
		dirPath = FileUtil.getPlugin().getAbsolutePath();
		// The "title" and "urladdress" extras are required, because a null here throws a
		// NullPointerException. The replace removes the two-character text "\n", not real line
		// breaks.
		titleMessage = getIntent().getStringExtra("title").replace("\\n", "");
		url = getIntent().getStringExtra("urladdress");
		// Null when the caller passes no "style" extra.
		style= getIntent().getStringExtra("style");

		// The check is a plain substring match, so any URL already containing "userId" is left
		// unchanged. For example, with id 42, "a.do" becomes "a.do?userId=42" and "a.do?x=1"
		// becomes "a.do?x=1&userId=42".
		if (!url.contains("userId")) {
			if (url.contains("?")) {
				url = url + "&userId="
						+ MyOAApp.getInstance().getAccount().getUserId();
			} else {
				url = url + "?userId="
						+ MyOAApp.getInstance().getAccount().getUserId();
			}
			 
		}
		webConraner = (FrameLayout) this.findViewById(R.id.web_container);

		// Spinner dialog shown while openWorkFlow's request runs.
		downLoadDialog = new TwDialogBuilder(this)
		.setTitle(R.string.oa_attention)
		.setMessage(R.string.oa_downloading)
		.setRotate().create();
		downLoadDialog.setOnDismissListener(listener);
		actionBar = (ActionBar) this.findViewById(R.id.actionBar);
		// Hidden by default. It is shown and given its actions only when the URL lacks
		// "actionbar=0".
		actionBar.setVisibility(View.GONE);
		if(url.contains("actionbar=0")){
		}else{
			actionBar.setVisibility(View.VISIBLE);
			setView();
		}
		
		 // Must exist before addWeb, since every WebView shares this client and onActivityResult
		 // answers its pending file callbacks.
		 mOpenFileWebChromeClient = new OpenFileWebChromeClient(this);
		 addWeb(url);
		 initLoadImg((TextView)findViewById(R.id.load));
		 // Dismissed again by onPageFinished or onReceivedError of whichever view loads.
		 showLoadImg();
	}
	/**
	 * Builds and configures one WebView, loads url into it and adds it as the top child, making it
	 * currentView. An empty url finishes the activity without adding a view.
	 */
	private void addWeb(String url){
		WebView web = new WebView(AddWebActivity.this);
		web.setInitialScale(1);
		 web.setWebViewClient(new WebViewClient() {

		 @SuppressLint("MissingPermission")
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
		 if (url.contains("close://")) {
		 Intent intent = new Intent(url.substring("close://".length(),
		 url.length()));
		 sendBroadcast(intent);
		 finish();
		 return true;
		 }
		if (url.startsWith("tel:")) {
				Intent intent = new Intent(Intent.ACTION_DIAL);
				intent.setData(Uri.parse(url));
				startActivity(intent);
				return true;
			}
			// Web links to a different host than the launch URL are handed to an outside app
			// through ACTION_VIEW.
			if ((url.startsWith("http://") || url.startsWith("https://"))
					&& !TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(AddWebActivity.this.url).getHost())) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				return true;
			}
		 	// Only links on the launch host get userId appended, using the same "?" or "&" rule as
		 	// onCreate.
		 	String targetUrl = url;
			if (!url.contains("userId")
					&& TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(AddWebActivity.this.url).getHost())) {
				if (url.contains("?")) {
					targetUrl = url + "&userId="
							+ MyOAApp.getInstance().getAccount().getUserId();
				} else {
					targetUrl = url + "?userId="
							+ MyOAApp.getInstance().getAccount().getUserId();
				}
			}
		 // Pushes a new view unless this exact URL is already stacked. The view is added before
		 // its URL, so urlList stays in step with the container's children.
		 if (!urlList.contains(targetUrl)) {
		 addWeb(targetUrl);
		 urlList.add(targetUrl);
		 }
		 // Always true, so the view that received the click never navigates itself. A repeated URL
		 // therefore does nothing.
		 return true;
		 }
		 @Override
		 public void onPageFinished(WebView view, String url) {
			 super.onPageFinished(view, url);
			 dismissLoadImg();
			 // After every finished load, including each pushed view's first load, the page's
			 // reloadNum function is called.
			 view.loadUrl("javascript:reloadNum()");
		 }
		 @Override
		 public void onReceivedError(WebView view, WebResourceRequest request,
				 WebResourceError error) {
			 super.onReceivedError(view, request, error);
			 // This three-argument override is only called on API 23 and later, and also for
			 // failed subresources. Either way it hides the loading indicator.
			 dismissLoadImg();
		 }
		 });
		 web.setWebChromeClient(mOpenFileWebChromeClient);
		 
		// Downloads never stay in the WebView; MyWebViewDownLoadListener passes them to other
		// apps.
		web.setDownloadListener(new MyWebViewDownLoadListener());

		WebSettings settings = web.getSettings();
		// 设置浏览器支持缩放手势
		settings.setBuiltInZoomControls(true);
		// 设置浏览器默认缩放级别
		settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		settings.setSupportZoom(true);
		// 设置浏览器加载时候视图界面的设置(如手机屏幕的长宽根据html界面衡量)，若没有这一段代码，有些网页就只有很小一部分，要手动一点一点拖动
		settings.setUseWideViewPort(true);
		// 启用JavaScript
		settings.setJavaScriptEnabled(true);
		// Text scale is fixed at 100% whatever the system font size, and caching is off, so every
		// load goes to the network.
		settings.setTextZoom(100);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		// Every @JavascriptInterface method of this activity becomes callable from page script as
		// window.AOS.
		web.addJavascriptInterface(this, "AOS");
		int sdkVersion = Build.VERSION.SDK_INT;
		// Picks which Utils helper hides the zoom buttons, based on the API level. Pinch zoom
		// stays enabled.
		if (sdkVersion >= 11) {
			Utils.setZoomControlGoneX(web.getSettings(), false);
		} else {
			Utils.setZoomControlGone(web);
		}
		if (TextUtils.isEmpty(url) || url.contains("android_asset")
				|| url.contains("http")) {
			if (TextUtils.isEmpty(url)) {
				finish();
				return;
			}
			web.loadUrl(url);
		} else {
			web.loadUrl("file://" + FileUtil.getHtmlFile().getAbsoluteFile() + url);
		}
		// Added last, it draws above the earlier views, and the back handlers remove exactly this
		// last child.
		currentView = web;
		FrameLayout.LayoutParams rllp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		webConraner.addView(web, rllp);
	}
	
	@JavascriptInterface
	public String getUserInfo() {
		JSONObject jobj = new JSONObject();
		PersonModel model = MyOAApp.getInstance().getAccount();
		try {
			jobj.put("userId", model.getUserId());
			jobj.put("RealName", model.getRealName());
			jobj.put("bm", model.getDepartName());
			jobj.put("jb","");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jobj.toString();
	}
	
	@JavascriptInterface
	public void openFile(final String url, final String name) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (TextUtils.isEmpty(url) || TextUtils.isEmpty(name)) {
					return;
				}
				// The cache file is named after the last path segment. For example,
				// ".../docs/a.pdf" is cached as <base path>/a.pdf and reused on later calls.
				String fileName = url.substring(url.lastIndexOf("/") + 1,
						url.length());
				final FileItem file = new FileItem();
				file.setPath(url);
				file.setTitle(name);
				file.setFileType(2);
				final File localFile = new File(FileUtil.getBasePath(),
						fileName);
				// The path is lowercased first, so ".PDF" also passes.
				if (!file.getPath().toLowerCase().endsWith(".pdf")) {
					showToast("该文件不支持在线阅读，请使用电脑端下载查看");
				} else {
					if (localFile.exists()) {
						FileUtil.openFile(getActivity(), name, localFile, false, true);
					} else {
						new TwDownloadDialogBuilder(getActivity())
								.setTitle(R.string.oa_downloading)
								.setData(file)
								.setFinishListener(new DownloadCallback() {
									@Override
									public void downloadFinish(FileItem file) {
										// This name is the downloaded file's own name and shadows
										// the title argument. The download is renamed onto
										// localFile before it is opened.
										String path = file.getPath();
										String name = path.substring(
												path.lastIndexOf("/") + 1,
												path.length());
										File p = new File(
												FileUtil.getBasePath(),
												name);
										p.renameTo(localFile);
										FileUtil.openFile(getActivity(), name,
												localFile, false, true);
									}
								}).create().show();
					}
				}
			}
		});
	}
	
	@JavascriptInterface
	public void openTrueFile(String url, final String pdfurl,
			final String fileId, final String edit, final String id) {

		if (TextUtils.isEmpty(url)) {

			Intent mIntent = new Intent(getActivity(), TrueActivity.class);
			FileObject fob = new FileObject();
			fob.setFileTitle("");
			fob.setMode(10);
			mIntent.putExtra("speakId", id);
			mIntent.putExtra("attaId", fileId);
			String fileid = Md5.encode(String.valueOf(System
					.currentTimeMillis()));
			mIntent.putExtra("itemid", fileid);
			mIntent.putExtra("fileobj", fob);
			mIntent.putExtra("type", 2);
			mIntent.putExtra("view", edit);
			mIntent.putExtra("url", url);
			mIntent.putExtra("pdfurl", pdfurl);
			startActivity(mIntent);
			return;
		}
		String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
		final FileItem file = new FileItem();
		file.setPath(url);
		file.setFileType(2);
		final File localFile = new File(FileUtil.getBasePath(), fileName);
		// Any cached copy is deleted, so every call downloads again.
		if (localFile.exists()) {
			localFile.delete();
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new TwDownloadDialogBuilder(getActivity())
						.setTitle(R.string.oa_downloading).setData(file)
						.setFinishListener(new DownloadCallback() {
							@Override
							public void downloadFinish(FileItem file) {
								Intent mIntent = new Intent(getActivity(),
										TrueActivity.class);
								FileObject fob = new FileObject();
								fob.setFileTitle("");
								fob.setMode(10);
								String fileid = Md5.encode(String.valueOf(System
										.currentTimeMillis()));
								mIntent.putExtra("itemid", fileid);
								mIntent.putExtra("fileobj", fob);
								mIntent.putExtra("attaId", fileId);
								mIntent.putExtra("type", 2);
								mIntent.putExtra("speakId", id);
								mIntent.putExtra("view", edit);
								mIntent.putExtra("url", localFile.getAbsolutePath());
								mIntent.putExtra("pdfurl", pdfurl);
								mIntent.putExtra("trueUrl", url);
								startActivity(mIntent);
							}
						}).create().show();
			}
		});
	}
	
	/**
	 * Wires the title bar. Home closes or pops the stack, and optional right-hand actions depend
	 * on intent flags.
	 */
	private void setView() {
		actionBar.setHomeAction(new ActionBar.Action() {

			@Override
			public void performAction(View view) {
				// These pages close the whole screen instead of popping one view. The checks use
				// the launch URL, not the one currently shown.
				if (url.contains("carmanage_toCarStateMob")||
						url.contains(Constant.MEETING_ROOM_STATE_URL())||
						url.contains("/trueOA/arrangement_")){
					finish();
				}else if (Constant.getValue("TZ_SMS_FINISHED", 0) == 1 && url.contains("mobileSms_sendSms.do")){
					finish();
				}else if(interceptUrl()){
					finish();
				}else{
					// Otherwise the top view and its urlList entry are dropped, and the activity
					// finishes when only the launch view is left.
					childCount = webConraner.getChildCount();
					if (childCount > 1) {
						webConraner.removeViewAt(childCount - 1);
						urlList.remove(urlList.size()-1);
					} else {
						finish();
					}
				}
			}

			@Override
			public int getDrawable() {
				return R.drawable.oa_icon_back;
			}

			@Override
			public String getTitleMsg() {
				return titleMessage;
			}

			@Override
			public String getTitle() {
				return null;
			}
		});
		// With "selft_flag", a right-hand action returns RESULT_OK with data "1" and closes.
		if (getIntent().getBooleanExtra("selft_flag", false)) {
			actionBar.addRightAction(new ActionBar.Action() {

				@Override
				public void performAction(View view) {
					Intent intent = new Intent();
					intent.putExtra("data", "1");
					// 设置返回数据
					setResult(RESULT_OK, intent);
					// 关闭Activity
					finish();
				}

				@Override
				public String getTitle() {
					return getString(R.string.oa_notify_me);
				}

				@Override
				public int getDrawable() {
					return 0;
				}

				@Override
				public String getTitleMsg() {
					return null;
				}
			});
		}

		if (getIntent().getBooleanExtra("selft_flag", false)) {
			actionBar.addRightAction(new ActionBar.Action() {

				@Override
				public void performAction(View view) {
					Intent intent = new Intent();
					intent.putExtra("data", "1");
					// 设置返回数据
					setResult(RESULT_OK, intent);
					// 关闭Activity
					finish();
				}

				@Override
				public String getTitle() {
					return getString(R.string.oa_notify_me);
				}

				@Override
				public int getDrawable() {
					return 0;
				}

				@Override
				public String getTitleMsg() {
					return null;
				}
			});

		}
		// With "isclose", a close icon finishes the activity whatever the stack depth.
		if (getIntent().getBooleanExtra("isclose", false)) {
			actionBar.addRightAction(new ActionBar.Action() {

				@Override
				public String getTitle() {
					return null;
				}

				@Override
				public int getDrawable() {
					return R.drawable.oa_close;
				}

				@Override
				public void performAction(View view) {
					finish();
				}

				@Override
				public String getTitleMsg() {
					return null;
				}
			});

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			 if (Constant.getValue("LOCAL_VIEW", 0) == 1 && url.contains("file:")){
				 finish();
				 return true;
			 }
			 
			 else if(interceptUrl()){
					finish();
					return true;
			}
			childCount = webConraner.getChildCount();
			if (childCount > 1) {
				webConraner.removeViewAt(childCount - 1);
				urlList.remove(urlList.size()-1);
				return true;
			}
			finish();
			return super.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * True when the page shown in currentView has "wxqx" in its URL but not "pdf". For example,
	 * ".../wxqx/list.do" gives true and ".../wxqx/a.pdf" gives false. An empty history yields "",
	 * so false.
	 */
	private  boolean interceptUrl(){

		if (myThisUrl().contains("wxqx") && !myThisUrl().contains("pdf")) {
			return true;
		}
		return false;
	}

	private class MyWebViewDownLoadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			// Opens the download URL in whatever app handles ACTION_VIEW. When none exists the
			// exception is caught and nothing happens.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// No installed app can view this download.
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the static reference set by callHand, then removes the receiver registered in
		// onCreate.
		callBackContext = null;
		unregisterReceiver(handDrawReceiver);
	}
	private BroadcastReceiver handDrawReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The extra key is spelled "refersh". A missing or false value does nothing.
			boolean out = intent.getBooleanExtra("refersh", false);
			if (out) {
				currentView.reload();
				return;
			}
		}
	};

	private DialogInterface.OnDismissListener listener = new DialogInterface.OnDismissListener() {

		@Override
		public void onDismiss(DialogInterface dialog) {
			// Runs each time downLoadDialog is dismissed, including after openWorkFlow's request
			// ends.
			if (fileDownloadSuccess) {
				if (TextUtils.isEmpty(filePath)) {
					File file = new File(filePath);
					if (file.exists()) {
						file.delete();
					}
				}
			}
		}
	};

	/***
	 * 选择文件回传数据
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent i) {
		// Chrome-client file picks are handled first. Both the single-Uri and the Uri-array
		// callbacks are answered, then both are cleared before returning.
		super.onActivityResult(requestCode, resultCode, i);
		
		if (requestCode == OpenFileWebChromeClient.REQUEST_FILE_PICKER) {
			if (null != mOpenFileWebChromeClient.mFilePathCallback){
				// A cancel or empty result passes null, which still completes the page's pending
				// chooser request.
				Uri result = i == null || resultCode != RESULT_OK ? null : i.getData();
				if (result != null) {
					String path = FileUtil.getPath(getApplicationContext(), result);
					Uri  uri = path == null ? result : Uri.fromFile(new File(path));
					mOpenFileWebChromeClient.mFilePathCallback.onReceiveValue(uri);
				} else {
					mOpenFileWebChromeClient.mFilePathCallback.onReceiveValue(null);
				}
			}
			
			if (null != mOpenFileWebChromeClient.mFilePathCallbacks){
				Uri result = i == null || resultCode != RESULT_OK ? null : i.getData();
				if (result != null) {
					String path = FileUtil.getPath(getApplicationContext(), result);
					Uri  uri = path == null ? result : Uri.fromFile(new File(path));
					mOpenFileWebChromeClient.mFilePathCallbacks.onReceiveValue(new Uri[]{uri});
				} else {
					mOpenFileWebChromeClient.mFilePathCallbacks.onReceiveValue(null);
				}
			}
			
			// Cleared so the next chooser request cannot reuse a callback that has already been
			// answered.
			mOpenFileWebChromeClient.mFilePathCallback = null;
			mOpenFileWebChromeClient.mFilePathCallbacks = null;
			return;
		}
		
		if (resultCode == RESULT_OK) {
			// The "data" string goes into the script unquoted, so it must already be a script
			// literal. For example, [{"id":1}] runs javascript:setccPerson([{"id":1}]).
			if (101 == requestCode) {
				String result = i.getStringExtra("data");
				currentView.loadUrl("javascript:setccPerson(" + result + ")");
			} else if (102 == requestCode) {
				String result = i.getStringExtra("data");
				currentView.loadUrl("javascript:setPerson(" + result + ")");
			} else if (3026 == requestCode) {
				try {
					Bitmap bm = DisplayUtil.decodeFile(RecordUtil
							.tempPicPath());
					String filePath = cn.com.quarelor.word.util.FileUtil.tempTruePicPath() + ".png";
					File file = new File(filePath);
					// Deleting then recreating makes the PNG start from an empty file.
					file.delete();
					file.createNewFile();
					FileOutputStream out = new FileOutputStream(file);
					bm.compress(Bitmap.CompressFormat.PNG, 100, out);
					out.flush();
					out.close();
					bm.recycle();
					
					if (null != mOpenFileWebChromeClient.mFilePathCallback){
						Uri uri = Uri.fromFile(new File(filePath));
						mOpenFileWebChromeClient.mFilePathCallback.onReceiveValue(uri);
					}else if (null != mOpenFileWebChromeClient.mFilePathCallbacks){
						Uri uri = Uri.fromFile(new File(filePath));
						mOpenFileWebChromeClient.mFilePathCallbacks.onReceiveValue(new Uri[]{uri});
					}else{
						currentView.loadUrl(String.format("javascript:%s('%s')",
								"cameraCallback", filePath));
					}
					
				} catch (Exception e) {
					// On any failure, a pending chooser gets null and both callbacks are cleared.
					e.printStackTrace();
					if (null != mOpenFileWebChromeClient.mFilePathCallback) {
						mOpenFileWebChromeClient.mFilePathCallback.onReceiveValue(null);
					} else if (null != mOpenFileWebChromeClient.mFilePathCallbacks) {
						mOpenFileWebChromeClient.mFilePathCallbacks.onReceiveValue(null);
					}
					mOpenFileWebChromeClient.mFilePathCallback = null;
					mOpenFileWebChromeClient.mFilePathCallbacks = null;
				}
			} else if (3027 == requestCode) {
				// Gallery result: the Uri is turned into a file path. An empty or missing file,
				// which reports length 0, shows the failure toast.
				Uri mUri = i.getData();
				if (mUri != null) {
					String path = Uri2Path.getImageAbsolutePath(this, mUri);
					if (new File(path).length() != 0) {
						currentView.loadUrl(String.format(
								"javascript:%s('%s')", "cameraCallback", path));
					} else {
						showToast(getString(R.string.oa_fail_img));
					}
				} else {
					Toast.makeText(this, getString(R.string.oa_fail_img),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@JavascriptInterface
	public String getUserId_2() {
		return MyOAApp.getInstance().getAccount().getUserId();
	}

	@JavascriptInterface
	public void openWorkFlow(final String url) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				downLoadDialog.show();
				getHttpClient();
				OkHttpUtils.get().url((url.trim() + "&userId=" + getUserId_2()).replace(" ", "%20")
						.replace("{", "%7B")
						.replace("}", "%7D")).build().execute(new MyAsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						try {
							JSONObject json = new JSONObject(response)
									.getJSONObject("flowInfo");
							WordTool.turntoWorkPard(AddWebActivity.this,
									titleMessage, json, response, "1");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						downLoadDialog.dismiss();
					}
					@Override
					public void onFailure(Throwable error) {
						downLoadDialog.dismiss();
						error.printStackTrace();
					}
				});
			}
		});
	}
	
	
	/**
	 * 是否有网络
	 * 
	 * @return 是否有网
	 */
	@JavascriptInterface
	public boolean isHaveNet( ) {
		// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
		// 获取网络连接管理的对象
		ConnectivityManager connectivity = (ConnectivityManager) this
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		// True as soon as any network reports CONNECTED. A missing manager or list gives false.
		if (connectivity != null) {

			// 获取网络连接信息
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {

				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Stores the callback context statically, then opens the word pad in mode 3 with the given
	 * json. The "img" value is the current time in milliseconds as text, also kept in img.
	 */
	public static void callHand(String json, CallbackContext context,
			Context context2) {
		callBackContext = context;
		Bundle bundle = new Bundle();
		bundle.putInt("mode", 3);
		bundle.putString("title", context2.getResources().getString(R.string.oa_write_file));
		bundle.putString("json", json);
		img = System.currentTimeMillis() + "";
		bundle.putString("img", img);
		bundle.putString("fromType", "other");
		WordTool.switchToWordPad(context2, bundle);
	}

	@JavascriptInterface
	public void getNewCDA(String ceUrl, String cTitle, String flag, int resultCode) {
		Intent intent = new Intent(AddWebActivity.this, CDAActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("url", ceUrl);
		bundle.putString("title", cTitle);
		bundle.putString("flag", flag);
		intent.putExtras(bundle);
		startActivityForResult(intent, resultCode);
	}

	/**
	 * Lets anonymous inner classes get this activity without writing AddWebActivity.this.
	 */
	public Activity getActivity() {
		return this;
	}

	@JavascriptInterface
	public void getValue(String data) {
		Intent intent = new Intent();
		intent.putExtra("data", data);
		// 设置返回数据
		setResult(RESULT_OK, intent);
		// 关闭Activity
		finish();
	}
	
	@JavascriptInterface
	public String getFunctionUrl() {
		return Constant.FUNCTION_URL();
	}

	@JavascriptInterface
	public String getWorkFlowUrl() {
		return Constant.WORKFLOW_URL();
	}
	
	@JavascriptInterface
	public void chooseFile(int type) {
		if (type == 0) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);  
			intent.addCategory(Intent.CATEGORY_OPENABLE);  
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT); 
			startActivityForResult(Intent.createChooser(intent, getString(R.string.oa_pick_img)), 3027);

		} else if (type == 1) {
			// 照片

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				String[] permission = {
						Manifest.permission.CAMERA
				};
				boolean b = true;
				for (String str : permission) {
					if (checkSelfPermission(str) != PackageManager.PERMISSION_GRANTED) {
						requestPermissions(permission,1001);
						b = false;
						break;
					}
				}
				if (!b){
					return;
				}
			}
			Intent camera = new Intent(this, CameraActivity.class);
			startActivityForResult(camera, 3026);
		} else {
			Intent filechoose = new Intent(getActivity(),
					ChooseFileActivity.class);
			startActivityForResult(filechoose, 3025);
		}
	}
	
	@JavascriptInterface
	public void showImg(final String strImageUrl){
		runOnUiThread(new Runnable() {
			public void run() {
				Intent lookImg = new Intent();
				lookImg.setClassName(getPackageName(), "cn.com.quarelor.fragment.ImagePreviewActivity"); 
				lookImg.putExtra("imgUrl", strImageUrl);
				startActivity(lookImg);
			}
		});
	}

	/**
	 * URL of currentView's current history entry. A null or empty list, or a null entry, gives "".
	 */
	private String myThisUrl() {
		WebBackForwardList webBackForwardList = currentView
				.copyBackForwardList();

		if (webBackForwardList == null
				|| webBackForwardList.getSize() == 0) {
			return "";
		}
		WebHistoryItem historyItem = webBackForwardList
				.getItemAtIndex(webBackForwardList
						.getCurrentIndex());
		if (historyItem != null) {
			return historyItem.getUrl();
		}
		return "";
	}
	
}
