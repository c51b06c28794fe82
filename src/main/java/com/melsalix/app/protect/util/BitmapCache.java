/*
 * Keeps bitmaps in one process-wide LRU cache keyed by string, sized in kilobytes to a quarter of
 * the maximum heap; the static block builds the cache when the class is first used, so put and get
 * can call it at once.
 */
package com.melsalix.app.protect.util;

import android.graphics.Bitmap;
import android.util.LruCache;

public class BitmapCache {
    static {
        initCache();
    }

    private static LruCache<String, Bitmap> cache;
    private static long maxMemoryKb;

    private static void initCache() {

        maxMemoryKb = Runtime.getRuntime().maxMemory()/1024;
        // a quarter of the available heap, in kilobytes
        int cacheSize = (int) (maxMemoryKb / 4);
        cache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Entry weight is in kilobytes, the same unit as the limit; a 192x192 ARGB_8888
                // bitmap gives 768 row bytes × 192 / 1024 = 144.
                return value.getRowBytes() * value.getHeight() / 1024;
            }

            @Override
            protected void entryRemoved(boolean evicted, String key,
                                        Bitmap oldValue, Bitmap newValue) {
            }
        };
    }

    public static void put(String key, Bitmap bitmap) {
        if (bitmap != null) {
            cache.put(key, bitmap);
        }
    }

    public static Bitmap get(String key) {
        if (key != null)
            return cache.get(key);
        else
            return null;
    }
}
