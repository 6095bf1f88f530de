/*
 * Lazily created process-wide singleton holding a single-thread executor and a HandlerThread. The
 * executor runs submitted jobs one at a time in submission order, and the HandlerThread starts on
 * the first getLooper call. The class has no method that stops either thread, so both live as long
 * as the process.
 */
package com.lorsavex.sdk.util;

import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One background thread for the SDK's short jobs (snapshots, saved frames) and a looper for
 * handlers that must not run on the main thread.
 */
public class BackgroundExecutor {
    private static BackgroundExecutor instance;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private HandlerThread looperThread;

    public static synchronized BackgroundExecutor getInstance() {
        if (instance == null) {
            instance = new BackgroundExecutor();
        }
        return instance;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }

    public synchronized Looper getLooper() {
        if (looperThread == null) {
            looperThread = new HandlerThread("LYBackground");
            looperThread.start();
        }
        return looperThread.getLooper();
    }
}
