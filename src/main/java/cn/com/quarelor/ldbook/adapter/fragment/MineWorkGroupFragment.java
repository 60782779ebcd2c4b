/*
 * Shows a work-group page in a web view loaded from the "url" argument and connects that page to
 * native screens. The page calls Java through a bridge named AOS to open a comment or reply input
 * bar, to open an image viewer, or to start the post editor. The bridge stores a target (index,
 * mvalue1 to mvalue3 and isComment), and the send button reads it back and passes it with the
 * typed text to the page's onload function. Emoji picks are inserted into the input box. Image
 * picker and camera results go on to EditWorkGroupActivity, and result code 2345 reloads the page.
 * onCreateView must run before onActivityCreated, which looks up every widget in the inflated
 * view.
 */
package cn.com.quarelor.ldbook.adapter.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Selection;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.Multi9ImageSelectorActivity;
import cn.com.quarelor.ldbook.adapter.NewEmojiPagerAdapter;
import cn.com.quarelor.ldbook.listener.EmojiListener;
import cn.com.quarelor.ldbook.model.Emoji;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.ldbook.util.Smilies;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.ldbook.widget.CircleIndicator;
import cn.com.quarelor.ldbook.widgets.ActionBar;
import cn.com.quarelor.ldbook.widgets.MyEditText;
import cn.com.quarelor.ldbook.widgets.ObservableWebView;
import cn.com.quarelor.ldbook.workgroup.EditWorkGroupActivity;
import cn.com.quarelor.ldbook.workgroup.ShowImageViewPagerActivity;
import cn.com.quarelor.oa.tools.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

@SuppressWarnings("deprecation")
public class MineWorkGroupFragment extends BaseFragment implements View.OnClickListener {

	private View view;
	private ObservableWebView webview;
	/**
	 * Position given by the page's last comment or reply call. It is sent back as the first
	 * argument of onload.
	 */
	private int index = 0;
	/**
	 * Picks the last onload argument: true sends 1 and false sends 2.
	 */
	private boolean isComment = true;
	/**
	 * Text from the page's last comment or reply call, returned escaped in onload. It stays null
	 * until the first such call.
	 */
	private String mvalue1;
	private String mvalue2;
	private String mvalue3;
	MyEditText msg_box;
	Button send;
	/**
	 * Full-screen view shown while the input bar is open; tapping it closes the bar. Assigned in
	 * onActivityCreated after the bridge is registered and the URL is loaded.
	 */
	private View overlayView;
	Button showToolClick;
	ViewPager mPager;
	RelativeLayout emojiLinearLayout;
	LinearLayout inputLinear;
	NewEmojiPagerAdapter mAdapter;
	/**
	 * Image paths handed to the post editor. Cleared on every activity result and on resume, and
	 * replaced by picker or camera results.
	 */
	private ArrayList<String> mSelectPaths;

	public static final String EXTRA_RESULT = "select_result";
	/**
	 * Camera output path set by doTakePhoto and read back when request code 3023 returns.
	 */
	private String tempImgPath;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflation goes through a cloned inflater, so views built from the layout get this
		// CordovaContext, which implements CordovaInterface, as their context instead of the bare
		// activity.
		CordovaContext currentCordovaInterface = new CordovaContext(
				getActivity());
		LayoutInflater localInflater = inflater
				.cloneInContext(currentCordovaInterface);
		view = localInflater.inflate(R.layout.mine_fragment_workgroup, null);
		return view;
	}

	/**
	 * Opens the input bar, focuses the box and shows the keyboard. The message code is ignored, so
	 * comment (0) and reply (1) look the same here.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			inputLinear.setVisibility(View.VISIBLE);
			msg_box.setFocusable(true);
			msg_box.setFocusableInTouchMode(true);
			msg_box.requestFocus();
			InputMethodManager imm = (InputMethodManager) msg_box.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(msg_box, 0);
		};
	};

	/**
	 * Takes a start position in what and a JSON array text of image addresses in obj, then opens
	 * ShowImageViewPagerActivity. If obj is not a JSON array the stack trace is printed and the
	 * viewer opens with an empty list.
	 */
	Handler imgHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			InputMethodManager imm = (InputMethodManager) msg_box.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(msg_box, 0);
			int index = msg.what;
			String value = (String) msg.obj;
			ArrayList<String> imgs = new ArrayList<String>();
			try {
				JSONArray array = new JSONArray(value);
				for (int i = 0; i < array.length(); i++) {
					imgs.add(array.getString(i));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Intent intent = new Intent(getActivity(),
					ShowImageViewPagerActivity.class);
			intent.putStringArrayListExtra("select_result", imgs);
			intent.putExtra("index", index);
			startActivity(intent);
		};
	};

	@Override
	@SuppressLint("JavascriptInterface")
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHomeAction(new ActionBar.Action() {

			@Override
			public void performAction(View view) {

				onBackPressed();
			}

			@Override
			public int getDrawable() {
				return R.drawable.icon_back;
			}

			@Override
			public String getTitle() {
				return null;
			}

			@Override
			public String getTitleMsg() {
				return "详情";
			}
		});
		emojiLinearLayout = (RelativeLayout) view.findViewById(R.id.emoji);
		inputLinear = (LinearLayout) view.findViewById(R.id.inputLinear);
		send = (Button) view.findViewById(R.id.send);
		showToolClick = (Button) view.findViewById(R.id.showToolClick);
		msg_box = (MyEditText) view.findViewById(R.id.msg_box);
		// Closes the bar, hides the keyboard and clears the text only while the emoji panel is
		// hidden. With the panel open, nothing changes.
		msg_box.setOnFinishComposingListener(new MyEditText.OnFinishComposingListener() {

			@Override
			public void finishComposing() {
				if (emojiLinearLayout.getVisibility() == View.GONE) {
					overlayView.setVisibility(View.GONE);
					InputMethodManager imm = (InputMethodManager) msg_box
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(msg_box.getWindowToken(), 0);
					inputLinear.setVisibility(View.GONE);
					emojiLinearLayout.setVisibility(View.GONE);
					msg_box.setText("");
				}
			}
		});

		add_img = (ImageView) view.findViewById(R.id.input_version);
		add_img.setOnClickListener(this);
		webview = (ObservableWebView) view.findViewById(R.id.webview);
		// Any scroll of the page closes the input bar, keyboard and emoji panel and throws away
		// the typed text.
		webview.setOnScrollChangedCallback(new ObservableWebView.OnScrollChangedCallback() {

			@Override
			public void onScroll(int x, int y) {
				overlayView.setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager) msg_box
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(msg_box.getWindowToken(), 0);
				inputLinear.setVisibility(View.GONE);
				emojiLinearLayout.setVisibility(View.GONE);
				msg_box.setText("");
			}
		});
		WebSettings webSettings = webview.getSettings();
		webSettings.setBuiltInZoomControls(true);

		// On API 11 and newer the settings object goes to Utils; on older versions the web view
		// itself does.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			Utils.setZoomControlGoneX(webview.getSettings(), new Object[] { false });
		} else {
			Utils.setZoomControlGone(webview);
		}
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		webSettings.setSupportZoom(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		// With LOAD_NO_CACHE every load skips the cache, so reload() shows current page content.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setJavaScriptEnabled(true);
		Config.init(getActivity());
		// Methods called by page script. They run off the UI thread, so each one that touches
		// views posts its work through webview.post.
		class JSObject {
			@JavascriptInterface
			public void comment(int index, String value1, String value2,
					String value3) {
				// Resets the input UI first, which drops any half-written text, then stores the
				// target and opens the bar.
				webview.post(new Runnable() {
					@Override
					public void run() {
						overlayView.setVisibility(View.GONE);
						InputMethodManager imm = (InputMethodManager) msg_box
								.getContext().getSystemService(
										Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(msg_box.getWindowToken(), 0);
						inputLinear.setVisibility(View.GONE);
						emojiLinearLayout.setVisibility(View.GONE);
						msg_box.setText("");
						// Stores the reply target for the send button; isComment stays true until reply()
						// sets it false.
						isComment = true;
						MineWorkGroupFragment.this.index = index;
						mvalue1 = value1;
						mvalue2 = value2;
						mvalue3 = value3;
						mHandler.sendEmptyMessage(0);
						overlayView.setVisibility(View.VISIBLE);
					}
				});
			}

			@JavascriptInterface
			public void reply(int index, String value1, String value2,
					String value3) {
				// Same steps as comment, but isComment becomes false, so the next send ends onload
				// with 2.
				webview.post(new Runnable() {
					@Override
					public void run() {
						overlayView.setVisibility(View.GONE);
						InputMethodManager imm = (InputMethodManager) msg_box
								.getContext().getSystemService(
										Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(msg_box.getWindowToken(), 0);
						inputLinear.setVisibility(View.GONE);
						emojiLinearLayout.setVisibility(View.GONE);
						msg_box.setText("");
						isComment = false;
						MineWorkGroupFragment.this.index = index;
						mvalue1 = value1;
						mvalue2 = value2;
						mvalue3 = value3;
						mHandler.sendEmptyMessage(1);
						overlayView.setVisibility(View.VISIBLE);
					}
				});
			}

			@JavascriptInterface
			public void showImg(int index, String value) {
				// Closes the input UI, then hands the start position and the JSON image list to
				// imgHandler.
				webview.post(new Runnable() {
					@Override
					public void run() {
						overlayView.setVisibility(View.GONE);
						InputMethodManager imm = (InputMethodManager) msg_box
								.getContext().getSystemService(
										Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(msg_box.getWindowToken(), 0);
						inputLinear.setVisibility(View.GONE);
						emojiLinearLayout.setVisibility(View.GONE);
						msg_box.setText("");
						Message msg = new Message();
						msg.what = index;
						msg.obj = value;
						imgHandler.sendMessage(msg);
						overlayView.setVisibility(View.GONE);
					}
				});
			}

			@JavascriptInterface
			public void showMyImg(int index, String value) {
				// Passes code 0 to imgHandler, so the viewer opens at the first image whatever
				// index the page gave.
				webview.post(new Runnable() {
					@Override
					public void run() {
						overlayView.setVisibility(View.GONE);
						InputMethodManager imm = (InputMethodManager) msg_box
								.getContext().getSystemService(
										Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(msg_box.getWindowToken(), index);
						inputLinear.setVisibility(View.GONE);
						emojiLinearLayout.setVisibility(View.GONE);
						msg_box.setText("");
						Message msg = new Message();
						msg.what = 0;
						msg.obj = value;
						imgHandler.sendMessage(msg);
						overlayView.setVisibility(View.GONE);
					}
				});
			}

			@JavascriptInterface
			public void onloadMyImg(int index, String value) {
				// Same forwarding to imgHandler as showImg, with the page's index as the start
				// position.
				webview.post(new Runnable() {
					@Override
					public void run() {
						overlayView.setVisibility(View.GONE);
						InputMethodManager imm = (InputMethodManager) msg_box
								.getContext().getSystemService(
										Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(msg_box.getWindowToken(), 0);
						inputLinear.setVisibility(View.GONE);
						emojiLinearLayout.setVisibility(View.GONE);
						msg_box.setText("");
						Message msg = new Message();
						msg.what = index;
						msg.obj = value;
						imgHandler.sendMessage(msg);
						overlayView.setVisibility(View.GONE);
					}
				});
			}

			@JavascriptInterface
			public void showImage() {
				// Starts the editor with a new empty path list under request code 1596. That code
				// has no case in onActivityResult; only result code 2345 acts on its return.
				mSelectPaths = new ArrayList<>();
				Intent intent = new Intent(getActivity(),
						EditWorkGroupActivity.class);
				intent.putStringArrayListExtra(EXTRA_RESULT, mSelectPaths);
				startActivityForResult(intent, 1596);
				getActivity().overridePendingTransition(R.anim.push_up_in,
						R.anim.push_up_out);
			}

		}
		// Registered before loadUrl, so page script can call AOS methods from the first load.
		webview.addJavascriptInterface(new JSObject(), "AOS");
		// The fragment arguments must carry a "url" string.
		String url = getArguments().getString("url");

		webview.loadUrl(url);
		overlayView = view.findViewById(R.id.tmtpView);
		// Tapping the overlay closes the keyboard, input bar and emoji panel and clears the text.
		overlayView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) msg_box
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(msg_box.getWindowToken(), 0);
				inputLinear.setVisibility(View.GONE);
				emojiLinearLayout.setVisibility(View.GONE);
				msg_box.setText("");
				overlayView.setVisibility(View.GONE);
			}
		});
		send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The overlay is hidden before validation. If validation fails, the bar and typed
				// text stay but the overlay is gone.
				overlayView.setVisibility(View.GONE);
				String value = msg_box.getText().toString().trim();
				if (TextUtils.isEmpty(value)) {
					ToastUtil.showMessage(getActivity(), "请输入内容~");
					return;
				}
				// The limit counts characters of the trimmed text, so 201 characters are refused
				// and 200 pass.
				if (value.length() > 200) {
					ToastUtil.showMessage(getActivity(), "内容不能大于200字");
					return;
				}
				InputMethodManager imm = (InputMethodManager) msg_box
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(msg_box.getWindowToken(), 0);
				inputLinear.setVisibility(View.GONE);
				emojiLinearLayout.setVisibility(View.GONE);
				msg_box.setText("");
				// escape the texts so they stay inside the single-quoted JS strings
				String escaped = escapeJsString(value);
				String v1 = escapeJsString(mvalue1);
				String v2 = escapeJsString(mvalue2);
				String v3 = escapeJsString(mvalue3);
				// Example: index 3, targets a, b, c, reply mode and text it's give
				// javascript:onload(3,'a','b','c','it\'s',2).
				if (isComment) {
					String url = "javascript:onload(" + index + ",'" + v1
							+ "','" + v2 + "','" + v3 + "','" + escaped
							+ "'," + 1 + ")";
					webview.loadUrl(url);
				} else {
					String url = "javascript:onload(" + index + ",'" + v1
							+ "','" + v2 + "','" + v3 + "','" + escaped
							+ "'," + 2 + ")";
					webview.loadUrl(url);
				}
			}
		});

		showToolClick.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (emojiLinearLayout.getVisibility() == View.GONE) {
					emojiLinearLayout.setVisibility(View.VISIBLE);
					InputMethodManager imm = (InputMethodManager) msg_box
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(msg_box.getWindowToken(), 0);
				} else {

					msg_box.setFocusable(true);
					msg_box.setFocusableInTouchMode(true);
					msg_box.requestFocus();
					InputMethodManager imm = (InputMethodManager) msg_box
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(msg_box, 0);
					emojiLinearLayout.setVisibility(View.GONE);
				}
			}
		});

		mPager = (ViewPager) view.findViewById(cn.com.quarelor.oa.R.id.pager);
		// The adapter links emojiListener to the pager, the tab strip and the circle indicator.
		// The last argument 2 is passed through as given.
		mAdapter = new NewEmojiPagerAdapter(getChildFragmentManager(),
				emojiListener, mPager,
				(LinearLayout) view.findViewById(R.id.emoji_tab),
				(CircleIndicator) view.findViewById(R.id.circle), 2);
		mPager.setAdapter(mAdapter);
		mPager.setCurrentItem(0);

	}

	/**
	 * Returns true after stepping back in web history and false when there is no earlier page.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (webview.canGoBack()) {
			webview.goBack(); // goBack()表示返回webView的上一页面
			return true;
		}
		return false;
	}

	/**
	 * Calls the page's own load() function without loading the URL again.
	 */
	public void reload() {
		webview.loadUrl("javascript:load()");
	}

	/**
	 * Backslashes are replaced first, so the backslashes added by later replacements are not
	 * doubled. For example, a'b\c becomes a\'b\\c. Null becomes the text null, which the send code
	 * then puts inside quotes as 'null'. Line and paragraph separators are escaped because they
	 * end string literals in older JavaScript engines.
	 */
	private static String escapeJsString(String s) {
		if (s == null) {
			return "null";
		}
		return s.replace("\\", "\\\\").replace("'", "\\'")
				.replace("\"", "\\\"").replace("\n", "\\n")
				.replace("\r", "\\r").replace("\u2028", "\\u2028")
				.replace("\u2029", "\\u2029");
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.input_version) {
			finish();
		}

	}

	private ImageView add_img;
	/**
	 * Inserts picked emojis into the input box. Value 0 is ignored. The delete drawable removes
	 * text through Smilies.delEditText and moves the cursor to the end. Keys starting with a slash
	 * are inserted at the cursor, and any other key is ignored.
	 */
	private EmojiListener emojiListener = new EmojiListener() {

		@Override
		public void addEmoji(Emoji emoji) {
			if (emoji.value == 0) {
				return;
			}

			if (emoji.value == R.drawable.emoji_del) {
				msg_box.setText(Smilies.delEditText(msg_box.getText()
						.toString()));
				Selection.setSelection(msg_box.getText(),
						msg_box.getText().length());
				msg_box.requestFocus();
				return;
			}

			if (emoji.key.startsWith("/")) {
				int curPosition = msg_box.getSelectionStart();
				msg_box.getText().insert(curPosition, emoji.key);
			}
		}
	};

	/**
	 * Opens the multi-image picker with no camera and at most 9 images. It preselects the current
	 * paths, and the result returns under 3040.
	 */
	protected void doSelectMultiPhoto() {

		Intent intent = new Intent(getActivity(),
				Multi9ImageSelectorActivity.class);
		intent.putExtra("show_camera", false);
		intent.putExtra("max_select_count", 9);
		intent.putExtra("select_count_mode", 1);
		if (mSelectPaths != null && mSelectPaths.size() > 0) {
			intent.putExtra("default_list", mSelectPaths);
		}
		startActivityForResult(intent, 3040);
	}

	/**
	 * Creates the output file before launching the camera and passes its file Uri. If creation
	 * fails, the error is only logged and the capture is still started.
	 */
	protected void doTakePhoto() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		tempImgPath = FileUtil.tempPicPath();
		File temp = new File(tempImgPath);
		try {
			temp.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
			Logger.e(e.getMessage());
		}
		// 指定使用相机拍摄后的文件图片保存的路径和文件名
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(temp));
		startActivityForResult(intent, 3023);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mSelectPaths != null && mSelectPaths.size() > 0) {
			mSelectPaths.clear();
		}
		if (resultCode == 2345) {// 通知webview js重新加载
			reload();
		}
		switch (requestCode) {
		case 3040:
			if (data != null) {
				// The picker returns the chosen paths under "select_result". When data is null, no
				// editor is opened.
				mSelectPaths = data.getStringArrayListExtra("select_result");
				Intent intent = new Intent(getActivity(),
						EditWorkGroupActivity.class);
				intent.putStringArrayListExtra(EXTRA_RESULT, mSelectPaths);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_up_in,
						R.anim.push_up_out);
			}
			break;
		case 3023:
			File file = new File(tempImgPath);
			// The file was created empty, so a size of 100 bytes or less counts as no photo taken.
			// A cancelled capture leaving 0 bytes opens nothing.
			if (file.length() > 100) {
				mSelectPaths = new ArrayList<String>();
				mSelectPaths.add(tempImgPath);
				Intent intent = new Intent(getActivity(),
						EditWorkGroupActivity.class);
				intent.putStringArrayListExtra(EXTRA_RESULT, mSelectPaths);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_up_in,
						R.anim.push_up_out);
			}
			break;
		default:
			break;
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Clears paths on return to the screen, so the next picker call starts with no
		// preselection.
		if (mSelectPaths != null && mSelectPaths.size() > 0) {
			mSelectPaths.clear();
		}
	}

	@TargetApi(16)
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The plugin manager is shut down before the web view is destroyed.
		if (webview.pluginManager != null) {
			webview.pluginManager.onDestroy();
		}
		webview.destroy();
	}


	/**
	 * Context wrapper around the activity that also serves as the CordovaInterface. onMessage
	 * returns null and both activity-result methods do nothing.
	 */
	private class CordovaContext extends ContextWrapper implements CordovaInterface {

		Activity activity;
		/**
		 * A cached pool creates threads on demand and reuses idle ones. It is handed out through
		 * getThreadPool.
		 */
		protected ExecutorService threadPool = Executors.newCachedThreadPool();

		public CordovaContext(Activity activity) {
			super(activity);
			this.activity = activity;

		}

		@Override
		public Activity getActivity() {
			return this.activity;
		}

		@Override
		public Object onMessage(String id, Object data) {
			return null;
		}

		@Override
		public void setActivityResultCallback(CordovaPlugin plugin) {

		}

		@Override
		public void startActivityForResult(CordovaPlugin command, Intent intent,
				int requestCode) {

		}

		@Override
		public ExecutorService getThreadPool() {
			return threadPool;
		}

	}
}
