package com.github.alberix;

import java.util.HashMap;
import java.util.Map;

/**
 * A function decorator that caches the result of the decorated function
 *
 * WARNING: Provided implementation can be unsafe in the case where the method being memoized has side effects.
 * No protection is provided for mutations to the params and or the return value.
 */
public abstract class MemoizeFunction1<T> implements Function1<T, T> {

    /**
     * Keys need consistent equals and hashCode, and entries are never evicted, so the cache grows
     * with every distinct argument.
     */
    private final Map<T, T> cache = new HashMap<T, T>();

    @Override
    public T apply(T t) {
        // Checking containsKey rather than testing get for null means a null result from calc is
        // cached too, so calc runs once per key.
        if(!cache.containsKey(t)){
            cache.put(t, calc(t));
        }
        return cache.get(t);
    }

    public abstract T calc(T t);
}
