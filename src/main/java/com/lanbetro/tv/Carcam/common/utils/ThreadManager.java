/*
 * Keeps one process-wide ThreadPoolProxy behind a synchronized lazy getter, and the proxy builds
 * its ThreadPoolExecutor only when the first job arrives. execute and submit hand jobs to that
 * executor, and cancel pulls waiting jobs off its queue. shutdown drops the executor, so the next
 * job builds a fresh one with the same sizes.
 */
package com.lanbetro.tv.Carcam.common.utils;

import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The app's shared thread pool for short background jobs (requests, file work).
 */
public class ThreadManager {

    private static ThreadPoolProxy sPoolProxy;

    /**
     * The shared pool; made on the first call with these sizes (keepAliveTime in seconds), later
     * calls return the same pool.
     */
    public static synchronized ThreadPoolProxy getInstance(int corePoolSize, int maximumPoolSize, long keepAliveTime) {
        // Sizes given after the proxy exists are ignored, so the first caller fixes them for the
        // whole process.
        if (sPoolProxy == null) {
            sPoolProxy = new ThreadPoolProxy(corePoolSize, maximumPoolSize, keepAliveTime);
        }
        return sPoolProxy;
    }

    public static class ThreadPoolProxy {
        private ThreadPoolExecutor mPool;
        private final int mCorePoolSize;
        private final int mMaximumPoolSize;
        private final long mKeepAliveTime;

        private ThreadPoolProxy(int corePoolSize, int maximumPoolSize, long keepAliveTime) {
            mCorePoolSize = corePoolSize;
            // Raised to the core size when smaller, since ThreadPoolExecutor rejects a maximum
            // below the core; (4, 2) gives a maximum of 4.
            mMaximumPoolSize = Math.max(corePoolSize, maximumPoolSize);
            mKeepAliveTime = keepAliveTime;
        }

        private synchronized ThreadPoolExecutor pool() {
            // Rebuilt when absent or shut down, so jobs sent after shutdown() run on a new
            // executor instead of being refused.
            if (mPool == null || mPool.isShutdown()) {
                mPool = new ThreadPoolExecutor(mCorePoolSize, mMaximumPoolSize, mKeepAliveTime,
                        TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
            }
            return mPool;
        }

        /** Runs the job on the pool; a null job is ignored. */
        public void execute(Runnable runnable) {
            if (runnable == null) {
                return;
            }
            pool().execute(runnable);
        }

        public Future<?> submit(Runnable runnable) {
            if (runnable == null) {
                return null;
            }
            return pool().submit(runnable);
        }

        /** Takes a job that has not started yet off the queue. */
        public void cancel(Runnable runnable) {
            // Removes only jobs still waiting, matched by equals. submit queues a wrapper around
            // the job, so only jobs given to execute can be found this way.
            if (mPool != null && runnable != null) {
                mPool.getQueue().remove(runnable);
            }
        }

        public synchronized void shutdown() {
            if (mPool != null) {
                mPool.shutdown();
                mPool = null;
            }
        }
    }
}
