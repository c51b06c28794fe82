// Stand-in for the support library's LruCache (short name g): hands on to android.util.LruCache.
package android.support.v4.g;

import android.util.LruCache;

public class g<K, V> {

    private final LruCache<K, V> cache;

    public g(int maxSize) {
        cache = new LruCache<K, V>(maxSize) {
            @Override
            protected int sizeOf(K key, V value) {
                return b(key, value);
            }

            @Override
            protected void entryRemoved(boolean evicted, K key, V oldValue, V newValue) {
                a(evicted, key, oldValue, newValue);
            }
        };
    }

    /** The size of an entry, in the units of maxSize; 1 by default. */
    protected int b(K key, V value) {
        return 1;
    }

    /** Called when an entry is evicted, removed or replaced. */
    protected void a(boolean evicted, K key, V oldValue, V newValue) {
    }

    /** Puts; returns the previous value or null. */
    public final V a(K key, V value) {
        return cache.put(key, value);
    }

    /** Gets, or null. */
    public final V a(K key) {
        return cache.get(key);
    }
}
