package com.lanvavo.cache;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.RemovalCause;
import com.google.common.cache.RemovalNotification;

import java.util.concurrent.TimeUnit;

/**
 * A cache bounded by the summed weight of its entries (see {@link #weigh}) whose entries expire a
 * fixed time after they were stored. Subclasses hear of every removal through {@link #onRemoval}.
 */
public abstract class WeightedCache<K, V> {

    private final Cache<K, V> cache;

    /** The value being stored by the current thread's put, handed to onRemoval on a replace. */
    private final ThreadLocal<V> replacing = new ThreadLocal<>();

    protected WeightedCache(int maxWeight, long expireMs) {
        this.cache = CacheBuilder.newBuilder()
                .maximumWeight(maxWeight)
                .weigher(this::weigh)
                .expireAfterWrite(expireMs, TimeUnit.MILLISECONDS)
                .removalListener(this::removed)
                .build();
    }

    /** The weight of one entry; the cache holds entries of at most maxWeight in total. */
    protected abstract int weigh(K key, V value);

    /**
     * Called after an entry left the cache. isControlledRemoval is true for {@link #remove},
     * {@link #clear} and replacement by {@link #put} (then newValue is the new value), false when
     * the entry was evicted for weight or age.
     */
    protected void onRemoval(boolean isControlledRemoval, K key, V oldValue, V newValue) {
    }

    private void removed(RemovalNotification<K, V> notification) {
        V newValue = notification.getCause() == RemovalCause.REPLACED ? replacing.get() : null;
        onRemoval(!notification.wasEvicted(), notification.getKey(), notification.getValue(), newValue);
    }

    /** The value stored under key, or null. */
    public V get(K key) {
        return cache.getIfPresent(key);
    }

    public void put(K key, V value) {
        replacing.set(value);
        try {
            cache.put(key, value);
        } finally {
            replacing.remove();
        }
    }

    public void remove(K key) {
        cache.invalidate(key);
    }

    public void clear() {
        cache.invalidateAll();
    }
}
