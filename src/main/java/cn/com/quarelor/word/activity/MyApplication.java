/*
 * Static holder for app-wide state: the context, display metrics, a lazily created thread pool,
 * handler maps grouped by type, typefaces loaded from assets and values passed between screens.
 * init must run first because most methods use the context or the handler map it sets. setFontFace
 * then loads the fonts through that context, and getFontFace reads them back.
 */
package cn.com.quarelor.word.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import cn.com.quarelor.word.util.C;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MyApplication {
	private static Context context;//上下文
	private static DisplayMetrics dMetrics;//获取屏幕信息
	/**
	 * Null until getExecutor creates the pool; shutDown and init set it back to null so that the
	 * next getExecutor call builds a fresh pool.
	 */
	private static ExecutorService mExecutorService = null;//线程池
	/**
	 * The outer key is the handler type; the inner map links a pid to its relationNo.
	 */
	private static Map<String, Map<String, String>> handlerPerson;//存取当前经办人
	private static boolean isChanged;//流程是否有修改
	private static Map<String,Typeface> faceMap;
	private static String appName;

	public static Typeface getFontFace() {
		// The release string is compared numerically, part by part. Below "4.4.4" this returns null,
		// so callers must accept a null typeface.
		if (compareVersion(Build.VERSION.RELEASE, "4.4.4") < 0) {
			return null;
		}
		// Returns the typeface loaded from a font file whose base name is "sun", or null if
		// setFontFace has not loaded one.
		if (faceMap!=null&&faceMap.containsKey("sun")){
			return faceMap.get("sun");
		}
		return null;
	}

	/**
	 * Returns the difference of the first unequal part, and missing parts count as 0: "5.0"
	 * against "4.4.4" gives 5 - 4 = 1, while "4.4" against "4.4.4" reaches the third part and
	 * gives 0 - 4 = -4.
	 */
	private static int compareVersion(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = versionPart(x, i) - versionPart(y, i);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private static int versionPart(String[] parts, int i) {
		if (i >= parts.length) {
			return 0;
		}
		// Removes everything from the first non-digit onward, so "4W" reads as 4 and a part with
		// no leading digit reads as 0.
		String digits = parts[i].replaceAll("\\D.*", "");
		return digits.isEmpty() ? 0 : Integer.parseInt(digits);
	}

	public static Typeface getFontFace(String str) {
		String fontName = C.fontMap.get(str);
		// Maps a key to a font name through C.fontMap and falls back to the default typeface when
		// there is no name or no loaded font of that name.
		if (!TextUtils.isEmpty(fontName)&&faceMap.containsKey(fontName)){
			return faceMap.get(fontName);
		}
		return getFontFace();
	}

	public static void setFontFace(){
		// Loads only while the map is empty; init empties it, so calling setFontFace after init
		// reloads the fonts.
		if (faceMap==null||faceMap.size()==0){
			try {
				faceMap = new HashMap<>();
				String[] paths = context.getAssets().list("fonts");
				if (paths!=null){
					for (String path:paths){
						Typeface face = Typeface.createFromAsset(context.getAssets(), "fonts/"+path);
						// The key is the file name up to its first dot, so "sun.ttf" becomes
						// "sun". A file name without a dot throws, and the catch keeps only the
						// fonts loaded before it.
						faceMap.put(path.substring(0,path.indexOf(".")),face);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void init(Context context,String appName) {
		faceMap = new HashMap<>();
		MyApplication.context = context;
		dMetrics = new DisplayMetrics();
		handlerPerson = new HashMap<String, Map<String,String>>();
		WindowManager wm = (WindowManager) MyApplication.context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dMetrics);
		// Shutting down an existing pool stops a repeated init from leaving its threads behind.
		if (mExecutorService != null) {
			mExecutorService.shutdown();
			mExecutorService = null;
		}
		MyApplication.appName = appName;
	}

	/**
	 * 获取上下文
	 * */
	public static Context getContext() {
		return context;
	}

	/**
	 * 获取屏幕信息
	 **/
	public static DisplayMetrics getDispalyMetrics() {
		// Measures again on each call so the result follows the current orientation, and replaces
		// the cached field.
		dMetrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dMetrics);
		return dMetrics;
	}

	/**
	 * 获取线程池(5条线程)
	 * */
	public static ExecutorService getExecutor() {
		if (mExecutorService == null) {
			mExecutorService = Executors.newFixedThreadPool(5);
		} 
		return mExecutorService;
	}
	/**
	 * 关闭线程池
	 * */
	public static void shutDown() {
		if (mExecutorService != null) {
			// shutdown lets queued tasks finish but accepts no new ones; clearing the field makes
			// getExecutor create a new pool.
			mExecutorService.shutdown();
			mExecutorService = null;
		}
	}
	
	/**
	 * 存经办人信息
	 * */	
	public static void setHandlerPerson(String handlerType,String pid,String relationNo) {
		if (!handlerPerson.containsKey(handlerType)) {//集合中不存在组类型
			handlerPerson.put(handlerType, new HashMap<String, String>());
		}
		// Storing the same pid again under the same type overwrites its relationNo.
		handlerPerson.get(handlerType).put(pid, relationNo);
	}
	
	/**
	 * 取经办人信息
	 * */
	public static Map<String,String>  getCurrentHandler(String handlerType) {
		// An unknown type gets a new empty map that is stored before it is returned, so changes
		// the caller makes to it persist.
		if (!handlerPerson.containsKey(handlerType)) {
			handlerPerson.put(handlerType, new HashMap<String, String>());
		}
		return handlerPerson.get(handlerType);
	}

	/**
	 * 退出程序
	 * */
	public static boolean exit() {
		boolean isLogin = (!handlerPerson.containsKey("relation")||!"0".equals(handlerPerson.get("relation")));
		// Sends the exit action as a broadcast through the context stored by init.
		Intent intent=new Intent();
		intent.setAction("cn.com.quarelor.word.exit");
		context.sendBroadcast(intent);
		return isLogin;
	}
	private static PointF pointF;

	public static PointF getPointF() {
		return pointF;
	}

	public static void setPointF(PointF pointF) {
		MyApplication.pointF = pointF;
	}
	private static int paddingTop;

	public static int getPaddingTop() {
		return paddingTop;
	}

	public static void setPaddingTop(int paddingTop) {
		MyApplication.paddingTop = paddingTop;
	}
	private static Bundle parentBundle;
	public static Bundle getParentBundle() {
		return parentBundle;
	}
	public static void setParentBundle(Bundle readBundle) {
		MyApplication.parentBundle = readBundle;
	}
	private static Bundle processParentBundle;

	public static Bundle getProcessParentBundle() {
		return processParentBundle;
	}

	public static void setProcessParentBundle(Bundle processParentBundle) {
		MyApplication.processParentBundle = processParentBundle;
	}
	private static C.Mode mMode;

	public static C.Mode getmMode() {
		return mMode;
	}

	public static void setmMode(C.Mode mMode) {
		MyApplication.mMode = mMode;
	}
	private static PointF screenPointF;
 
	public static PointF getScreenPointF() {
		return screenPointF;
	}

	public static void setScreenPointF(PointF screenPointF) {
		MyApplication.screenPointF = screenPointF;
	}


	public static boolean isChanged() {
		return isChanged;
	}

	public static void setChanged(boolean change) {
		isChanged = change;
	}

	public static String getAppName() {
		return appName;
	}
}
