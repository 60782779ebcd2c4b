/*
 * Loads the properties file once, on the first lookup, into a static Properties shared by every
 * instance, using the Context of whichever instance looks first; putByKey changes only that shared
 * copy. A read failure throws IllegalStateException and caches nothing, so the next lookup tries
 * again.
 */
package cn.com.quarelor.oa.tools;

import android.content.Context;
import android.text.TextUtils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * Reads the settings from assets/config.properties (UTF-8). Values put at run time stay in memory
 * for the life of the process, over the file's.
 */
public class ConfigProperties implements IConfig {
    private static final String FILE = "config.properties";
    private static Properties properties;
    private final Context context;

    public ConfigProperties(Context context) {
        this.context = context;
    }

    private Properties load() {
        if (properties == null) {
            Properties p = new Properties();
            try (InputStream in = context.getAssets().open(FILE)) {
                p.load(new InputStreamReader(in, "UTF-8"));
            } catch (Exception e) {
                throw new IllegalStateException("can't read assets/" + FILE, e);
            }
            properties = p;
        }
        return properties;
    }

    @Override
    public String getByKey(String key) {
        // A missing key gives "", never null.
        return load().getProperty(key, "");
    }

    @Override
    public int getByKey(String key, int fault) {
        // Example: " 42 " gives 42, while an empty value, a missing key or "4x" all give fault.
        String value = getByKey(key).trim();
        if (TextUtils.isEmpty(value)) {
            return fault;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fault;
        }
    }

    @Override
    public void putByKey(String key, String value) {
        load().setProperty(key, value);
    }
}
