/*
 * Shows a paged list of file messages shared with a target user, or the user's own device files
 * when targetId equals the user's id. Requests go out as byte payloads through PushSDK, and the
 * activity registers itself as AutostartServer.fileListener while open. A row-0 request arms a
 * 15-second timeout and a progress dialog, which the first success or failure callback cancels.
 * Later pages are requested by the list's load-more listener, starting at the adapter's last row.
 * Each file message's text is split on "||" into path, name and size and becomes a FileMsgItem.
 * The item is marked downloaded when a file of the same size already exists inside the download
 * folder.
 */
package cn.com.quarelor.ldbook;

import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.adapter.FileListAdapter;
import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.listener.FileRoamListener;
import cn.com.quarelor.ldbook.loader.FileDownloadManager;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.model.FileMsgItem;
import cn.com.quarelor.ldbook.pedometer.tools.NameKeyStorage;
import cn.com.quarelor.ldbook.push.AutostartServer;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.util.NetworkUtil;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.web.SendRequest;
import cn.com.quarelor.ldbook.widget.DownLoadMoreListView;
import cn.com.quarelor.ldbook.widget.TwDialogBuilder;

import java.io.File;
import java.io.IOException;

/**
 * FileName: FileListActivity.java
 * 
 * Description:查看文件列表
 */
public class FileListActivity extends BaseActivity implements
		ConfigureTitleBar, View.OnClickListener, FileRoamListener {

	/**
	 * Created in onCreate, it carries the timeOut runnable, which onDestroy, backClick and the
	 * callbacks remove.
	 */
	private Handler mHandler;
	/** 是否自动更新 **/
	public static final String ISUPDATE = "ISUPDATEISUPDATEISUPDATE";
	/**
	 * Read from the "targetId" extra and compared with myId to choose the device-file or user-file
	 * request.
	 */
	private String targetId;
	private String myId;

	private DownLoadMoreListView fileLV;
	private FileListAdapter fileAdapter;
	/**
	 * Holds the total from the latest success callback; load-more stops once the adapter count
	 * equals it.
	 */
	private int totalFile;

	private LinearLayout nofileTV;
	// 重新加载
	private Button reLoadButton;

	// 进入后加载
	private ImageView loadImgView;

	/**
	 * Set true by each row-0 request and cleared only by a success callback. While true, the
	 * one-time work runs: clearing the adapter and cancelling the timeout and dialog. A failure
	 * leaves it true, so a retry is again treated as a first load.
	 */
	private boolean isFirst;

	NameKeyStorage nameKeyStorage = new NameKeyStorage();

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (timeOut != null) {
			mHandler.removeCallbacks(timeOut);
		}
		// Clears the shared listener only if it still points at this instance, so a newer activity
		// that registered itself is left in place.
		if (AutostartServer.fileListener == this) {
			AutostartServer.fileListener = null;
		}
	}

	@Override
	public BarItem getLeft() {
		BarItem item = new BarItem();

		item.drawable = R.drawable.to_back;
		// The back icon goes through backClick, so the timeout and shared listener are torn down
		// along with finishing.
		item.listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backClick();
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

		return getResources().getString(R.string.lwwj);
	}

	private void showHasnoNetwork() {

		new TwDialogBuilder(this)
				.setTitle(R.string.notice)
				.setMessage(getResources().getString(R.string.nonet))
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Closing the no-network dialog finishes the screen, because
								// onCreate returned before any list was built.
								finish();
							}
						}).create().show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_list);
		// Registered before the network check, so the offline path also leaves this instance
		// registered until destroy.
		AutostartServer.fileListener = this;
		mHandler = new Handler();
		targetId = getIntent().getStringExtra("targetId");
		myId = MyApp.getInstance().getAccount().getUserid();

		fileAdapter = new FileListAdapter(this);
		fileAdapter.setShowSubFlag(mHandler, getIntent().getStringExtra(
				"targetName"));

		// When offline, initView and requestData are skipped, so the view fields are never
		// assigned.
		if (!NetworkUtil.isNetworkConnected(this)) {
			showHasnoNetwork();
			return;
		}
		initView();
		requestData(0);

	}

	private void initView() {
		reLoadButton = (Button) findViewById(R.id.btn_refersh);
		reLoadButton.setVisibility(View.GONE);
		reLoadButton.setOnClickListener(this);

		fileLV = (DownLoadMoreListView) findViewById(R.id.list);
		loadImgView = (ImageView) findViewById(R.id.image);
		AnimationDrawable frameAnimation = (AnimationDrawable) getResources()
				.getDrawable(R.drawable.image_loader);
		loadImgView.setImageDrawable(frameAnimation);
		// The loader animation is started even though the image is hidden on the next line.
		frameAnimation.start();
		loadImgView.setVisibility(View.GONE);

		fileLV.setOnLoadMoreListener(loadListener);
		fileLV.setAdapter(fileAdapter);
		nofileTV = (LinearLayout) findViewById(R.id.status);
		nofileTV.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Retry restarts from row 0, which re-arms the timeout and the progress dialog.
		case R.id.btn_refersh:

			reLoadButton.setVisibility(View.GONE);
			requestData(0);
			loadImgView.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// backClick finishes the activity, and super.onKeyDown still runs for the same key
			// afterwards.
			backClick();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The timeout is removed before finish so it cannot later open the failure dialog. The shared
	 * listener is released at the same time.
	 */
	private void backClick() {
		dismissProgressDialog();
		mHandler.removeCallbacks(timeOut);
		AutostartServer.fileListener = null;
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * Retry clears the buttons and requests row 0 again; cancel finishes the screen.
	 */
	private void showloadfaileddialog() {

		new TwDialogBuilder(this)
				.setTitle(R.string.notice)
				.setMessage(getResources().getString(R.string.load_fail))
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								reLoadButton.setVisibility(View.GONE);
								loadImgView.setVisibility(View.GONE);
								requestData(0);

							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						}).create().show();
	}

	/**
	 * Runs 15 seconds after a row-0 request unless a callback removes it first. It replaces the
	 * progress dialog with the load-failed dialog.
	 */
	private Runnable timeOut = new Runnable() {
		@Override
		public void run() {
			dismissProgressDialog();
			showloadfaileddialog();

			loadImgView.setVisibility(View.GONE);
			reLoadButton.setVisibility(View.GONE);
		}
	};

	/**
	 * reqRow is the row to start from, and 0 means a fresh load. Load-more passes the adapter's
	 * last row instead.
	 */
	private void requestData(long reqRow) {
		if (reqRow == 0) {
			isFirst = true;
			// Only first loads get a timeout; load-more requests are sent without one.
			mHandler.postDelayed(timeOut, 15000);
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					showProgressDialog(R.string.geting_request_tip2);
				}
			});

		}
		byte[] data;
		// Viewing one's own id sends the device-file request; any other target gets the
		// user-to-user file request.
		if (myId.equals(targetId)) {
			data = SendRequest.UserDeviceFileMsg(myId, reqRow, 15, -1);
		} else {
			data = SendRequest.UserFileMsg(myId, targetId, reqRow, 15, -1);
		}
		PushSDK.getInstance().sendData(this, data);
	}

	@Override
	public void OnUserFileMsgFailed(final String szErrMsg) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (isFirst) {
					reLoadButton.setVisibility(View.VISIBLE);
					mHandler.removeCallbacks(timeOut);
					dismissProgressDialog();
				}

				Toast.makeText(FileListActivity.this, szErrMsg,
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void OnUserFileMsgSuccess(final int total,
			final Method.UserMsgInfoList2 vUserMsgInfoList) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (isFirst) {
					isFirst = false;
					fileAdapter.clear();
					dismissProgressDialog();
					mHandler.removeCallbacks(timeOut);
					dismissProgressDialog();
					loadImgView.setVisibility(View.GONE);
					if (vUserMsgInfoList.size() <= 0) {
						nofileTV.setVisibility(View.VISIBLE);
						fileLV.setVisibility(View.GONE);
					}
				}
				totalFile = total;
				fileLV.onLoadMoreComplete();
				parseData(vUserMsgInfoList);

			}
		});
	}

	@Override
	public void OnUserDeviceFileMsgSuccess(final int total,
			final Method.UserDeviceMsgList vUserDeivceMsgInfoList) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (isFirst) {
					isFirst = false;
					fileAdapter.clear();
					dismissProgressDialog();
					mHandler.removeCallbacks(timeOut);
					dismissProgressDialog();
					loadImgView.setVisibility(View.GONE);
				}
				totalFile = total;
				fileLV.onLoadMoreComplete();
				parseDeviceData(vUserDeivceMsgInfoList);
			}
		});
	}

	/**
	 * 解析手机类型的文件信息
	 */
	private void parseDeviceData(Method.UserDeviceMsgList infoList) {
		if (infoList.size() > 0) {
			for (int i = 0; i < infoList.size(); i++) {

				Method.UserDeviceMsgInfo info = infoList.get(i);
				if (info.typeMsg == Method.MessageType.MessageType_File) {
					String[] fileItemInfo = info.szText.split("\\|\\|");
					if (fileItemInfo.length > 2) {
						FileMsgItem item = new FileMsgItem();
						try {
							item.setFileUri(MyApp.getInstance().getFileBaseUrl(
									0)
									+ String.format("postdata/%s",
											fileItemInfo[0]));
							item.setFileName(fileItemInfo[1]);
							item.setFileSize(Long.parseLong(fileItemInfo[2]));
						} catch (Exception e) {
							item.setFileSize(0L);
						}
						item.setCreateTime(info.ulMsgTime);
						item.setSpeckId(info.szSrcUserID);
						// Both the speaker and sendTo are the source user for device entries.
						item.setSendTo(info.szSrcUserID);
						String baseDir = String.valueOf(FileDownloadManager
								.getInstance().getBaseFile());
						// The local copy is looked up by file name under the download base folder.
						// isInsideFolder rejects names such as ../x that resolve outside it.
						String fileUrlAndPath = baseDir + "/" + fileItemInfo[1];
						File localFile = new File(fileUrlAndPath);
						if (isInsideFolder(new File(baseDir), localFile)
								&& localFile.exists()) {
							// Equal byte length is the only test for a finished download;
							// otherwise the download state is left untouched.
							if (localFile.length() == item
									.getFileSize()) {
								// already downloaded
								item.setDownload(2);
							}
						}
						fileAdapter.addItem(item);
					}
				}

			}
			// Notifies once after the whole batch instead of per item.
			fileAdapter.notifyDataSetChanged();

		} else {
			// An empty page adds nothing and only shows the no-data toast.
			Toast.makeText(this,
					getResources().getString(R.string.nodata_le),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 解析数据
	 */
	private void parseData(Method.UserMsgInfoList2 infoList) {
		if (infoList.size() > 0) {
			for (int i = 0; i < infoList.size(); i++) {

				Method.UserMsgInfo2 info = infoList.get(i);
				if (info.typeMsg == Method.MessageType.MessageType_File) {
					String[] fileItemInfo = info.szText.split("\\|\\|");
					if (fileItemInfo.length > 2) {
						FileMsgItem item = new FileMsgItem();
						try {
							item.setFileUri(MyApp.getInstance().getFileBaseUrl(
									0)
									+ String.format("postdata/%s",
											fileItemInfo[0]));
							item.setFileName(fileItemInfo[1]);
							item.setFileSize(Long.parseLong(fileItemInfo[2]));
						} catch (Exception e) {
							item.setFileSize(0L);
						}
						item.setCreateTime(info.ulMsgTime);
						item.setSpeckId(info.szSrcUserID);
						item.setSendTo(info.szDstUserID);
						String baseDir = String.valueOf(FileDownloadManager
								.getInstance().getBaseFile());
						String fileUrlAndPath = baseDir + "/" + fileItemInfo[1];
						File localFile = new File(fileUrlAndPath);
						if (isInsideFolder(new File(baseDir), localFile)
								&& localFile.exists()) {
							if (localFile.length() == item
									.getFileSize()) {
								// already downloaded
								item.setDownload(2);
							}
						}
						fileAdapter.addItem(item);
					}
				}

			}
			fileAdapter.notifyDataSetChanged();

		} else {
			Toast.makeText(this,
					getResources().getString(R.string.nodata_le),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Compares canonical paths so ".." and links are resolved first. The trailing separator keeps
	 * a sibling such as /base2/f from matching /base. For example, /d/../e/f under /d resolves to
	 * /e/f and returns false. An IOException counts as outside.
	 */
	private static boolean isInsideFolder(File base, File target) {
		try {
			String basePath = base.getCanonicalPath();
			String targetPath = target.getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath
					: basePath + File.separator;
			return targetPath.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 加载监听器
	 */
	private DownLoadMoreListView.DownOnLoadMoreListener loadListener = new DownLoadMoreListView.DownOnLoadMoreListener() {

		@Override
		public void onLoadMore() {

			// When the adapter already holds totalFile items, the footer is closed with a toast
			// and no request is sent.
			if (totalFile == fileAdapter.getCount()) {
				Toast.makeText(
						FileListActivity.this,
						getResources().getString(R.string.nodata_le),
						Toast.LENGTH_SHORT).show();
				fileLV.onLoadMoreComplete();
				return;
			}

			long rowIndex = fileAdapter.getLastRow();
			requestData(rowIndex);

		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		nameKeyStorage.putBoolean(ISUPDATE, true);
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		nameKeyStorage.putBoolean(ISUPDATE, false);
	}
}
