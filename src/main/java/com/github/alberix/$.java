/*
 * Runs a no-argument function once after a delay in milliseconds, on one shared daemon thread. It
 * returns a future that holds the result and can cancel the run before it starts.
 */
package com.github.alberix;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * JavaScript-like timers: a function runs once, after a delay, on a timer thread of its own
 */
public final class $ {

    /**
     * One thread serves every timeout, so a long function delays those due after it. Being a
     * daemon, the thread does not keep the JVM alive.
     */
    private static final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "alberix-timer");
            thread.setDaemon(true);
            return thread;
        }
    });

    private $() {
    }

    public static <T> ScheduledFuture<T> setTimeout(final Function<T> function, long delayInMili) {
        return timer.schedule(new Callable<T>() {
            @Override
            public T call() {
                return function.apply();
            }
        }, delayInMili, TimeUnit.MILLISECONDS);
    }

    /**
     * Cancels without interrupting: a function already running finishes, and one not yet started
     * never runs.
     */
    public static void clearTimeout(ScheduledFuture<?> timeoutId) {
        timeoutId.cancel(false);
    }
}
