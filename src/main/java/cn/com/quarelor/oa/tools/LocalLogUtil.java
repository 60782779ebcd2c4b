package cn.com.quarelor.oa.tools;

/**
 * Keeps the login requests the app made, in the local log files.
 */
public class LocalLogUtil {

    public static void saveTrue2SD(String text) {
        LogsUtil.saveLog("login: " + text);
    }
}
