package cn.com.quarelor.ldbook.gesturelogin.utils;

/**
 * Keys of the gesture lock's values in CacheUtils.
 */
public class MyConst {
    /** Whether the gesture lock is switched on. */
    public static final String GESTRUE_IS_LIVE = "gestrue_is_live";
    /** The gesture password. */
    public static final String GESTRUE_PWD_KEY = "gestrue_pwd_key";
    /** Whether a gesture password was ever set. */
    public static final String GESTRUE_HAS_INPUT_PWD = "gestrue_has_input_pwd";
    /** When the app last went to the background (yyyy-MM-dd HH:mm:ss). */
    public static final String NOW_TIME = "now_time";
    /** Whether the device id is taken from ANDROID_ID. */
    public static final String MACADDRESS_ANDROID_ID = "macaddress_android_id";
}
