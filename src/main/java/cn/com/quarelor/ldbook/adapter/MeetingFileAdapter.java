/*
 * Lists meeting attachments with a button on each row that either opens a local copy or downloads
 * it first. Each attachment maps to a file of the same name under a "files" folder, and whether
 * that file exists sets the button label. A click reads the label: "open" passes the file to the
 * opener, anything else starts a download. The download path first checks the server's response
 * code on a background executor. It then posts back through the handler to show a blocking
 * progress dialog while Ion writes the file, and opens the file when the write succeeds.
 */
package cn.com.quarelor.ldbook.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.ldbook.util.UtilsHelper;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.widget.TwDialogBuilder;

import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class MeetingFileAdapter extends EnhancedAdapter<Method.AttachFile>
		implements View.OnClickListener {

	/**
	 * Local folder for every download; both constructors create it if it is missing.
	 */
	private File baseFile;
	private String myName;
	private String otherName;
	/**
	 * Future of the latest Ion download; the cancel button clears it only while it still holds
	 * that dialog's request.
	 */
	private Future<File> downloading = null;
	/**
	 * Gate checked by download() before any dialog appears. The handler constructor sets it true,
	 * the other constructor leaves it false, and setOn changes it.
	 */
	private boolean isOn;
	private Handler mHandler;

	/**
	 * Replaces the handler used for posting back and caches the current account name along with
	 * otherName.
	 */
	public void setShowSubFlag(boolean isFalg,Handler mHandler,String otherName) {
		this.mHandler = mHandler;
		
		myName = MyApp.getInstance().getAccount().getName();
		this.otherName = otherName;
	}

	public MeetingFileAdapter(Context context,Handler mHandler) {
		super(context);
		isOn = true;
		this.mHandler = mHandler;
		baseFile = new File(FileUtil.getBasePath(), "files");
		if (!baseFile.exists()) {
			baseFile.mkdirs();
		}
	}
	

	public MeetingFileAdapter(Context context) {
		super(context);
		baseFile = new File(FileUtil.getBasePath(), "files");
		if (!baseFile.exists()) {
			baseFile.mkdirs();
		}
	}

	/**
	 * Replaces the whole list rather than appending, then redraws the rows.
	 */
	public void addAll(List<Method.AttachFile> list) {
		dataList.clear();
		dataList.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	protected void bindView(View view, Context context, int position) {
		Method.AttachFile model = getItem(position);
		ViewHolder holder = (ViewHolder) view.getTag();
		holder.imgView.setImageResource(FileUtil
				.getFileDrawable(model.szFileName));
		holder.nameView.setText(model.szFileName);
		String szFileName = model.szFileName;
		File downLoadFile = new File(baseFile, szFileName);
		// A local file with this name means the attachment is already downloaded, so the button
		// offers to open it.
		if (downLoadFile.exists()) {
			holder.btnView.setText(R.string.open);
		} else {
			holder.btnView.setText(R.string.download);
		}

		// The row's attachment is stored on the button because one shared listener serves every
		// row.
		holder.btnView.setTag(model);
	}

	@Override
	protected View newView(Context context, int position, ViewGroup parent) {
		ViewHolder holder = null;
		View convertView = LayoutInflater.from(context).inflate(
				R.layout.telep_record_item, null);
		holder = new ViewHolder();
		// The num view is looked up again below as subView and stays hidden.
		View nuView = convertView.findViewById(R.id.num);
		nuView.setVisibility(View.GONE);

		holder.imgView = (ImageView) convertView.findViewById(com.zhihu.matisse.R.id.icon);
		holder.nameView = (TextView) convertView
				.findViewById(R.id.tri_text_name);
		holder.subView = (TextView) convertView.findViewById(R.id.num);
		holder.btnView = (TextView) convertView
				.findViewById(R.id.tri_text_time);
		holder.timeView = (TextView) convertView.findViewById(com.zhihu.matisse.R.id.time);
		holder.btnView.setTextColor(ContextCompat.getColor(getContext(), cn.com.quarelor.oa.R.color.white));
		holder.subView.setVisibility(View.GONE);
		holder.timeView.setVisibility(View.GONE);
		holder.nameView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
		// The adapter is the listener for all rows, and onClick finds the row through the button's
		// tag.
		holder.btnView.setOnClickListener(this);
		convertView.setTag(holder);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		Method.AttachFile data = (Method.AttachFile) v.getTag();
		TextView textView = (TextView) v;
		String szFileName = data.szFileName;
		File localFile = new File(baseFile, szFileName);
		// Names that resolve outside the download folder are ignored with no feedback.
		if (!isInsideBase(localFile)) {
			return;
		}
		// The action follows the label that bindView set, so the label string and this check must
		// stay in step.
		if (getContext().getResources().getString(R.string.open)
				.equals(textView.getText())) {
			UtilsHelper.openFile(getContext(), data.szFileName, localFile);
		} else {
			toDownload(data.szDownPath, data.szFileName, localFile);
		}

	}

	private boolean isInsideBase(File file) {
		try {
			String basePath = baseFile.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			// Appending the separator rejects a sibling such as "files2" and the folder itself.
			// For example, with base /x/files, the name "../a.pdf" resolves to /x/a.pdf and fails
			// the check.
			return filePath.startsWith(basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	private void toDownload(String downLoadPath, final String szFileName,
			final File localFile) {
		// Builds the URL as the first file base URL plus "postdata/" plus the server path. For
		// example, the path "abc/a.doc" becomes base + "postdata/abc/a.doc".
		final String url = String.format(MyApp.getInstance().getFileBaseUrl(0) + "postdata/%s",
				downLoadPath);

		// Check on a worker thread that the file exists on the server before downloading
		MyApp.getInstance().getExcutorService().execute(new Runnable() {

			@Override
			public void run() {
				URL urlT;
				try {
					urlT = new URL(url);
					final HttpURLConnection urlC = (HttpURLConnection) urlT
							.openConnection();
					int code;
					try {
						// Only the response code is read, and the connection is disconnected
						// whether or not reading it throws.
						code = urlC.getResponseCode();
					} finally {
						urlC.disconnect();
					}
					// Only 200 leads to a download; every other code, redirects included, takes
					// the "file missing" branch.
					if (code == 200) {
						// download() builds a dialog, so it is posted to the handler instead of
						// running on the executor thread.
						mHandler.post(new Runnable() {
							
							@Override
							public void run() {
								download(url, szFileName, localFile);
							}
						});
						
					} else {
						((Activity) mContext).runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// mContext is cast to Activity here, so this branch needs an
								// Activity context to show the toast.
								Toast.makeText(
										mContext,
										MyApp.getContext()
												.getResources()
												.getString(
														R.string.file_noexist_nodownload),
										Toast.LENGTH_SHORT).show();
								mHandler.post(new Runnable() {
									
									@Override
									public void run() {
										notifyDataSetChanged();
									}
								});
							}
						});
					}
				} catch (MalformedURLException e) {
					// URL and network errors are only printed, so the user gets no message.
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void download(final String url, final String szFileName,
			final File localFile) {
		// With the gate off, the click does nothing after the server check.
		if (!isOn) {
			return;
		} 
		// The cancel listener is created before Ion returns its future, so it reads the request
		// through this holder, which is filled at the end.
		final AtomicReference<Future<File>> request = new AtomicReference<Future<File>>();
		final TwDialogBuilder builder = new TwDialogBuilder(mContext);
		ProgressBar progressBar = builder.getProgressBar();
		final Dialog dg = builder
				.setTitle(R.string.attention)
				.setMessage(R.string.download_file)
				.setCancelable(false)
				.showProgress()
				.setPositiveButton(R.string.canel_download,
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								// Each dialog cancels its own request; the field is cleared only
								// while it still holds that request.
								Future<File> own = request.get();
								if (own != null) {
									own.cancel();
								}
								if (downloading == own) {
									downloading = null;
								}
							}
						}).create();
		// The dialog is shown before the request starts, so its progress bar receives progress
		// from the start.
		dg.show();
		// do download
		downloading = Ion.with(mContext, url).progressBar(progressBar)
				.write(localFile).setCallback(new FutureCallback<File>() {

					@Override
					public void onCompleted(Exception e, File result) {
						// The dialog is dismissed in every outcome; any exception is reported with
						// a single failure toast.
						dg.dismiss();
						if (null != e) {
							Toast.makeText(
									mContext,
									MyApp.getContext()
											.getResources()
											.getString(
													R.string.download_file_failed),
									Toast.LENGTH_SHORT)
									.show();
						} else {
							UtilsHelper.openFile(
									getContext(),
									szFileName,
									localFile);
							// Redraws the rows so this attachment's button now reads "open".
							notifyDataSetChanged();
						}
					}

				});
		// Links this request to its own dialog's cancel button.
		request.set(downloading);
	}

	/**
	 * Returns the ulUpTime of the last item, or 0 when the list is empty.
	 */
	public long getLastRow() {
		if (isEmpty()) {
			return 0;
		}
		return getItem(getCount() - 1).ulUpTime;

	}

	private static class ViewHolder {
		ImageView imgView;
		TextView nameView;
		TextView subView;
		TextView timeView;
		TextView btnView;
	}

	public void setOn(boolean isOn) {
		this.isOn = isOn;
	}

}
