/*
 * Writes messages to logcat and, for warnings and errors, appends them with a millisecond
 * timestamp to a per-day text file in a logs folder under FileUtil.getBasePath(). init creates
 * that folder. deletememorycardExpiredLog later removes day files older than seven days but keeps
 * crash.txt and Log.log.
 */
package cn.com.quarelor.ldbook.tools;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import cn.com.quarelor.ldbook.util.FileUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Logger {

	private static final String TAG = "Logger";

	private static final int SDCARD_LOG_FILE_SAVE_DAYS = 7;

	private static String crashlogname = "crash.txt";

	private static String logServiceLogName = "Log.log";

	private static String LOG_PATH_SDCARD_DIR = FileUtil.getBasePath()
			+ File.separator + "logs";

	/**
	 * Shared day-only format that canDeleteSDLog uses to parse file names back into dates.
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat(
			"yyyy-MM-dd");

	public static void init() {
		createLogDir();
	}

	public static void e(String message) {
		if (!TextUtils.isEmpty(message)) {
			Log.e("quarelor", "Exception: " + message);
			appendLog(message);
		}
	}

	public static void w(String message) {
		if (!TextUtils.isEmpty(message)) {
			Log.w("quarelor", message);
			appendLog(message);
		}
	}

	/**
	 * Info messages go to logcat only, never to the day file.
	 */
	public static void i(String message) {
		if (!TextUtils.isEmpty(message)) {
			Log.i("quarelor", message);
		}
	}

	public static void appendLog(String content) {
		File logFile = new File(getLogPath());

		// The file is created if absent; a failure is logged and the write below is still
		// attempted.
		if (!logFile.exists()) {
			try {
				logFile.createNewFile();
			} catch (IOException e) {
				Log.e(TAG, e.getMessage(),e);
			}
		}

		BufferedWriter buf = null;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss:SSS");
			// The true flag opens the file in append mode, so each call adds one line after the
			// earlier ones.
			buf = new BufferedWriter(new FileWriter(logFile,
					true));
			String date = sdf.format(new Date());
			buf.append(date + "  ");
			buf.append(content);
			buf.newLine();
			buf.close();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(),e);
		} finally {
			if (buf != null) {
				try {
					buf.close();
				} catch (IOException e) {
					Log.e(TAG, e.getMessage(),e);
				}
			}
		}
	}

	/**
	 * 在SD卡上建立一个日志文件夹
	 */
	private static void createLogDir() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File dir = new File(LOG_PATH_SDCARD_DIR);
			if (!dir.exists()) {
				if (!dir.mkdirs()) {
					return;
				}
				System.out.println("创建LOG文件夹成功");
			} else {
				System.out.println("LOG文件夹已经存在 : " + LOG_PATH_SDCARD_DIR);
			}
		}
		return;
	}

	public static String getLogPath() {
		// One file per calendar day, named yyyy-MM-dd.txt, so all calls on the same day share a
		// file.
		String filename = new SimpleDateFormat("yyyy-MM-dd").format(new Date())
				+ ".txt";
		return LOG_PATH_SDCARD_DIR + File.separator + filename;

	}

	/**
	 * 删除过期日志
	 */
	public static void deletememorycardExpiredLog() {
		File dir = new File(LOG_PATH_SDCARD_DIR);
		if (dir.isDirectory()) {
			File[] logfiles = dir.listFiles();
			for (File logfile : logfiles) {
				String filename = logfile.getName();
				if (logServiceLogName.equals(filename)
						|| crashlogname.equals(filename)) {
					continue;
				}
				filename = getFileNameWithoutExtension(filename);
				if (canDeleteSDLog(filename)) {
					logfile.delete();
					Log.d(TAG, "delete expired log success,the log path is:"
							+ logfile.getAbsolutePath());
				}
			}
		}
	}

	/**
	 * 去掉文件名的扩展名
	 */
	private static String getFileNameWithoutExtension(String fileName) {
		// Cuts at the first dot, turning yyyy-MM-dd.txt into the yyyy-MM-dd form that
		// canDeleteSDLog parses.
		return fileName.substring(0, fileName.indexOf("."));
	}

	/**
	 * 判断sd卡上的文件夹是否可以被删除 即判断是否过期，判定标准为7日前
	 * 
	 * @param fileName
	 *            注：如果格式不为：2010-10-10 的形式将返回不能删除
	 * @return
	 */
	public static boolean canDeleteSDLog(String fileName) {
		Calendar rightNow = Calendar.getInstance();
		// The cutoff keeps the current time of day, while a parsed name gives that day's midnight.
		// So a file named seven days back is already before the cutoff and is deleted, whereas one
		// named six days back is kept.
		rightNow.add(Calendar.DATE, -SDCARD_LOG_FILE_SAVE_DAYS);
		Date dateBeforeDays = rightNow.getTime();

		try {
			Date fileDate = sdf.parse(fileName);
			if (fileDate.before(dateBeforeDays)) {
				return true;
			} else {
				return false;
			}
		} catch (ParseException e) {
			Log.e(TAG, e.getMessage(),e);
			return false;
		}
	}

}
