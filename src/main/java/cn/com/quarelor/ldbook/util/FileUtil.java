package cn.com.quarelor.ldbook.util;

import android.content.Context;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.MyApp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Locale;

/**
 * The chat's folders on the device and small file helpers. Everything lives under the app's
 * external files folder (the internal one when there is no external storage).
 */
public class FileUtil {

    private static File dir(File parent, String name) {
        File f = new File(parent, name);
        if (!f.exists()) {
            f.mkdirs();
        }
        return f;
    }

    /** The base folder of the chat's files. */
    public static File getBasePath() {
        Context context = MyApp.getContext();
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        return dir(base, "ldbook");
    }

    /** The folder of downloaded pictures and faces. */
    public static File getBasePath2() {
        return dir(getBasePath(), "images");
    }

    /** The folder of received chat files. */
    public static File getIMFilePath() {
        return dir(getBasePath(), "files");
    }

    /** The folder of files opened with WPS. */
    public static File getWPSPath() {
        return dir(getBasePath(), "wps");
    }

    /** The folder of recorded videos. */
    public static File getVideoPath() {
        return dir(getBasePath(), "video");
    }

    /** The file holding the sensitive-word list. */
    public static File keywordPath() {
        return new File(getBasePath(), "keyword.txt");
    }

    /** A new file name for a photo about to be taken. */
    public static String tempPicPath() {
        return new File(dir(getBasePath(), "temp"), System.currentTimeMillis() + ".jpg").getAbsolutePath();
    }

    /** Where a favourite face (by its key or path) is kept. */
    public static String favIamgePath(String key) {
        return new File(dir(getBasePath(), "fav"), Md5.encode(key)).getAbsolutePath();
    }

    /** A size as text: 512 B, 1.5 KB, 2.3 MB, 1.1 GB. */
    public static String getFileLengthString(long length) {
        if (length < 1024) {
            return length + " B";
        } else if (length < 1024 * 1024) {
            return String.format(Locale.US, "%.1f KB", length / 1024.0);
        } else if (length < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.1f MB", length / (1024.0 * 1024));
        }
        return String.format(Locale.US, "%.1f GB", length / (1024.0 * 1024 * 1024));
    }

    /** The icon of a file by the ending of its name. */
    public static int getFileDrawable(String name) {
        String n = name == null ? "" : name.toLowerCase(Locale.US);
        if (n.endsWith(".doc") || n.endsWith(".docx") || n.endsWith(".wps")) {
            return R.drawable.oa_mail_icon_word;
        } else if (n.endsWith(".xls") || n.endsWith(".xlsx") || n.endsWith(".et")) {
            return R.drawable.oa_mail_icon_excel;
        } else if (n.endsWith(".ppt") || n.endsWith(".pptx") || n.endsWith(".dps")) {
            return R.drawable.oa_mail_icon_ppt;
        } else if (n.endsWith(".pdf")) {
            return R.drawable.oa_mail_icon_pdf;
        } else if (n.endsWith(".txt") || n.endsWith(".log")) {
            return R.drawable.oa_mail_icon_txt;
        } else if (n.endsWith(".zip") || n.endsWith(".rar") || n.endsWith(".7z")) {
            return R.drawable.oa_mail_icon_zip;
        } else if (n.endsWith(".jpg") || n.endsWith(".jpeg") || n.endsWith(".png") || n.endsWith(".gif")
                || n.endsWith(".bmp")) {
            return R.drawable.oa_mail_icon_image;
        } else if (n.endsWith(".mp4") || n.endsWith(".3gp") || n.endsWith(".avi") || n.endsWith(".mov")) {
            return R.drawable.oa_mail_icon_video;
        }
        return R.drawable.oa_mail_icon_unknown;
    }

    /** Deletes a file or a whole folder; true when it is gone. */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        return file.delete();
    }

    /** Deletes what a folder holds, keeping the folder. */
    public static void deleteFiles(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
    }

    /** Deletes the files of a folder whose names end with "." + ending. */
    public static void deleteAllFile(File dir, String ending) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isFile() && child.getName().toLowerCase(Locale.US).endsWith("." + ending)) {
                    child.delete();
                }
            }
        }
    }

    /** Deletes every file of a folder and its sub-folders, keeping the folders. */
    public static void deleteAllFile(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteAllFile(child);
                } else {
                    child.delete();
                }
            }
        }
    }

    public static void CopyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        out.flush();
    }

    private static boolean copy(File from, File to) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(from);
            out = new FileOutputStream(to);
            CopyStream(in, out);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException ignored) {
            }
        }
    }

    /** Copies a file into the sub-folder folder of the base folder under the name name. */
    public static boolean copyFile(String from, String folder, String name) {
        File target = new File(dir(getBasePath(), folder), new File(name).getName());
        return copy(new File(from), target);
    }

    /** Copies the file from to the path to. */
    public static boolean toCopyFile121(String from, String to) {
        return copy(new File(from), new File(to));
    }

    /** The whole text of a file (UTF-8). */
    public static String readStringFromFile(String path) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
        try {
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(line);
            }
            return sb.toString();
        } finally {
            reader.close();
        }
    }

    /** The path of this user's new avatar picture. */
    public static String createMyAvatar(String userId) {
        return new File(dir(getBasePath(), "avatar"), userId + "_" + System.currentTimeMillis() + ".jpg")
                .getAbsolutePath();
    }

    /** The file name in the folder folder (made when missing). */
    public static File createFile(String name, String folder) {
        return new File(dir(new File(folder), "."), name);
    }

    /** The file of a text note, in the notes folder that TextWebActivity reads. */
    public static File createNoteFile(String name) {
        return new File(dir(getBasePath(), "note"), name);
    }

    /** Writes text to the file at path, in UTF-8, over what it held. */
    public static void writeStringToFile(String path, String text) throws IOException {
        OutputStream out = new FileOutputStream(path);
        try {
            out.write(text.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }
}
