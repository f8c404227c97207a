/*
 * Ties a backend to its mount handle and a final action, released together on close.
 */
package org.tallafen.node;

import java.io.Closeable;
import java.io.IOException;

import org.tallafen.node.backend.CloseableResource;
import org.tallafen.node.backend.FileBackend;

/**
 * A mounted backend: closing it unmounts it, closes the backend, then runs onClose.
 */
public final class BackendResource implements CloseableResource {
    private final FileBackend backend;
    private final Closeable mountHandle;
    private final Closeable onClose;

    public BackendResource(FileBackend backend, Closeable mountHandle, Closeable onClose) {
        this.backend = backend;
        this.mountHandle = mountHandle;
        this.onClose = onClose;
    }

    @Override
    public void close() throws IOException {
        // Unmounting first stops paths from being routed to a backend that is already closed. If
        // unmounting throws, backend.close is skipped, but the finally still runs onClose and the
        // exception passes on.
        try {
            mountHandle.close();
            backend.close();
        } finally {
            onClose.close();
        }
    }
}
