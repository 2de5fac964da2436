/*
 * Stand-in for the support library's shrunk name android.support.a.d.f: support-v4's LruCache
 * under the short member names that the app's caches call.
 */
package android.support.a.d;

import android.support.v4.util.LruCache;

public class f<K, V> extends LruCache<K, V> {

    public f(int maxSize) {
        super(maxSize);
    }

    /** get */
    public final V a(K key) {
        return get(key);
    }

    /** put */
    public final V a(K key, V value) {
        return put(key, value);
    }

    /** evictAll */
    public final void a() {
        evictAll();
    }
}
