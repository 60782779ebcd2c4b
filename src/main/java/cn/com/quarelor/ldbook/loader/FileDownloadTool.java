/*
 * Downloads one item's file over HTTP into a base folder on the shared executor and reports to a
 * list of FileDownloadListener. setDataSource must be called before startDownload, because the
 * worker reads the item. The worker waits three seconds, recreates the target file empty, and
 * streams the response body into it in 4 KB chunks while reporting the running byte count. It
 * finishes by calling downloadSuccess or downloadFail on the listeners. cancelDownload disconnects
 * the shared connection on the executor, and any exception that then ends the read loop is
 * reported as a failure.
 */
package cn.com.quarelor.ldbook.loader;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.model.FileMsgItem;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.oa.activity.MyOAApp;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class FileDownloadTool {

    private FileMsgItem fileMsgItem;
    /**
     * Each read fills at most 4096 bytes, so progress is reported at most once per 4096 bytes.
     */
    private byte[] buffer = new byte[1024 * 4];
    /**
     * Shared between the worker and cancelDownload; it is null until the worker opens it, so a
     * cancel made before then does nothing.
     */
    private HttpURLConnection conn = null;
    /**
     * The manager passes its own list rather than a copy, so listeners it adds or removes later
     * are seen here.
     */
    private List<FileDownloadListener> listeners;
    private File baseFile;

    public FileDownloadTool(List<FileDownloadListener> listeners, File baseFile) {
        this.listeners = listeners;
        this.baseFile = baseFile;
    }

    public void setDataSource(FileMsgItem fileMsgItem) {
        this.fileMsgItem = fileMsgItem;
    }

    public List<FileDownloadListener> getListeners() {
        return listeners;
    }

    public void setListeners(List<FileDownloadListener> listeners) {
        this.listeners = listeners;
    }

    public void startDownload() {
        ExecutorService executorService = MyOAApp.getInstance().getExcutorService();
        executorService.execute(new Runnable() {

            @Override
            public void run() {

                try {
                    // An interrupt only cuts the wait short; the download still runs afterwards.
                    Thread.sleep(1000 * 3);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                toDownload();
            }
        });
    }

    private void toDownload() {
        InputStream in = null;
        RandomAccessFile file = null;
        try {
            String fileName = fileMsgItem.getFileName();
            File fileDownloadedFolder = new File(baseFile, fileName);
            // Canonical paths resolve ".." and links, so a name such as "../x" that lands outside
            // baseFile is refused and reported as a failure through the catch block.
            if (!isInsideBase(fileDownloadedFolder)) {
                throw new IOException("File name outside download folder: " + fileName);
            }
            // The count starts at zero because the file is recreated empty below, so the skip and
            // seek start from the beginning.
            long downloadResLength = 0;// downloaded length
            if (fileDownloadedFolder.exists()) {
                fileDownloadedFolder.delete();
                fileDownloadedFolder.createNewFile();
            } else {
                fileDownloadedFolder.createNewFile();
            }
            conn = (HttpURLConnection) new URL(fileMsgItem.getFileUri())
                    .openConnection();
            conn.setReadTimeout(30 * 1000);
            // Redirects are followed; any final status other than 200 counts as a failure, and the
            // empty file created above stays on disk.
            conn.setInstanceFollowRedirects(true);

            int responseCode = conn.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                for (FileDownloadListener listener : listeners)
                    listener.downloadFail(fileMsgItem);
                return;
            }
            in = conn.getInputStream();
            file = new RandomAccessFile(fileDownloadedFolder, "rw");
            in.skip(downloadResLength);
            file.seek(downloadResLength);
            for (FileDownloadListener listener : listeners) {
                listener.setProgress(fileMsgItem, downloadResLength);
            }
            int temp;
            while (true) {
                temp = in.read(buffer, 0, buffer.length);
                if (temp == -1)
                    break;
                // Listeners get the new total before the chunk is written; for example, after
                // three full reads they see 12288.
                downloadResLength += temp;
                for (FileDownloadListener listener : listeners) {
                    listener.setProgress(fileMsgItem, downloadResLength);
                }
                file.write(buffer, 0, temp);
            }

            for (FileDownloadListener listener : listeners) {
                listener.downloadSuccess(fileMsgItem);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(e.getMessage());
            for (FileDownloadListener listener : listeners) {
                listener.downloadFail(fileMsgItem);
            }
        } finally {
            if (in != null)
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    Logger.e(e.getMessage());
                }
            if (file != null)
                try {
                    file.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    Logger.e(e.getMessage());
                }
            // The disconnect runs on the executor instead of this thread, and it clears the field,
            // so a later cancelDownload finds no connection.
            if (conn != null)
                MyApp
                        .getInstance()
                        .getExcutorService()
                        .execute(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    conn.disconnect();
                                    conn = null;
                                } catch (Exception e) {
                                }
                            }
                        });
        }
    }

    /**
     * The trailing separator stops a sibling such as "files2" from matching the base "files".
     */
    private boolean isInsideBase(File target) throws IOException {
        String basePath = baseFile.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.startsWith(prefix);
    }

    /**
     * Acts only once a connection is open: it sets the item's state to 0 at once, and the
     * disconnect follows asynchronously.
     */
    public void cancelDownload() {
        if (conn != null) {
            fileMsgItem.setDownload(0);
            MyApp.getInstance().getExcutorService()
                    .execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                conn.disconnect();
                                conn = null;
                            } catch (Exception e) {
                            }
                        }
                    });
        }
    }

    public FileMsgItem getFileMsgItem() {
        return fileMsgItem;
    }

}
