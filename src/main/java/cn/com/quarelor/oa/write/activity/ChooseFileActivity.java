/*
 * Browses the external storage directory tree and returns a picked file to the caller. The "mode"
 * extra (default 1) decides what is offered: mode 0 lists only directories and shows the current
 * path as the title, while any other mode also lists files with their sizes. The mUpdateFiles
 * runnable rebuilds the list from mDirectory. It is posted on start, on each move into or out of a
 * folder, and on file-system events. A file with an allowed extension is sent back with result
 * code 1 and a "path" extra.
 */
package cn.com.quarelor.oa.write.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.adapter.ChoosePDFAdapter;
import cn.com.quarelor.oa.widgets.ActionBar;
import cn.com.quarelor.word.model.ChoosePDFItem;
import cn.com.quarelor.word.util.FileUtil;

import com.githang.statusbar.StatusBarCompat;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * 选择文件
 */
public class ChooseFileActivity extends Activity implements
		AdapterView.OnItemClickListener {
	/**
	 * The directory now listed. It starts at the external storage root.
	 */
	private File mDirectory;
	/**
	 * Null at the storage root, which hides the "back up" row. Otherwise the parent of mDirectory.
	 */
	private File mParent;
	/**
	 * The rows shown are, in order: the parent row (when mParent is non-null), then mDirs, then
	 * mFiles. onItemClick maps a row position back onto these arrays.
	 */
	private File[] mDirs;

	/**
	 * In mode 0 this holds directories, but it is never added to the list.
	 */
	private File[] mFiles;

	private ListView listView;
	private ChoosePDFAdapter adapter;

	/**
	 * The first visible row for each absolute directory path, saved on leaving a directory and
	 * restored by lastPosition().
	 */
	private Map<String, Integer> mPositions = new HashMap<String, Integer>();

	private String currentFolderPath;
	private Handler mHandler;
	private Runnable mUpdateFiles;
	private FileObserver mObserver;
	/**
	 * 0 means directories only. Any other value also lists files.
	 */
	private int mode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			
			// In "bg_mode" 0 the status bar uses the title colour with dark icons. Any other value
			// uses a fixed dark colour with light icons.
			if (getSharedPreferences("oa_preference", Context.MODE_PRIVATE).getInt("bg_mode", 0) == 0) {
				StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.title_bg), true);
			}else{
				StatusBarCompat.setStatusBarColor(this, Color.parseColor("#001830"), false);
			}
		}
		Intent intent = getIntent();
		int layout = R.layout.oa_my_pdf;

		setContentView(layout);
		// Defaults to 1 when the extra is absent, which sets the upload title.
		mode = intent.getIntExtra("mode", 1);
		final ActionBar actionBar = (ActionBar) findViewById(R.id.actionBar);
		if (mode == 1) {
			actionBar.setTitle(R.string.oa_choose_file_upload);
		}
		actionBar.setHomeAction(new ActionBar.Action() {

			@Override
			public void performAction(View view) {
				finish();
			}

			@Override
			public int getDrawable() {
				return R.drawable.oa_icon_back;
			}

			@Override
			public String getTitleMsg() {
				return null;
			}

			@Override
			public String getTitle() {
				return null;
			}

		});

		listView = (ListView) findViewById(android.R.id.list);
		final String external_state = Environment.getExternalStorageState();
		// With no storage mounted, even read-only, a dialog offers only Dismiss, which finishes
		// the activity.
		if (!Environment.MEDIA_MOUNTED.equals(external_state)
				&& !Environment.MEDIA_MOUNTED_READ_ONLY.equals(external_state)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.word_no_media_warning);
			builder.setMessage(R.string.word_no_media_hint);
			final AlertDialog dialog = builder.create();
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Dismiss",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface,
								int i) {
							finish();
						}
					});
			dialog.show();
			// Returns before the adapter, handler and observer exist, so onDestroy checks them for
			// null.
			return;
		}

		if (mDirectory == null) {
			mDirectory = Environment.getExternalStorageDirectory();
		}

		if (mode == 0) {
			currentFolderPath = mDirectory.getAbsolutePath();
			actionBar.setTitle(currentFolderPath);
		}

		adapter = new ChoosePDFAdapter(getLayoutInflater());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		mHandler = new Handler();

		// Rebuilds the listing for mDirectory and runs on the main thread through mHandler,
		// because it touches the adapter and the list view.
		mUpdateFiles = new Runnable() {
			@Override
			public void run() {
				if (mode == 0) {
					currentFolderPath = mDirectory.getAbsolutePath();
					actionBar.setTitle(currentFolderPath);
				}

				// Compares absolute paths, so going up stops at the storage root even though it
				// has a parent on disk.
				if (mDirectory.getAbsolutePath()
						.equals(Environment.getExternalStorageDirectory()
								.getAbsolutePath())) {
					mParent = null;
				} else {
					mParent = mDirectory.getParentFile();
				}

				mDirs = mDirectory.listFiles(new FileFilter() {
					@Override
					public boolean accept(File file) {
						return file.isDirectory();
					}
				});

				// listFiles returns null when the directory cannot be read. An empty array keeps
				// the loops and the position arithmetic working.
				if (mDirs == null) {
					mDirs = new File[0];
				}

				// Mode 0 keeps only directories here. Other modes keep only non-directories.
				mFiles = mDirectory.listFiles(new FileFilter() {
					@Override
					public boolean accept(File file) {
						if (mode == 0) {
							if (file.isDirectory()) {
								return true;
							}
							return false;
						} else {
							return !file.isDirectory();
						}
					}
				});

				if (mFiles == null) {
					mFiles = new File[0];
				}

				// Both arrays are sorted by name, ignoring case. The rows are added in this order,
				// so array indexes match row positions.
				Arrays.sort(mFiles, new Comparator<File>() {
					@Override
					public int compare(File f1, File f2) {
						return f1.getName().compareToIgnoreCase(f2.getName());
					}
				});

				Arrays.sort(mDirs, new Comparator<File>() {
					@Override
					public int compare(File d1, File d2) {
						return d1.getName().compareToIgnoreCase(d2.getName());
					}
				});

				// Clearing first stops rows from piling up across rebuilds.
				adapter.clear();
				if (mParent != null) {
					adapter.add(new ChoosePDFItem(ChoosePDFItem.Type.PARENT,
							getString(R.string.oa_back_up)));
				}
				for (File dir : mDirs) {
					adapter.add(new ChoosePDFItem(ChoosePDFItem.Type.DIR, dir
							.getName()));
				}
				// Files are only listed outside mode 0. Each row is the name, then a newline, then
				// the size in brackets.
				if (mode != 0) {
					for (File file : mFiles) {
						adapter.add(new ChoosePDFItem(ChoosePDFItem.Type.DOC,
								file.getName() + " " + "\n"
										+ "["
										+ getString(R.string.oa_size)
										+  FileUtil.getFileLengthString(file)
										+ "]"));
					}
				}

				// Restores the scroll position saved for this path, if there is one.
				lastPosition();
			}
		};

		mHandler.post(mUpdateFiles);

		// The observer is bound to the starting directory at creation. A create or delete there
		// triggers a rebuild of whatever directory is current.
		mObserver = new FileObserver(mDirectory.getPath(), FileObserver.CREATE
				| FileObserver.DELETE) {
			@Override
			public void onEvent(int event, String path) {
				// FileObserver events arrive off the main thread, so the rebuild is posted to the
				// handler instead of run here.
				mHandler.post(mUpdateFiles);
			}
		};
		mObserver.startWatching();
	}

	@Override
	protected void onDestroy() {
		// Stops the observer and drops pending rebuilds so neither runs after the activity is
		// gone.
		if (mObserver != null) {
			mObserver.stopWatching();
			mObserver = null;
		}
		if (mHandler != null) {
			mHandler.removeCallbacks(mUpdateFiles);
		}
		super.onDestroy();
	}

	/**
	 * Positions are keyed by absolute path, so returning to a folder scrolls back to where the
	 * user left it.
	 */
	private void lastPosition() {
		String path = mDirectory.getAbsolutePath();
		if (mPositions.containsKey(path)) {
			listView.setSelection(mPositions.get(path));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saves the current folder's scroll position when the activity leaves the foreground.
		if (mDirectory != null) {
			mPositions.put(mDirectory.getAbsolutePath(),
					listView.getFirstVisiblePosition());
		}
	}

	@Override
	public void onItemClick(AdapterView<?> av, View v, int position, long id) {
		mPositions.put(mDirectory.getAbsolutePath(),
				listView.getFirstVisiblePosition());

		// With a parent row, position 0 means go up. Without one, nothing is below 0, so this
		// branch is skipped.
		if (position < (mParent == null ? 0 : 1)) {
			mDirectory = mParent;
			mHandler.post(mUpdateFiles);
			return;
		}
		// Example: with a parent row and 3 directories, position 5 becomes 4 here, then 1 after
		// the directories are subtracted, which selects mFiles[1].
		position -= (mParent == null ? 0 : 1);

		if (position < mDirs.length) {
			mDirectory = mDirs[position];
			mHandler.post(mUpdateFiles);
			return;
		}
		// What remains indexes mFiles. In mode 0 no file rows exist, so every tap is handled
		// above.
		position -= mDirs.length;

		String path = mFiles[position].getAbsolutePath();
		// The empty branches accept .doc, .docx, .xls, .xlsx, .png, .jpg and .pdf, compared in
		// lower case so upper-case extensions pass. Any other file shows a toast and keeps the
		// chooser open.
		if (path.toLowerCase().endsWith(".doc"))
			;
		else if (path.toLowerCase().endsWith(".docx"))
			;
		else if (path.toLowerCase().endsWith(".xls"))
			;
		else if (path.toLowerCase().endsWith(".xlsx"))
			;
		else if (path.toLowerCase().endsWith(".png"))
			;
		else if (path.toLowerCase().endsWith(".jpg"))
			;
		else if (path.toLowerCase().endsWith(".pdf"))
			;
		else {
			Toast.makeText(this, getString(R.string.non_upload_file),
					Toast.LENGTH_SHORT).show();
			return;
		}
		// Reuses the incoming intent, so the caller gets back its own extras plus "path", with
		// result code 1.
		Intent intent = getIntent();
		intent.putExtra("path", path);
		setResult(1, intent);
		finish();
	}
}
