/*
 * Maps a file reference to a location, creating the base path and a named subfolder of it at
 * construction. getFile returns a path containing "/" unchanged unless it contains the server's
 * postdata address; postdata URLs keep only their last segment under the cache folder, and bare
 * names go directly under it.
 */
package cn.com.quarelor.ldbook.loader;

import android.content.Context;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.util.FileUtil;

import java.io.File;

public class FileCache {
	private File cacheDir;

	public FileCache(Context context, String dir) {
		cacheDir = FileUtil.getBasePath();
		if (!cacheDir.exists())
			cacheDir.mkdirs();
		cacheDir = new File(cacheDir, dir);
		if (!cacheDir.exists())
			cacheDir.mkdirs();
	}

	/**
	 * Example: "x.jpg" resolves to cacheDir/x.jpg, while a URL with the base address plus
	 * "postdata" ending in "/abc.doc" resolves to cacheDir/abc.doc.
	 */
	public File getFile(String imgUrl) {
		if (imgUrl.contains("/")
				&& !imgUrl.contains(MyApp.getInstance().getFileBaseUrl(0)
						+ "postdata")) {
			return new File(imgUrl);
		} else if (imgUrl.contains("postdata")) {
			int index = imgUrl.lastIndexOf("/");
			return new File(cacheDir, imgUrl.substring(index + 1, imgUrl.length()));
		} else {
			return new File(cacheDir, imgUrl);
		}
	}
	
	public File getMapFile(String fileName){
		return new File(cacheDir, fileName);
	}

	/**
	 * Deletes only direct children; listFiles returns null when the folder is missing, and the
	 * call then returns quietly. File.delete fails on non-empty subfolders, so those stay.
	 */
	public void clear() {
		File[] files = cacheDir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			f.delete();
		}
	}

	public File getCacheDir() {
		return cacheDir;
	}

}
