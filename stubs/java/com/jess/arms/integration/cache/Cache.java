/* Stand-in for MVPArms (com.jess.arms): a key/value store. */
package com.jess.arms.integration.cache;

public interface Cache<K, V> {
    V get(K key);

    /** Returns the value previously stored under {@code key}, or null. */
    V put(K key, V value);

    V remove(K key);
}
