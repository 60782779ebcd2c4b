package cn.com.quarelor.ldbook.loader;

import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Voice message files: where a recording is made (createFile), where a voice message's file is
 * kept on this device (getRecordFile, by the last part of its server path), and fetching it from
 * the file server the first time it is shown (loadRecord).
 */
public class RecordLoader {
    private final Handler handler;
    private final Set<String> loading = Collections.synchronizedSet(new HashSet<String>());

    public RecordLoader(Handler handler) {
        this.handler = handler;
    }

    private static File dir() {
        File dir = new File(FileUtil.getBasePath(), "record");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** A new file for a recording. */
    public File createFile() {
        return new File(dir(), "rec_" + System.currentTimeMillis() + ".amr");
    }

    /** The local file of a voice message, by its name (or its full local path). */
    public File getRecordFile(String name) {
        if (name != null && name.startsWith("/") && new File(name).exists()) {
            return new File(name);
        }
        return new File(dir(), name == null ? "" : new File(name).getName());
    }

    /**
     * Makes sure the file of the voice message at server path path is on this device, fetching it
     * in the background when it is not; the view is the one that shows the message.
     */
    public void loadRecord(final String path, ImageView view, String speakerId) {
        if (TextUtils.isEmpty(path) || (path.startsWith("/") && new File(path).exists())) {
            return;
        }
        final File target = getRecordFile(path);
        if (target.exists() || !loading.add(path)) {
            return;
        }
        MyApp.getInstance().getExcutorService().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    download(MyApp.getInstance().getFileBaseUrl(0) + "postdata/" + path, target);
                } catch (IOException e) {
                    target.delete();
                } finally {
                    loading.remove(path);
                }
            }
        });
    }

    private static void download(String url, File target) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(30000);
        conn.setReadTimeout(30000);
        InputStream in = conn.getInputStream();
        File tmp = new File(target.getPath() + ".part");
        OutputStream out;
        try {
            out = new FileOutputStream(tmp);
        } catch (IOException e) {
            in.close();
            conn.disconnect();
            throw e;
        }
        try {
            FileUtil.CopyStream(in, out);
        } finally {
            out.close();
            in.close();
            conn.disconnect();
        }
        if (!tmp.renameTo(target)) {
            throw new IOException("cannot keep " + target);
        }
    }
}
