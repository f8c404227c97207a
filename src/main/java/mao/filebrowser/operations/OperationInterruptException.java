package mao.filebrowser.operations;

/**
 * Thrown from {@link Operation#execute()} when the operation was cancelled; the operation then
 * ends as FAILED.
 */
public class OperationInterruptException extends Exception {

    public OperationInterruptException(String message) {
        super(message);
    }
}
