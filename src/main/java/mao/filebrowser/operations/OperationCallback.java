package mao.filebrowser.operations;

/**
 * Delivered through the operation's handler, with onAdded always before onRemoved.
 */
public interface OperationCallback<T extends Operation> {

    /** Called on the main thread once the operation starts running. */
    void onAdded(T operation);

    /** Called on the main thread once the operation has finished. */
    void onRemoved(T operation);
}
