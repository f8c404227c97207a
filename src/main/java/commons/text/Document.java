package commons.text;

import androidx.annotation.Keep;

/**
 * A Scintilla document handle. It holds one reference on the native document until release.
 */
public final class Document {
    /**
     * The native document pointer; 0 once released.
     */
    public long pointer;

    public Document(long pointer) {
        this.pointer = pointer;
    }

    /**
     * Drops this handle's reference. A second call does nothing.
     */
    public void release() {
        if (pointer != 0) {
            release0(pointer);
            pointer = 0;
        }
    }

    @Keep
    private static native void release0(long pointer);
}
