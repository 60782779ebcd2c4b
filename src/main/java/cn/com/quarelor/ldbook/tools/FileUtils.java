/*
 * Resolves the app's external Pictures directory on shared storage and builds a file Uri for the
 * fixed crop cache name inside it. It can also delete a cached file by path. buildUri depends on
 * getExternalCacheDirectory, which returns null when storage is not mounted.
 */
package cn.com.quarelor.ldbook.tools;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public class FileUtils {
	
	public static final String CROP_CACHE_FILE_NAME = "default.jpg";
	public static final String COVER_PIC = "cover.jpg";
	
	public static Uri buildUri(Context context){
		File cacheDir = getExternalCacheDirectory(context);
		return Uri.fromFile(cacheDir).buildUpon()
				.appendPath(CROP_CACHE_FILE_NAME)
				.build();
	}
	
	/**
	 * 得到在sd卡上图片缓存的路径，Pictures
	 * 
	 * @param context
	 *            context
	 * @return 缓存路径
	 */
	public static File getExternalCacheDirectory(Context context) {
		File fileDir = null;
		String fileType = Environment.DIRECTORY_PICTURES;

		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {

			// getExternalFilesDir can return null even when storage is mounted, so the fallback
			// builds Android/data/<package>/cache/Pictures under the storage root by hand.
			fileDir = context.getExternalFilesDir(fileType);
			if (fileDir == null) {
				fileDir = new File(Environment.getExternalStorageDirectory(),
						"Android/data/" + context.getPackageName() + "/cache/"
								+ fileType);
			}
			if (null == fileDir) {
				Log.e("getExternalDirectory",
						"getExternalDirectory fail ,the reason is sdCard unknown exception !");

			} else {
				if (!fileDir.exists()) {// 递归创建文件夹
					// A failed mkdirs is only logged, and the path is still returned.
					if (!fileDir.mkdirs()) {// 目录存在返回false
						Log.e("getExternalDirectory",
								"getExternalDirectory fail ,the reason is make directory fail !");
					}
				}
			}
		} else {
			Log.e("getExternalDirectory",
					"getExternalDirectory fail ,the reason is sdCard nonexistence or sdCard mount fail !");
			return null;
		}
		return fileDir;
	}

	/**
	 * Clears the cached file used for crop.
	 * 
	 * @return Return true on success, false otherwise.
	 */
	public static boolean clearCachedCropFile(String path) {
		// Returns true only when the file existed and delete succeeded; a missing file is logged
		// as a warning and gives false.
		File file = new File(path);
		if (file.exists()) {
			boolean result = file.delete();
			if (result) {
				Log.i("clear", "Cached crop file cleared.");
			} else {
				Log.e("clear", "Failed to clear cached crop file.");
			}
			return result;
		} else {
			Log.w("clear",
					"Trying to clear cached crop file but it does not exist.");
		}
		return false;
	}

}
