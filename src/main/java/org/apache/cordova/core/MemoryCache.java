/*
 * Process-wide singleton, created lazily under a lock in getInstance. It wraps an LruCache whose
 * budget and entry sizes are both counted in kilobytes.
 */
package org.apache.cordova.core;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * 图片内存缓存，以图片地址为键，最多占用可用内存的八分之一，超出时丢弃最久未用的图片
 */
public class MemoryCache {

    private static MemoryCache instance;

    private final LruCache<String, Bitmap> cache;

    private MemoryCache() {
        // For example, a 256 MB heap limit gives 262144 KB / 8 = 32768 KB.
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        cache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Rounded down to KB but never below 1, so even a tiny bitmap uses budget.
                return Math.max(1, bitmap.getByteCount() / 1024);
            }
        };
    }

    public static synchronized MemoryCache getInstance() {
        if (instance == null) {
            instance = new MemoryCache();
        }
        return instance;
    }

    public Bitmap get(String url) {
        // LruCache throws on a null key or value, so nulls are turned into a miss or a no-op here.
        return url == null ? null : cache.get(url);
    }

    public void put(String url, Bitmap bitmap) {
        if (url != null && bitmap != null) {
            cache.put(url, bitmap);
        }
    }
}
