/*
 * Static logging helper that prints to logcat and standard error when flag is set, and appends to
 * a log file once setLogFilePath has supplied a directory and name. Log and printStackTrace both
 * format their text and pass it to writeLog, which prefixes a timestamp and writes one line
 * through FileUtil.
 */
package com.example.sslvpn_android_client;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import net.dptechnology.sslvpn.util.FileUtil;

public class LogTool {

	/**
	 * Governs console output only; file logging depends on the path fields instead.
	 */
	public static boolean flag; 
	
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yy-MM-dd H:m:s", Locale.CHINA);
	
	private static String logFileDir = null;
	
	private static String logFileName = null;
	
	/**
	 * android的日志分析类;
	 */
	public static void Log(int priority, String tag, String msg) {
		if(flag) { 
			android.util.Log.println(priority, tag, msg);
		}
		// The priority is written as its raw number, so Log.INFO from Certificate_HttpClient
		// appears as "[4, Certificate_HttpClient, certificate is Error]".
		writeLog("[" + priority + ", " + tag + ", " + msg +"]");
	}
	
	public static void printStackTrace(Exception e) {
		if (flag) {
			e.printStackTrace();
		}
		
		// The trace is rendered into a string so it reaches the file even when flag is false.
		StringWriter sw = new StringWriter();  
        PrintWriter pw = new PrintWriter(sw); 
        e.printStackTrace(pw);
        pw.flush();
        sw.flush();
        
        if (sw != null) {
			try {
				sw.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		if (pw != null) {
			pw.close();
        }
        
		writeLog(sw.toString());
	}
	
	public static void setLogFilePath(String logDir, String logName) {
		logFileDir = logDir;
		logFileName = logName;
	}
	
	/**
	 * Synchronized so the shared SimpleDateFormat, which is not thread-safe, is used by one thread
	 * at a time, and so lines from different threads are appended one after another.
	 */
	public static synchronized void writeLog(String log) { 
		// Until setLogFilePath has run, file logging quietly does nothing.
		if (logFileDir == null || logFileName == null) {
			return;
		}
		StringBuffer sb = new StringBuffer(); 
		Calendar calendar = Calendar.getInstance(); 
		calendar.setTime(new Date()); 
		sb.append("["); 
		sb.append(dateFormat.format(calendar.getTime()));
		sb.append("]"); 
		sb.append(log); 
		sb.append("\r\n");
		
		File file = new File(logFileDir, logFileName);
		// 0x1000000 is 16,777,216 bytes. Above that, a write with the last flag false runs instead of
		// the usual write with true.
		if (file.length() > 0x1000000) {// 日志文件16M 
			FileUtil.writeToFile(logFileDir, logFileName, sb.toString(), "UTF-8", false);
		} else {
			FileUtil.writeToFile(logFileDir, logFileName, sb.toString(), "UTF-8", true);
		}
	} 
}
