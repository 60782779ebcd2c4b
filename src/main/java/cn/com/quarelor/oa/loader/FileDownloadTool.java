package cn.com.quarelor.oa.loader;

import cn.com.quarelor.oa.models.FileItem;
import cn.com.quarelor.oa.tools.FileUtil;
import cn.com.quarelor.oa.tools.Md5;

import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads one file (FileItem.path is its URL) on a background thread with the OA session's
 * client, reporting length, progress and the end to a listener. Where the file goes follows the
 * item's file type: 0 the cloud folder (FileUtil.getCloudFile), 1 the mail folder and 2 the base
 * folder, each under the URL's last path part, 3 the handwriting folder under
 * the MD5 of the URL plus its extension. A file arrives under its final name only once complete, which is then
 * the item's file path.
 */
public class FileDownloadTool {

    public interface FileDownloadListener {
        void downloadSuccess(FileItem item);

        void downloadFail(FileItem item);

        void setProgress(FileItem item, long current);

        void setFileLength(long length);
    }

    private FileItem item;
    private FileDownloadListener listener;
    private volatile boolean canceled;
    private volatile Call call;

    public void setDataSource(FileItem item) {
        this.item = item;
    }

    public void setDownloadListener(FileDownloadListener listener) {
        this.listener = listener;
    }

    /**
     * The local file the item is downloaded to.
     */
    public static File getTargetFile(FileItem item) {
        String path = item.getPath();
        switch (item.getFileType()) {
            case 0:
                return FileUtil.getCloudFile(path);
            case 1:
                // mail attachments: the callers open them under the URL's last segment
                return new File(FileUtil.getMailFolder(), path.substring(path.lastIndexOf('/') + 1));
            case 3:
                int dot = path.lastIndexOf('.');
                String ext = dot >= 0 ? path.substring(dot).toLowerCase() : "";
                return new File(FileUtil.getTurePath(), Md5.encode(path) + ext);
            case 2:
            default:
                return new File(FileUtil.getBasePath(), path.substring(path.lastIndexOf('/') + 1));
        }
    }

    public void startDownload() {
        canceled = false;
        final FileItem data = item;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (download(data)) {
                    if (listener != null) {
                        listener.downloadSuccess(data);
                    }
                } else if (!canceled && listener != null) {
                    listener.downloadFail(data);
                }
            }
        }, "oa-download").start();
    }

    public void cancelDownload() {
        canceled = true;
        Call c = call;
        if (c != null) {
            c.cancel();
        }
    }

    private boolean download(FileItem data) {
        if (data == null || data.getPath() == null) {
            return false;
        }
        File target = getTargetFile(data);
        File part = new File(target.getParentFile(), target.getName() + ".part");
        InputStream in = null;
        OutputStream out = null;
        try {
            Request request = new Request.Builder().url(data.getPath()).build();
            call = OkHttpUtils.getInstance().getOkHttpClient().newCall(request);
            Response response = call.execute();
            if (!response.isSuccessful() || response.body() == null) {
                response.close();
                return false;
            }
            long length = response.body().contentLength();
            if (listener != null) {
                listener.setFileLength(length);
            }
            in = response.body().byteStream();
            out = new FileOutputStream(part);
            byte[] buffer = new byte[8192];
            long current = 0;
            int len;
            while ((len = in.read(buffer)) != -1) {
                if (canceled) {
                    return false;
                }
                out.write(buffer, 0, len);
                current += len;
                if (listener != null) {
                    listener.setProgress(data, current);
                }
            }
            out.close();
            out = null;
            if (target.exists()) {
                target.delete();
            }
            data.setFilePath(target.getAbsolutePath());
            return part.renameTo(target);
        } catch (IOException | IllegalArgumentException e) {
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
            if (part.exists()) {
                part.delete();
            }
        }
    }
}
