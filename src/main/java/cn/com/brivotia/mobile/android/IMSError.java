package cn.com.brivotia.mobile.android;

/**
 * Details of the last failed certificate-store call (code, message, detail), read right after the
 * call that failed.
 */
public class IMSError {
    public static int errCode;
    public static String errMessage;
    public static String errDetail;

    static void set(int code, String message, String detail) {
        errCode = code;
        errMessage = message;
        errDetail = detail;
    }
}
