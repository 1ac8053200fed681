package cache;

import android.util.LruCache;

/** tas's lookups by window class name (its colour, whether it is an activity); the least recently used goes first. */
public class StringCache extends LruCache<String, Object> {
    public StringCache(int maxSize) {
        super(maxSize);
    }
}
