/*
 * Lazily creates one shared instance that holds two fixed-size pools and an executor for the main
 * thread. Pool threads run at background priority and end after 60 s idle, so an idle pool holds
 * no threads. Both queues are unbounded, so a running pool never rejects a task; extra tasks wait
 * in the queue. The main-thread executor posts each runnable to a Handler on the main looper.
 */
package com.syvitro.executor;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shared executors: a pool for background work, a smaller one for light background work, and
 * the main thread.
 */
public class DBExecutorSupplier {
    /**
     * Counted once, when the class loads.
     */
    private static final int NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors();
    private static DBExecutorSupplier sInstance;

    private final ThreadPoolExecutor mForBackgroundTasks;
    private final ThreadPoolExecutor mForLightWeightBackgroundTasks;
    private final Executor mMainThreadExecutor;

    private DBExecutorSupplier() {
        // Twice the core count: on a 4-core device 8 threads here and 4 for the light pool.
        mForBackgroundTasks = newPool(NUMBER_OF_CORES * 2, "db-background");
        mForLightWeightBackgroundTasks = newPool(NUMBER_OF_CORES, "db-light");
        final Handler handler = new Handler(Looper.getMainLooper());
        mMainThreadExecutor = new Executor() {
            @Override
            public void execute(Runnable runnable) {
                handler.post(runnable);
            }
        };
    }

    /**
     * Synchronized so two threads calling it for the first time cannot create two instances.
     */
    public static synchronized DBExecutorSupplier getInstance() {
        if (sInstance == null) {
            sInstance = new DBExecutorSupplier();
        }
        return sInstance;
    }

    public ThreadPoolExecutor forBackgroundTasks() {
        return mForBackgroundTasks;
    }

    public ThreadPoolExecutor forLightWeightBackgroundTasks() {
        return mForLightWeightBackgroundTasks;
    }

    public Executor forMainThreadTasks() {
        return mMainThreadExecutor;
    }

    private static ThreadPoolExecutor newPool(int size, final String name) {
        // Core and maximum sizes are equal, and with an unbounded queue the pool never grows past
        // size; extra work queues instead.
        ThreadPoolExecutor pool = new ThreadPoolExecutor(size, size, 60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            private final AtomicInteger count = new AtomicInteger();

            @Override
            public Thread newThread(final Runnable runnable) {
                return new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Set inside the new thread, since this call changes the priority of the
                        // calling thread.
                        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                        runnable.run();
                    }
                }, name + "-" + count.incrementAndGet());
            }
        });
        // Lets even core threads stop after 60 s idle; the next task starts a new thread.
        pool.allowCoreThreadTimeOut(true);
        return pool;
    }
}
