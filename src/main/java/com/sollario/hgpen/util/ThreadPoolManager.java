/*
 * Two shared background pools: the normal pool for database work, zipping and other short tasks,
 * one at a time in the order given (a page is saved before the zip of the database that follows
 * it), and the download pool for file downloads. Their threads are daemon threads, so an idle pool
 * never keeps the process alive.
 */
package com.sollario.hgpen.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPoolManager {

    private static final ExecutorService normalPool = Executors.newFixedThreadPool(1, factory("normal-pool"));
    private static final ExecutorService downloadPool = Executors.newFixedThreadPool(2, factory("download-pool"));

    public static ExecutorService getNormalPool() {
        return normalPool;
    }

    public static ExecutorService getDownloadPool() {
        return downloadPool;
    }

    private static ThreadFactory factory(final String name) {
        final AtomicInteger count = new AtomicInteger();
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, name + "-" + count.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        };
    }
}
