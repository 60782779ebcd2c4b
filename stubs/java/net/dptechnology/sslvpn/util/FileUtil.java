/*
 * Stand-in for the SSL VPN client's file helper (net.dptechnology.sslvpn.util, not served by any
 * registry): writes text to a file in a folder, made if missing, appending or replacing.
 */
package net.dptechnology.sslvpn.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class FileUtil {

    public static boolean writeToFile(String dir, String fileName, String text, String charset, boolean append) {
        File folder = new File(dir);
        if (!folder.exists() && !folder.mkdirs()) {
            return false;
        }
        try (Writer w = new OutputStreamWriter(new FileOutputStream(new File(folder, fileName), append), charset)) {
            w.write(text);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
