package cn.com.quarelor.oa.tools;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends lines to the day's log file under the "logs" folder of FileUtil.getBasePath() (and to
 * logcat); the log files are listed by LogFileManagerActivity.
 */
public class LogsUtil {

    private static final String TAG = "OA";

    public static void saveLog(String text) {
        write("log", text);
    }

    /**
     * Logs a message of a request that went wrong where the user still sees a usable screen.
     */
    public static void saveLogOk(String text) {
        write("ok", text);
    }

    private static synchronized void write(String kind, String text) {
        Log.i(TAG, text == null ? "null" : text);
        try {
            File dir = new File(FileUtil.getBasePath(), "logs");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            Date now = new Date();
            String day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(now);
            String time = new SimpleDateFormat("HH:mm:ss", Locale.CHINA).format(now);
            File file = new File(dir, kind + "_" + day + ".txt");
            OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
            try {
                out.write(time + " " + text + "\n");
            } finally {
                out.close();
            }
        } catch (Exception e) {
            Log.w(TAG, "log not written", e);
        }
    }
}
