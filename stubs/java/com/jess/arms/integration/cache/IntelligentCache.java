/* Stand-in for MVPArms (com.jess.arms): a bounded LRU store whose "keep" keys are never evicted. */
package com.jess.arms.integration.cache;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class IntelligentCache<V> implements Cache<String, V> {

    private static final String KEY_KEEP = "Keep=";

    private final Map<String, V> kept = new HashMap<>();
    private final Map<String, V> lru;

    public IntelligentCache(final int maxSize) {
        lru = new LinkedHashMap<String, V>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, V> eldest) {
                return size() > maxSize;
            }
        };
    }

    /** The key under which a value is kept until it is removed explicitly. */
    public static String getKeyOfKeep(String key) {
        return KEY_KEEP + key;
    }

    private static boolean isKept(String key) {
        return key != null && key.startsWith(KEY_KEEP);
    }

    @Override
    public synchronized V get(String key) {
        return isKept(key) ? kept.get(key) : lru.get(key);
    }

    @Override
    public synchronized V put(String key, V value) {
        return isKept(key) ? kept.put(key, value) : lru.put(key, value);
    }

    @Override
    public synchronized V remove(String key) {
        return isKept(key) ? kept.remove(key) : lru.remove(key);
    }
}
