package org.tallafen.node;

/**
 * Told the bytes copied so far; returning false stops the copy.
 */
public interface CopyProgressCallback {

    boolean onProgress(long bytes);
}
