/*
 * Stores and reads text files in a cache directory chosen at call time. That directory is on
 * external storage when it is mounted, otherwise inside the app cache directory. Most entry points
 * name the file by the MD5 hex of a key plus ".json", so createFilepath and readDate reach the
 * same file for the same key. saveFile is different: it uses a caller-given relative name and
 * accepts it only if it resolves inside the cache directory. Writes go through writeFile, which
 * either truncates or appends.
 */
package org.apache.cordova.core;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import cn.com.quarelor.oa.activity.MyOAApp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 离线数据的本地文件存取
 *
 */
public class OffLineDataUtil {

    private static final String FILE_SUFF = ".json";


    /**
     * 获取离线缓存文件夹路径
     */
    public static final String getCacheFile() {
        // The directory is created here as a side effect, so every save or read makes sure it
        // exists. The mkdir results are not checked.
        String path;
        //判断存储卡是否已挂载
        if (Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)) {
            path = Environment.getExternalStorageDirectory().toString()+"/data/cache/";
        } else {
            File file = MyOAApp.getInstance().getAPP().getCacheDir();
            if(!file.exists()){
                file.mkdir();
            }
            path = file.getAbsolutePath() + "/data/cache/";
            File f = new File(file.getAbsolutePath()+"/data");
            f.mkdir();
        }
        File file = new File(path);
        if (!file.exists()) {
            new File(path).mkdirs();
        }
        return path;
    }

    /**
     * 转码MD5
     * @param text
     * @return
     */
    private static String Md5(String text) {
    	 // Turns each digest byte into two lowercase hex digits, giving 32 characters. For
    	 // example, byte 0x0A gives v=10, which is below 16, so "0" is added before "a" to give
    	 // "0a". Byte -1 masked with 0xFF gives 255, which is "ff". getBytes uses the platform
    	 // default charset. The method returns null only if MD5 is unavailable.
    	 try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(text.getBytes());
            byte[] bytes = md.digest();
            StringBuffer result = new StringBuffer("");
            for (int i = 0; i < bytes.length; i++) {
                int v = bytes[i] & 0xFF;
                if (v < 16) {
                    result.append("0");
                }
                result.append(Integer.toHexString(v));
            }
            return result.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 创建文件夹
     */
    private static void creatOfflineDir() {
        File file = new File(getCacheFile());
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * 向文件中写入json字符串 sign为true时追加，否则覆盖
     * @param filePath
     * @param json
     * @return
     */
    private static boolean writeFile(String filePath, String json, boolean sign) {
        // Both branches equal new FileWriter(filePath, sign): false truncates the file and true
        // appends to it. The finally block closes the writer even when the write fails. Any
        // IOException yields false.
        try {
        	FileWriter fw ;
            if(!sign){
                fw = new FileWriter(filePath, sign);
            }else{
                fw = new FileWriter(filePath, true);
            }
            try {
                fw.write(json);
            } finally {
                fw.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 读取文件中的json字符串
     * @param filePath
     * @return
     */
    private static String readFile(String filePath) {
        // Returns null for a missing path, a directory or an I/O error. An empty file gives "".
        File file = new File(filePath);
        if (!file.exists() || file.isDirectory()){
            return null;
        }
        BufferedReader br;
        InputStreamReader reader;
        String readLine = null;
        String result = "";
        try {
            reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
            br = new BufferedReader(reader);
            try {
                while ((readLine = br.readLine()) != null) {
                    // readLine strips line endings and none are added back, so the lines "a" and
                    // "b" come back as "ab".
                    result += readLine;
                }
            } finally {
                // Closing the reader also closes the FileInputStream it wraps.
                reader.close();
            }
            return result;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 根据URL MD5生成文件路径
     * 每一个url都对应唯一的一个文件路径
     * @param url
     * @return
     */
    public static String createFilepath(String url) {
        // The same url always maps to the same file, because the name depends only on the MD5 hex
        // of the url. The file is created empty if it is absent. The method returns null if
        // hashing or file creation fails.
        creatOfflineDir();//如果文件夹不存在则创建
        String md5 = Md5(url);
        if (md5 == null) {
            return null;
        }
        
        String filepath = getCacheFile() + md5 + FILE_SUFF;
        
        try {
            File file = new File(filepath);
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        
        return filepath;
    }
    
    /**
     * 保存数据
     * @param url
     * @param json
     */
    public  static boolean saveDate(String url,String json){
    	// Overwrites the file for this key and reports success as a boolean.
    	String filepath = createFilepath(url);
    	if(filepath == null || "".equals(filepath)){
    		return false;
    	}   
    	if(writeFile(filepath, json, false)){
    		return true;
    	}else{
    		return false;
    	}
    }
    /**
     * 保存数据
     * @param url
     * @param json
     */
    public  static String saveDataFile(String url,String json){
    	// Same as saveDate, but returns the written path, or "" on failure.
    	String filepath = createFilepath(url);
    	if(filepath == null || "".equals(filepath)){
    		return "";
    	}   
    	if(writeFile(filepath, json, false)){
    		return filepath;
    	}else{
    		return "";
    	}
    }
    /**
     * 保存文件
     * @param url
     * @param json
     */
    public  static String saveFile(String url,String json){
    	// url is treated as a file name relative to the cache directory, not hashed. Concatenation
    	// never yields null, so only the canonical-path check below can reject the name.
    	String cacheDir = getCacheFile();
    	String filepath = cacheDir+url;
    	if(filepath == null || "".equals(filepath)){
    		return "";
    	}
    	try {
    		// Appending the separator makes the prefix test require a real child of the directory.
    		// A name such as "../x.json" resolves outside it and returns "". A name such as
    		// "a/../b.json" resolves inside it and is written.
    		String basePath = new File(cacheDir).getCanonicalPath() + File.separator;
    		if (!new File(filepath).getCanonicalPath().startsWith(basePath)) {
    			return "";
    		}
    	} catch (IOException e) {
    		e.printStackTrace();
    		return "";
    	}
    	if(writeFile(filepath, json, false)){
    		return filepath;
    	}else{
    		return "";
    	}
    }
    
    /**
     * Returns its argument unchanged.
     */
    public static String filepath(String url){
    	 return url;
    }

    /**
     * 追加数据
     * @param url
     * @param json
     */
    public  static boolean saveDataByAppend(String url,String json){
    	// Appends to the hashed file for this key. createFilepath has already created the file if
    	// it was missing.
    	String filepath = createFilepath(url);
    	if(filepath == null || "".equals(filepath)){
    		return false;
    	}   
    	if(writeFile(filepath, json, true)){
    		return true;
    	}else{
    		return false;
    	}
    }
    
    /**
     * fileName is used as a full path as given, with no hashing and no cache directory, and is
     * written in append mode. A null or empty name returns false.
     */
    public  static boolean saveDataByFilepath(String fileName,String json){
    	if(!TextUtils.isEmpty(fileName)){
    		return writeFile(fileName, json, true);
    	  }else{
    		return false;
    	  }
    	}
    /**
     * 读取数据
     * @param context
     * @param url
     */
	public static String readDate(Context context, String url) {
		// Computes the same path as createFilepath but does not create the file, so an unknown key
		// leads readFile to return null.
		String md5 = Md5(url);
		if (md5 == null) {
			return null;
		}
		String filepath = getCacheFile() + md5 + FILE_SUFF;
		return readFile(filepath);
	}



}
