package org.tallafen.node;

/**
 * Bits of FileBackend.getKind().
 */
public final class FileKind {
    /**
     * Set by backends that reach their files over the network.
     */
    public static final int REMOTE = 8;

    private FileKind() {
    }

    public static boolean isContainer(int kind) {
        return (kind & REMOTE) != 0;
    }
}
