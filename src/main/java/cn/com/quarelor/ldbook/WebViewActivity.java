package cn.com.quarelor.ldbook;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.util.TimeBasedUUIDGenerator;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.web.SendRequest;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.Utils;

public class WebViewActivity extends BaseActivity implements ConfigureTitleBar {

	private String title;
	private WebView webView;
	private String url;
	private ProgressDialog progressDialog;
	private String url_intent;
	protected ValueCallback<Uri> mUploadMessage;
	/**
	 * Replaced in initView with the localized network-error string, which onReceivedError renders
	 * as the page body.
	 */
	private String errorHtml = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_layout);

		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		url_intent = intent.getStringExtra("url");
		initView();
	}

	@SuppressLint("JavascriptInterface")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initView() {
		errorHtml = getString(R.string.net_error_reload);
		webView = (WebView) findViewById(R.id.webview_http);
		// shouldOverrideUrlLoading reads url as the reference host, so it is set before the first
		// loadUrl.
		url = url_intent;
		
		webView.setWebViewClient(new MyWebViewClient(this));
		webView.setWebChromeClient(new MyWebChromeClient());
		WebSettings webSettings = webView.getSettings();
        
        webView.setMotionEventSplittingEnabled(true);

        webSettings.setDomStorageEnabled(false);

        webSettings.setAppCacheMaxSize(8 * 1024 * 1024);

        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH); 
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAppCachePath(getCacheDir().getAbsolutePath());
        webSettings.setAllowFileAccess(true);

        webSettings.setAppCacheEnabled(false);

        webSettings.setDisplayZoomControls(true);

		webSettings.setJavaScriptEnabled(true);
		// Page scripts see this activity's @JavascriptInterface methods, such as close(), under
		// the name AOS.
		webView.addJavascriptInterface(this, "AOS");
		webView.loadUrl(url);
	}

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private class MyWebChromeClient extends WebChromeClient {
		
		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType) {

			// Only the first callback is kept; later chooser requests are ignored while
			// mUploadMessage is non-null.
			if (mUploadMessage != null)
				return;

			mUploadMessage = uploadMsg;
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg) {

			// The one-argument overload funnels into the two-argument form with an empty accept
			// type.
			openFileChooser(uploadMsg, "");
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType, String capture) {

			// The accept type and capture hint passed here are dropped and replaced by an empty
			// accept type.
			openFileChooser(uploadMsg, "");
		}

        @Override  
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result)  
        {  
            return super.onJsConfirm(view, url, message, result);
        }  
  
        @Override  
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result)  
        {  
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
          
	}

	private class MyWebViewClient extends WebViewClient {
		private Context mContext;

		public MyWebViewClient(Context context) {
			this.mContext = context;
		}

		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Replaces the failed page with the error string as HTML, so the user sees that
			// message rather than the WebView's default error page.
			view.loadData(errorHtml, "text/html", "utf-8");
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Checks run in order: apply scheme, then .mp4 suffix, then foreign host, then in-view
			// load; the first match wins and each branch returns true.
			if (url.startsWith("apply://")) {
				applyOpenDoor(url);
				return true;
			}

			if (url.endsWith(".mp4")) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				Uri uri = Uri.parse(url);
				intent.setDataAndType(uri, "video/*");
				view.getContext().startActivity(intent);
				return true;
			}

			// Hosts are compared against the starting URL: if it has host A, a link with host A
			// stays in this view, while one with host B goes to an external viewer.
			if ((url.startsWith("http://") || url.startsWith("https://"))
					&& !TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(WebViewActivity.this.url).getHost())) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				return true;
			}

			// Loading here and returning true keeps every remaining link, including same-host
			// pages and schemes other than http, https and apply, inside this WebView.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Catches .mp4 loads that do not pass through shouldOverrideUrlLoading, such as a URL
			// given directly to loadUrl; the page load itself still proceeds.
			if (url.endsWith(".mp4")) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				Uri uri = Uri.parse(url);
				intent.setDataAndType(uri, "video/*");
				view.getContext().startActivity(intent);
			}
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Only in the "zwtx" customization, after every finished load, the page's AOS.getUser
			// is called with the logged-in user's id and name as single-quoted string arguments.
			if("zwtx".equals(MyApp.getInstance().getCustomizedID())) {
				webView.loadUrl("javascript:AOS.getUser('"+ MyApp.getInstance().getAccount().getUserid()+"','"+MyApp.getInstance().getAccount().getName()+"')");
			}
		}
	}


	@JavascriptInterface
	public void close() {
		finish();
	}

	@Override
	public String getBarTitle() {
		return title;
	}

	@Override
	public BarItem getLeft() {
		BarItem barItem = new BarItem();
		barItem.drawable = R.drawable.to_back;
		barItem.listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (webView != null) {
					boolean goFlag = false;
					// Going back needs both the WEBVIEW_GOBACK_FLAG setting equal to 1 (default 0)
					// and history to return to; otherwise the button closes the screen.
					if (Constant.getValue("WEBVIEW_GOBACK_FLAG", 0) == 1 && webView.canGoBack()) {
						goFlag = true;
					}

					if (!goFlag) {
						// Removes every cookie in the app's shared CookieManager, not only this
						// page's.
						CookieManager.getInstance().removeAllCookie();
						// Deletion errors are printed and ignored, so the history and form cleanup
						// below still runs.
						try{
							deleteDatabase("webview.db");
							deleteDatabase("webviewCache.db");
						} catch (Exception e) {
							e.printStackTrace();
						}

						webView.clearHistory();
						webView.clearMatches();
						webView.clearFormData();

						finish();
					} else {
						webView.goBack();
					}
				}
			}
		};
		return barItem;
	}

	@Override
	public BarItem getRight() {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Repeats the back-button cleanup except cookie removal, so leaving the screen another way
		// still drops the WebView databases and state.
		if (webView != null) {
			try{
				deleteDatabase("webview.db");
				deleteDatabase("webviewCache.db");
			} catch (Exception e) {
				e.printStackTrace();
			}

			webView.clearHistory();
			webView.clearMatches();
			webView.clearFormData();
		}
	}
	
	private void applyOpenDoor(String url) {
		String receiverId = url.replace("apply://", "");

		// No message is sent when the link names the current user, but the toast and finish below
		// still run.
		if (!MyApp.getInstance().getAccount().getUserid().equals(receiverId)) {
			Method.FontInfo fontInfo = new Method.FontInfo();
			fontInfo.szFontType = "";
			fontInfo.fontColor = 0;

			// The text body is the current user's name followed by a fixed request phrase.
			String content = String.format("%s申请开门", MyApp.getInstance().getAccount().getName());

			// The sender id and name are the logged-in account's, and each message gets a fresh
			// time-based UUID string as its id.
			PushSDK.getInstance().sendData(this,
					SendRequest.UserMessage2(
							receiverId,
							MyApp.getInstance().getAccount().getUserid(),
							MyApp.getInstance().getAccount().getName(),
							Method.MessageType.MessageType_Text, content, fontInfo,
							TimeBasedUUIDGenerator.generateId().toString()));
		}

		// The success toast and finish happen whether or not a message was sent.
		Utils.showToast("申请成功", this);
		finish();
	}
}
