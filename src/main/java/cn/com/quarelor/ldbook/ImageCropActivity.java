/*
 * Shows a picked image in a crop view and, on save, writes the cropped area to the user's avatar
 * file. When the "model" extra is true, the file path is returned to the caller. Otherwise the
 * file is uploaded as the new head image, and on success the new icon URL is stored in the login
 * preferences, the account, the matching database person row and a broadcast. The image is decoded
 * with a sample size computed from its bounds so that a large photo fits the display's pixel
 * budget.
 */
package cn.com.quarelor.ldbook;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.model.PersonModel;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.util.DisplayUtil;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.ldbook.widget.ImageCutView;
import cn.com.quarelor.ldbook.widget.TwDialogBuilder;
import cn.com.quarelor.oa.tools.Constant;

import com.activeandroid.query.Select;
import com.githang.statusbar.StatusBarCompat;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 图片裁剪;
 * */
public class ImageCropActivity extends Activity implements View.OnClickListener {

	private ImageCutView mImageCutView = null;
	private DisplayMetrics mMetrics = new DisplayMetrics();
	private AsyncHttpClient client;
	/**
	 * True when the caller only wants the cropped file path back, not an upload.
	 */
	private boolean needFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= 23) {
			// 修改状态栏颜色
			int style = this.getSharedPreferences("oa_preference", MODE_PRIVATE).getInt(
					"bg_mode", 0);
			// On API 23 and up, bg_mode 0 uses the title colour with dark status-bar icons. Any
			// other mode uses a fixed dark colour with light icons.
			if (style == 0) {
				StatusBarCompat.setStatusBarColor(this,
						ContextCompat.getColor(this, R.color.title_bg), true);
			} else {
				int color = Color.parseColor("#001830");
				StatusBarCompat.setStatusBarColor(this, color, false);
			}
		}
		setContentView(R.layout.crop);

		needFlag = this.getIntent().getBooleanExtra("model", false);

		getWindowManager().getDefaultDisplay().getMetrics(mMetrics);

		mImageCutView = (ImageCutView) findViewById(R.id.icv_imageCutView);

		String mpath = getIntent().getStringExtra("file");
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// First pass reads only the width and height so the sample size can be computed without
		// allocating the full bitmap.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(mpath, opts);
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = DisplayUtil.computeSampleSize(opts, -1,
				DisplayUtil.getMaxNumOfPixels(this));

		Bitmap targetBitmap = BitmapFactory.decodeFile(mpath, opts);
		mImageCutView.setImageBitmap(targetBitmap);

		findViewById(R.id.button1).setOnClickListener(this);
		findViewById(R.id.button2).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button1:// 放弃

			finish();
			break;
		case R.id.button2:// 保存
			try {
				String path = FileUtil
						.createMyAvatar("" + MyApp.getInstance().getAccount().getUserid());

				if (path != null) {
					// The crop is written to the avatar path before either branch, so both return
					// mode and upload use the same file.
					mImageCutView.cutImageBitmap(path);
					if (needFlag) {// 选择图片，返回裁剪后的文件
						Intent intent = new Intent();
						intent.putExtra("file", path);
						// Result code 1 with the "file" extra is what the caller receives in
						// return mode.
						setResult(1, intent);
						finish();
						return;
					}
					client = new AsyncHttpClient();
					// Upload timeout of 30 seconds; the progress dialog stays up until a success
					// or failure callback.
					client.setTimeout(30000);
					RequestParams params = new RequestParams();
					params.put("userId", MyApp.getInstance().getAccount().getUserid());
					params.put("headImg", new File(path));
					final Dialog dialog = new TwDialogBuilder(this)
							.setTitle(R.string.attention)
							.setMessage(getResources().getString(R.string.upload_headimg))
							.setRotate().create();
					dialog.show();
					client.post(this, Constant.TRUE_IDS() + "dept/uploadHeadImg", params,
							new JsonHttpResponseHandler() {
								@Override
								public void onSuccess(final int statusCode,
										final Header[] headers, final JSONObject response) {
									try {
										// Dismissed first so that a JSON error in the lines below
										// still clears the dialog. Such errors are only logged.
										dialog.dismiss();
										if (response.getBoolean("success")) {
											Toast.makeText(ImageCropActivity.this,
													response.getString("message"),
													Toast.LENGTH_SHORT).show();
											ImageCropActivity.this.setResult(1);
											if (response.has("icon")
													|| response.has("url")) {
												// Prefers "url" over "icon" when both are present,
												// and prefixes either with the server's headImg
												// path.
												String icon = Constant.TRUE_IDS()
														+ "headImg/" + (response.has("url")
																? response.getString("url")
																: response.getString("icon"));
												ImageCropActivity.this
														.getSharedPreferences(
																"LOGIN_PREFERENCE",
																MODE_PRIVATE)
														.edit().putString("icon", icon).commit();
												PersonModel account = MyApp.getInstance()
														.getAccount();
												account.setIcon(icon);
												// Updates the stored person row for this user,
												// matched on user, company and version ids, if it
												// exists locally.
												PersonPojo p = new Select()
														.from(PersonPojo.class)
														.where("pid=? and cid=? and vid=?",
																account.getUserid(),
																account.getCid(),
																account.getVid()).executeSingle();
												if (p != null) {
													p.setIcon(icon);
													p.save();
												}
												// Tells other screens listening for this action to
												// refresh the avatar.
												ImageCropActivity.this.sendBroadcast(new Intent(
														"zwtx_action_update_icon"));
											}
											ImageCropActivity.this.finish();
										} else {
											Toast.makeText(ImageCropActivity.this,
													response.getString("message"),
													Toast.LENGTH_SHORT).show();
										}
									} catch (Exception e) {
										e.printStackTrace();
										Logger.e(e.getMessage());
									}
								}

								@Override
								public void onFailure(final int statusCode,
										final Header[] headers, final String content,
										final Throwable error) {
									super.onFailure(statusCode, headers, content, error);
									if (dialog != null) {
										dialog.dismiss();
									}
									Toast.makeText(
											ImageCropActivity.this,
											ImageCropActivity.this.getResources().getString(
													R.string.upload_fail), Toast.LENGTH_SHORT)
											.show();
								}
							});
				} else {
					// When no avatar path could be made, nothing is cropped or sent.
					Toast.makeText(
							this,
							getResources().getString(
									R.string.get_path_fail),
							Toast.LENGTH_SHORT).show();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Logger.e(e.getMessage());
			}

			break;

		}
	}
}
