package mao.filebrowser.operations;

/**
 * Operation.run goes from READY to RUNNING, then COMPLETE or FAILED; it never sets PREPARING.
 */
public enum OperationState {
    /** Operation has been created but has not started yet. */
    READY,
    /** Operation is preparing to execute. */
    PREPARING,
    /** Operation is running. */
    RUNNING,
    /** Operation finished without error. */
    COMPLETE,
    /** Operation finished with an error. */
    FAILED;
}
