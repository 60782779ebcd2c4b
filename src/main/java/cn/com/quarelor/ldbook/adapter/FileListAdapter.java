/*
 * Lists file messages, each with a type icon, name, size and sender, time, a progress bar and an
 * action button. Pressing the button opens an already downloaded file, or on a worker thread
 * checks that the file's URL still answers 200 before asking FileDownloadManager to download it.
 * URLs that fail the check are remembered as expired and shown that way from then on. The adapter
 * registers itself as the manager's download listener when built and unregisters in onDestory; the
 * success and progress callbacks update the list through the handler given to it.
 */
package cn.com.quarelor.ldbook.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils.TruncateAt;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.loader.DestoryListeren;
import cn.com.quarelor.ldbook.loader.FileDownloadListener;
import cn.com.quarelor.ldbook.loader.FileDownloadManager;
import cn.com.quarelor.ldbook.model.FileMsgItem;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.util.DateUtil;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.ldbook.util.Utils;
import cn.com.quarelor.ldbook.util.UtilsHelper;
import cn.com.quarelor.ldbook.widget.LineProgress;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileListAdapter extends EnhancedAdapter<FileMsgItem> implements OnClickListener, DestoryListeren, FileDownloadListener {

	/**
	 * Must be called for the expired marking to work and for sender names to appear; before it
	 * both names are null, which String.format prints as the text null.
	 */
	public void setShowSubFlag(Handler handler, String father) {
		hashMap = new HashMap<String, Boolean>();
		this.mHandler = handler;
		myName = MyApp.getInstance().getAccount().getName();
		otherName = father; 
	}
	
	/**
	 * URIs found expired by onClick; a present key greys the button and makes later clicks do
	 * nothing.
	 */
	private Map<String, Boolean> hashMap;
	private Handler mHandler;
	private String myName;
	private String otherName;
	/**
	 * Built once when the class loads; the first %s is the file size, the second the sender's
	 * name.
	 */
	private static final String FILE_FORMAT = "%s " + MyApp.getContext().getString(R.string.from) + "%s";
	private File baseFile;

	public FileListAdapter(Context context, Handler handler) {
		super(context);
		baseFile = new File(FileUtil.getBasePath(),"files");
		if(!baseFile.exists()){
			baseFile.mkdirs();
		}
		this.mHandler = handler;
		FileDownloadManager.getInstance().setListener(this);
	}

	/**
	 * This form sets no handler, so the callbacks that post to mHandler need the other constructor
	 * or setShowSubFlag first.
	 */
	public FileListAdapter(Context context) {
		super(context);
		FileDownloadManager.getInstance().setListener(this);
		baseFile = new File(FileUtil.getBasePath(),"files");
		if(!baseFile.exists()){
			baseFile.mkdirs();
		}
	}

	@Override
	public void addAll(List<FileMsgItem> list) {
		// Replaces the whole list instead of appending to it.
		dataList.clear();
		dataList.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	protected void bindView(View view, Context context, int position) {
		FileMsgItem item = getItem(position);
		ViewHolder holder = (ViewHolder) view.getTag();
		holder.imgView.setImageResource(FileUtil.getFileDrawable(item.getFileName()));
		holder.nameView.setText(item.getFileName());
		holder.progressView.setTotalSize(item.getFileSize());
		if (hashMap != null && hashMap.containsKey(item.getFileUri())) {
			holder.btnView.setTextColor(ContextCompat.getColor(getContext(), R.color.gray));
			holder.btnView.setText(R.string.expired);
		} else {
			holder.btnView.setTextColor(ContextCompat.getColor(getContext(), R.color.btn_file_blue));
			holder.btnView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_file_button));
			// For items not expired, the manager sets the button text and progress bar from the
			// item's download state.
			FileDownloadManager.getInstance().display(holder.progressView, holder.btnView, item, "1");
		}
		// The button carries its item so onClick can find which row was pressed.
		holder.btnView.setTag(item);
		String myName = this.myName, otherName = this.otherName;
		// Files sent by the signed-in user are labelled with this user's name, all others with the
		// name passed to setShowSubFlag.
		if (item.getSpeckId().equals(MyApp.getInstance().getAccount().getUserid())) {
			holder.subView.setText(String.format(FILE_FORMAT, FileUtil.getFileLengthString(item.getFileSize()), myName));
		} else {
			holder.subView.setText(String.format(FILE_FORMAT, FileUtil.getFileLengthString(item.getFileSize()), otherName));
		}
		holder.timeView.setText(DateUtil.formatTime(Utils.getTrueTime(item.getCreateTime())));
	}

	@Override
	protected View newView(Context context, int position, ViewGroup parent) {
		View convertView = LayoutInflater.from(context).inflate(R.layout.telep_record_item, null);
		ViewHolder holder = new ViewHolder();
		// The same view is shown again a few lines below once it is kept as the sub label.
		convertView.findViewById(R.id.num).setVisibility(View.GONE);
		holder.imgView = (ImageView) convertView.findViewById(com.zhihu.matisse.R.id.icon);
		holder.nameView = (TextView) convertView.findViewById(R.id.tri_text_name);
		holder.subView = (TextView) convertView.findViewById(R.id.num);
		holder.btnView = (TextView) convertView.findViewById(R.id.tri_text_time);
		holder.timeView = (TextView) convertView.findViewById(com.zhihu.matisse.R.id.time);
		holder.progressView = (LineProgress) convertView.findViewById(R.id.progress);
		holder.subView.setVisibility(View.VISIBLE);
		holder.timeView.setVisibility(View.VISIBLE);
		holder.progressView.setVisibility(View.VISIBLE);
		holder.btnView.setTextColor(ContextCompat.getColor(getContext(), R.color.blue_color));
		holder.nameView.setEllipsize(TruncateAt.MIDDLE);
		holder.btnView.setOnClickListener(this);
		convertView.setTag(holder);
		return convertView;
	}

	private static class ViewHolder {
		ImageView imgView;
		TextView subView, nameView, timeView;
		TextView btnView;
		LineProgress progressView;
	}

	@Override
	public void onClick(View v) {
		final FileMsgItem item = (FileMsgItem) v.getTag();
		if (null != hashMap && hashMap.containsKey(item.getFileUri())) {
			return;
		}
		final TextView statusView = (TextView) v;
		final String fileName = item.getFileName();
		// The button's current text, set by the manager, decides whether to open the file or start
		// a download.
		if (MyApp.getContext().getResources().getString(R.string.downloaded).equals(statusView.getText())) {
			File file = resolveInside(baseFile, fileName);
			if (file != null) {
				UtilsHelper.openFile(getContext(), item.getFileName(), file);
			}
		} else {
			MyApp.getInstance().getExcutorService().execute(new Runnable() {
				@Override
				public void run() {
					try {
						URL url = new URL(item.getFileUri());
						// Only the response code is needed, so the connection is closed before the
						// code is checked.
						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						int code;
						try {
							code = conn.getResponseCode();
						} finally {
							conn.disconnect();
						}
						if (code != 200) {
							((Activity) mContext).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									hashMap.put(item.getFileUri(), true);
									Toast.makeText(mContext, MyApp.getContext().getResources().getString(R.string.file_expired), Toast.LENGTH_SHORT).show();
									// The refresh is posted afterwards through the handler so the
									// list redraws with the button shown as expired.
									mHandler.post(new Runnable() {
										@Override
										public void run() {
											notifyDataSetChanged();
										}
									});
								}
							});
						} else {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									// Download starts on the handler's thread, which also
									// refreshes the list so the button and progress show the new
									// state.
									item.setNeedTip(false);
									FileDownloadManager.getInstance().toDownload(item,"1");
									notifyDataSetChanged();
								}
							});
						}
					} catch (Exception e) {
						e.printStackTrace();
						Logger.e(e.getMessage());
					}
				}
			});
		}
	}

	/**
	 * Returns the creation time of the last row, or 0 when the list is empty.
	 */
	public long getLastRow(){
		if (isEmpty()) {
			return 0;
		}
		return getItem(getCount() - 1).getCreateTime();
	}
	
	@Override
	public void onDestory() {
		FileDownloadManager.getInstance().removeListener(this);
	}

	@Override
	public void downloadSuccess(final FileMsgItem item) {
		// Records the finished download, tells other screens to refresh current messages, then on
		// the handler's thread redraws and opens the file from the manager's base directory.
		FileDownloadManager.getInstance().setHadDownload(item,"1");
		Intent intent = new Intent("zwtx_action_refersh_current_msg");
		getContext().sendBroadcast(intent);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				notifyDataSetChanged();
				String fileName = item.getFileName();
				File file = resolveInside(FileDownloadManager.getInstance().getBaseFile(), fileName);
				if (file != null) {
					UtilsHelper.openFile(getContext(), item.getFileName(), file);
				}
			}
		});
	}

	/**
	 * Returns the file only when its canonical path lies strictly inside base; a name such as ../a
	 * resolves outside and gives null, as does an IOException.
	 */
	private static File resolveInside(File base, String name) {
		try {
			File file = new File(base, name);
			String basePath = base.getCanonicalPath();
			if (file.getCanonicalPath().startsWith(basePath + File.separator)) {
				return file;
			}
		} catch (IOException e) {
			Logger.e(e.getMessage());
		}
		return null;
	}

	@Override
	public void setProgress(final FileMsgItem item, final long p) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// The progress key is the creation time with the string 1 appended, so a time of
				// 42 gives the key 421.
				FileDownloadManager.getInstance().setProgress(item.getCreateTime() + "1", p);
			}
		});
	}
	
	@Override
	public void downloadFail(FileMsgItem item) {
	}
}
