// Stand-in for the yaoxiaowen download library's DownloadHelper (library not served by any registry):
// downloads each submitted file with HttpURLConnection on its own thread and broadcasts its FileInfo
// (extra "yaoxiaowen_download_extra") under the task's action as it goes and when it ends.
package com.yaoxiaowen.download;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the yaoxiaowen library, which hands tasks to its download service, this stub has no
 * service and no pause.
 */
public class DownloadHelper {
    private static final String TAG = "DownloadHelper";
    private static final String EXTRA = "yaoxiaowen_download_extra";
    private static final long BROADCAST_INTERVAL_MS = 300;

    private static final DownloadHelper INSTANCE = new DownloadHelper();

    private final List<String[]> tasks = new ArrayList<String[]>();

    private DownloadHelper() {
    }

    public static DownloadHelper getInstance() {
        return INSTANCE;
    }

    public synchronized DownloadHelper addTask(String url, File file, String action) {
        tasks.add(new String[] { url, file.getAbsolutePath(), action });
        return this;
    }

    public synchronized void submit(Context context) {
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        for (final String[] task : tasks) {
            // Each task starts at once on a new thread of its own, with no limit on how many run
            // together.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    download(app, task[0], task[1], task[2]);
                }
            }, "download").start();
        }
        tasks.clear();
    }

    private static void download(Context context, String url, String path, String action) {
        FileInfo info = new FileInfo();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            int code = connection.getResponseCode();
            if (code / 100 != 2) {
                throw new java.io.IOException("HTTP " + code + " for " + url);
            }
            info.setSize(connection.getContentLength());
            File file = new File(path);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            InputStream in = connection.getInputStream();
            // The file is always written from byte zero, with no Range request, so an interrupted
            // download starts over; the library resumes from the bytes already on disk.
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                long lastSent = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    info.setDownloadLocation(done);
                    long now = System.currentTimeMillis();
                    if (now - lastSent >= BROADCAST_INTERVAL_MS) {
                        lastSent = now;
                        send(context, action, info);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (info.getSize() <= 0) {
                info.setSize(info.getDownloadLocation());
            }
            info.setDownloadStatus(FileInfo.STATUS_COMPLETE);
        } catch (Exception e) {
            Log.w(TAG, "download failed: " + url, e);
            info.setDownloadStatus(FileInfo.STATUS_FAIL);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        send(context, action, info);
    }

    private static void send(Context context, String action, FileInfo info) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA, info.copy());
        context.sendBroadcast(intent);
    }
}
