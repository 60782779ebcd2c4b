package cn.com.quarelor.ldbook.tools;

import com.tencent.mmkv.MMKV;

/**
 * Small counters kept in MMKV (initialised by MyApp), e.g. the number on the launcher badge.
 */
public class SPUtils {
    private static SPUtils instance;
    private final MMKV kv;

    private SPUtils() {
        kv = MMKV.defaultMMKV();
    }

    public static synchronized SPUtils getInstance() {
        if (instance == null) {
            instance = new SPUtils();
        }
        return instance;
    }

    public void encode(String key, int value) {
        kv.encode(key, value);
    }

    public int decodeInt(String key) {
        return kv.decodeInt(key);
    }
}
