/*
 * Decodes little-endian values from a stream, one byte at a time through readByte, which turns end
 * of stream into EOFException. Strings are an int length followed by UTF-8 bytes. Every
 * IOException escapes unchecked through sneakyThrow.
 */
package bridetro.io;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads the root file server's little-endian wire values. Read failures are thrown as IOException
 * without being declared; only close declares it.
 */
public final class LittleEndianInput {
    private final InputStream in;

    public LittleEndianInput(InputStream in) {
        this.in = in;
    }

    public int readByte() {
        try {
            int b = in.read();
            if (b < 0) {
                throw new EOFException();
            }
            return b;
        } catch (IOException e) {
            throw LittleEndianOutput.sneakyThrow(e);
        }
    }

    public boolean readBoolean() {
        return readByte() != 0;
    }

    public short readShort() {
        // Java evaluates operands left to right, so the first byte is the low one: 0x34 then 0x12
        // gives 0x1234. The cast makes 0xFF 0xFF read as -1.
        return (short) (readByte() | readByte() << 8);
    }

    public int readInt() {
        return readByte() | readByte() << 8 | readByte() << 16 | readByte() << 24;
    }

    public long readLong() {
        // Masking the low int stops its sign from filling the high 32 bits.
        return (readInt() & 0xffffffffL) | (long) readInt() << 32;
    }

    /**
     * An int byte count, then UTF-8 bytes; a count of -1 stands for null.
     */
    public String readUTF() {
        int length = readInt();
        if (length < 0) {
            return null;
        }
        byte[] bytes = new byte[length];
        // read may return fewer bytes than asked for, so the loop repeats until length bytes are
        // in.
        for (int off = 0; off < length; ) {
            int n = read(bytes, off, length - off);
            if (n < 0) {
                throw LittleEndianOutput.sneakyThrow(new EOFException());
            }
            off += n;
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public int read(byte[] buffer, int offset, int length) {
        try {
            return in.read(buffer, offset, length);
        } catch (IOException e) {
            throw LittleEndianOutput.sneakyThrow(e);
        }
    }

    public void close() throws IOException {
        in.close();
    }
}
