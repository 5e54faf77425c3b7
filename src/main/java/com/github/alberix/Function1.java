package com.github.alberix;

/**
 * A function of one argument
 */
public interface Function1<T, R> {
    R apply(T t);
}
