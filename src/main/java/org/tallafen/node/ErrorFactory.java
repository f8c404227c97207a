/*
 * Builds, without throwing them, the exceptions for a null argument, a path that isn't an ancestor
 * and a non-local host; callers throw what it returns.
 */
package org.tallafen.node;

import java.io.IOException;

/**
 * The exceptions that path handling throws.
 */
public final class ErrorFactory {

    private ErrorFactory() {
    }

    public static NullPointerException nullArgument(String name) {
        return new NullPointerException(name + " must not be null");
    }

    public static IllegalArgumentException notAncestor(VfsPath target) {
        return new IllegalArgumentException(target + " is not an ancestor");
    }

    public static IOException notLocal(String protocol) {
        return new IOException("Only a local host is supported by " + protocol);
    }
}
