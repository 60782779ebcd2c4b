package cn.com.quarelor.oa.tools;

/**
 * The app's settings: server addresses, the tab layout and the feature flags.
 */
public interface IConfig {

    String getByKey(String key);

    int getByKey(String key, int fault);

    void putByKey(String key, String value);
}
