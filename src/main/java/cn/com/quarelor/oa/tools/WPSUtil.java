/*
 * Static helpers that classify files by the extension in their name and build the options Bundle
 * for opening a document in an external viewer. IsWPSFile checks the text after the last dot
 * against a fixed lowercase list, and the other is*File methods test name suffixes without regard
 * to case. getOpenFileBundle sets read-only, close-on-key, trace-clearing and screenshot-blocking
 * flags.
 */
package cn.com.quarelor.oa.tools;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.File;

public class WPSUtil {

	/**
	 * 判断文件是不是wps中支持的文件
	 * 
	 * @param file
	 * @return
	 */
	public static boolean IsWPSFile(File file) {
		if (file == null) {
			return false;
		}
		// The extension is the lowercased text after the last dot, e.g. "Report.DOCX" gives
		// "docx". A name with no dot yields the whole name, which matches only if the name itself
		// is in the list, such as a file called "txt".
		String ext = file.getName().substring(file.getName().lastIndexOf(".") + 1,
				file.getName().length()).toLowerCase();
		if (ext.equals("doc") || ext.equals("dot") || ext.equals("wps")
				|| ext.equals("wpt") || ext.equals("docx")
				|| ext.equals("dotx") || ext.equals("docm")
				|| ext.equals("dotm") || ext.equals("rtf")
				|| ext.equals("xls") || ext.equals("xlt") || ext.equals("et")
				|| ext.equals("ett") || ext.equals("xlsx")
				|| ext.equals("xltx") || ext.equals("csv")
				|| ext.equals("xlsb") || ext.equals("xlsm")
				|| ext.equals("xml") || ext.equals("html") || ext.equals("htm")
				|| ext.equals("ppt") || ext.equals("pptx")
				|| ext.equals("dps") || ext.equals("pot") || ext.equals("pps")
				|| ext.equals("dpt") || ext.equals("potx")
				|| ext.equals("ppsx") || ext.equals("pptm")
				|| ext.equals("txt") || ext.equals("pdf")
				|| ext.equals("potm") || ext.equals("ppsm")) {
			return true;
		}
		return false;
	}

	/**
	 * 判断文件是否为pdf文件
	 * 
	 * @param fileName
	 * @return
	 */
	public static boolean isPDFFile(String fileName) {
		if (TextUtils.isEmpty(fileName)) {
			return false;
		}
		String mFileName = fileName.toLowerCase();
		// Matching ignores case and requires the dot, so "scan.PDF" is true and "mypdf" is false.
		return mFileName.endsWith(".pdf") ? true : false;

	}

	/**
	 * 判断文件是否为ppt文件
	 * 
	 * @param fileName
	 * @return
	 */
	public static boolean isPptFile(String fileName) {
		if (TextUtils.isEmpty(fileName)) {
			return false;
		}
		String mFileName = fileName.toLowerCase();
		if (mFileName.endsWith(".ppt") || mFileName.endsWith("pptx")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 判断文件是否为excel文件
	 * 
	 * @param fileName
	 * @return
	 */
	public static boolean isExcelFile(String fileName) {
		if (TextUtils.isEmpty(fileName)) {
			return false;
		}
		String mFileName = fileName.toLowerCase();
		// Case is ignored, so "Budget.XLSX" and "data.ET" both return true.
		if (mFileName.endsWith(".xls") || mFileName.endsWith(".xlsx")
				|| mFileName.endsWith(".et")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 设置打开文件时的配置信息
	 * 
	 * @param mContext
	 * @return
	 */
	public static Bundle getOpenFileBundle(Context mContext) {
		// Every option has a fixed value except ThirdPackage, which is the calling app's package
		// name taken from mContext.
		Bundle args = new Bundle();
		args.putString("OpenMode", "ReadOnly"); // 只读模式打开
		args.putBoolean("HomeKeyDown", true);// HOME键关闭应用程序
		args.putBoolean("BackKeyDown", true);// Back键关闭应用程序
		args.putBoolean("SendCloseBroad", true); // 关闭应用程序时发广播
		args.putString("ThirdPackage", mContext.getPackageName());
		args.putBoolean("ClearFile", true); // 关闭后删除打开文件

		args.putBoolean("ClearTrace", true); // 清痕迹
		// 清除当前参数设置的打开文件的各种痕迹
		args.putBoolean("ClearBuffer", true);
		// 缓存文件不可见
		args.putBoolean("CacheFileInvisible", true);
		args.putString("SerialNumberOther", "YOUR_WPS_SERIAL_NUMBER");
		// 向WPS启动程序的Intent中添加可选参数:
		args.putBoolean("FairCopy", true);// 进入稿纸/整洁模式
		args.putBoolean("ShowReviewingPaneRightDefault", false);// 不显示审阅区域
		// 去除标题栏功能
		args.putBoolean("DisplayView", true);
		// 禁止截屏
		args.putBoolean("isScreenshotForbid", true);
		args.putString("agentClassName",
				"cn.wps.moffice.agent.OfficeServiceAgent3");
		return args;
	}

}
