/*
 * Runs a compose screen for a post made of text, up to nine images, a location, a visibility
 * choice and a set of mentioned people, then uploads it as one multipart request. The chosen
 * images sit in imgPaths; initDatas redraws nine fixed thumbnail slots from that list whenever it
 * changes. Pickers started from this screen send their answers back through onActivityResult,
 * which updates txskStr, skykIdsStr, skykNamesStr, indexB and the location fields. Sending first
 * compresses every image on a worker thread into imgPathsUpload, then posts message 0 to handler,
 * which builds the request on the main thread. Selection flags on the stored tag rows are shared
 * with the visibility picker and read back both when showing its subtitle and when building the
 * friends list.
 */
package cn.com.quarelor.ldbook.workgroup;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.Multi9ImageSelectorActivity;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.model.NoticeList;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.model.WorkGroupBiaoQianPojo;
import cn.com.quarelor.ldbook.pedometer.tools.NameKeyStorage;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.tools.Utils;
import cn.com.quarelor.ldbook.util.AvatarUtil;
import cn.com.quarelor.ldbook.util.C;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.ldbook.widget.TwDialogBuilder;
import cn.com.quarelor.ldbook.widget.WorkGroupPhotoDialog2;
import cn.com.quarelor.ldbook.workgroup.utils.MyTool;

import com.activeandroid.query.Select;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.apache.http.Header;

public class EditWorkGroupActivity extends Activity implements OnClickListener {
	private TextView backBtn;
	private TextView sendBtn;
	private ImageView img1, img2, img3, img4, img5, img6, img7, img8, img9;
	private LinearLayout linearImg;
	private TextView txsk, skyk;
	private TextView skyk_subtitle;
	private ImageView txskimg;
	/**
	 * Holds the bitmap decoded by reSizephoto from currentphoto.
	 */
	private Bitmap mPhotoimg;
	/**
	 * Instantiated here but not read anywhere in this class.
	 */
	NameKeyStorage nameKeyStorage = new NameKeyStorage();
	private TextView szwz;
	private EditText content;

	private static final int PICK_CODE = 0;
	private String tempImgPath;

	private static final int CAMERA_CODE = 1;

	// 照片路径
	private String mPhotoPath;
	private File mPhotoFile;
	private String currentphoto;
	private Dialog loginProgressdialog;
	private static final int defaultAvatarRadiusPixels = 5;
	/**
	 * Original file paths of the chosen images, in slot order; initDatas draws from it, and the
	 * send worker compresses from it.
	 */
	private ArrayList<String> imgPaths = new ArrayList<String>();
	/**
	 * Paths of the compressed copies, filled by the send worker in the same order as imgPaths and
	 * turned into the uploaded files array by handler.
	 */
	private ArrayList<String> imgPathsUpload = new ArrayList<String>();
	/**
	 * Last object returned by the mention picker; null after the picker returns no selection.
	 */
	private NoticeList targetNotice = null;
	private AsyncHttpClient client = new AsyncHttpClient();
	/**
	 * 接收选取的图片路径
	 */
	public static final String EXTRA_RESULT = "select_result";

	/**
	 * 接收选取的图片路径
	 */
	private ArrayList<String> mSelectPaths;

	/**
	 * Comma-separated ids of mentioned people, sent as the mention parameter and handed back to
	 * the pickers so they can start from the current choice.
	 */
	private String txskStr = "";
	private String skykIdsStr = "";
	private String skykNamesStr = "";
	/**
	 * Visibility choice from the skyk picker: 0 and 1 each show a fixed subtitle, 2 lists the
	 * chosen names, and any other value shows the names after a prefix; only 2 and 3 add a friends
	 * parameter to the upload.
	 */
	private int indexB = 0;
	/**
	 * Both coordinates stay as strings exactly as the location picker returned them and are only
	 * used when szwz shows a chosen place.
	 */
	String lantitudeIntent = "";
	String longtitudeIntent = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_workgroup_edit);
		{ // 重置标签列表的选择状态
			// Clears isSelected on every tag row of the current user before anything reads it, so
			// a selection left from an earlier compose session does not leak into this post's
			// subtitle or friends list.
			List<WorkGroupBiaoQianPojo> bqList = new Select()
					.from(WorkGroupBiaoQianPojo.class)
					.where("pid=?",
							MyApp.getInstance().getAccount().getUserid())
					.execute();

			if (bqList != null && bqList.size() > 0) {
				for (int i = 0; i < bqList.size(); i++) {
					WorkGroupBiaoQianPojo temp = bqList.get(i);
					temp.setIsSelected(false);
					temp.save();
				}
			}

		}
		// These two views must be found before initViews, because initViews attaches a listener to
		// linearImg.
		txskimg = (ImageView) findViewById(R.id.txskimg);
		linearImg = (LinearLayout) findViewById(R.id.linearImg);
		initViews();

		backBtn = (TextView) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				exitEdit();
			}
		});
		// Built once and reused; it cannot be cancelled by the user, so only the send callbacks
		// below close it.
		loginProgressdialog = new TwDialogBuilder(this).setTitle("提示")
				.setMessage("数据上传中...").setCancelable(false).setRotate()
				.create();

		sendBtn = (TextView) findViewById(R.id.sendBtn);

		sendBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A post needs text or at least one image; text made only of spaces counts as
				// empty, so a single image with blank text still passes.
				if (content.getText().toString().trim().length() < 1
						&& imgPaths.size() < 1) {
					ToastUtil.showMessage(EditWorkGroupActivity.this, "发送内容不能为空");
					return;
				}

				// Length is checked on the untrimmed text, so leading and trailing spaces count
				// toward the 200 limit.
				if (content.getText().toString().length() > 200) {
					ToastUtil.showMessage(EditWorkGroupActivity.this, "内容不能大于200字");
					return;
				}

				// Disabling the button stops a second send while the first is running; each
				// success, failure and error path below turns it back on, except the success path
				// that finishes the screen.
				sendBtn.setEnabled(false);
				loginProgressdialog.show();
				// Compression runs off the main thread; the request itself is built in handler so
				// it can read the views on the main thread.
				new Thread() {
					public void run() {
						super.run();
						{
							try {
								// Clears earlier compressed copies before new ones are written.
								MyTool.deleteCacheFile();
								imgPathsUpload.clear();
								for (int i = 0; i < imgPaths.size(); i++) {
									String imgPath = imgPaths.get(i);
									String compress = MyTool
											.compressImageUpload(imgPath);
									// Paths are added in imgPaths order, so the nth uploaded file
									// matches the nth thumbnail.
									imgPathsUpload.add(compress);
								}

								// Posted only after every image is compressed, so handler sees a
								// complete imgPathsUpload.
								handler.sendEmptyMessage(0);
							} catch (Exception e) {
								// Sends message 1, whose branch in handler shows a toast, while
								// the block below closes the dialog and turns the button back on.
								handler.sendEmptyMessage(1);
								runOnUiThread(new Runnable() {
									public void run() {
										loginProgressdialog.dismiss();
										sendBtn.setEnabled(true);
										ToastUtil.showMessage(EditWorkGroupActivity.this, "发布失败");
									}
								});
							}

						}

					}
				}.start();

			}
		});

	}

	/**
	 * Created while the activity is being built on the main thread, so handleMessage runs there
	 * and may touch views; message 0 sends the post, and any other code only shows a failure
	 * toast.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				try {
					String content2 = content.getText().toString();
					RequestParams params = new RequestParams();
					params.put("content", content2);
					// The location is empty while szwz still shows the default text set for result
					// 1999; otherwise it is the place title, longitude and latitude joined by
					// commas, for example Park, 120.1 and 30.2 give "Park,120.1,30.2".
					params.put(
							"location",
							szwz.getText().toString().equals("所在位置") ? ""
									: szwz.getText().toString() + ","
											+ longtitudeIntent + ","
											+ lantitudeIntent);
					params.put("shareTo", "" + indexB);
					params.put("username", MyApp.getInstance().getAccount()
							.getName());
					// Only visibility values 2 and 3 send a friends list; it merges the pids of
					// the selected tag rows with skykIdsStr.
					if (indexB == 2 || indexB == 3) {
						List<WorkGroupBiaoQianPojo> bqList = new Select()
								.from(WorkGroupBiaoQianPojo.class)
								.where("pid=?",
										MyApp.getInstance().getAccount()
												.getUserid()).execute();
						String friends = "";
						for (int i = 0; i < bqList.size(); i++) {
							if (bqList.get(i).isSelected()) {
								friends += bqList.get(i).getPids() + ",";
							}
						}
						friends += skykIdsStr;

						// Forces a trailing comma so the string always ends in a separator; split
						// then drops trailing empty strings, and a friends value of just ","
						// splits into no entries at all.
						if (!friends.endsWith(",")) {
							friends += ",";
						}
						// Example: tag pids "a,b," plus skykIdsStr "b,c" give "a,b,b,c,", which
						// splits to a, b, b, c, is reduced by the TreeSet to a, b, c in sorted
						// order and is joined back as "a,b,c".
						String[] split = friends.split(",");
						// 对结果进行去重
						TreeSet<String> ts = new TreeSet<String>();
						for (int i = 0; i < split.length; i++) {
							ts.add(split[i]);
						}
						split = ts.toArray(new String[] {});
						// 再进行拼接
						friends = "";
						for (int i = 0; i < split.length; i++) {
							// An empty entry, which can come from a leading comma, sorts first in
							// the TreeSet, so it is never the last element; skipping it here
							// therefore leaves no stray comma at either end.
							if (split[i].length() > 0) {
								if (i == split.length - 1) {
									friends += split[i];
								} else {
									friends += split[i] + ",";
								}
							}
						}
						params.put("friends", friends);
					}
					params.put("mention", txskStr);
					params.put("userid", MyApp.getInstance().getAccount()
							.getUserid());

					// When no images were chosen this is an empty array, and the request is sent
					// with text only.
					File[] files = new File[imgPathsUpload.size()];
					for (int i = 0; i < imgPathsUpload.size(); i++) {
						String imgPath = imgPathsUpload.get(i);
						files[i] = new File(imgPath);
					}
					params.put("files", files);

					// Sixty seconds, set before each post, so large multi-image uploads are not
					// cut off by a shorter default.
					client.setTimeout(60000);
					client.post(EditWorkGroupActivity.this, C.NEW_BASE_URL
							+ "trueMoments/moments/shareMoment", params,
							new AsyncHttpResponseHandler() {
								@Override
								public void onSuccess(int statusCode, Header[] headers,
										byte[] responseBody) {
									try {
										sendBtn.setEnabled(true);
										loginProgressdialog.dismiss();
										String json = new String(responseBody);
										// Success is judged only by the word success appearing
										// anywhere in the response body, not by parsing it.
										if (json.contains("success")) {
											MyTool.deleteCacheFile();
											ToastUtil.showMessage(EditWorkGroupActivity.this,
													"上传数据成功");
											// Result 2345 tells the calling screen that a post was
											// published; the cache is cleared first because the
											// compressed copies are no longer needed.
											setResult(2345);
											finish();
										} else {
											ToastUtil.showMessage(EditWorkGroupActivity.this,
													"上传数据失败");
										}
									} catch (Exception e) {
										ToastUtil.showMessage(EditWorkGroupActivity.this,
												"解析请求返回数据异常");
										e.printStackTrace();
									}
								}

								@Override
								public void onFailure(int statusCode, Header[] headers,
										byte[] responseBody, Throwable error) {
									sendBtn.setEnabled(true);
									loginProgressdialog.dismiss();
									ToastUtil.showMessage(EditWorkGroupActivity.this, "请求服务器失败");
								}
							});
				} catch (Exception e) {
					// Covers errors while building the request, such as a compressed file that
					// cannot be attached, so the screen does not stay locked behind the dialog.
					sendBtn.setEnabled(true);
					loginProgressdialog.dismiss();
					ToastUtil.showMessage(EditWorkGroupActivity.this, "发布异常");
					e.printStackTrace();
				}
			} else {
				ToastUtil.showMessage(EditWorkGroupActivity.this, "发布失败,请稍后重试");
			}
		};
	};

	/**
	 * Leaves only after the user confirms; the cancel button passes no listener, so the screen
	 * stays as it is. Used by both the back button on screen and the hardware back key.
	 */
	private void exitEdit() {
		new TwDialogBuilder(this).setTitle(R.string.attention)
				.setMessage("退出此次编辑?")
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
						overridePendingTransition(R.anim.push_up_in,
								R.anim.push_up_out);
					}
				}).setNegativeButton(R.string.cancel, null).create().show();
	}

	private void initViews() {
		content = (EditText) findViewById(R.id.content);
		szwz = (TextView) findViewById(R.id.szwz);
		// For the gctx build the location entry is hidden, so szwz keeps its default text and the
		// upload sends an empty location.
		if ("gctx".equals(MyApp.getInstance().getCustomizedID())) {
			szwz.setVisibility(View.GONE);
		}
		szwz.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EditWorkGroupActivity.this,
						SzwzActivity.class);
				// The location picker answers with result code 1999 for no location or 1888 with
				// title and coordinates, both handled in onActivityResult by result code alone.
				startActivityForResult(intent, 10990);
			}
		});
		skyk = (TextView) findViewById(R.id.skyk);
		skyk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes the current mention and visibility state so the picker can open with it;
				// its answer arrives as result code 2008.
				Intent intent = new Intent(EditWorkGroupActivity.this,
						SkykActivity.class);
				intent.putExtra("model", "notice");

				intent.putExtra("mmids", txskStr);
				intent.putExtra("indexB", indexB);
				intent.putExtra("skykIdsStr", skykIdsStr);
				intent.putExtra("skykNamesStr", skykNamesStr);

				startActivityForResult(intent, 192);
			}
		});
		skyk_subtitle = (TextView) findViewById(R.id.skyk_subtitle);

		txsk = (TextView) findViewById(R.id.txsk);

		txsk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The mention picker answers with result code 9996 and a NoticeList extra under
				// the key tid.
				Intent intent = new Intent(EditWorkGroupActivity.this,
						TxskSelPeopleActivity.class);
				intent.putExtra("model", "notice");
				intent.putExtra("mmids", txskStr);
				startActivityForResult(intent, 190);

			}
		});

		// Tapping the row of mention avatars opens the same picker as txsk, so either view edits
		// the same selection.
		linearImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EditWorkGroupActivity.this,
						TxskSelPeopleActivity.class);
				intent.putExtra("model", "notice");
				intent.putExtra("mmids", txskStr);
				startActivityForResult(intent, 190);

			}
		});

		img1 = (ImageView) findViewById(R.id.img1);
		img2 = (ImageView) findViewById(R.id.img2);
		img3 = (ImageView) findViewById(R.id.img3);
		img4 = (ImageView) findViewById(R.id.img4);
		img5 = (ImageView) findViewById(R.id.img5);
		img6 = (ImageView) findViewById(R.id.img6);
		img7 = (ImageView) findViewById(R.id.img7);
		img8 = (ImageView) findViewById(R.id.img8);
		img9 = (ImageView) findViewById(R.id.img9);
		// Replaces the empty list with the images chosen before this screen opened. Without them
		// the empty list stays, and initDatas shows the add button.
		if (getIntent().getStringArrayListExtra("select_result") != null) {
			this.imgPaths = getIntent().getStringArrayListExtra("select_result");
		}
		initDatas();
	}

	/**
	 * Opens a two-choice dialog where index 0 takes a photo and index 1 picks from the gallery;
	 * initDatas attaches it only to the add slot.
	 */
	OnClickListener addImgListener = new OnClickListener() {

		@Override
		public void onClick(View view) {

			new WorkGroupPhotoDialog2(EditWorkGroupActivity.this,
					R.style.newdialog, new WorkGroupPhotoDialog2.OnSelListener() {

						@Override
						public void sel(int index) {
							if (index == 0) {
								doTakePhoto();
							} else if (index == 1) {
								doSelectMultiPhoto();
							}
						}
					}).show();
		}

	};

	/**
	 * Passes the current list as the default so earlier choices are handed to the picker; its
	 * answer replaces imgPaths rather than adding to it.
	 */
	protected void doSelectMultiPhoto() {
		Intent intent = new Intent(EditWorkGroupActivity.this,
				Multi9ImageSelectorActivity.class);

		// whether show camera
		intent.putExtra("show_camera", false);

		// max select image amount
		intent.putExtra("max_select_count", 9);

		// select mode (single or multi)
		intent.putExtra("select_count_mode", 1);
		// 默认选择
		if (imgPaths != null && imgPaths.size() > 0) {
			intent.putExtra("default_list", imgPaths);
		}
		startActivityForResult(intent, C.PHOTO_MULTIPICKED_WITH_DATA);
	}

	// 根据路径获得图片资源并压缩
	private Bitmap getImageBitmap(String path) {
		try {
			FileInputStream is = new FileInputStream(new File(path));
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = 10;
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			return BitmapFactory.decodeStream(is, null, opts);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Branches on resultCode come first, so the requestCode branches further down run only
		// when the result code is none of 1999, 1888, 2008 or 9996.
		if (resultCode == 1999) {
			Drawable leftDrawable = getResources().getDrawable(
					R.drawable.imszwznormal);
			szwz.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null,
					null, null); // 设置左图标
			szwz.setText("所在位置");
		} else if (resultCode == 1888) {
			Drawable leftDrawable = getResources().getDrawable(
					R.drawable.imszwzsel);
			szwz.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null,
					null, null); // 设置左图标
			// The coordinates are read under the keys latitude and lontitude, spelled as the
			// location picker sends them.
			String title = data.getStringExtra("title");
			data.getStringExtra("desc");
			lantitudeIntent = data.getStringExtra("latitude");
			longtitudeIntent = data.getStringExtra("lontitude");
			szwz.setText(title);

		} else if (resultCode == 2008) {
			skykIdsStr = data.getStringExtra("skykIdsStr");
			skykNamesStr = data.getStringExtra("skykNamesStr");
			indexB = data.getIntExtra("index", 0);
			// The visibility icon shows the normal image only for 0; every other value uses the
			// selected image.
			if (indexB == 0) {
				skyk_subtitle.setText("公开");
				Drawable leftDrawable = getResources().getDrawable(
						R.drawable.imskyknormal);
				skyk.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null,
						null, null); // 设置左图标
			} else if (indexB == 1) {
				Drawable leftDrawable = getResources().getDrawable(
						R.drawable.imskyksel);
				skyk.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null,
						null, null);
				skyk_subtitle.setText("私密");

			} else {
				Drawable leftDrawable = getResources().getDrawable(
						R.drawable.imskyksel);
				skyk.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null,
						null, null);

				// Builds the subtitle from the names of the tag rows the picker left selected,
				// followed by skykNamesStr; for example tags T1 and T2 with an empty skykNamesStr
				// give "T1,T2," and the single trailing comma is then cut to "T1,T2".
				List<WorkGroupBiaoQianPojo> bqList = new Select()
						.from(WorkGroupBiaoQianPojo.class)
						.where("pid=?",
								MyApp.getInstance().getAccount().getUserid())
						.execute();
				List<WorkGroupBiaoQianPojo> list = new ArrayList<WorkGroupBiaoQianPojo>();
				for (int i = 0; i < bqList.size(); i++) {
					if (bqList.get(i).isSelected()) {
						list.add(bqList.get(i));
					}
				}
				String names = "";
				for (int i = 0; i < list.size(); i++) {
					names += list.get(i).getName() + ",";
				}
				names += skykNamesStr;
				if (names.endsWith(",")) {
					names = names.substring(0, names.length() - 1);
				}
				// Value 2 shows the names alone; any other value here shows them after a fixed
				// prefix.
				if (indexB == 2) {
					skyk_subtitle.setText(names);
				} else {
					skyk_subtitle.setText("除了 " + names);
				}

			}
		} else if (resultCode == 9996) {

			targetNotice = (NoticeList) data.getSerializableExtra("tid");
			if (targetNotice != null) {
				Drawable leftDrawable = getResources().getDrawable(
						R.drawable.imtxsksel);
				txsk.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null,
						null, null);

				// Logs the names only and changes nothing on screen.
				if (targetNotice.getPersonNames().length() > 0) {
					System.out.println(targetNotice.getPersonNames());
					System.out.println(targetNotice.getPersonNames());
					System.out.println(targetNotice.getPersonNames());
					System.out.println(targetNotice.getPersonNames());
					System.out.println(targetNotice.getPersonNames());
					System.out.println(targetNotice.getPersonNames());
					System.out.println(targetNotice.getPersonNames());
				}

				// Old avatars are removed first so repeated picks do not stack up.
				linearImg.removeAllViews();
				// Strips brackets and quotes from the id list, so ["a","b"] becomes a,b, which is
				// what is sent as mention and handed back to the pickers.
				txskStr = targetNotice.getTids().replace("[", "")
						.replace("]", "").replaceAll("\"", "");

				String[] split = targetNotice.getTids().replace("[", "")
						.replace("]", "").replaceAll("\"", "").split(",");
				for (int i = 0; i < split.length; i++) {
					// Each id is looked up in the local person table to find its avatar address.
					PersonPojo singleResult = (PersonPojo) new Select()
							.from(PersonPojo.class).where("pid=?", split[i])
							.executeSingle();
					ImageView img = new ImageView(this);
					// Each avatar is a 30 dp square with 6 dp above and 3 dp to the right,
					// converted to pixels for this screen.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils
							.convertDIP2PX(this, 30), Utils.convertDIP2PX(this,
							30));
					params.topMargin = Utils.convertDIP2PX(this, 6);
					params.rightMargin = Utils.convertDIP2PX(this, 3);
					img.setLayoutParams(params);

					ImageLoader.getInstance().displayImage(
							singleResult.getIcon(),
							img,
							AvatarUtil.getAvatarImageOptions(
									R.drawable.people_icon, 5));
					linearImg.addView(img);
				}

			} else {

				// A null result clears all mentions: the avatars, the id string and the selected
				// icon.
				linearImg.removeAllViews();
				txskStr = "";
				Drawable leftDrawable = getResources().getDrawable(
						R.drawable.imtxsknormal);
				txsk.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null,
						null, null);
			}

		} else if (requestCode == 2999) {
			// Request 2999 comes from the image viewer opened by lookImgListener; the list it
			// returns replaces the current one.
			imgPaths.clear();
			mSelectPaths = data.getStringArrayListExtra("select_result");
			imgPaths.addAll(mSelectPaths);

			initDatas();
		} else if (requestCode == C.CAMERA_WITH_DATA) {
			File file = new File(tempImgPath);

			// The camera writes to tempImgPath, set in doTakePhoto; the file is made empty before
			// the camera starts, so it is added only when the camera answers RESULT_OK.
			if (resultCode == RESULT_OK && file.exists()) {
				// A photo is added to the end of the current list, unlike the gallery picker,
				// whose answer replaces the whole list.
				imgPaths.add(tempImgPath);
				initDatas();
			}
		} else if (requestCode == C.PHOTO_MULTIPICKED_WITH_DATA) {
			// 多选照片

			if (data != null) {
				imgPaths.clear();
				mSelectPaths = data
						.getStringArrayListExtra("select_result");
				imgPaths.addAll(mSelectPaths);
				initDatas();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Reads only the image size first, then decodes at a sample size that brings each side to
	 * about 1024 pixels; for example 3000 by 2000 gives ratios 3 and 2, so the size used is 3, and
	 * a small image gets at least 1.
	 */
	private void reSizephoto() {
		// 先指定原始大小
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(currentphoto, options);
		// 只进行大小判断
		int widthRatio = (int) Math.ceil((double) options.outWidth / 1024);
		int heightRatio = (int) Math.ceil((double) options.outHeight / 1024);
		// 按较大的比例缩小，至少为1
		options.inSampleSize = Math.max(1, Math.max(widthRatio, heightRatio));
		options.inJustDecodeBounds = false;
		mPhotoimg = BitmapFactory.decodeFile(currentphoto, options);

	}

	/**
	 * 拍照
	 */
	protected void doTakePhoto() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// Asks for a quality level of 1 from the capture intent.
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		// The path is kept in a field because onActivityResult reads it to find the picture the
		// camera wrote.
		tempImgPath = FileUtil.tempPicPath();
		File file = new File(tempImgPath);
		try {
			// Creates an empty file for the camera to write into; a failure is only logged and the
			// camera still starts.
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
			Logger.e(e.getMessage());
		}
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		startActivityForResult(intent, C.CAMERA_WITH_DATA);
	}

	@Override
	public void onClick(View v) {
		// Has no cases, so any click routed here does nothing.
		switch (v.getId()) {

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the screen can only be left through the confirm
		// dialog.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			exitEdit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Hides slots 2 to 9, then shows one slot per image plus an add slot right after the last
	 * image; slot 1 is never hidden. With 2 images, for example, slots 1 and 2 show thumbnails and
	 * slot 3 shows the add icon.
	 */
	private void initDatas() {
		img2.setVisibility(View.GONE);
		img3.setVisibility(View.GONE);
		img4.setVisibility(View.GONE);
		img5.setVisibility(View.GONE);
		img6.setVisibility(View.GONE);
		img7.setVisibility(View.GONE);
		img8.setVisibility(View.GONE);
		img9.setVisibility(View.GONE);
		// Tags 1 to 9 give each slot's position, which lookImgListener turns into a zero-based
		// index.
		img1.setTag(1);
		img2.setTag(2);
		img3.setTag(3);
		img4.setTag(4);
		img5.setTag(5);
		img6.setTag(6);
		img7.setTag(7);
		img8.setTag(8);
		img9.setTag(9);
		// Every slot first gets the viewer listener; the add slot below then swaps it for
		// addImgListener.
		img1.setOnClickListener(lookImgListener);
		img2.setOnClickListener(lookImgListener);
		img3.setOnClickListener(lookImgListener);
		img4.setOnClickListener(lookImgListener);
		img5.setOnClickListener(lookImgListener);
		img6.setOnClickListener(lookImgListener);
		img7.setOnClickListener(lookImgListener);
		img8.setOnClickListener(lookImgListener);
		img9.setOnClickListener(lookImgListener);
		// An empty list shows only the add icon in slot 1, so tapping it opens the photo choice
		// instead of the viewer.
		if (imgPaths != null && imgPaths.size() == 0) {

			img1.setImageResource(R.drawable.addwg);
			img1.setOnClickListener(addImgListener);

		} else if (imgPaths != null && imgPaths.size() == 1) {
			img1.setImageBitmap(getImageBitmap(imgPaths.get(0)));
			img2.setVisibility(View.VISIBLE);
			img2.setImageResource(R.drawable.addwg);
			img2.setOnClickListener(addImgListener);

		} else if (imgPaths != null && imgPaths.size() == 2) {
			img1.setImageBitmap(getImageBitmap(imgPaths.get(0)));
			img2.setVisibility(View.VISIBLE);
			img2.setImageBitmap(getImageBitmap(imgPaths.get(1)));
			img3.setVisibility(View.VISIBLE);
			img3.setImageResource(R.drawable.addwg);
			img3.setOnClickListener(addImgListener);
		} else if (imgPaths != null && imgPaths.size() == 3) {
			img1.setImageBitmap(getImageBitmap(imgPaths.get(0)));
			img2.setVisibility(View.VISIBLE);
			img2.setImageBitmap(getImageBitmap(imgPaths.get(1)));
			img3.setVisibility(View.VISIBLE);
			img3.setImageBitmap(getImageBitmap(imgPaths.get(2)));
			img4.setVisibility(View.VISIBLE);
			img4.setImageResource(R.drawable.addwg);
			img4.setOnClickListener(addImgListener);
		} else if (imgPaths != null && imgPaths.size() == 4) {
			img1.setImageBitmap(getImageBitmap(imgPaths.get(0)));
			img2.setVisibility(View.VISIBLE);
			img2.setImageBitmap(getImageBitmap(imgPaths.get(1)));
			img3.setVisibility(View.VISIBLE);
			img3.setImageBitmap(getImageBitmap(imgPaths.get(2)));
			img4.setVisibility(View.VISIBLE);
			img4.setImageBitmap(getImageBitmap(imgPaths.get(3)));
			img5.setVisibility(View.VISIBLE);
			img5.setImageResource(R.drawable.addwg);
			img5.setOnClickListener(addImgListener);
		} else if (imgPaths != null && imgPaths.size() == 5) {
			img1.setImageBitmap(getImageBitmap(imgPaths.get(0)));
			img2.setVisibility(View.VISIBLE);
			img2.setImageBitmap(getImageBitmap(imgPaths.get(1)));
			img3.setVisibility(View.VISIBLE);
			img3.setImageBitmap(getImageBitmap(imgPaths.get(2)));
			img4.setVisibility(View.VISIBLE);
			img4.setImageBitmap(getImageBitmap(imgPaths.get(3)));
			img5.setVisibility(View.VISIBLE);
			img5.setImageBitmap(getImageBitmap(imgPaths.get(4)));
			img6.setVisibility(View.VISIBLE);
			img6.setImageResource(R.drawable.addwg);
			img6.setOnClickListener(addImgListener);
		} else if (imgPaths != null && imgPaths.size() == 6) {
			img1.setImageBitmap(getImageBitmap(imgPaths.get(0)));
			img2.setVisibility(View.VISIBLE);
			img2.setImageBitmap(getImageBitmap(imgPaths.get(1)));
			img3.setVisibility(View.VISIBLE);
			img3.setImageBitmap(getImageBitmap(imgPaths.get(2)));
			img4.setVisibility(View.VISIBLE);
			img4.setImageBitmap(getImageBitmap(imgPaths.get(3)));
			img5.setVisibility(View.VISIBLE);
			img5.setImageBitmap(getImageBitmap(imgPaths.get(4)));
			img6.setVisibility(View.VISIBLE);
			img6.setImageBitmap(getImageBitmap(imgPaths.get(5)));
			img7.setVisibility(View.VISIBLE);
			img7.setImageResource(R.drawable.addwg);
			img7.setOnClickListener(addImgListener);
		} else if (imgPaths != null && imgPaths.size() == 7) {
			img1.setImageBitmap(getImageBitmap(imgPaths.get(0)));
			img2.setVisibility(View.VISIBLE);
			img2.setImageBitmap(getImageBitmap(imgPaths.get(1)));
			img3.setVisibility(View.VISIBLE);
			img3.setImageBitmap(getImageBitmap(imgPaths.get(2)));
			img4.setVisibility(View.VISIBLE);
			img4.setImageBitmap(getImageBitmap(imgPaths.get(3)));
			img5.setVisibility(View.VISIBLE);
			img5.setImageBitmap(getImageBitmap(imgPaths.get(4)));
			img6.setVisibility(View.VISIBLE);
			img6.setImageBitmap(getImageBitmap(imgPaths.get(5)));
			img7.setVisibility(View.VISIBLE);
			img7.setImageBitmap(getImageBitmap(imgPaths.get(6)));
			img8.setVisibility(View.VISIBLE);
			img8.setImageResource(R.drawable.addwg);
			img8.setOnClickListener(addImgListener);
		} else if (imgPaths != null && imgPaths.size() == 8) {
			img1.setImageBitmap(getImageBitmap(imgPaths.get(0)));
			img2.setVisibility(View.VISIBLE);
			img2.setImageBitmap(getImageBitmap(imgPaths.get(1)));
			img3.setVisibility(View.VISIBLE);
			img3.setImageBitmap(getImageBitmap(imgPaths.get(2)));
			img4.setVisibility(View.VISIBLE);
			img4.setImageBitmap(getImageBitmap(imgPaths.get(3)));
			img5.setVisibility(View.VISIBLE);
			img5.setImageBitmap(getImageBitmap(imgPaths.get(4)));
			img6.setVisibility(View.VISIBLE);
			img6.setImageBitmap(getImageBitmap(imgPaths.get(5)));
			img7.setVisibility(View.VISIBLE);
			img7.setImageBitmap(getImageBitmap(imgPaths.get(6)));
			img8.setVisibility(View.VISIBLE);
			img8.setImageBitmap(getImageBitmap(imgPaths.get(7)));
			img9.setVisibility(View.VISIBLE);
			img9.setImageResource(R.drawable.addwg);
			img9.setOnClickListener(addImgListener);
		} else if (imgPaths != null && imgPaths.size() == 9) {
			// With nine images every slot holds a thumbnail and no add slot is shown, matching the
			// picker's limit of nine.
			img1.setImageBitmap(getImageBitmap(imgPaths.get(0)));
			img2.setVisibility(View.VISIBLE);
			img2.setImageBitmap(getImageBitmap(imgPaths.get(1)));
			img3.setVisibility(View.VISIBLE);
			img3.setImageBitmap(getImageBitmap(imgPaths.get(2)));
			img4.setVisibility(View.VISIBLE);
			img4.setImageBitmap(getImageBitmap(imgPaths.get(3)));
			img5.setVisibility(View.VISIBLE);
			img5.setImageBitmap(getImageBitmap(imgPaths.get(4)));
			img6.setVisibility(View.VISIBLE);
			img6.setImageBitmap(getImageBitmap(imgPaths.get(5)));
			img7.setVisibility(View.VISIBLE);
			img7.setImageBitmap(getImageBitmap(imgPaths.get(6)));
			img8.setVisibility(View.VISIBLE);
			img8.setImageBitmap(getImageBitmap(imgPaths.get(7)));
			img9.setVisibility(View.VISIBLE);
			img9.setImageBitmap(getImageBitmap(imgPaths.get(8)));

		} else {
			// Reached when imgPaths is null or holds more than nine paths; slot 1 then shows a
			// different icon and opens the photo choice.
			img1.setImageResource(R.drawable.ic_notice_img);
			img1.setOnClickListener(addImgListener);
		}
	}

	View.OnClickListener lookImgListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			// Tags start at 1, so slot 1 opens the viewer at index 0.
			int num = (Integer) view.getTag();
			Intent intent = new Intent(EditWorkGroupActivity.this,
					WorkGroupViewPagerActivity.class);
			intent.putStringArrayListExtra(EXTRA_RESULT, imgPaths);
			intent.putExtra("index", num - 1);
			// Uses request code 2999 so that the list the viewer returns replaces imgPaths in
			// onActivityResult.
			startActivityForResult(intent, 2999);
		}
	};

}
