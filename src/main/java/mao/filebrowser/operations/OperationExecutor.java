package mao.filebrowser.operations;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class OperationExecutor {

    private final static TimeUnit keepAliveUnit = TimeUnit.SECONDS;
    /** Number of threads, one per available processor. */
    private static int poolSize = Runtime.getRuntime().availableProcessors();

    /** Instance of the executor. */
    private static volatile OperationExecutor instance;

    /** The instance of this executor. */
    public static OperationExecutor getInstance() {
        // Double-checked locking; instance is volatile so other threads see a fully built
        // executor.
        if (instance == null) {
            synchronized (OperationExecutor.class) {
                if (instance == null) {
                    instance = new OperationExecutor();
                }
            }
        }
        return instance;
    }

    /** Threadpool executor to dispatch the runnable. */
    final ThreadPoolExecutor executor;

    /** Queue of operations waiting for a free thread. */
    private final LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>();

    private OperationExecutor() {
        // Core and maximum size are both poolSize with an unbounded queue, so at most poolSize
        // operations run and the rest wait; the one-second keep-alive only applies above core
        // size.
        this.executor = new ThreadPoolExecutor(poolSize, poolSize, 1, keepAliveUnit, workQueue);
    }
}
