/*
 * Bundles three executors built once per instance: a two-thread scheduled pool, a three-thread
 * fixed pool exposed as io, and one that runs tasks on the Android main thread.
 */
package mao.fileutils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class AppExecutors {
    public final Executor io;
    public final Executor mainThread;
    public final Executor scheduled;

    /**
     * Posts each runnable through a Handler bound to the main looper, so tasks run on the UI
     * thread in the order they were posted.
     */
    static final class MainThreadExecutor implements Executor {
        private Handler handler=new Handler(Looper.getMainLooper());
        private final CountDownLatch latch=new CountDownLatch(1);

        private MainThreadExecutor() {
        }

        @Override
        public final void execute(Runnable r) {
            this.handler.post(r);
        }

        MainThreadExecutor(byte b) {
            this();
        }
    }

    private AppExecutors(Executor scheduled, Executor diskIO, Executor mainThread) {
        this.scheduled=scheduled;
        this.io=diskIO;
        this.mainThread=mainThread;
    }

    public AppExecutors() {
        // The no-argument constructor is the public entry point.
        this(Executors.newScheduledThreadPool(2), Executors.newFixedThreadPool(3), new MainThreadExecutor((byte) 0));
    }
}
