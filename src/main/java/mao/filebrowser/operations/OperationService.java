package mao.filebrowser.operations;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

import mao.filebrowser.ui.BaseApp;

/**
 * Service that runs file operations and keeps track of the ones
 * that are currently running.
 */
public class OperationService extends Service {

    /** Callback for work once the service is bound. */
    public interface ServiceCallback {
        void onBinder(OperationService service);
    }

    /** Local binder to get the service through. */
    final class LocalBinder extends Binder {
        final OperationService service = OperationService.this;
    }

    /** The bound service, null until the first binding completes. */
    @SuppressLint("StaticFieldLeak")
    static OperationService instance;

    /** Operations that have started and not yet finished. */
    final List<Operation> operations = new ArrayList<>();

    private LocalBinder binder;

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new LocalBinder();
        // Binding to itself sets instance; the anonymous connection is never stored, so it is
        // never unbound and BIND_AUTO_CREATE keeps the service alive.
        bindAndRun(OperationService::onServiceBound);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private static void onServiceBound(OperationService service) {
    }

    /**
     * Binds to the operation service if needed and passes
     * the service to given callback once it is present.
     */
    private static void bindAndRun(final ServiceCallback callback) {
        // While instance is null, every call binds anew, and each callback runs once its own
        // binding connects.
        if (instance == null) {
            BaseApp context = BaseApp.getInstance();
            Intent intent = new Intent(context, OperationService.class);

            context.bindService(intent, new ServiceConnection() {
                @Override
                public final void onServiceConnected(ComponentName name, IBinder service) {
                    // The cast only holds when the service runs in the caller's process, since
                    // only then is the binder passed back this LocalBinder.
                    instance = ((LocalBinder) service).service;
                    if (callback != null) {
                        callback.onBinder(instance);
                    }
                }

                @Override
                public final void onServiceDisconnected(ComponentName name) {
                }
            }, BIND_AUTO_CREATE);
        } else if (callback != null) {
            // Already bound, so the callback runs at once on the calling thread.
            callback.onBinder(instance);
        }
    }

    /**
     * Binds to the operation service and queues given operation on the executor.
     * The service keeps track of the operation while it runs.
     */
    public static <T extends Operation> void enqueue(final Operation<T> operation) {
        bindAndRun(new ServiceCallback() {
            @Override
            public final void onBinder(OperationService service) {
                final OperationCallback callback = operation.callback;
                // Wraps the caller's callback so the service list is updated first; the list then
                // holds the operations between onAdded and onRemoved.
                operation.callback = new OperationCallback() {
                    @Override
                    public final void onAdded(Operation operation) {
                        // Both calls arrive through the operation's handler on the main thread, so
                        // the list is only changed there.
                        if (instance != null) {
                            instance.operations.add(operation);
                        }
                        if (callback != null) {
                            callback.onAdded(operation);
                        }
                    }

                    @Override
                    public final void onRemoved(Operation operation) {
                        if (instance != null) {
                            instance.operations.remove(operation);
                        }
                        if (callback != null) {
                            callback.onRemoved(operation);
                        }
                    }
                };
                OperationExecutor.getInstance().executor.execute(operation);
            }
        });
    }

    /**
     * Linear search; returns null when unbound or when no id matches. The cast is unchecked, so a
     * wrong T fails at the caller.
     */
    public static <T extends Operation> T findOperation(int id) {
        if (instance != null) {
            for (Operation op : instance.operations) {
                //noinspection unchecked
                if (op.operationId == id) return (T) op;
            }
        }
        return null;
    }
}
