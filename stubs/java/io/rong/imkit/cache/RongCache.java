// Stand-in for the IM UI kit's RongCache: a least-recently-used cache of a fixed size.
package io.rong.imkit.cache;

import android.util.LruCache;

public class RongCache<K, V> extends LruCache<K, V> {
    public RongCache(int maxSize) { super(maxSize); }
}
