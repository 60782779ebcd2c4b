/*
 * Downloads an image URL into a file named by the current time under the app's images directory,
 * and builds file paths there and in TEMP, all beneath FileUtil.getBasePath. downloadImageWithUrl
 * returns the saved path or null and deletes any partly written file, so a failed download leaves
 * nothing behind.
 */
package org.apache.cordova.core;

import android.text.TextUtils;

import cn.com.quarelor.oa.tools.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * cordova plugin 图片加载工具
 */
public class ImageLoader {

    /**
     * Blocking network call with 30-second connect and read timeouts; returns null on any
     * exception or a non-200 status.
     */
    public static String downloadImageWithUrl(String url){
        InputStream in = null;
        OutputStream out = null;
        HttpURLConnection conn = null;
        File file = null;
        boolean done = false;
        try {
            URL url2 = new URL(url);
            conn = (HttpURLConnection)url2.openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setInstanceFollowRedirects(true);
            in = conn.getInputStream();
            // A non-200 reply skips the copy and falls through to the final return null; finally
            // still closes the streams and disconnects.
            if(conn.getResponseCode()==200){
                // An empty suffix gives a name that is only the current milliseconds, with no
                // extension.
                file = getNewImageFile("");
                out = new FileOutputStream(file);
                byte[] buffer = new byte[4096];
                int count = 0;
                while((count = in.read(buffer)) != -1){
                    out.write(buffer,0,count);
                }
                out.flush();
                out.close();
                in.close();
                // done tells finally to keep the file; closing the streams a second time there
                // does nothing.
                done = true;
                return file.getAbsolutePath();
            }
        } catch (Exception e) {
            if(in!=null){
                try {
                    in.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        } finally {
            if(out!=null){
                try {
                    out.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            // Removes the partial file when copying or closing failed after the file was created.
            if(!done && file!=null){
                file.delete();
            }
            if(in!=null){
                try {
                    in.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if(conn!=null){
                conn.disconnect();
            }
        }
        return null;
    }

    /**
     * 获取图片目录
     * @return File 图片目录
     */
    public static File getImageFile() {
        File rootdir = FileUtil.getBasePath();
        File file = new File(rootdir, "images");
        // mkdir creates only the last level, so the base directory must already exist; its result
        // is not checked.
        if (!file.exists())
            file.mkdir();
        return file;
    }

    /**
     * 获取一个以当前时间命名（可带后缀）的本地文件
     */
    public static File getNewImageFile(String pre) {
        // pre is appended after the timestamp, e.g. a suffix of .jpg gives the current
        // milliseconds followed by .jpg; two calls in the same millisecond get the same name.
        if(TextUtils.isEmpty(pre)) {
            return new File(getImageFile() + File.separator + System.currentTimeMillis());
        }else{
            return new File(getImageFile() + File.separator + System.currentTimeMillis()+pre);
        }
    }

    /**
     * 获取一个指定命名文件名的本地文件
     */
    public static File getNewImageFile(File f) {
        // Keeps only the last name component of f, so source files with the same name map to the
        // same target.
        return new File(getImageFile() + File.separator + f.getName());
    }

    /**
     * Only builds the path; unlike getImageFile, it does not create the TEMP directory.
     */
    public static File getTempFile() {
        File rootdir = FileUtil.getBasePath();
        String dirPath=rootdir.getAbsolutePath()+ File.separatorChar+"TEMP";
        return new  File(dirPath + File.separator + System.currentTimeMillis());
    }
}
