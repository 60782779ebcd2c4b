/*
 * Keeps the ids of read notices in one lazily created instance: the set is loaded from the
 * preferences once, when the instance is built, and is then written back whole after each new id
 * or removed by clearAll. Every method that reads or changes the set is synchronized.
 */
package cn.com.quarelor.oa.tools;

import android.content.Context;
import android.content.SharedPreferences;

import cn.com.quarelor.oa.activity.MyOAApp;

import java.util.HashSet;
import java.util.Set;

/**
 * The notices the user has opened (by notice id), kept in the preferences so that the list shows
 * them as read.
 */
public class OACache {

    private static final String PREFS = "oa_read_cache";
    private static final String KEY = "read_ids";
    private static OACache instance;
    private final Set<String> readIds = new HashSet<String>();

    private OACache() {
        // MyOAApp's application must be available before the first getInstance call, because
        // prefs() reads from it.
        readIds.addAll(prefs().getStringSet(KEY, new HashSet<String>()));
    }

    public static synchronized OACache getInstance() {
        if (instance == null) {
            instance = new OACache();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return MyOAApp.getInstance().getAPP().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public synchronized void addCache(String id) {
        if (id != null && readIds.add(id)) {
            // add returns false for a null or repeated id, so nothing is written then. A new
            // HashSet copy is stored so that later changes to readIds do not reach the stored
            // value.
            prefs().edit().putStringSet(KEY, new HashSet<String>(readIds)).apply();
        }
    }

    public synchronized boolean hadRead(String id) {
        return id != null && readIds.contains(id);
    }

    public synchronized void clearAll() {
        readIds.clear();
        prefs().edit().remove(KEY).apply();
    }
}
