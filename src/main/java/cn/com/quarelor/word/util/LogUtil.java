package cn.com.quarelor.word.util;

import android.util.Log;
import android.widget.Toast;

import cn.com.quarelor.word.activity.MyApplication;

/**
 * The Class LogUtil.
 */
public final class LogUtil {
	/** The log_level. */
	public static int LOG_LEVEL = 5;

	/**
	 * Instantiates a new log util.
	 */
	private LogUtil() {
	}

	/**
	 * Log verbose.
	 * 
	 * @param tag
	 *            the tag
	 * @param msg
	 *            the msg
	 */
	public static void v(String tag, String msg) {
		// Levels run from 5 (verbose) down to 1 (error). A call logs only when LOG_LEVEL is at
		// least its rank, so LOG_LEVEL 3 keeps i, w and e and drops v and d. A value of 0 or below
		// silences everything.
		if (LOG_LEVEL >= 5) {
			Log.v(tag, msg);
		}
	}

	/**
	 * Log verbose.
	 * 
	 * @param tag
	 *            the tag
	 * @param msg
	 *            the msg
	 * @param error
	 *            the error
	 */
	public static void v(String tag, String msg, Throwable error) {
		if (LOG_LEVEL >= 5) {
			Log.v(tag, msg, error);
		}
	}

	/**
	 * Log debug.
	 * 
	 * @param tag
	 *            the tag
	 * @param msg
	 *            the msg
	 */
	public static void d(String tag, String msg) {
		if (LOG_LEVEL >= 4) {
			Log.d(tag, msg);
		}
	}

	/**
	 * Log debug.
	 * 
	 * @param tag
	 *            the tag
	 * @param msg
	 *            the msg
	 * @param error
	 *            the error
	 */
	public static void d(String tag, String msg, Throwable error) {
		if (LOG_LEVEL >= 4) {
			Log.d(tag, msg, error);
		}
	}

	/**
	 * Log info.
	 * 
	 * @param tag
	 *            the tag
	 * @param msg
	 *            the msg
	 */
	public static void i(String tag, String msg) {
		if (LOG_LEVEL >= 3) {
			Log.i(tag, msg);
		}
	}

	/**
	 * Log info.
	 * 
	 * @param tag
	 *            the tag
	 * @param msg
	 *            the msg
	 * @param error
	 *            the error
	 */
	static void i(String tag, String msg, Throwable error) {
		if (LOG_LEVEL >= 3) {
			Log.i(tag, msg, error);
		}
	}

	/**
	 * Log warn.
	 * 
	 * @param tag
	 *            the tag
	 * @param msg
	 *            the msg
	 */
	public static void w(String tag, String msg) {
		if (LOG_LEVEL >= 2) {
			Log.w(tag, msg);
		}
	}

	/**
	 * Log warn.
	 * 
	 * @param tag
	 *            the tag
	 * @param msg
	 *            the msg
	 * @param error
	 *            the error
	 */
	public static void w(String tag, String msg, Throwable error) {
		if (LOG_LEVEL >= 2) {
			Log.w(tag, msg, error);
		}
	}

	/**
	 * Log error.
	 * 
	 * @param tag
	 *            the tag
	 * @param msg
	 *            the msg
	 */
	public static void e(String tag, String msg) {
		if (LOG_LEVEL >= 1) {
			Log.e(tag, msg);
		}
	}

	/**
	 * Log error.
	 * 
	 * @param tag
	 *            the tag
	 * @param msg
	 *            the msg
	 * @param error
	 *            the error
	 */
	public static void e(String tag, String msg, Throwable error) {
		if (LOG_LEVEL >= 1) {
			Log.e(tag, msg, error);
		}
	}

	/**
	 * Does nothing while the application context is not set. Toast needs a thread with a Looper,
	 * normally the main thread, so call this from there.
	 */
	public static void showToast(String txt) {
		if (MyApplication.getContext() != null) {
			Toast.makeText(MyApplication.getContext(), txt, Toast.LENGTH_SHORT)
					.show();
		}
	}
}
