package cn.com.quarelor.oa.tools;

import java.security.MessageDigest;

/**
 * MD5 of a text as 32 lower-case hex digits (used for cache file names and item ids).
 */
public class Md5 {

    public static String encode(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest((text == null ? "" : text).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
