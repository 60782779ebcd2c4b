/*
 * Lets the user choose the alert sound from two list rows: a default raw resource and a custom
 * recording, marked by the value 1 in place of a raw id. The selection is preselected from the id
 * stored in MyApp, and every change is passed on to MediaPlayService. Holding the record button
 * opens a RecordingView popup if external storage is mounted, and dragging the finger above or
 * left of the button sets isSend false to mark cancel. Releasing dismisses the popup. The dismiss
 * listener stops recording and, when isSend is true and the duration is positive, copies the
 * recording to a file named "bell" under the base path. If the custom row is selected, it also
 * tells the player to reload that path.
 */
package cn.com.quarelor.ldbook;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.adapter.BellsAdapter;
import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.loader.RecordLoader;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.model.BellItem;
import cn.com.quarelor.ldbook.service.MediaPlayService;
import cn.com.quarelor.ldbook.util.DisplayUtil;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.ldbook.util.UtilsHelper;
import cn.com.quarelor.ldbook.widget.RecordingView;

import java.io.File;

/**
 * 设置铃声
 */
public class BellsActivity extends BaseActivity implements
		ConfigureTitleBar, View.OnTouchListener {

	private BellsAdapter adapter;
	private RecordingView recordingView;
	/**
	 * Whether the current recording should be kept; reset to true on each press and updated on
	 * each move.
	 */
	private boolean isSend;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bells);

		View view = getLayoutInflater().inflate(
				R.layout.recording_view, null, false);
		// The popup is 150 dp square.
		recordingView = new RecordingView(this, view,
				DisplayUtil.dip2px(150), DisplayUtil.dip2px(150),
				true);
		recordingView.setListener(dismissListener);
		recordingView.setLoader(new RecordLoader(new Handler()));

		adapter = new BellsAdapter(this);
		ListView listView = (ListView) findViewById(R.id.detail_listview);
		adapter.addItem(new BellItem(getResources().getString(
				R.string.default_str), R.raw.system));
		// The value 1 stands in for a raw id, and the rest of this class uses it to mean the
		// custom recorded file.
		adapter.addItem(new BellItem(getResources().getString(R.string.zdy), 1));

		for (BellItem b : adapter.getAll()) {
			// Marks as selected any row whose id matches the stored bell id.
			if (b.getRawId() == MyApp.getInstance().getBellID()) {
				b.setSelect(true);
			}
		}

		listView.setAdapter(adapter);
		UtilsHelper.getListViewSize(listView, this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				// Choosing the custom row is refused when no recorded "bell" file exists yet.
				if (adapter.getItem(position).getRawId() == 1
						&& !adapter.getItem(position).isSelect()
						&& !new File(FileUtil.getBasePath().getAbsolutePath()
								+ "/" + "bell").exists()) {
					Toast.makeText(BellsActivity.this,
							R.string.no_custom_bell, Toast.LENGTH_SHORT).show();
					return;
				}
				// Selects the tapped row and tells the service, then clears every other row.
				// Tapping row 1 while row 0 is selected and the file exists selects row 1, calls
				// changePath, and deselects row 0.
				for (int i = 0; i < adapter.getCount(); i++) {
					if (i == position) {
						// Tapping the row that is already selected changes nothing.
						if (adapter.getItem(position).isSelect())
							return;
						if (adapter.getItem(position)
								.getRawId() == 1) {
							File bellFile = new File(
									FileUtil.getBasePath()
											.getAbsolutePath()
											+ "/"
											+ "bell");
							if (bellFile.exists()) {
								adapter.getItem(position).setSelect(
										true);
								MediaPlayService.getInstance()
										.changePath();
								continue;
							} else {
								Toast.makeText(
										BellsActivity.this,
										R.string.no_custom_bell,
										Toast.LENGTH_SHORT)
										.show();
							}
						} else {
							adapter.getItem(position).setSelect(
									true);
							MediaPlayService.getInstance()
									.changeRaw(
											adapter.getItem(
													position)
													.getRawId());
							continue;
						}
						// Reached only when the custom file is missing, so the other rows keep
						// their selection and the list is not refreshed.
						return;
					}
					if (adapter.getItem(i).isSelect())
						adapter.getItem(i).setSelect(false);
				}
				adapter.notifyDataSetChanged();
			}
		});
		findViewById(R.id.record_btn).setOnTouchListener(this);
	}

	@Override
	public BarItem getLeft() {
		BarItem barItem = new BarItem();
		barItem.drawable = R.drawable.to_back;
		return barItem;
	}

	@Override
	public BarItem getRight() {
		return null;
	}

	@Override
	public String getBarTitle() {
		return getResources().getString(R.string.set_ring);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.record_btn: {
			switch (event.getAction()) {
			// 开始录音
			case MotionEvent.ACTION_DOWN: {
				// Recording needs mounted external storage; otherwise only a toast is shown and
				// isSend is left as is.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					MediaPlayService.getInstance().stopPlay();
					isSend = true;
					recordingView.showAtLocation(
							(View) findViewById(R.id.chat_layout),
							Gravity.CENTER, 0, 0);
				} else
					ToastUtil.showMessage(BellsActivity.this,
							R.string.sdcard_not_avaliable);
				break;
			}
			case MotionEvent.ACTION_UP: {
				// The popup may not be showing if the press found storage unmounted, hence the
				// check.
				if (recordingView.isShowing()) {
					recordingView.dismiss();
				}
				break;
			}
			case MotionEvent.ACTION_CANCEL: {
				if (recordingView.isShowing()) {
					recordingView.dismiss();
				}
				break;
			}
			// 上滑取消
			case MotionEvent.ACTION_MOVE: {
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					// Coordinates are relative to the button, so a negative x or y means the
					// finger left it upward or leftward, which marks cancel. isSend is reset on
					// press and updated on move events.
					if (event.getX() < 0 || event.getY() < 0) {
						isSend = false;
						recordingView.changRecordInfo(
								getString(R.string.cancel_record_up),
								true);
					} else {
						isSend = true;
						recordingView
								.changRecordInfo(
										getString(R.string.cancel_record_nor),
										false);
					}
				}
				break;
			}
			}
			break;
		}
		}
		// Returning false leaves the touch events unconsumed by this listener.
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the popup so it does not outlive the activity's window.
		if (recordingView != null) {
			recordingView.dismiss();
		}
	}

	// 录音弹窗关闭事件
	private View.OnClickListener dismissListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			recordingView.stopRecording();
			Bundle bundle = recordingView.getRecordInfo();
			// A null info bundle is reported as a recording that is too short.
			if (bundle == null) {
				Toast.makeText(
						BellsActivity.this,
						getResources()
								.getString(R.string.audio_short),
						Toast.LENGTH_SHORT).show();
				return;
			}
			File file = (File) bundle.getSerializable("record_file");
			// An empty file gets a different message and is neither copied nor deleted here.
			if (file.length() == 0) {
				Toast.makeText(
						BellsActivity.this,
						getResources().getString(
								R.string.audio_author),
						Toast.LENGTH_SHORT).show();
				return;
			}
			int time = bundle.getInt("time_count");
			if (isSend) {
				// Only a positive duration is copied; a zero or negative one is deleted and
				// reported as too short.
				if (time > 0) {
					File target = FileUtil.createFile("bell",
							FileUtil.getBasePath()
									.getAbsolutePath());
					FileUtil.toCopyFile121(
							file.getAbsolutePath(),
							target.getAbsolutePath());
					for (BellItem b : adapter.getAll()) {
						// Reloads the player only when the custom row is the active bell, so the
						// new recording takes effect at once.
						if (b.getRawId() == 1) {
							if (b.isSelect()) {
								MediaPlayService
										.getInstance()
										.changePath();
							}
						}
					}
					ToastUtil.showMessage(BellsActivity.this,
							R.string.record_success);
				} else {
					boolean isSuccess = FileUtil
							.deleteFile(file);
					Log.e("ChatActivity",
							"文件太短，删除文件是否成功：" + isSuccess);
					Toast.makeText(
							BellsActivity.this,
							getResources().getString(
									R.string.audio_short),
							Toast.LENGTH_SHORT).show();
				}
				// The source recording is removed once the outcome is decided; on the copy path
				// the copy under "bell" remains.
				FileUtil.deleteFile(file);
			} else {
				// The finger was released in the cancel zone, so the recording is discarded.
				FileUtil.deleteFile(file);
			}
		}
	};
}
