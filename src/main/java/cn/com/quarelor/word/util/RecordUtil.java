/*
 * Builds storage paths for recordings, photos and videos under base directories supplied by
 * TrueManager, creating directories as needed, and stitches recording segments into one file. Each
 * path method first calls sdcardIsValid, which shows a toast and returns false when external
 * storage isn't mounted; the method then returns null. mergeParts concatenates the segments in
 * list order into a file beside the first segment, and deletes the segments once writing has
 * succeeded.
 */
package cn.com.quarelor.word.util;

import android.os.Environment;
import android.widget.Toast;

import cn.com.quarelor.word.R;
import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.tools.ToolBox;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;

public class RecordUtil {



	/**
	 * 返回录音目录，SD卡不可用时返回null
	 * 
	 * @return
	 */
	public static File getRecordBasePath(String id) {
		if(sdcardIsValid()){
			// With id "42" the directory is the attach temp path followed by "/42"; the result of
			// mkdirs is not checked.
			String path = TrueManager.getAttachTempPath()+File.separator+id;
			File file = new File(path);
			if (!file.exists()) {// 判断目录是否存在，不存在创建
				file.mkdirs();
			}
			return file;
		}else{
			return null;
		}
	}

	public static boolean sdcardIsValid() {
		if(Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED))
			return true;
		else{
			// Every caller that ends up returning null has therefore already shown this message.
			Toast.makeText(MyApplication.getContext(),  MyApplication.getContext().getString(R.string.word_no_sd_card), Toast.LENGTH_LONG).show();
		}
		return false;
	}

	public static String tempPicPath() {
		if(sdcardIsValid()){
			// "temp" is appended with no separator, so a base of /x/app gives the directory
			// /x/apptemp. The file name is the current time in milliseconds followed by temp.jpg.
			String path  =  TrueManager.getBasePath().getAbsolutePath()+"temp";
			File file = new File(path);
			if (!file.exists()) {
				file.mkdirs();
			}
			
			return path + File.separator +System.currentTimeMillis()+"temp.jpg";
			
		}
		return null;
	}
	public static String tempNewPicPath() {
		if(sdcardIsValid()){
			String path  =  TrueManager.getBasePath().getAbsolutePath() +"temp";
			File file = new File(path);
			if (!file.exists()) {
				file.mkdirs();
			}
			
			// Uses the same directory as tempPicPath, but the name comes from ToolBox's getPicName
			// instead of the clock.
			return path + File.separator +"temp"+ ToolBox.getInstance().getPicName()+".jpg";
			
		}
		return null;
	}
   public static String tempVideoPath(String path) {
		
		if(sdcardIsValid()){
			String basePath  =  TrueManager.getBasePath().getAbsolutePath() +"temp";
			File file = new File(basePath);
			if (!file.exists()) {
				file.mkdirs();
			}
			
			// path becomes the file name stem, so "clip" gives .../clip.mp4 in the same temp
			// directory.
			return basePath + File.separator +path+".mp4";
			
		}
		return null;
	}
	
	/**
	 * 按顺序将录音片段重新合并，删除原来的录音片段，返回合并片段后的地址
	 */
	public static String mergeParts(String leaf,List<File> list) {

		String targetPath = null;
		FileOutputStream outputStream = null;
		RandomAccessFile randomAccessFile = null;
		try {
			// An empty list makes get(0) throw IndexOutOfBoundsException, which neither catch
			// handles.
			targetPath = list.get(0).getAbsolutePath();
			String parent[] = targetPath.split("/");
			
			// Swaps the first segment's file name for leaf, so /r/7/part0 with leaf merged gives
			// /r/7/merged. FileOutputStream then truncates any file already at that path.
			targetPath = targetPath.replace(parent[parent.length - 1], leaf);
			File targetFile = new File(targetPath);
			
			if(!targetFile.exists()){
				targetFile.createNewFile();
			}
			outputStream = new FileOutputStream(targetFile);
			for (int i = 0; i < list.size(); i++) {
				randomAccessFile = new RandomAccessFile(list.get(i),"r");
				// 除第一个片段外，跳过每个片段的6字节文件头
				if(i != 0){
					randomAccessFile.seek(0x06);
				}
				byte[] bs = new byte[8192];
				int len;
				while (-1 != (len = randomAccessFile.read(bs))) {
					outputStream.write(bs, 0, len);
				}
				randomAccessFile.close();
			}
			outputStream.flush();
			randomAccessFile.close();
			outputStream.close();
			// Reached only if every read and write succeeded. After an IOException the segments
			// stay on disk and the target path is still returned.
			deleteRecordParts(list);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closes whichever streams were left open when an exception cut the loop short.
			closeQuietly(randomAccessFile);
			closeQuietly(outputStream);
		}
		return targetPath;
	}

	private static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 删除录音片段
	 * 
	 * @param list
	 */
	public static void deleteRecordParts(List<File> list) {
		for (int i = 0; i < list.size(); i++) {
			File file = list.get(i);
			if (file.exists()) {
				file.delete();
			}
		}
	}

	public static void saveRecord(File file) {

	}

}
