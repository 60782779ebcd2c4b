/*
 * Measures and clears the app's cached files on external storage. The size methods add up fixed
 * folder groups under quarelorIM, plus the directory from FileUtil.getBasePath(), through the
 * recursive getFolderSize and pass the byte total to getFormatSize for display. getAllFilesSize
 * and getAllFilesSizeLong cover the same seven folders, one formatted and one raw. getSDPerSize
 * turns the raw total into a percentage of the storage volume. clearCaches deletes a tree
 * depth-first, keeping entries whose path ends in logs.
 */
package cn.com.quarelor.ldbook.util;

import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;

import cn.com.quarelor.word.util.FileUtil;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class CacheClearUtils {

    /**
     * Counts temp and image only; a missing folder adds 0.
     */
    public static String getImageSize() {
            File temp = new File(Environment.getExternalStorageDirectory() + "/quarelorIM/temp");
            File image = new File(Environment.getExternalStorageDirectory() + "/quarelorIM/image");
            return getFormatSize(getFolderSize(temp) + getFolderSize(image));

    }
    public static String getFilesSize() {
            File files = new File(Environment.getExternalStorageDirectory() + "/quarelorIM/files");
            File word =FileUtil.getBasePath();
            return getFormatSize(getFolderSize(files) + getFolderSize(word));

    }
    /**
     * Must list the same folders as getAllFilesSizeLong, or the shown total and the percentage
     * from getSDPerSize will disagree.
     */
    public static String getAllFilesSize() {
        File temp = new File(Environment.getExternalStorageDirectory() + "/quarelorIM/temp");
        File image = new File(Environment.getExternalStorageDirectory() + "/quarelorIM/image");
        File files = new File(Environment.getExternalStorageDirectory() + "/quarelorIM/files");
        File word =FileUtil.getBasePath();
        File record = new File(Environment.getExternalStorageDirectory() + "/quarelorIM/record");
        File video = new File(Environment.getExternalStorageDirectory() + "/quarelorIM/video");
        File note = new File(Environment.getExternalStorageDirectory() + "/quarelorIM/note");
        long otherLong = getFolderSize(record) + getFolderSize(video) + getFolderSize(note);
        
        long fileLong = getFolderSize(files) + getFolderSize(word); 
        
       return getFormatSize(getFolderSize(temp) + getFolderSize(image) + fileLong + otherLong);
    
    }
    
    public static String getOtherSize() {
        File record = new File(Environment.getExternalStorageDirectory() + "/quarelorIM/record");
        File video = new File(Environment.getExternalStorageDirectory() + "/quarelorIM/video");
        File note = new File(Environment.getExternalStorageDirectory() + "/quarelorIM/note");
        return getFormatSize(getFolderSize(record)+ getFolderSize(video) + getFolderSize(note));
    }
    /**
     * 循环删除文件，跳过以logs结尾的路径
     */
    public static void clearCaches(File file, Handler handler) {
        // Message 0 goes to the handler only when a path does not exist, at any depth of the
        // recursion; a completed deletion sends nothing.
        if (!file.exists()) {
            handler.sendEmptyMessage(0);
            return;
        }
        if (file.isFile()) {
            file.delete();
            return;
        }
        if (file.isDirectory()) {
            File[] childFiles = file.listFiles();
            if (childFiles == null || childFiles.length == 0) {
                file.delete();
                return;
            }
            // Children go first, then the directory itself; a kept logs child leaves it non-empty,
            // so File.delete returns false for it and its ancestors, and that result is ignored.
            for (File childFile : childFiles) {
                // The test is on the absolute path's suffix, so any entry whose name ends in logs,
                // such as applogs, is kept too.
                if (childFile.getAbsolutePath().endsWith("logs") || childFile.getAbsolutePath().endsWith("logs\\"))
                    continue;
                clearCaches(childFile, handler);
            }
            file.delete();
        }
    }

    /**
     * 取得文件夹大小
     */
    public static long getFolderSize(File f) {
        if (!f.exists())
            return 0;
        long size = 0;
        try {
            // listFiles returns null for a plain file, so a file passed here throws inside the try
            // and yields 0, not its length; an exception part-way returns the partial sum.
            File[] fileList = f.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                if (fileList[i].isDirectory()) {
                    size = size + getFolderSize(fileList[i]);
                } else {
                    size = size + fileList[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * 格式化单位
     */
    public static String getFormatSize(double size) {
        // Divides by 1024 per step and stops at the first unit below 1: 1536 gives 1.5 KB, shown
        // as 1.50KB; 5242880 gives 5.00MB.
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            // Under 1024 the raw double is printed, so 512 becomes 512.0B.
            return size + "B";
        }

        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            return new BigDecimal(Double.toString(kiloByte)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
        }

        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            return new BigDecimal(Double.toString(megaByte)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
        }

        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            return new BigDecimal(Double.toString(gigaByte)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
        }
        return new BigDecimal(teraBytes).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
    }

    /**
     * 缓存文件占存储卡容量的百分比
     */
    public static String getSDPerSize() {
    String path = Environment.getExternalStorageDirectory().getPath();
    StatFs statFs = new StatFs(path);
    //block的size
    long blockSize = statFs .getBlockSize();
    //总block数据
    long totalBlock = statFs .getBlockCount();
    
    // The double cast makes the division floating-point; an integer quotient would be 0 for any
    // cache smaller than the volume.
    double per =getAllFilesSizeLong() / ((double)blockSize * totalBlock);

    // US symbols keep a dot as decimal separator so Double.valueOf can parse the text back;
    // rounding to two places first turns a ratio of 0.0347 into 0.03, then 3%.
    DecimalFormat fnum  =   new  DecimalFormat("######0.00", DecimalFormatSymbols.getInstance(Locale.US)); 
    String dd =fnum.format(per);
    long result =Math.round((Double.valueOf(dd)) * 100);
    
    
    // A ratio such as 0.004 formats as 0.00, rounds to 0 and is shown as 1%.
    if (result == 0) {
       return "1%";
    }else {
        return result + "%";
    }
    }
    
    
    /**
     * Raw byte total for getSDPerSize, over the same folder set as getAllFilesSize.
     */
    public static long getAllFilesSizeLong() {
        File temp = new File(Environment.getExternalStorageDirectory() + "/quarelorIM/temp");
        File image = new File(Environment.getExternalStorageDirectory() + "/quarelorIM/image");
        File files = new File(Environment.getExternalStorageDirectory() + "/quarelorIM/files");
        File word =FileUtil.getBasePath();
        File record = new File(Environment.getExternalStorageDirectory() + "/quarelorIM/record");
        File video = new File(Environment.getExternalStorageDirectory() + "/quarelorIM/video");
        File note = new File(Environment.getExternalStorageDirectory() + "/quarelorIM/note");
        long otherLong = getFolderSize(record) + getFolderSize(video) + getFolderSize(note);
        
        long fileLong = getFolderSize(files) + getFolderSize(word); 
        
       return getFolderSize(temp) + getFolderSize(image) + fileLong + otherLong;
    
    }
}
