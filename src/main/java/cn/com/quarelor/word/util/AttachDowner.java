/*
 * Resolves a local file for an attachment and fetches it when it is missing. downloadAttach checks
 * the input, picks a target name inside dir and reports a non-empty file already there at once on
 * the caller's thread. Otherwise it calls attachDownBegin and hands download to the application
 * executor, so attachDownFinish then runs on a pool thread and the listener must move to the UI
 * thread itself. The listener must not be null, since it is called on every path.
 */
package cn.com.quarelor.word.util;

import android.text.TextUtils;

import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.shapes.AttachObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches an attachment of a page (a picture, a voice note) into a folder on a pool thread. A
 * copy already in the folder is used as it is.
 */
public class AttachDowner {

    public interface AttachDownerListener {

        /** downResult tells whether file now holds the attachment. */
        void attachDownFinish(boolean downResult, String file);

        void attachDownBegin();
    }

    public static void downloadAttach(final AttachDownerListener listener, final AttachObject attach, final String dir) {
        // Bad input is answered synchronously with false and a null path, and attachDownBegin is
        // not called.
        if (attach == null || TextUtils.isEmpty(attach.getFileurl()) || dir == null) {
            listener.attachDownFinish(false, null);
            return;
        }
        String name = attach.getFilename();
        if (TextUtils.isEmpty(name)) {
            // Without a filename the name is derived from the URL by TrueManager.Md5String, so the
            // same URL maps to the same file and is not fetched again.
            name = TrueManager.Md5String(attach.getFileurl());
        }
        // getName drops any folder part, so "a/b/voice.amr" lands as dir/voice.amr.
        final File target = new File(dir, new File(name).getName());
        // An empty file does not count as a cached copy and is fetched again.
        if (target.exists() && target.length() > 0) {
            listener.attachDownFinish(true, target.getAbsolutePath());
            return;
        }
        listener.attachDownBegin();
        MyApplication.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                listener.attachDownFinish(download(attach.getFileurl(), target), target.getAbsolutePath());
            }
        });
    }

    private static boolean download(String url, File target) {
        HttpURLConnection conn = null;
        // Data goes to a ".part" file renamed only when complete, so the target never holds a
        // partial download.
        File part = new File(target.getAbsolutePath() + ".part");
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            // Any status but 200, such as 206 or 404, counts as failure and nothing is written.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            target.getParentFile().mkdirs();
            InputStream in = conn.getInputStream();
            FileOutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                out.close();
                in.close();
            }
            // The rename's outcome is the download's result.
            return part.renameTo(target);
        } catch (Exception e) {
            // Any exception removes the partial file and reports false.
            part.delete();
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
