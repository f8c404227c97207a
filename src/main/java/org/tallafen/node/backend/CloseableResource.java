/*
 * Marker type adding nothing to Closeable; implementers supply only close().
 */
package org.tallafen.node.backend;

import java.io.Closeable;

public interface CloseableResource extends Closeable {
}
