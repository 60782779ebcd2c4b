package cn.com.quarelor.spbook;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "cn.com.quarelor.gctx";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ntccq";
  public static final int VERSION_CODE = 45;
  public static final String VERSION_NAME = "1.45";
}
