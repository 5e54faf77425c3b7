package com.github.alberix;

/**
 * A function of no arguments
 */
public interface Function<T> {
    T apply();
}
