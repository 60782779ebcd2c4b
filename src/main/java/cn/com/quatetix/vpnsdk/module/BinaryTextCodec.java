package cn.com.quatetix.vpnsdk.module;

import android.content.Context;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Pattern;

/**
 * Binary data as text (Base64, one line) and the file helpers of the VPN SDK: reading a small
 * file as text, copying an asset out, file modes, splitting a route entry into its parts.
 */
public class BinaryTextCodec {

    private static final Pattern IPV4 = Pattern.compile(
            "((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }

    /** The parts of a route entry "address[/prefix]": {address} or {address, prefix}; null when empty. */
    public static String[] decodeParts(String route) {
        if (route == null || route.trim().isEmpty()) {
            return null;
        }
        return route.trim().split("/");
    }

    public static boolean isValidIp(String ip) {
        return ip != null && IPV4.matcher(ip).matches();
    }

    /** The file's text, "" when it is missing or empty. */
    public static String readFileText(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return "";
        }
        try (InputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            int n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                off += n;
            }
            return new String(data, 0, off, "UTF-8");
        } catch (Exception e) {
            XLog.e("read " + path + " failed: " + e.getMessage());
            return "";
        }
    }

    public static boolean copyFromAssets(Context context, String assetName, String destPath) {
        File dest = new File(destPath);
        if (dest.getParentFile() != null) {
            dest.getParentFile().mkdirs();
        }
        try (InputStream in = context.getAssets().open(assetName); OutputStream out = new FileOutputStream(dest)) {
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (Exception e) {
            XLog.e("copy asset " + assetName + " failed: " + e.getMessage());
            return false;
        }
    }

    /** Sets read/write/execute for owner and others from an octal mode such as "777". */
    public static boolean setPermissions(String path, String mode) {
        File file = new File(path);
        if (!file.exists() || mode == null || !mode.matches("[0-7]{3}")) {
            return false;
        }
        int owner = mode.charAt(0) - '0';
        int others = mode.charAt(2) - '0';
        boolean ok = file.setReadable((others & 4) != 0, false) && file.setWritable((others & 2) != 0, false)
                && file.setExecutable((others & 1) != 0, false);
        ok &= file.setReadable((owner & 4) != 0, true) || (owner & 4) == 0;
        ok &= file.setWritable((owner & 2) != 0, true) || (owner & 2) == 0;
        ok &= file.setExecutable((owner & 1) != 0, true) || (owner & 1) == 0;
        return ok;
    }

    public static boolean deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        return file.delete();
    }
}
