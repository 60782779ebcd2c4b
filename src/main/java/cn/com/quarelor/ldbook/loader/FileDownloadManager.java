package cn.com.quarelor.ldbook.loader;

import android.view.View;
import android.widget.TextView;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.model.FileMsgItem;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.ldbook.widget.LineProgress;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileDownloadManager {

	private Map<Long, FileDownloadTool> downloadTask;
	/**
	 * Cached result of the last status check: true for complete or in progress, false for missing
	 * or incomplete; a missing entry makes display check the disk again.
	 */
	private Map<Long, Boolean> downloadFlag;
	/**
	 * Keys are the creation time with the isOfficial string appended, for example 1500 and "0"
	 * give "15000".
	 */
	private Map<String, LineProgress> progressBar;
	private List<FileDownloadListener> listeners;
	private static FileDownloadManager instance;
	private File baseFileFolder;

	/**
	 * get the folder which has files
	 */
	public File getBaseFile() {
		return baseFileFolder;
	}

	private FileDownloadManager() {
		downloadTask = new HashMap<Long, FileDownloadTool>();
		downloadFlag = new HashMap<Long, Boolean>();
		progressBar = new HashMap<String, LineProgress>();
		baseFileFolder = new File(FileUtil.getBasePath(), "files");
		if (!baseFileFolder.exists())
			baseFileFolder.mkdirs();
		listeners = new ArrayList<FileDownloadListener>();
	}

	public void setListener(FileDownloadListener listener) {
		this.listeners.add(listener);
	}

	public static FileDownloadManager getInstance() {
		if (instance == null) {
			instance = new FileDownloadManager();
		}
		return instance;
	}

	/**
	 * download, or cancel the download if it is already running
	 * 
	 * @param item
	 *            the file info
	 * @param isOfficial
	 *            suffix of the progress key
	 */
	public void toDownload(FileMsgItem item, String isOfficial) {
		// A second call for the same item cancels it; the tool's own item is used for cleanup
		// because it may be a different object from the one passed.
		if (downloadTask.containsKey(item.getCreateTime())) {
			// the file is downloading
			downloadTask.get(item.getCreateTime()).cancelDownload();
			FileMsgItem fileMsgItem = downloadTask.get(item.getCreateTime())
					.getFileMsgItem();
			downloadTask.remove(fileMsgItem.getCreateTime());
			downloadFlag.remove(fileMsgItem.getCreateTime());
			progressBar.remove(fileMsgItem.getCreateTime() + isOfficial);
		} else if (!downloadTask.containsKey(item.getCreateTime())) {
			FileDownloadTool downloadTool = new FileDownloadTool(listeners,
					baseFileFolder);
			item.setDownload(1);
			// The caller's item object is given to the tool, so the state change that
			// cancelDownload makes shows up in the caller's item.
			downloadTool.setDataSource(item);
			downloadTool.startDownload();
			downloadTask.put(item.getCreateTime(), downloadTool);
		} else {
			downloadTask.get(item.getCreateTime()).setDataSource(item);
			downloadTask.get(item.getCreateTime()).setListeners(listeners);
		}
	}

	/**
	 * display the progress and set the textview text
	 * 
	 * @param progress
	 * @param textView
	 * @param item
	 * @param isOfficial
	 */
	public void display(LineProgress progress, TextView textView,
			FileMsgItem item, String isOfficial) {
		progressBar.put(item.getCreateTime() + isOfficial, progress);
		// A running task's item replaces the one passed, so the label follows the live state
		// rather than the caller's copy.
		if (downloadTask.containsKey(item.getCreateTime())) {
			FileMsgItem fileMsgItem = downloadTask.get(item.getCreateTime())
					.getFileMsgItem();
			item = fileMsgItem;
			if (fileMsgItem.isDownloading())
				downloadFlag.put(item.getCreateTime(), true);
		} 
		
		if (item.isDownloading())
			downloadFlag.put(item.getCreateTime(), true);

		progress.setUpload(false);
		Boolean flag = downloadFlag.get(item.getCreateTime());
		// A finished item needs no bar, so its key is dropped and setProgress no longer reaches
		// this view.
		if (item.isDownload()) {
			textView.setText(R.string.downloaded);
			progress.setVisibility(View.INVISIBLE);

			progressBar.remove(item.getCreateTime() + isOfficial);
			return;
		}
		// With no cached flag the file on disk decides: only an exact length match with
		// getFileSize counts as complete. For example, a 2048-byte item with 1024 bytes on disk
		// shows as undownloaded and is reset to state 0.
		if (flag == null) {
			String name = item.getFileName();
			File downFile = new File(baseFileFolder, name);
			if (!downFile.exists()) {
				textView.setText(R.string.undownloaded);
				downloadFlag.put(item.getCreateTime(), false);
			} else if (downFile.length() == item.getFileSize()) {
				// Items the current user sent are labelled sent only when isOfficial is "0";
				// otherwise they show as downloaded.
				if (item.getSpeckId().equals(
						MyApp.getInstance().getAccount()
								.getUserid())
						&& "0".equals(isOfficial)) {
					textView.setText(R.string.sended);
				} else {
					textView.setText(R.string.downloaded);
				}
				downloadFlag.put(item.getCreateTime(), true);
				item.setDownload(2);
			} else {
				// incomplete file on disk
				textView.setText(R.string.undownloaded);
				downloadFlag.put(item.getCreateTime(), false);
				item.setDownload(0);
			}
			progress.setVisibility(View.INVISIBLE);

			progressBar.remove(item.getCreateTime() + isOfficial);
		} else {
			if(item.isDownloading()){
				progress.setVisibility(View.VISIBLE);
				textView.setText(R.string.cancel);
			} else {
				// A cached true flag counts as downloaded only when getIsSend is also true.
				if (flag && (item.getIsSend())) {
					textView.setText(R.string.downloaded);
					item.setDownload(2);
				} else {
					textView.setText(R.string.undownloaded);
					item.setDownload(0);
				}
				progress.setVisibility(View.INVISIBLE);
				progressBar.remove(item.getCreateTime() + isOfficial);
			}
		}
	}

	/**
	 * Forgets the task and flag and sets state 2, the same value display assigns when the file on
	 * disk is complete.
	 */
	public void setHadDownload(FileMsgItem item, String isOfficial) {

		downloadFlag.remove(item.getCreateTime());
		downloadTask.remove(item.getCreateTime());
		progressBar.remove(item.getCreateTime() + isOfficial);
		item.setDownload(2);
	}

	public void clearAll() {
		for (Long key : downloadTask.keySet()) {
			downloadTask.get(key).cancelDownload();
		}
		downloadTask.clear();
		downloadFlag.clear();
		progressBar.clear();
		listeners.clear();
	}

	/**
	 * Keys with no registered bar are ignored, so progress for a row whose bar was removed is
	 * dropped; exceptions from the view are swallowed.
	 */
	public void setProgress(final String key, final long progress) {
		try {
			if (progressBar.containsKey(key)
					&& progressBar.get(key) != null) {
				progressBar.get(key).setProgress(progress);
			}
		} catch (Exception e) {
		}
	}

	public void removeListener(FileDownloadListener listener) {
		listeners.remove(listener);
	}

}
