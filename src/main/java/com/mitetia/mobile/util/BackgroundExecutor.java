/*
 * Runs tasks after a delay on a shared pool of two daemon threads, which do not keep the process
 * alive.
 */
package com.mitetia.mobile.util;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 后台工作线程
 */
public class BackgroundExecutor {
    private static final ScheduledExecutorService EXECUTOR = Executors.newScheduledThreadPool(2, runnable -> {
        Thread thread = new Thread(runnable, "background-executor");
        thread.setDaemon(true);
        return thread;
    });

    public static void execute(Runnable runnable, int delayMills) {
        // A delay of 0 runs as soon as a thread is free; at most two tasks run at once and the
        // rest wait.
        EXECUTOR.schedule(runnable, delayMills, TimeUnit.MILLISECONDS);
    }
}
