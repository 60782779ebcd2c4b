/*
 * Composes a notice with a title, a body and an optional image for one recipient taken from the
 * launching intent, then sends it through the push channel. Submitting validates input, raises the
 * isSubmit guard and shows a spinner dialog. It then either sends text only or first POSTs the
 * image over HTTP and sends with the server's reply as the image URL. sendNotify builds the body
 * bytes and runs PushSDK.sendData on the app executor; the outcome comes back as one of two
 * broadcast actions that close the dialog and either finish the screen or allow a retry. Images
 * come from the camera or gallery via a popup, and onActivityResult stores the path and shows a
 * downsampled preview.
 */
package cn.com.quarelor.ldbook;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.model.PersonModel;
import cn.com.quarelor.ldbook.model.TalkerRow;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.util.DisplayUtil;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.ldbook.util.UtilsHelper;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.web.SendRequest;
import cn.com.quarelor.ldbook.widget.TwDialogBuilder;

import com.koushikdutta.async.future.Future;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

public class SendNotifyActivity extends BaseActivity implements
		ConfigureTitleBar, View.OnClickListener {
	/**
	 * On success it reports RESULT_OK to the caller and finishes; on failure it only clears
	 * isSubmit and the dialog, so the user can edit and submit again.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("zwtx_action_send_notice_success".equals(intent.getAction())) {
				isSubmit = false;
				dismissDialog();
				SendNotifyActivity.this.setResult(RESULT_OK);
				ToastUtil.showMessage(SendNotifyActivity.this,
						getString(R.string.send_success));
				finish();
			}
			if ("zwtx_action_send_notice_failed".equals(intent.getAction())) {
				isSubmit = false;
				dismissDialog();
				ToastUtil.showMessage(SendNotifyActivity.this,
						getString(R.string.send_fail));
			}
		}
	};
	private EditText title, content;
	private ImageView preview, del;
	/**
	 * File the camera is told to write into; read back in onActivityResult when the result carries
	 * no data URI.
	 */
	private String tempImgPath;
	/**
	 * Null or empty means no image attached, which decides at submit time between the text-only
	 * send and uploadImg.
	 */
	private String imagePath;
	private PopupWindow popupWindow;
	private View popupWindowView;
	private AsyncHttpClient httpClient;
	/** 收件人的聊聊节点 */
	private TalkerRow target;
	/**
	 * Written on the UI thread and read by the executor Runnable; each sendNotify call overwrites
	 * it.
	 */
	private byte[] noticeBody;
	private Method.FontInfo fontInfo;
	/**
	 * Blocks a second submit while one is in flight; every failure path and the success broadcast
	 * reset it.
	 */
	private boolean isSubmit;
	private Dialog mDialog;
	private static final String IMAGE_JPEG = "image/jpeg";

	@Override
	public BarItem getLeft() {
		BarItem item = new BarItem();
		item.drawable = R.drawable.to_back;
		item.listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
		return item;
	}

	@Override
	public BarItem getRight() {
		return null;
	}

	@Override
	public String getBarTitle() {
		return getString(R.string.send_notifys);
	}

	/**
	 * Can be called on any ending path even before a dialog exists; an exception thrown by dismiss
	 * is ignored.
	 */
	private void dismissDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			try {
				mDialog.dismiss();
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_send_notify);
		Intent intent = getIntent();
		// Recipient used by both sendNotify overloads, so the launching intent must carry a "user"
		// extra.
		target = (TalkerRow) intent.getSerializableExtra("user");
		httpClient = new AsyncHttpClient();
		initView();
		IntentFilter filter = new IntentFilter();
		filter.addAction("zwtx_action_send_notice_failed");
		filter.addAction("zwtx_action_send_notice_success");
		// Paired with unregisterReceiver in onDestroy, so broadcasts are heard for the activity's
		// whole life.
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	private void initView() {
		title = (EditText) findViewById(R.id.editText1);
		content = (EditText) findViewById(R.id.editText2);
		preview = (ImageView) findViewById(R.id.imageView1);
		del = (ImageView) findViewById(R.id.imageView2);
	}

	/**
	 * Handles the image slot, the delete icon and the submit button; the popup's button1 is a
	 * different view and goes to onClick instead.
	 */
	public void onViewClick(View v) {
		switch (v.getId()) {
		case R.id.imageView1:
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(preview.getWindowToken(), 0);
			// The keyboard is hidden first so it does not sit over the full-screen popup.
			showPopMenu();
			break;
		case R.id.imageView2:
			preview.setImageResource(R.drawable.ic_notice_img);
			del.setVisibility(View.GONE);
			// Set to empty rather than null; TextUtils.isEmpty treats both as no image.
			imagePath = "";
			break;
		case R.id.button1:
			if (checkInput()) {
				// Checked after validation, so a repeat tap while sending is dropped silently.
				if (isSubmit)
					return;
				isSubmit = true;
				mDialog = new TwDialogBuilder(this)
						.setTitle(R.string.attention)
						.setMessage(getString(R.string.getnetdataing))
						.setRotate().create();
				mDialog.show();
				if (TextUtils.isEmpty(imagePath))
					sendNotify(title.getText().toString().trim(), content
							.getText().toString().trim());
				else
					uploadImg();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Checks run in order title, content, network; the first failure shows its toast and returns
	 * false.
	 */
	private boolean checkInput() {
		if (TextUtils.isEmpty(this.title.getText().toString().trim())) {
			ToastUtil.showMessage(this, getString(R.string.ggbtbnwk));
			return false;
		}
		if (TextUtils.isEmpty(this.content.getText().toString().trim())) {
			ToastUtil.showMessage(this, getString(R.string.ggnrbnwk));
			return false;
		}
		if (!UtilsHelper.haveInternet()) {
			ToastUtil.showMessage(this, R.string.network_not_available);
			return false;
		}
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A cancelled pick or capture leaves the current imagePath and preview untouched.
		if (resultCode == RESULT_CANCELED) {
			return;
		}
		// 3021 is the gallery request and 3023 the camera request.
		if (requestCode == 3021 || requestCode == 3023) {
			// Gallery results with an intent, and camera results that carry a data URI, are read
			// from the URI; anything else falls back to the camera's temp file.
			if (intent != null && (intent.getData() != null || requestCode == 3021)) {
				Uri uri = intent.getData();
				if (uri == null) { // 返回数据为空
					return;
				}

				if (uri.toString().startsWith("file:///")) {
					imagePath = uri.toString().substring(
							"file://".length());
				} else {
					imagePath = getPath(uri);
				}
			} else {
				// The captured file is decoded and rewritten as JPEG at quality 100 in place; any
				// failure clears imagePath and resets the preview.
				try {// 通过临时文件获取拍下的图片
					imagePath = tempImgPath;

					Bitmap bitmap = DisplayUtil.decodeFile(imagePath);
					OutputStream stream = new FileOutputStream(imagePath);
					try {
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
						stream.flush();
					} finally {
						stream.close();
					}
				} catch (Exception e) {
					imagePath = null;
					preview.setImageResource(R.drawable.ic_notice_img);
					del.setVisibility(View.GONE);
				}
			}
			if (imagePath != null) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// A bounds-only decode fills outWidth and outHeight without allocating pixels, so
				// this bitmap is null.
				options.inJustDecodeBounds = true;
				Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);

				options.inJustDecodeBounds = false;
				// The sample size comes from those bounds and DisplayUtil's pixel limit, so the
				// second decode loads a smaller bitmap.
				options.inSampleSize = DisplayUtil.computeSampleSize(options,
						-1, DisplayUtil.getMaxNumOfPixels(this));

				bitmap = BitmapFactory.decodeFile(imagePath, options);
				preview.setImageBitmap(bitmap);
				del.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Resolves a content URI to a file path through the DATA column; a null cursor throws here,
	 * and an empty one makes getString throw.
	 */
	public String getPath(Uri uri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor actualimagecursor = this.getContentResolver().query(uri, proj,
				null, null, null);
		if (actualimagecursor == null) {
			throw new RuntimeException(String.format(
					"Could not resolve file name for url: %s", uri.toString()));
		}
		try {
			actualimagecursor.moveToFirst();
			return actualimagecursor.getString(0);
		} finally {
			actualimagecursor.close();
		}
	}

	/**
	 * An empty file is created first and its file URI passed as EXTRA_OUTPUT, so the camera saves
	 * the full image there; a creation failure is only logged.
	 */
	protected void doTakePhoto() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		tempImgPath = FileUtil.tempPicPath();
		File file = new File(tempImgPath);
		try {
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
			Logger.e(e.getMessage());
		}
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		this.startActivityForResult(intent, 3023);
	}

	/**
	 * Constructs an intent for image picking.
	 * 
	 * @return the image picking intent.
	 */
	public Intent getPhotoPickIntent() {
		// The picker returns a content URI, which getPath turns into a path.
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

		return intent;
	}

	/**
	 * With no activity to handle the pick, the exception is swallowed and nothing happens.
	 */
	protected void doPickPhotoFromGallery() {
		try {
			this.startActivityForResult(getPhotoPickIntent(), 3021);
		} catch (ActivityNotFoundException e) {
		}
	}

	/**
	 * A new popup is built on every call; being focusable and given a background drawable lets a
	 * touch outside dismiss it. Its three buttons route to onClick.
	 */
	private void showPopMenu() {
		popupWindowView = LayoutInflater.from(this).inflate(
				R.layout.pick_window, null);
		popupWindow = new PopupWindow(popupWindowView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.popupAnimation);
		popupWindowView.findViewById(R.id.button1)
				.setOnClickListener(this);
		popupWindowView.findViewById(R.id.button2)
				.setOnClickListener(this);
		popupWindowView.findViewById(R.id.button3)
				.setOnClickListener(this);
		popupWindow.showAtLocation(preview,
				Gravity.CENTER, 0, 0);
	}

	/**
	 * Each popup button first closes the popup; button1 starts the camera, button2 the gallery,
	 * button3 only cancels.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button1:
			popupWindow.dismiss();
			doTakePhoto();
			break;
		case R.id.button2:
			popupWindow.dismiss();
			doPickPhotoFromGallery();
			break;
		case R.id.button3:
			popupWindow.dismiss();
			break;
		}
	}

	/**
	 * Uses the same two-pass downsampled decode as the preview; a failed decode undoes the submit
	 * state and shows the upload-failure toast.
	 */
	private void uploadImg() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);

		options.inJustDecodeBounds = false;
		options.inSampleSize = DisplayUtil.computeSampleSize(options, -1,
				DisplayUtil.getMaxNumOfPixels(this));

		bitmap = BitmapFactory.decodeFile(imagePath, options);
		if (bitmap == null) {
			isSubmit = false;
			dismissDialog();
			ToastUtil.showMessage(SendNotifyActivity.this,
					getString(R.string.upladimage_fail));
			return;
		}

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument of 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);

		// The URL is the file base URL followed by "postdata?type=notify_img".
		String url = String.format(MyApp.getInstance().getFileBaseUrl(1)
				+ "postdata?type=%s", "notify_img");

		ByteArrayEntity entity;
		try {
			entity = new ByteArrayEntity(bos.toByteArray());
			httpClient.post(this, url, entity, null, imgResponseHandler);
			// Cleared once the request is queued, so a later submit takes the text-only path
			// unless a new image is picked.
			imagePath = null;
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(e.getMessage());
		}
	}

	/**
	 * Same as the two-argument overload except that the image URL from the upload reply goes into
	 * the notice.
	 */
	private void sendNotify(String title, String content, String url) {
		PersonModel account = MyApp.getInstance().getAccount();
		fontInfo = new Method.FontInfo();
		fontInfo.szFontType = getString(R.string.song_typeface);
		fontInfo.fontSize = 9;
		fontInfo.fontColor = 0x6E6E6E;
		noticeBody = SendRequest.NoticeMessage(target.getPid(),
				target.getName(), account.getUserid(), account.getName(),
				Method.MessageType.MessageType_NoticeText, title, content,
				url, fontInfo);

		// sendData runs on the executor, off the UI thread; its result arrives only as one of the
		// broadcasts the receiver listens for.
		MyApp.getInstance().getExcutorService().submit(new Runnable() {

			@Override
			public void run() {
				PushSDK.getInstance().sendData(SendNotifyActivity.this,
						noticeBody);
			}
		});
	}

	private void sendNotify(String title, String content) {
		PersonModel account = MyApp.getInstance().getAccount();
		fontInfo = new Method.FontInfo();
		fontInfo.szFontType = getString(R.string.song_typeface);
		fontInfo.fontSize = 9;
		fontInfo.fontColor = 0x6E6E6E;
		// An empty URL marks the notice as carrying no image.
		noticeBody = SendRequest.NoticeMessage(target.getPid(),
				target.getName(), account.getUserid(), account.getName(),
				Method.MessageType.MessageType_NoticeText, title, content, "",
				fontInfo);
		MyApp.getInstance().getExcutorService().submit(new Runnable() {

			@Override
			public void run() {
				PushSDK.getInstance().sendData(SendNotifyActivity.this,
						noticeBody);
			}
		});
	}

	/**
	 * onSuccess passes the raw reply text as the image URL and reads the title and content again
	 * at reply time.
	 */
	private AsyncHttpResponseHandler imgResponseHandler = new TextHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				final String responseString) {
			sendNotify(title.getText().toString().trim(), content.getText()
					.toString().trim(), responseString);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			isSubmit = false;
			dismissDialog();
			ToastUtil.showMessage(SendNotifyActivity.this,
					getString(R.string.upladimage_fail));
		}
	};
	Future<String> uploading = null;

}
