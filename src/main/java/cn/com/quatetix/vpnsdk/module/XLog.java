/*
 * Static logger that writes each message to Android logcat and, while file logging is enabled,
 * also appends it to a timestamped file under a vpn-sdk directory. init stores the context and
 * calls prepare. prepare picks the directory, deletes all existing logs once together they reach 1
 * MiB, opens a new file and writes a device-info header. finish closes that stream. All methods
 * share the static stream and the bLog2File flag, and a failed setup turns the flag off for the
 * rest of the process.
 */
package cn.com.quatetix.vpnsdk.module;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class XLog {
    /**
     * Starts true and is set to false when prepare finds no directory or cannot open the file;
     * nothing here sets it back.
     */
    static boolean bLog2File = true;
    static String logpath;
    static FileOutputStream fos;
    static Context mContext;

    /**
     * Sums the sizes of the entries directly in logpath and deletes all of them once the total
     * reaches 1024*1024 = 1,048,576 bytes. For example, three files of 400,000 bytes (1,200,000
     * total) are all removed, while two such files (800,000 total) are kept.
     */
    static void delAllIfTotalMoreThanOneMillion() {
        File dir = new File(logpath);

        if (!dir.exists()) {
            return;
        }

        File[] file = dir.listFiles();
        if (file == null || file.length <= 0){
            return;
        }
        long size =  0;
        for(File f : file){
            size = size + f.length();
        }

        if (size < 1024*1024) {
            return;
        }
        for(File f : file) {
            if(!f.delete()){
                i("delete file failed!");
            }
        }

    }


    public static void e(String information) {
        StackTraceElement mInvoker = XLog.getInvoker();
        String fileName = mInvoker.getClassName();
        String tagS = mInvoker.getMethodName()+":"+mInvoker.getLineNumber();
        String dateString;
        SimpleDateFormat format;
        Date date;

        format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        date = Calendar.getInstance().getTime();
        dateString = format.format(date);
        tagS = "["+dateString+" : "+tagS+"]"+information;
        if (XLog.bLog2File){
            XLog.log2FileBytes((fileName +	"/  " +tagS+"\n").getBytes());
            Log.e(fileName, tagS);
        }else{
            Log.e(fileName, tagS);
        }
    }



    /**
     * Same format as e, at info level.
     */
    public static void i(String information) {
        StackTraceElement mInvoker = XLog.getInvoker();
        String fileName = mInvoker.getClassName();
        String tagS = mInvoker.getMethodName()+":"+mInvoker.getLineNumber();
        String dateString;
        SimpleDateFormat format;
        Date date;

        format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        date = Calendar.getInstance().getTime();
        dateString = format.format(date);
        tagS = "["+dateString+" : "+tagS+"]"+information;
        if (XLog.bLog2File){
            XLog.log2FileBytes((fileName +	"/  " +tagS+"\n").getBytes());
            Log.i(fileName, tagS);
        }else{
            Log.i(fileName, tagS);
        }
    }


    /**
     * Closes and drops the stream, and close errors are ignored. Later file writes then fail
     * inside log2FileBytes and are silently ignored until prepare opens a new stream.
     */
    public static void finish() {
        if (XLog.bLog2File && XLog.fos != null) {
            try {
                XLog.fos.close();
                XLog.fos = null;
            } catch (Exception e) {
            }
        }
    }

    /**
     * Unlike the other methods, this writes to either the file or logcat, never both.
     */
    public static void fmt(String tag, String format, Object... objects) {
        String information = String.format(format, objects);
        if (XLog.bLog2File) {
            XLog.log2FileBytes((tag + "/  " + information + "\n").getBytes());
        } else {
            Log.i(tag, information);
        }
    }

    // Frame of the code that called e(String) or i(String)
    private static StackTraceElement getInvoker() {
        StackTraceElement[]	traces	=	Thread.currentThread().getStackTrace();
        // The fixed index only points at the right frame when this is called directly from
        // e(String) or i(String); an extra call layer in between would shift it.
        return traces[4];
    }

    public static void i(String tag, String information) {
        if (XLog.bLog2File) {
            XLog.log2FileBytes((tag + "/  " + information + "\n").getBytes());
            Log.i(tag, information);
        } else {
            Log.i(tag, information);
        }
    }

    public static void init(Context context) {
        mContext = context;
        DeviceInfoCollector.setContext(context);
        prepare();
    }

    /**
     * Swallows every exception, including the one raised when fos is null before prepare or after
     * finish, so logging never throws to the caller.
     */
    static void log2FileBytes(byte[] bytes) {
        try {
            XLog.fos.write(bytes);
        } catch (Exception e) {
        }
    }

    /**
     * Names follow vpn-log-model-yyyy-MM-dd-HH-mm-ss.txt. With one-second resolution, two prepare
     * calls in the same second reuse the name, and the second open overwrites the first file.
     */
    static String makeLogFileName() {
        String dateString;
        SimpleDateFormat format;
        Date date;

        format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        date = new Date();
        dateString = format.format(date);
        return "vpn-log-" + Build.MODEL + "-" + dateString + ".txt";
    }

    /**
     * Falls back to the app's files directory when external storage is not mounted. Cleanup runs
     * before the flag check, so old logs are trimmed even after file logging has been turned off.
     */
    public static void prepare() {
        // 外部存储已挂载时使用其根目录，否则使用应用文件目录
        File mediaStorageDir = null;
        try {
            if (!Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
                mediaStorageDir = mContext.getFilesDir();
            } else {
                mediaStorageDir = Environment.getExternalStorageDirectory();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mediaStorageDir == null) {
            XLog.bLog2File = false;
            return;
        }
        logpath = mediaStorageDir.getAbsolutePath() + "/vpn-sdk";
        delAllIfTotalMoreThanOneMillion();
        if (!bLog2File) {
            return;
        }
        try {
            File mediaStorageDir2 = new File(logpath);
            if (!mediaStorageDir2.exists()) {
                if (!mediaStorageDir2.mkdirs()) {
                    Log.e("XLog", "create path faild :" + logpath);
                }
            }
            // Closes any stream from an earlier prepare before replacing it.
            finish();
            XLog.fos = new FileOutputStream(logpath + "/" + makeLogFileName());
            // Every new log file starts with the device information.
            String info = DeviceInfoCollector.buildDeviceInfo().toString();
            XLog.fos.write(info.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
            XLog.bLog2File = false;
        }
    }

}
