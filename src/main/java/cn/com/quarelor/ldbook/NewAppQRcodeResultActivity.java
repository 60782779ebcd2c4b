/*
 * Check-in screen opened with a scanned QR payload. The "result" intent extra is JSON whose
 * timeFrom, timeTo and title fill the form, and whose eventId is sent on submit. Phone number and
 * department come from the local EmployeePojo and DepartPojo rows for the logged-in username, the
 * name comes from the account, and the device id from TelephonyManager. An optional photo is taken
 * with the camera or picked from the gallery. onActivityResult stores its path in imgPaths and
 * shows a downscaled thumbnail on the photo button. The submit button posts the fields, plus the
 * first image if its file exists, as a multipart request to the toSignIn endpoint, and closes the
 * screen on success.
 */
package cn.com.quarelor.ldbook;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.model.DepartPojo;
import cn.com.quarelor.ldbook.model.EmployeePojo;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.util.C;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.ldbook.widget.TwDialogBuilder;
import cn.com.quarelor.ldbook.widget.WorkGroupPhotoDialog2;

import com.activeandroid.query.Select;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 扫描二维码结果界面
 */
public class NewAppQRcodeResultActivity extends BaseActivity implements
		ConfigureTitleBar, View.OnClickListener {

	/**
	 * The image pickers return their selected paths in onActivityResult under this key.
	 */
	public static final String EXTRA_RESULT = "select_result";

	private static final int defaultAvatarRadiusPixels = 5;
	// 返回的字符
	String result;
	private ImageView photoBtn;
	EditText dhhm, xm, bm, dqsj, sbid, kssj, jssj;
	TextView title;
	TextView qdBtn;
	Dialog dialog;
	private AsyncHttpClient client = new AsyncHttpClient();
	TelephonyManager tm = null;
	/**
	 * Parsed in initViews; the submit handler reads eventId from it.
	 */
	JSONObject jo;

	private String tempImgPath;
	private ArrayList<String> mSelectPaths;
	/**
	 * Only the first path is ever shown or uploaded. Each camera or picker result clears the list
	 * before adding to it.
	 */
	private ArrayList<String> imgPaths = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qrcoderesult_layout);

		photoBtn = (ImageView) findViewById(R.id.photoBtn);
		photoBtn.setOnClickListener(this);

		dhhm = (EditText) findViewById(R.id.dhhm);
	
		xm = (EditText) findViewById(R.id.xm);
		bm = (EditText) findViewById(R.id.bm);
		dqsj = (EditText) findViewById(R.id.dqsj);
	
		kssj = (EditText) findViewById(R.id.kssj);
		jssj = (EditText) findViewById(R.id.jssj);

		qdBtn = (TextView) findViewById(R.id.qdbtn);
		sbid = (EditText) findViewById(R.id.sbid);
		title = (TextView) findViewById(R.id.title);
		tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// The same device id is sent as imei on submit. The field is disabled so the shown value
		// cannot be changed.
		sbid.setText(tm.getDeviceId());
		sbid.setEnabled(false);

		initViews();

	}

	private void initViews() {
		// Minute precision. This text is sent as currentTime, so the submitted time is when the
		// screen opened unless the field is changed.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		// Any exception here, such as a missing extra, invalid JSON or a missing key, stops
		// filling at that point. The submit listener below is attached either way.
		try {
			EmployeePojo employeePojo = new Select()
					.from(EmployeePojo.class)
					.where("uname=?",
							MyApp.getInstance().getAccount().getUsername())
					.executeSingle();
			// With no employee row, phone and department stay empty. With no matching department,
			// only the department stays empty.
			if (employeePojo != null) {
				dhhm.setText(employeePojo.getMobile1());
				DepartPojo depart = new Select()
						.from(DepartPojo.class)
						.where("did=?", employeePojo.getDepartId())
						.executeSingle();

				if (depart != null) {
					bm.setText(depart.getDepartName());
				}

			}

			xm.setText(MyApp.getInstance().getAccount().getName());
			jo = new JSONObject(getIntent().getStringExtra("result"));
			dqsj.setText(sdf.format(new Date()));// 自动添加
			kssj.setText(jo.getString("timeFrom"));
			jssj.setText(jo.getString("timeTo"));
			title.setText(jo.getString("title"));
		} catch (Exception e) {

			e.printStackTrace();
		}

		qdBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The progress dialog is created first so the catch below has one to dismiss.
				try {
					dialog = new TwDialogBuilder(NewAppQRcodeResultActivity.this)
							.setTitle(R.string.attention)
							.setMessage("打卡提交中,请稍等...").setRotate()
							.create();
					dialog.show();
					RequestParams params = new RequestParams();
					params.put("userName", MyApp.getInstance().getAccount()
							.getName());
					params.put("userId", MyApp.getInstance().getAccount()
							.getUserid());
					params.put("phoneNum", dhhm.getText().toString().trim());
					EmployeePojo employeePojo = new Select()
							.from(EmployeePojo.class)
							.where("uname=?",
									MyApp.getInstance().getAccount()
											.getUsername()).executeSingle();
					// deptName is read from the database again at submit time, not from the bm
					// field, so edits to bm are not sent.
					DepartPojo depart = new Select()
							.from(DepartPojo.class)
							.where("did=?", employeePojo.getDepartId())
							.executeSingle();
					
					
					params.put("deptName", depart.getDepartName() );
					params.put("eventId", jo.getString("eventId"));
					params.put("currentTime", dqsj.getText().toString());
					params.put("imei", tm.getDeviceId());
					// 判断有无图片
					File[] files = new File[1];
					File f = null;
					if (imgPaths.size() > 0) {
						if (new File(imgPaths.get(0)).exists()) {
							f = new File(imgPaths.get(0));
							files[0] = f;
							params.put("files", files);
						}
					}
					// Allows 60000 ms.
					client.setTimeout(60000);
					// Both callbacks dismiss the progress dialog. Success shows a toast and closes
					// the screen without reading the response body. Failure shows a toast and
					// keeps the form for another try.
					client.post(NewAppQRcodeResultActivity.this, C.NEW_BASE_URL+"trueMoments/event/toSignIn",
							params, new AsyncHttpResponseHandler() {

								@Override
								public void onSuccess(int statusCode,
										Header[] headers, byte[] responseBody) {
									dialog.dismiss();
									try {
										ToastUtil.showMessage(
												NewAppQRcodeResultActivity.this,
												"打卡成功");
										NewAppQRcodeResultActivity.this.finish();
									} catch (Exception e) {
										ToastUtil.showMessage(
												NewAppQRcodeResultActivity.this,
												"解析请求返回数据异常");
										e.printStackTrace();

									}
								}

								@Override
								public void onFailure(int statusCode,
										Header[] headers, byte[] responseBody,
										Throwable error) {
									dialog.dismiss();
									ToastUtil.showMessage(
											NewAppQRcodeResultActivity.this,
											"请求服务器失败");
								}
							});
				} catch (Exception e) {
					// Any exception while building the request, for example from a missing JSON
					// key or lookup row, closes the dialog and shows a toast; no request is sent.
					dialog.dismiss();
					ToastUtil.showMessage(NewAppQRcodeResultActivity.this,
							"发布异常");
					e.printStackTrace();
				}

			}
		});

	}

	@Override
	public String getBarTitle() {
		return "扫描成功";
	}

	@Override
	public BarItem getRight() {
		return null;
	}

	@Override
	public void onClick(View v) {
		// Opens the source chooser, whose callback routes to doTakePhoto or doSelectMultiPhoto.
		new WorkGroupPhotoDialog2(this, R.style.newdialog,
				new WorkGroupPhotoDialog2.OnSelListener() {
					// 0-为拍照,1-为本地
					@Override
					public void sel(int which) {
						if (which == 0) {
							doTakePhoto();
						} else if (which == 1) {
							// 图片选择器
							doSelectMultiPhoto();
						}
					}
				}).show();
	}

	/**
	 * The camera writes into a fresh temp file created beforehand. Request code 3023 is matched in
	 * onActivityResult by checking the result code and that this file exists.
	 */
	protected void doTakePhoto() {
		Intent imageCaptureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		imageCaptureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		// Kept in a field so onActivityResult can check the file the camera wrote.
		tempImgPath = FileUtil.tempPicPath();
		File output = new File(tempImgPath);
		try {
			output.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
			Logger.e(e.getMessage());
		}
		imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(output));
		startActivityForResult(imageCaptureIntent, 3023);
	}

	/**
	 * 选择多张照片
	 */
	protected void doSelectMultiPhoto() {
		Intent intent = new Intent(this, Multi9ImageSelectorActivity.class);
		// 是否显示调用相机拍照
		intent.putExtra("show_camera", false);
		// 最大可选择图片数量
		intent.putExtra("max_select_count", 1);
		// 选择模式
		intent.putExtra("select_count_mode", 1);
		// 默认选择
		imgPaths = new ArrayList<String>();
		// imgPaths was replaced by an empty list just above, so the picker opens with nothing
		// preselected. If it returns no data, the earlier selection is gone.
		intent.putExtra("default_list", imgPaths);
		startActivityForResult(intent, 3040);
	}

	@Override
	public BarItem getLeft() {
		BarItem item = new BarItem();
		item.drawable = R.drawable.to_back;
		return item;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// 3023 is the camera and 3040 the picker, both started in this class. 2999 is not started
		// here but is handled like 3040, without the null check.
		switch (requestCode) {
		case 3023:
			// The temp file exists from before the camera starts, so its existence alone proves
			// nothing; RESULT_OK is what confirms a photo was taken.
			if (resultCode == RESULT_OK && new File(tempImgPath).exists()) {
				imgPaths.clear();
				imgPaths.add(tempImgPath);
				initDatas();
			}
			break;

		case 2999:
			imgPaths.clear();
			mSelectPaths = data
					.getStringArrayListExtra(EXTRA_RESULT);
			imgPaths.addAll(mSelectPaths);
			initDatas();
			break;
		case 3040:
			if (data != null) {
				imgPaths.clear();
				mSelectPaths = data
						.getStringArrayListExtra(EXTRA_RESULT);
				imgPaths.addAll(mSelectPaths);
				initDatas();
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Only the first path is decoded. If decoding fails, a null bitmap clears the button image.
	 */
	private void initDatas() {
		if (imgPaths.size() > 0) {
			photoBtn.setImageBitmap(getImageBitmap(imgPaths.get(0)));
		}
	}
	
	
	/**
	 * Returns null on any read or decode failure. The stream is closed in the finally block on
	 * both paths.
	 */
	private Bitmap getImageBitmap(String imgpath) {
   		   Bitmap bitmap = null;
   		 FileInputStream fis = null;
		 try {
			 fis = new FileInputStream(new File(imgpath));
			 BitmapFactory.Options options = new BitmapFactory.Options();
			 options.inJustDecodeBounds = false;
			 options.inSampleSize = 10;   // width，hight设为原来的十分一
			 // RGB_565 stores 2 bytes per pixel with no alpha, half the memory of ARGB_8888.
			 options.inPreferredConfig=Bitmap.Config.RGB_565;
			 Bitmap btp =BitmapFactory.decodeStream(fis, null, options);
			 return btp;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
   		
		return bitmap;
	}
}
