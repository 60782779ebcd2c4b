/*
 * Shows a web page in a WebView inside a titled screen and links it to native screens and
 * messaging. The page URL and bar title come from the "url" and "title" intent extras. A
 * JavaScript object named "AOS" lets the page open a scan screen, close the screen, or start a
 * people picker for an invitation. When the picker returns, an invitation text is saved and pushed
 * to each chosen user, the server is told of the invitation, and the page's getFriends function is
 * called. OnthirdEvent events from EventBus are passed into the page's getSignIn function between
 * register in onCreate and unregister in onDestroy.
 */
package cn.com.quarelor.ldbook;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.event.OnthirdEvent;
import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.model.FileMsgItem;
import cn.com.quarelor.ldbook.model.ImageMsgItem;
import cn.com.quarelor.ldbook.model.ItemRow;
import cn.com.quarelor.ldbook.model.MapMsgItem;
import cn.com.quarelor.ldbook.model.MergeMsgItem;
import cn.com.quarelor.ldbook.model.MessagePojo;
import cn.com.quarelor.ldbook.model.NoticeList;
import cn.com.quarelor.ldbook.model.PersonModel;
import cn.com.quarelor.ldbook.model.RecordMsgItem;
import cn.com.quarelor.ldbook.model.SimpleMsgItem;
import cn.com.quarelor.ldbook.model.VideoMsgItem;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.tools.MessageTracker;
import cn.com.quarelor.ldbook.util.C;
import cn.com.quarelor.ldbook.util.DateUtil;
import cn.com.quarelor.ldbook.util.TimeBasedUUIDGenerator;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.ldbook.util.Utils;
import cn.com.quarelor.ldbook.web.Method.FontInfo;
import cn.com.quarelor.ldbook.web.Method.MessageType;
import cn.com.quarelor.ldbook.web.RequestTCPMessage;
import cn.com.quarelor.ldbook.workgroup.TxskSelPeopleActivity;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.text.SimpleDateFormat;

import org.apache.cordova.Config;
import org.apache.http.Header;

public class NewAppWebViewActivity extends BaseActivity implements
		ConfigureTitleBar {
	private WebView webView;
	private String errorHtml = "";
	protected ValueCallback<Uri> mUploadMessage;
	private String url;
	private String url_intent;
	private String title;
	private ProgressDialog progressDialog;
	private PersonModel account;

	private AsyncHttpClient client = new AsyncHttpClient();
	/**
	 * Set by the page through AOS.invitefriend and read later in onActivityResult and its HTTP
	 * callback; both stay null if the page never calls invitefriend.
	 */
	String eventId = null;
	String titleHd = null;
	private NoticeList targetNotice = null;
	private String txskStr = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_layout);
		// Registration lasts until onDestroy, so onUserEvent can reach the WebView whenever an
		// OnthirdEvent is posted in between.
		EventBus.getDefault().register(this);
		title = getIntent().getStringExtra("title");
		url_intent = getIntent().getStringExtra("url");
		// initView copies url_intent into url and loads it, so the extras must be read before this
		// call.
		initView();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initView() {
		// Kept for MyWebViewClient.onReceivedError, which swaps this text in for a page that
		// failed to load.
		errorHtml = getString(R.string.net_error_reload);
		webView = (WebView) findViewById(R.id.webview_http);
		url = url_intent;
		webView.setWebViewClient(new MyWebViewClient(this));
		webView.setWebChromeClient(new MyWebChromeClient());
		WebSettings ws = webView.getSettings();
		webView.setMotionEventSplittingEnabled(true);
		ws.setDomStorageEnabled(true);
		// 1024 * 1024 * 8 = 8,388,608 bytes, or 8 MB, for the app cache kept under the cache
		// directory set below.
		ws.setAppCacheMaxSize(1024 * 1024 * 8);
		ws.setRenderPriority(WebSettings.RenderPriority.HIGH);
		ws.setJavaScriptCanOpenWindowsAutomatically(true);
		String appCachePath = getCacheDir().getAbsolutePath();
		ws.setAppCachePath(appCachePath);
		ws.setAllowFileAccess(true);
		ws.setAppCacheEnabled(true);
		ws.setDisplayZoomControls(true);
		ws.setJavaScriptEnabled(true);
		Config.init(this);

		// Local bridge class: each public method marked @JavascriptInterface becomes callable from
		// page script as AOS.name(...) once registered below.
		class JSObject {
			@JavascriptInterface
			public void takephoto() {
				Intent intent = new Intent(NewAppWebViewActivity.this,
						ScanActivity.class);
				// The flag is passed as the string "true", not as a boolean extra.
				intent.putExtra("newapp", "true");
				startActivity(intent);
				NewAppWebViewActivity.this.overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);
			}

			// 返回
			@JavascriptInterface
			public void goback() {
				finish();
			}

			// 会议签到邀请好友
			@JavascriptInterface
			public void invitefriend(String id, String title) {
				// Stored so onActivityResult can build the invitation text from titleHd and post
				// eventId after the picker closes.
				eventId = id;
				titleHd = title;
				Intent intent = new Intent(NewAppWebViewActivity.this,
						TxskSelPeopleActivity.class);
				intent.putExtra("model", "notice");
				intent.putExtra("mmids", "");
				// onActivityResult does not check this request code 190; it reacts only to result
				// code 9996.
				startActivityForResult(intent, 190);
			}
		}

		// "AOS" is the global name page script uses to reach the bridge, so it must match the
		// page's calls.
		webView.addJavascriptInterface(new JSObject(), "AOS");
		webView.loadUrl(url);
	}

	@Override
	public BarItem getLeft() {
		// Left bar item is only a back-arrow drawable; getRight gives no item and the title may be
		// null if the intent lacked it.
		BarItem item = new BarItem();

		item.drawable = R.drawable.to_back;
		return item;
	}

	@Override
	public BarItem getRight() {
		return null;
	}

	@Override
	public String getBarTitle() {
		return title;
	}

	private class MyWebViewClient extends WebViewClient {
		private Context mContext;

		public MyWebViewClient(Context context) {
			mContext = context;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Loading errorHtml as data replaces the WebView's own error page with the app's
			// reload message.
			view.loadData(errorHtml, "text/html", "utf-8");
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, final String url) {
			// endsWith is case-sensitive and sees the whole URL, so "a.MP4" or "a.mp4?x=1" is
			// loaded in the WebView instead. Both branches return true, so the WebView never
			// follows a link by itself: videos go to an external player and everything else is
			// loaded here explicitly.
			if (url.endsWith(".mp4")) { // 如果是 mp4结尾的 就用外部播放器播放
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(url), "video/*");
				view.getContext().startActivity(intent);
				return true;
			} else {
				view.loadUrl(url);
				return true;
			}
		}

		@Override
		public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
			// Repeats the video check at page start, which also covers loads that never pass
			// through shouldOverrideUrlLoading, such as the first loadUrl.
			if (url.endsWith(".mp4")) { // 如果是 mp4结尾的 就用外部播放器播放
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(url), "video/*");
				webView.getContext().startActivity(intent);
			}
			super.onPageStarted(webView, url, bitmap);
		}

		@Override
		public void onPageFinished(WebView view, String url) {

			super.onPageFinished(view, url);
		}
	}

	private class MyWebChromeClient extends WebChromeClient {

		/**
		 * Holds only the first upload callback; further calls return early while one is stored.
		 */
		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType) {
			if (mUploadMessage != null)
				return;
			mUploadMessage = uploadMsg;
		}

		/**
		 * Older signature, routed to the two-argument version with an empty accept type.
		 */
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			openFileChooser(uploadMsg, "");
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType, String capture) {
			// The accept type and capture arguments are dropped and an empty accept type is used.
			openFileChooser(uploadMsg, "");
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				JsResult result) {
			return super.onJsConfirm(view, url, message, result);
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message,
				String defaultValue, JsPromptResult result) {
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}
	}

	/**
	 * Builds a MessagePojo from a chat row, saves it, and, for text-like types, also encodes it
	 * and pushes it off the main thread. talker is the recipient id and issend is stored as given.
	 */
	public void savePojo(ItemRow item, int issend, String label,
			boolean needClone, String talker) {
		Logger.e("-----------> check map msg bug : savePojo row type : "
				+ item.getType() + " <-------------");
		MessagePojo pojo = new MessagePojo();
		pojo.setCreateTime(MyApp.getInstance().getCurrentTime());
		pojo.setSender(MyApp.getInstance().getAccount().getUserid());
		pojo.setTalker(talker);
		pojo.setIssend(issend);
		pojo.setMsgType(item.getType());
		// Send body defaults to label; types 0, 59, 7 and 11 replace it with the message text,
		// type 4 with the text plus "||map", and other types keep label as passed.
		String labelInfo = label;
		MessageType ttype = null;
		String infoTip = "";
		// The type code chooses both the cast and the MessageType, so a row must be the subclass
		// that matches its code or the cast throws ClassCastException. Any code not listed, 1
		// included, falls to the image branch.
		if (item.getType() == 0) {
			SimpleMsgItem t = (SimpleMsgItem) item;
			pojo.setContent(t.getMsg());
			ttype = MessageType.MessageType_Text;
			labelInfo = t.getMsg();
		} else if (item.getType() == 59) {
			SimpleMsgItem t = (SimpleMsgItem) item;
			pojo.setContent(t.getMsg());
			ttype = MessageType.MessageType_Signed;
			labelInfo = t.getMsg();
		} else if (item.getType() == 7) {
			SimpleMsgItem t = (SimpleMsgItem) item;
			pojo.setContent(t.getMsg());
			ttype = MessageType.MessageType_Tip;
			labelInfo = t.getMsg();

		} else if (item.getType() == 2) {
			RecordMsgItem t = (RecordMsgItem) item;
			pojo.setContent(t.getRecordTime() + "");
			pojo.setFilePath(t.getRecordFilePath());
			ttype = MessageType.MessageType_Sound;
			infoTip = "[" + getResources().getString(R.string.audio_info) + "]";
		} else if (item.getType() == 3
				|| item.getType() == 9) {
			FileMsgItem t = (FileMsgItem) item;
			// Content is the message text and size joined by "||", for example "report||2048".
			pojo.setContent(t.getMsg() + "||" + t.getFileSize());
			pojo.setFilePath(t.getFileUri());
			pojo.setUploadflag(true);
			pojo.setLocalPath(t.getLocalFile());
			ttype = (item.getType() == 9 ? MessageType.MessageType_NoticeFile
					: MessageType.MessageType_File);
			t.setCreateTime(Utils.getTrueTime(pojo.getCreateTime()));
			infoTip = "[" + getResources().getString(R.string.file_info) + "]";
		} else if (item.getType() == 99) {
			ImageMsgItem t = (ImageMsgItem) item;
			pojo.setContent(t.getMsg());
			pojo.setFilePath(t.getBigImg());
			ttype = MessageType.MessageType_Face;
			pojo.setLocalPath(t.getLocalPath());
		} else if (item.getType() == 11) {
			MergeMsgItem t = (MergeMsgItem) item;
			pojo.setContent(t.getMsg());
			ttype = MessageType.MessageType_Merger;
			labelInfo = t.getMsg();
		} else if (item.getType() == 4) {
			Logger.e("-----------> check map msg bug : type_map <-------------");
			MapMsgItem t = (MapMsgItem) item;
			pojo.setContent(t.getMsg());
			pojo.setFilePath("map");
			ttype = MessageType.MessageType_Image;// 定位消息用图片消息类型发去处理
			// For a message "Room 3" this gives "Room 3||map", because filePath was just set to
			// "map".
			labelInfo = t.getMsg() + "||" + pojo.getFilePath();
			infoTip = "[" + getResources().getString(R.string.mlocationinfo)
					+ "]";
		} else if (item.getType() == 5) {
			VideoMsgItem t = (VideoMsgItem) item;
			pojo.setContent(t.getMsg());
			pojo.setFilePath(t.getVideoUrl());
			ttype = MessageType.MessageType_MicroVideo;
			infoTip = "[" + getResources().getString(R.string.video_info) + "]";
		} else {
			ImageMsgItem t = (ImageMsgItem) item;
			pojo.setContent(t.getMsg());
			pojo.setFilePath(t.getBigImg());
			ttype = MessageType.MessageType_Image;
			pojo.setLocalPath(t.getLocalPath());
			infoTip = "[" + getResources().getString(R.string.image_info) + "]";
		}
		pojo.setSendBody(labelInfo);
		pojo.setCid(MyApp.getInstance().getAccount().getCid());
		pojo.setVid(MyApp.getInstance().getAccount().getVid());
		pojo.setSuccess(true);
		pojo.setMid(MyApp.getInstance().getAccount().getUserid());
		pojo.setServerId(TimeBasedUUIDGenerator.generateId().toString());
		// Saved before sending so pojo.getId() is set for the row on the next lines.
		pojo.save();

		item.setSpeckId(pojo.getTalker());
		item.setId(pojo.getId());
		final byte[] sendContent;

		// video, face, image and file messages are not sent from here
		if (item.getType() != 5
				&& item.getType() != 99
				&& item.getType() != 1
				&& item.getType() != 3
				&& item.getType() != 9) {
			FontInfo f = new FontInfo();
			f.szFontType = "";
			f.fontColor = 0;
			account = MyApp.getInstance().getAccount();
			sendContent = RequestTCPMessage.UserMessage2(talker, account
					.getUserid(), account.getName(), ttype, labelInfo, f,
					pojo.getServerId());
			// The encoded bytes are final so the Runnable can capture them, and the executor keeps
			// the push off the UI thread.
			MyApp.getInstance().getExcutorService().submit(new Runnable() {

				@Override
				public void run() {
					PushSDK.getInstance().sendData(getApplication(),
							sendContent);
				}
			});

			// Tracked with the raw create time, before the conversion below.
			MessageTracker.getInstance().trackMsg(pojo.getServerId(),
					pojo.getCreateTime(), 0);

		}
		// The converted time is set only on the in-memory pojo after save(), so the stored row
		// keeps the raw time.
		pojo.setCreateTime(Utils.getTrueTime(pojo.getCreateTime()));

		item.setServerId(pojo.getServerId());

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Result code 9996 is the only one handled, and data is then read without a null check.
		if (resultCode == 9996) {
			targetNotice = (NoticeList) data.getSerializableExtra("tid");
			if (targetNotice != null) {
				// Tids arrive as a bracketed, quoted list: ["u1","u2"] becomes "u1,u2" for the
				// server and splits into {"u1","u2"} for per-user messages. Spaces are not
				// trimmed.
				txskStr = targetNotice.getTids().replace("[", "")
						.replace("]", "").replaceAll("\"", "");
				String array[] = targetNotice.getTids().replace("[", "")
						.replace("]", "").replaceAll("\"", "").split(",");
				SimpleDateFormat format = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");

				for (int i = 0; i < array.length; i++) {
					SimpleMsgItem msg = new SimpleMsgItem();
					msg.setMsg("你好,我想邀请你参加" + titleHd + "的会议,赶快到【会议签到】中来报名吧!");
					msg.setSendTo(array[i]);
					msg.setIsSend(true);
					msg.setTime(DateUtil.currentTime());
					msg.setType(0);
					// Type 0 makes savePojo use the message text as the send body, so the null
					// label is never used; each user id is the talker.
					savePojo(msg, 1, null, false, array[i]);
				}

				// An empty id string still splits into one empty element, so the loop above has
				// already run once with an empty talker before this check skips the request.
				if (!TextUtils.isEmpty(txskStr)) {
					try {
						RequestParams params = new RequestParams();
						params.put("userId", txskStr);
						params.put("eventId", eventId);
						// 60 * 1000 = 60,000 ms timeout for the invitation request.
						client.setTimeout(60 * 1000);
						client.post(this, C.NEW_BASE_URL
								+ "trueMoments/event/toInvite", params,
								new AsyncHttpResponseHandler() {

									@Override
									public void onSuccess(int statusCode,
											Header[] headers, byte[] responseBody) {
										try {
											ToastUtil.showMessage(
													NewAppWebViewActivity.this,
													"上传数据成功");
											// eventId is joined without quotes, so id 42 runs
											// getFriends(42) in the page.
											String url = "javascript:getFriends("
													+ eventId + ")";
											webView.loadUrl(url);
										} catch (Exception e) {
											ToastUtil.showMessage(
													NewAppWebViewActivity.this,
													"解析请求返回数据异常");
											e.printStackTrace();
										}
									}

									@Override
									public void onFailure(int statusCode,
											Header[] headers,
											byte[] responseBody, Throwable error) {
										ToastUtil.showMessage(
												NewAppWebViewActivity.this,
												"请求服务器失败");
									}
								});

					} catch (Exception e) {

						ToastUtil.showMessage(NewAppWebViewActivity.this, "上传异常");
						e.printStackTrace();
					}
				}

			}

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onUserEvent(OnthirdEvent event) {
		// Event data is turned into text ("null" for a null object), escaped, and wrapped in
		// single quotes as one string argument.
		String url = "javascript:getSignIn('"
				+ escapeJsString(String.valueOf(event.getData())) + "')";
		webView.loadUrl(url);
	}

	private static String escapeJsString(String value) {
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c < 0x20 || c == '\\' || c == '\'' || c == '"' || c == '%'
					|| c == '<' || c == '>' || c == '\u2028' || c == '\u2029') {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
