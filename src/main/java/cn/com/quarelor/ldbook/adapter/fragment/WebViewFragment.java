/*
 * Hosts one WebView page whose address is chosen from the customized ID, and binds the fragment
 * itself into that page as the JavaScript object AOS so the page can open native screens:
 * scanning, the task list, forwarding, ReleaseFragment and PDF documents fetched from a flow URL.
 * onCreate picks url and registers with EventBus before onCreateView adjusts the header and
 * initView loads the page. Navigation is sorted in MyWebViewClient, and load failures swap the
 * page for a refresh button. The file chooser keeps its callback in mUploadMessage and the camera
 * target in mCameraFilePath until onActivityResult answers it. JavaScript bridge calls post
 * EventBus events so header changes run on the main thread.
 */
package cn.com.quarelor.ldbook.adapter.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.ForwardActivity;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.ScanActivity;
import cn.com.quarelor.ldbook.WebViewActivity;
import cn.com.quarelor.ldbook.event.QREvent;
import cn.com.quarelor.ldbook.event.WebRefreshEvent;
import cn.com.quarelor.ldbook.event.WebRefreshEvent2;
import cn.com.quarelor.ldbook.model.SimpleMsgItem;
import cn.com.quarelor.ldbook.util.FragmentUtil;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.activity.TaskCenterActivity;
import cn.com.quarelor.oa.listener.DownloadCallback;
import cn.com.quarelor.oa.models.FileItem;
import cn.com.quarelor.oa.tools.FileUtil;
import cn.com.quarelor.oa.tools.WordTool;
import cn.com.quarelor.oa.widgets.TwDownloadDialogBuilder;

import com.google.gson.Gson;
import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.zhy.http.okhttp.OkHttpUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.core.ProcessDBuilder;
import org.json.JSONObject;

public class WebViewFragment extends Fragment implements View.OnClickListener {

	private WebView webView;
	private TextView text_title;
	private View view;
	private String errorHtml = "";
	private View refershView;
	/**
	 * Always replaced in onCreate before any page loads.
	 */
	private String url = "http://203.0.113.10:8001/ggqzf/sjfw/sjfw.htm";
	private ImageView add_img,shareBtn,web_back;
	/**
	 * Assigned on the UI thread inside open and dismissed by that request's callbacks.
	 */
	private Dialog loadDialog;
	/**
	 * Set each time a chooser is built, so onActivityResult looks for the photo of the latest
	 * request only.
	 */
	private String mCameraFilePath;
	/**
	 * The pending WebView upload callback; while it is non-null, new chooser requests are ignored
	 * until onActivityResult answers and clears it.
	 */
	protected ValueCallback<Uri> mUploadMessage;
	protected int FILECHOOSER_RESULTCODE = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.web_layout, null);
		text_title = (TextView) view.findViewById(R.id.text_title);
		// Each customized ID matches at most one of these branches; "elyg" recomputes the same url
		// onCreate already chose, so the page address ends up the same.
		if("tztx".equals(MyApp.getInstance().getCustomizedID())){
			view.findViewById(cn.com.quarelor.oa.R.id.action_bar).setVisibility(View.GONE);
			text_title.setText("会务");
		}
		if("ggtx".equals(MyApp.getInstance().getCustomizedID())){
			text_title.setText("数据");
		}
		if("elyg".equals(MyApp.getInstance().getCustomizedID())){
			view.findViewById(cn.com.quarelor.oa.R.id.action_bar).setVisibility(View.GONE);
			url = Constant.getValue("ERSUNSHINE") + "mobileAPP/index.html?userId="+MyApp.getInstance().getAccount().getUserid();
		}
		// add_img, shareBtn and web_back are looked up only in this branch, and the EventBus
		// handlers below use them.
		if("zwtx".equals(MyApp.getInstance().getCustomizedID())){
			text_title.setText("论坛");
			add_img = (ImageView) view.findViewById(R.id.add_img);
			shareBtn = (ImageView) view.findViewById(R.id.shareBtn);
			shareBtn.setOnClickListener(this);
			add_img.setVisibility(View.VISIBLE);
			add_img.setOnClickListener(this);
			web_back = (ImageView) view.findViewById(R.id.web_back);
			web_back.setVisibility(View.GONE);
			web_back.setOnClickListener(this);
		}
		initView(view);
		return view;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onResume() {
		super.onResume();
	}

	@SuppressLint("JavascriptInterface")
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration here is paired with the unregister in onDestroy; EventBus's default bus is
		// global, so events posted by any source reach every registered instance.
		EventBus.getDefault().register(this);
		// The default data page, kept unless one of the customized IDs below selects another
		// address.
		url = Constant.getValue("SJFW_URL") + "/ggqzf/sjfw/sjfw.htm";
		if("tztx".equals(MyApp.getInstance().getCustomizedID())){
			url = Constant.getValue("HWGL_URL") + "/trueOA/hygl_toIndexHwgl.do?userid="+MyApp.getInstance().getAccount().getUserid();
		}
		if("zwtx".equals(MyApp.getInstance().getCustomizedID())){
			url = Constant.getValue("BMKB_URL") + "/bmkb_vue/index.html#/messageboard";
		}
		if("elyg".equals(MyApp.getInstance().getCustomizedID())){
			url = Constant.getValue("ERSUNSHINE") + "mobileAPP/index.html?userId="+MyApp.getInstance().getAccount().getUserid();
		}
	}

	private void initView(View view) {
		errorHtml = getString(R.string.net_error_reload);
		webView = (WebView) view.findViewById(R.id.view_web);
		refershView = view.findViewById(R.id.button1);
		// Reloads whatever address the WebView last held and shows it again; it undoes the hiding
		// done by onReceivedTitle and onReceivedError.
		refershView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View clickedView) {
				hideRefershBtn();
				webView.setVisibility(View.VISIBLE);
				webView.loadUrl(webView.getUrl());
			}
		});
		webView.setWebViewClient(new MyWebViewClient(getActivity()));
		webView.setWebChromeClient(new MyWebChromeClient());
		webView.setDownloadListener(new MyWebViewDownLoadListener());

		WebSettings webSettings = webView.getSettings();
		webView.setMotionEventSplittingEnabled(true);
		webSettings.setDomStorageEnabled(true);
		// 1024 * 1024 * 8 = 8,388,608 bytes, an 8 MB application cache kept under the activity's
		// cache directory.
		webSettings.setAppCacheMaxSize(1024 * 1024 * 8);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		String appCachePath = getActivity().getCacheDir().getAbsolutePath();
		webSettings.setAppCachePath(appCachePath);
		webSettings.setAllowFileAccess(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setDisplayZoomControls(true);
		webSettings.setJavaScriptEnabled(true);
		// Every public method marked with the JavascriptInterface annotation becomes callable from
		// page scripts as AOS.name(...).
		webView.addJavascriptInterface(this, "AOS");
		if (!TextUtils.isEmpty(url)) {
			if (url.contains("http://")) {
				webView.loadUrl(url);
			} else {
				webView.loadDataWithBaseURL("", url, "text/html", "UTF-8", "");
			}
		}
	}

	private void hideRefershBtn() {
		refershView.setVisibility(View.GONE);
	}
	
	/**
	 * Fetches flow data as JSON and opens its PDF in WordTool, reusing a copy already in
	 * FileUtil.getBasePath() when one exists.
	 */
	@android.webkit.JavascriptInterface
	public void open(final String baseUrl, final String title) {
		// Bridge methods run on a WebView background thread, so the dialog has to be created and
		// shown on the UI thread.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loadDialog = new ProcessDBuilder(getActivity())
						.setNormalRotate().create();
				loadDialog.show();
			}
		});

		// baseUrl must already carry a query string: "x?id=5" becomes "x?id=5&userId=<encoded
		// id>&jsonType=new".
		final String URL = baseUrl + "&userId=" + URLEncoder.encode(MyOAApp.getInstance().getAccount().getUserId()) + "&jsonType=new";
		OkHttpUtils.getInstance();
		OkHttpUtils.get()
				.url(URL).build()
				.execute(new MyJsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				try {
					// Dismissing before parsing closes the dialog even when a missing key throws
					// below.
					loadDialog.dismiss();
					JSONObject flowJson = response.getJSONObject("flowInfo");
					String pdfUrl = response.getString("pdfurl");
					String fileName = pdfUrl.substring(
							pdfUrl.lastIndexOf("/") + 1, pdfUrl.length());
					if (new File(FileUtil.getBasePath(), fileName).exists()) {
						WordTool.turntoWorkPard(getActivity(), title, flowJson,
								response.toString(), "");
					} else {
						downloadPdf(pdfUrl, flowJson, title, response.toString());
					}
				} catch (Exception e) {
					// Any parse failure, such as a missing "flowInfo" or "pdfurl", ends here with
					// the server error toast.
					if (getActivity() != null) {
						Toast.makeText(getActivity(), R.string.oa_server_err, Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
				loadDialog.dismiss();
				if (getActivity() != null) {
					Toast.makeText(getActivity(), R.string.oa_server_err, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * Shows a download progress dialog for pdfUrl and, once it finishes, opens the document the
	 * same way as the cached path in open.
	 */
	private void downloadPdf(String pdfUrl, final JSONObject flowJson, final String title, final String result){
		FileItem file = new FileItem();
		file.setPath(pdfUrl);
		file.setFileType(2);
		TwDownloadDialogBuilder builder = new TwDownloadDialogBuilder(getActivity())
				.setFinishListener(new DownloadCallback() {
					@Override
					public void downloadFinish(FileItem file) {
						WordTool.turntoWorkPard(getActivity(), title, flowJson, result, "");
					}
				}).setTitle(R.string.oa_downloading).setData(file);
		Dialog progressDialog = builder.create();
		progressDialog.show();
	}
	
	@android.webkit.JavascriptInterface
	public void command(final String cmd) {
		// Any command without "scan" in it does nothing.
		if (cmd.contains("scan")) {
			Intent intent = new Intent(getActivity(), ScanActivity.class);
			intent.putExtra("scan_tz", "check");
			getActivity().startActivity(intent);
			getActivity().overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		}
	}
	
	@android.webkit.JavascriptInterface
	public void showDot() {
	}
	
	@android.webkit.JavascriptInterface
	public void jumpList() {
		startActivity(new Intent(getActivity(), TaskCenterActivity.class));
		getActivity().overridePendingTransition(R.anim.oa_push_left_in,
				R.anim.oa_push_left_out);
	}

	@android.webkit.JavascriptInterface
	public void shareTo(String title, String detail, String name, String url, String type, String pcurl) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("title", title);
		map.put("detail", detail);
		map.put("name", name);
		map.put("url", url);
		map.put("type", type);
		map.put("pcurl", pcurl);
		// The JSON becomes the text of a sent message that ForwardActivity receives in its
		// "forward" model.
		Gson gson = new Gson();
		String msg = gson.toJson(map);

		SimpleMsgItem item = new SimpleMsgItem();
		item.setMsg(msg);
		item.setIsSend(true);
		item.setType(13);
		item.setSuccess(true);

		Intent intent = new Intent(getActivity(), ForwardActivity.class);
		intent.putExtra("model", "forward");
		intent.putExtra("checked", false);
		intent.putExtra("msg", item);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.shareBtn:
				// Runs AOS.showShare() inside the page.
				webView.loadUrl("javascript:AOS.showShare()");
				break;
			case R.id.add_img:
				FragmentUtil.navigateToInNewFragment(getActivity(), ReleaseFragment.class, null);
				break;
			case R.id.web_back:
				webView.goBack();
				break;
		}
	}

	private class MyWebChromeClient extends WebChromeClient {

		@Override
		public boolean onJsConfirm(final WebView webView,
								   String url, String message,
								   JsResult jsResult) {
			return super.onJsConfirm(webView, url, message, jsResult);
		}

		@Override
		public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult jsPromptResult) {
			return super.onJsPrompt(webView, url, message, defaultValue, jsPromptResult);
		}


		@Override
		public void onReceivedTitle(WebView view, String s) {

			// Below API 23, a title such as "404 Not Found" matches; from API 23 only "Error" or
			// "error" in the title match.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				if (s.contains("404") || s.contains("500") || s.contains("Error")) {
					view.setVisibility(View.GONE);
					showRefershBtn();
				}
			} else {
				if (s.contains("Error") || s.contains("error")) {
					view.setVisibility(View.GONE);
					showRefershBtn();
				}
			}
		}

		/**
		 * Legacy WebView file-upload callbacks; all three forms funnel into the two-argument one,
		 * which ignores acceptType and capture.
		 */
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			openFileChooser(uploadMsg, "");
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
			openFileChooser(uploadMsg, "");
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg,
									String acceptType) {
			if (mUploadMessage != null) {
				return;
			}
			mUploadMessage = uploadMsg;
			// The chooser result returns through onActivityResult with this request code.
			startActivityForResult(createDefaultOpenableIntent(), FILECHOOSER_RESULTCODE);
		}
	}

	private void showRefershBtn() {
		refershView.setVisibility(View.VISIBLE);
	}

	private class MyWebViewClient extends WebViewClient {

		private Context mContext;

		public MyWebViewClient(Context context) {
			this.mContext = context;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
									String description, String failingUrl) {
			// Only codes 404 and 500 trigger the same hide-and-refresh fallback that
			// onReceivedTitle uses.
			super.onReceivedError(view, errorCode, description, failingUrl);
			if (404 == errorCode || 500 == errorCode) {
				view.setVisibility(View.GONE);
				showRefershBtn();
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView webView, String url) {
			// News content and meeting-entry links open in a separate WebViewActivity with a fixed
			// title; for meetings the title depends on whether the link contains "type=1".
			if(url.contains("ggqzf/ggxw/content/")) {
				Intent intent = new Intent(getActivity(), WebViewActivity.class);
				intent.putExtra("url", url);
				intent.putExtra("title", "高港新闻");
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}else if(url.contains("hygl_toAddHyByMobile.do")){
				Intent intent = new Intent(getActivity(), WebViewActivity.class);
				intent.putExtra("url", url);
				intent.putExtra("title", (url.contains("type=1")?"外部会议":"内部会议"));
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}else if ((url.startsWith("http://") || url.startsWith("https://"))
					&& !TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(WebViewFragment.this.url).getHost())) {
				getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}else {
				webView.loadUrl(url);
			}
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// A URL ending in ".mp4" is also handed to a video player, while super still lets the
			// WebView carry on with the load.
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
			// For "zwtx" the page receives the user id and name after every load; JSONObject.quote
			// turns each into a JavaScript string literal, so a'b becomes "a'b".
			if("zwtx".equals(MyApp.getInstance().getCustomizedID())){
				webView.loadUrl("javascript:AOS.getUser(" + JSONObject.quote(MyApp.getInstance().getAccount().getUserid()) + "," + JSONObject.quote(MyApp.getInstance().getAccount().getName()) + ")");
			}
		}

		@Override
		public void onReceivedSslError(WebView view,
									   final SslErrorHandler handler,
									   SslError error) {
			// Refuse pages whose certificate could not be verified
			handler.cancel();
		}
	}

	private class MyWebViewDownLoadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
			// Shows a centered toast when external storage is not mounted.
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				Toast toast = Toast.makeText(getActivity(), "需要SD卡。", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
		}
	}

	/**
	 * Builds a chooser whose main choice picks an openable image and whose extra initial choice
	 * takes a new photo.
	 */
	private Intent createDefaultOpenableIntent() {

		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType("image/*");
		Intent chooserIntent = createChooserIntent(createCameraIntent());
		chooserIntent.putExtra(Intent.EXTRA_INTENT, i);
		return chooserIntent;
	}

	private Intent createChooserIntent(Intent... intents) {
		Intent chooser = new Intent(Intent.ACTION_CHOOSER);
		chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
		chooser.putExtra(Intent.EXTRA_TITLE, "请选择");
		return chooser;
	}

	/**
	 * Creates DCIM/Images if needed and asks the camera to write to a file named after the current
	 * time in milliseconds, such as <millis>.jpg.
	 */
	private Intent createCameraIntent() {
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File externalDataDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		File cameraDataDir = new File(externalDataDir.getPath() + "/Images/");
		cameraDataDir.mkdirs();
		mCameraFilePath = cameraDataDir.getPath() + File.separator + System.currentTimeMillis() + ".jpg";
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCameraFilePath)));
		return cameraIntent;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// With no pending upload callback there is nothing to answer; requestCode is not checked.
		if (null == mUploadMessage) return;
		// A cancelled result or one without data starts as null.
		Uri result = (data == null || resultCode != getActivity().RESULT_OK) ? null : data.getData();
		// The camera returns OK with no data because it wrote straight to mCameraFilePath; the
		// file is used only if it exists, and the media scanner broadcast adds it to the gallery.
		if (result == null && data == null && resultCode == getActivity().RESULT_OK) {
			File cameraFile = new File(mCameraFilePath);
			if (cameraFile.exists()) {
				result = Uri.fromFile(cameraFile);
				// 更新相册
				getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
			}
		}
		if (String.valueOf(result).startsWith("content:")) {
			Uri fileUri = result;
			try {
				String filePath = getRealPathFromUri(getActivity(), result);
				if (filePath != null) {
					fileUri = Uri.parse("file://" + filePath);
				}
			} catch (Exception e) {
			}
			mUploadMessage.onReceiveValue(fileUri);
		} else {
			// Null is passed on as well, which tells the WebView the pick was cancelled.
			mUploadMessage.onReceiveValue(result);
		}
		// Clearing the callback lets the next openFileChooser call start a new chooser.
		mUploadMessage = null;
	}

	/**
	 * Reads the media store DATA column of the first row for contentUri; a failed query or a
	 * missing column throws to the caller, and the cursor is closed either way.
	 */
	public static String getRealPathFromUri(Context context, Uri contentUri) {
		Cursor cursor = null;
		try {
			String[] proj = {MediaStore.Images.Media.DATA};
			cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		} finally {
			if (cursor != null) cursor.close();
		}
	}

	/**
	 * 在MainThread 中调用
	 *
	 * @param qr
	 */
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onUserEvent(QREvent qr) {
		// Passes the current user id and the scanned code to the page's scanResult function.
		String code = qr.getCode();
		// The scanned text is quoted so it cannot break out of the script string
		webView.loadUrl("javascript:scanResult('"+MyOAApp.getInstance().getAccount().getUserId()+"'," + JSONObject.quote(code) + ")");
	}

	/**
	 * Runs on the main thread for the event that showShare2 posts from the bridge thread; the open
	 * state shows share and back and hides add, and the closed state does the reverse.
	 */
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onUserEvent(WebRefreshEvent event) {
		if(event.isopen()){
			add_img.setVisibility(View.GONE);
			shareBtn.setVisibility(View.VISIBLE);
			web_back.setVisibility(View.VISIBLE);
		}else {
			add_img.setVisibility(View.VISIBLE);
			web_back.setVisibility(View.GONE);
			shareBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows add and back and hides share, for the event posted by showBack.
	 */
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onUserEvent(WebRefreshEvent2 event) {
		add_img.setVisibility(View.VISIBLE);
		shareBtn.setVisibility(View.GONE);
		web_back.setVisibility(View.VISIBLE);
	}

	/**
	 * Bridge calls cannot touch views from their own thread, so they post events that the
	 * main-thread handlers above apply.
	 */
	@android.webkit.JavascriptInterface
	public void showShare2(boolean isOpen) {
		EventBus.getDefault().post(new WebRefreshEvent(isOpen));
	}

	@android.webkit.JavascriptInterface
	public void showBack() {
		EventBus.getDefault().post(new WebRefreshEvent2());
	}

	@android.webkit.JavascriptInterface
	public void goPost() {
		FragmentUtil.navigateToInNewFragment(getActivity(), ReleaseFragment.class, null);
	}

	/**
	 * Opens ReleaseFragment in edit mode for the message with the given id, while goPost opens it
	 * without arguments.
	 */
	@android.webkit.JavascriptInterface
	public void editArticle(String id) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("isEdit",true);
		bundle.putString("messageId",id);
		FragmentUtil.navigateToInNewFragment(getActivity(), ReleaseFragment.class, bundle);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering stops events from reaching a fragment whose views are gone.
		EventBus.getDefault().unregister(this);
	}
}
