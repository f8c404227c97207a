package bridetro.io;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes the root file server's little-endian wire values. Write failures are thrown as
 * IOException without being declared; only close declares it.
 */
public final class LittleEndianOutput {
    private final OutputStream out;

    public LittleEndianOutput(OutputStream out) {
        this.out = out;
    }

    public void write(int b) {
        try {
            out.write(b);
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    public void write(byte[] buffer, int offset, int length) {
        try {
            out.write(buffer, offset, length);
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    public void writeByte(int b) {
        write(b);
    }

    public void writeShort(int v) {
        write(v);
        write(v >> 8);
    }

    public void writeInt(int v) {
        writeShort(v);
        writeShort(v >> 16);
    }

    public void writeLong(long v) {
        writeInt((int) v);
        writeInt((int) (v >> 32));
    }

    /**
     * An int byte count, then UTF-8 bytes; null is written as the count -1.
     */
    public void writeUTF(String s) {
        if (s == null) {
            writeInt(-1);
            return;
        }
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        writeInt(bytes.length);
        write(bytes, 0, bytes.length);
    }

    public void flush() {
        try {
            out.flush();
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    public void close() throws IOException {
        out.close();
    }

    @SuppressWarnings("unchecked")
    static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
