package mao.filebrowser.operations;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.databinding.BaseObservable;

import java.io.IOException;

/**
 * Base class for all file operations.
 * Execute the operation by passing this runnable into the
 * {@link java.util.concurrent.Executor#execute(Runnable)}.
 */
public abstract class Operation<T extends Operation>
        extends BaseObservable
        implements Runnable {

    public interface ClickListener {
        void onClick(Operation operation);
    }

    /** The operation started running. */
    private static final int MSG_OPERATION_ADDED = 0;
    /** The operation finished running. */
    private static final int MSG_OPERATION_REMOVED = 1;
    /** Progress of the operation changed. */
    private static final int MSG_PROGRESS = 2;
    /** Title of the operation changed. */
    private static final int MSG_TITLE = 3;
    /** Subtitle of the operation changed. */
    private static final int MSG_SUBTITLE = 4;
    /** Detail of the operation changed. */
    private static final int MSG_DETAIL = 5;
    /** Footer of the operation changed. */
    private static final int MSG_FOOTER = 6;
    /** State of the operation changed to given argument. */
    private static final int MSG_OPERATION_STATE = 100;

    /** Delivers the changes of this operation on the main thread. */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_OPERATION_STATE:
                    notifyPropertyChanged(22);
                    break;
                case MSG_OPERATION_ADDED:
                    //noinspection unchecked
                    if (callback != null) callback.onAdded((T) Operation.this);
                    break;
                case MSG_OPERATION_REMOVED:
                    //noinspection unchecked
                    if (callback != null) callback.onRemoved((T) Operation.this);
                    break;
                case MSG_PROGRESS:
                    // Repeated progress values are dropped, so bound views only refresh on a
                    // change.
                    if (progress != msg.arg1) {
                        progress = msg.arg1;
                        notifyPropertyChanged(90);
                    }
                    break;
                case MSG_TITLE:
                    title = (String) msg.obj;
                    notifyPropertyChanged(62);
                    break;
                case MSG_SUBTITLE:
                    subtitle = (String) msg.obj;
                    notifyPropertyChanged(64);
                    break;
                case MSG_DETAIL:
                    detail = (String) msg.obj;
                    notifyPropertyChanged(66);
                    break;
                case MSG_FOOTER:
                    footer = (String) msg.obj;
                    notifyPropertyChanged(57);
            }
        }
    };

    /** Listens for operation add/remove events. */
    public OperationCallback<T> callback;

    /** Last assigned operation id. */
    private static int idCounter;
    /** Id of this operation, used for equality and hashing. */
    public int operationId = nextOperationId();
    /** Listener of clicks. */
    public ClickListener clickListener;
    /** Current execution state of the operation. */
    public volatile OperationState state = OperationState.READY;
    /** Current progress state of the operation. */
    public int progress;

    /** Title of the operation. */
    public String title;
    /** Subtitle of the operation. */
    public String subtitle;
    /** Detail of the operation. */
    public String detail;
    /** Footer of the operation. */
    public String footer;
    /** Last error that occurred while running the operation. */
    public volatile Exception error;

    @Override
    public final void run() {
        // Lowers the worker thread's priority so the main thread is favoured.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        setState(OperationState.RUNNING);
        // Sent after RUNNING is set and before the final state; all these messages go through the
        // same handler, so they arrive in this order.
        handler.sendEmptyMessage(MSG_OPERATION_ADDED);

        try {
            execute();

        } catch (Exception ex) {
            // Only Exception is caught; anything else propagates after the finally block, and no
            // removed message is sent.
            error = ex;

        } finally {
            // FAILED exactly when error is non-null at this point, otherwise COMPLETE.
            setState(error != null ? OperationState.FAILED : OperationState.COMPLETE);
        }
        handler.sendEmptyMessage(MSG_OPERATION_REMOVED);
    }

    /** Returns the kind of this operation, one of the {@link OperationType} constants. */
    public abstract int getType();

    /** Cancels this operation. */
    public abstract void cancel();

    /** Override this method to perform the action of the file-operation. */
    protected abstract void execute() throws IOException, OperationInterruptException;

    /** Submits the new progress of this operation. */
    public final void sendProgress(int progress) {
        // May be called from any thread; the field itself is only written on the main thread when
        // the message is handled.
        Message message = handler.obtainMessage(MSG_PROGRESS);
        message.arg1 = progress;
        message.sendToTarget();
    }

    /** Submits the new title of this operation. */
    public final void sendTitle(String title) {
        Message message = handler.obtainMessage(MSG_TITLE);
        message.obj = title;
        message.sendToTarget();
    }

    /** Submits the new subtitle of this operation. */
    public final void sendSubtitle(String subtitle) {
        Message message = handler.obtainMessage(MSG_SUBTITLE);
        message.obj = subtitle;
        message.sendToTarget();
    }

    /** Submits new details on this operation. */
    public final void sendDetail(String detail) {
        Message message = handler.obtainMessage(MSG_DETAIL);
        message.obj = detail;
        message.sendToTarget();
    }

    /** Sets the state of the operation. */
    private void setState(OperationState state) {
        // A message is only posted on a real change, so listeners never get the same state twice
        // in a row.
        if (this.state != state) {
            this.state = state;
            Message message = handler.obtainMessage(MSG_OPERATION_STATE);
            message.obj = state;
            message.sendToTarget();
        }
    }

    @Override
    public boolean equals(Object o) {
        // Equality and hash use only operationId, so removing from the service list matches by id.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Operation that = (Operation) o;
        return operationId == that.operationId;
    }

    @Override
    public int hashCode() {
        return operationId;
    }

    /**
     * Synchronized so operations built on different threads never share an id; ids start at 1.
     */
    private static synchronized int nextOperationId() {
        return ++idCounter;
    }
}
