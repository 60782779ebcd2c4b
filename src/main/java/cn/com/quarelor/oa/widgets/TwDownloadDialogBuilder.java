/*
 * Shows a download dialog with a line progress bar and a cancel button, and can't be closed with
 * the back key. setData builds a FileDownloadTool that reports back to this object, and create()
 * starts the download and returns the dialog, so setData must come before create. Progress updates
 * go through a Handler to handleMessage, which sets the bar. Success dismisses the dialog, then
 * either calls the DownloadCallback or opens the file by its type. Failure shows a toast,
 * dismisses, and tells the callback.
 */
package cn.com.quarelor.oa.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.listener.DownloadCallback;
import cn.com.quarelor.oa.loader.FileDownloadTool;
import cn.com.quarelor.oa.models.FileItem;
import cn.com.quarelor.oa.tools.FileUtil;
import cn.com.quarelor.oa.tools.Md5;

import java.io.File;

/**
 * 显示下载进度对话框
 */
public class TwDownloadDialogBuilder implements
        FileDownloadTool.FileDownloadListener, Handler.Callback {

    private final Dialog mD;
    private Context mContext;
    private LineProgress progressView;
    private FileDownloadTool downloadTool;
    private DownloadCallback callback;
    private Handler handler;

    /**
     * The Handler binds to the constructing thread's Looper, so this must be built on a thread
     * that has one, and progress messages are handled there.
     */
    public TwDownloadDialogBuilder(Context context) {
        mContext = context;
        handler = new Handler(this);
        mD = new Dialog(context, R.style.oa_IgDialog);
        mD.setContentView(R.layout.oa_download_dialog);
        mD.setCancelable(false);
        progressView = (LineProgress) mD.findViewById(R.id.progress);
        progressView.setUpload(false);
        setCancelButton(R.string.oa_cancel);
    }

    public TwDownloadDialogBuilder setTitle(int tid) {
        View titlePanel = mD.findViewById(R.id.alertTitle);
        ((TextView) titlePanel).setText(tid);
        titlePanel.setVisibility(View.VISIBLE);
        return this;
    }
    
    /**
     * With a callback set, a finished download goes to the callback instead of being opened here.
     */
    public TwDownloadDialogBuilder setFinishListener(DownloadCallback callback) {
    	this.callback = callback;
    	return this;
    }

    public TwDownloadDialogBuilder setTitle(String text) {
        View titlePanel = mD.findViewById(R.id.alertTitle);
        ((TextView) titlePanel).setText(text);
        titlePanel.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * 设置下载内容
     */
    public TwDownloadDialogBuilder setData(FileItem item) {
        downloadTool = new FileDownloadTool();
        downloadTool.setDataSource(item);
        downloadTool.setDownloadListener(this);
        return this;
    }

    /**
     * Cancelling stops the tool and notifies the callback only when setData ran. Any exception
     * from dismiss is ignored so the click handler does not fail.
     */
    public void setCancelButton(int id) {
        View buttonPanel = mD.findViewById(R.id.button1);
        Button btn = (Button) buttonPanel;
        btn.setText(id);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (downloadTool != null) {
                    downloadTool.cancelDownload();
                    if(callback!= null){
                    	callback.cancelDownload();
                    }
                }

                try {
                    mD.dismiss();
                } catch (Exception x) {
                }
            }
        });
    }

    /**
     * Starts the download as a side effect, so each call with data set begins a transfer.
     */
    public Dialog create() {
        if (downloadTool != null) {
            downloadTool.startDownload();
        }
        return mD;
    }

    @Override
    public void downloadSuccess(final FileItem item) {

        ((Activity) mContext).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    mD.dismiss();
                } catch (Exception x) {
                }
                if (callback != null) {
                	callback.downloadFinish(item);
                } else {
                    // Types other than 0, 2 and 3 open nothing when no callback is set.
                    if (item.getFileType() == 0) {
                        FileUtil.openFile(mContext, item.getTitle(),
                                FileUtil.getCloudFile(item.getPath()), false,true);

                    } else if (item.getFileType() ==2) {
                        String path = item.getPath();
                        // Keeps the last path segment: "docs/a/report.pdf" becomes "report.pdf",
                        // which is looked up under FileUtil.getBasePath().
                        String fileName = path.substring(path.lastIndexOf("/")+1, path.length());
                        FileUtil.openFile(mContext, item.getTitle(),
                                new File(FileUtil.getBasePath(),fileName), false,true);

                    }else if(item.getFileType() ==3){
                        String path =item.getPath();
                        // Takes the extension from the last dot and lowercases it: for
                        // "x/Plan.DOCX" the file is the Md5.encode of the full path plus ".docx".
                        String subpath = path.substring(path.lastIndexOf("."), path.length());
                        File file = new File(FileUtil.getTurePath(), Md5.encode(path)
                                + subpath.toLowerCase());

                        FileUtil.openFile(mContext, item.getTitle(),
                                file, false,true);
                    }
                }
            }
        });
    }

    @Override
    public void downloadFail(final FileItem item) {

        // Posted through the Handler, unlike success, so the toast and callback run on the thread
        // that built the dialog.
        handler.post(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(mContext, R.string.oa_download_err, Toast.LENGTH_SHORT).show();
                try {
                    mD.dismiss();
                } catch (Exception x) {
                }
                if(callback != null){
                	callback.downloadFail(item);
                }
            }
        });
    }

    @Override
    public void setProgress(FileItem item, long current) {

        // The position goes into a message with what 1 as a boxed Long, which handleMessage
        // unboxes.
        Message message = handler.obtainMessage(1, current);
        message.sendToTarget();
    }

    @Override
    public void setFileLength(long length) {

        progressView.setTotalSize(length);
    }

    @Override
    public boolean handleMessage(Message msg) {

        if(msg.what == 1){

            progressView.setProgress((Long) msg.obj);
        }
        // Returning false lets the Handler's own handleMessage run too; the plain Handler here
        // does nothing with it.
        return false;
    }

}
