package cn.com.brivotia.mobile.android.log;

/**
 * The log file's formatter; the same line format as the upload handler's.
 */
public class LogFormatter extends cn.com.brivotia.mobile.android.logging.LogFormatter {
}
