package cn.com.quarelor.ldbook.util;

import java.io.File;
import java.text.DecimalFormat;

/**
 * File sizes: the size of a file or folder, and a size as text.
 */
public class FileSizeUtil {

    /** The size in bytes of a file, or of everything in a folder; 0 when it doesn't exist. */
    public static long getFileSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFileSize(child);
            }
        }
        return size;
    }

    /** A size as text: 0B, 512B, 1.50KB, 2.30MB, 1.10GB. */
    public static String FormetFileSize(Long size) {
        long s = size == null ? 0 : size;
        DecimalFormat df = new DecimalFormat("#.00");
        if (s == 0) {
            return "0B";
        } else if (s < 1024) {
            return s + "B";
        } else if (s < 1048576) {
            return df.format(s / 1024.0) + "KB";
        } else if (s < 1073741824) {
            return df.format(s / 1048576.0) + "MB";
        }
        return df.format(s / 1073741824.0) + "GB";
    }
}
