/*
 * Lets MMKV run under Robolectric without its native store. initialize only records and returns
 * the "mmkv" path under the files dir, and defaultMMKV hands out one shared MMKV. Ints passed to
 * encode are kept in a map in memory, where decodeInt reads them back.
 */
package cn.com.quarelor.gctx.shadows;

import android.content.Context;
import com.tencent.mmkv.MMKV;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The host's part of MMKV under Robolectric: its native store can't load on the JVM, so values stay in memory. */
@Implements(MMKV.class)
public class ShadowMMKV {
    private static String root;
    private static MMKV defaultInstance;
    private final Map<String, Integer> ints = new HashMap<>();

    @Implementation
    protected static String initialize(Context context) {
        root = new File(context.getFilesDir(), "mmkv").getAbsolutePath();
        return root;
    }

    @Implementation
    protected static MMKV defaultMMKV() {
        if (defaultInstance == null) {
            // Built once through MMKV's long-argument constructor with 1L. Later calls return this
            // same object, so anything encoded through it stays readable.
            defaultInstance = ReflectionHelpers.callConstructor(MMKV.class, ClassParameter.from(long.class, 1L));
        }
        return defaultInstance;
    }

    @Implementation
    protected boolean encode(String key, int value) {
        ints.put(key, value);
        return true;
    }

    @Implementation
    protected int decodeInt(String key) {
        Integer v = ints.get(key);
        // A key that was never encoded reads as 0.
        return v == null ? 0 : v;
    }
}
