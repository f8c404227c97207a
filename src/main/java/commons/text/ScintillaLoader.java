package commons.text;

import androidx.annotation.Keep;

/**
 * The native loader from SCI_CREATELOADER. A writer fills it with the document's bytes and
 * TextView.toDocument turns it into a Document.
 */
public final class ScintillaLoader {
    /**
     * 0 while every write succeeded, otherwise the first failing status of the native loader.
     */
    public int status;
    public final long pointer;

    public ScintillaLoader(long pointer) {
        this.pointer = pointer;
    }

    /**
     * Appends length bytes from offset. Later writes after a failure are dropped.
     */
    void addData(byte[] data, int offset, int length) {
        if (status == 0) {
            status = addData0(pointer, data, offset, length);
        }
    }

    @Keep
    private static native int addData0(long pointer, byte[] data, int offset, int length);

    /**
     * Converts the loader into a document and returns its pointer, or 0 on failure.
     */
    @Keep
    static native long toDocument0(long pointer);
}
