/*
 * Gives callers one file API backed either by direct local calls or by a request/reply protocol
 * over a Unix-domain socket to a file server. The static socket path picks the backend.
 * getInstance returns the shared local accessor when the path is null, and otherwise a pooled or
 * newly connected remote one. recycle puts a remote accessor back into a one-slot pool or closes
 * it. Each remote call writes an opcode byte and its arguments, flushes, and reads the reply while
 * holding the accessor's lock; a remote stream keeps that lock until closed, so other threads
 * using the same accessor block until then.
 */
package bridetro;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import bridetro.io.LittleEndianInput;
import bridetro.io.LittleEndianOutput;
import bridetro.system.Os;
import bridetro.system.StructStat;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public abstract class FileAccessor implements Closeable {

    /**
     * Path separator.
     */
    static final char separator = File.separatorChar;

    /**
     * Read by getInstance on every call without locking; volatile makes a change from
     * setSocketPath visible to other threads. Null selects the local accessor.
     */
    private static volatile String socketPath;

    /**
     * One-slot pool holding at most one idle remote accessor. getInstance empties it with
     * getAndSet(null), and recycle fills it only when it is empty, so a pooled connection is never
     * handed to two callers at once.
     */
    private static final AtomicReference<FileAccessor> instance
            = new AtomicReference<>(null);

    /**
     * Get the {@link FileAccessor} for current platform from
     * the previously set {@link FileAccessor#setSocketPath(String)}.
     */
    public static FileAccessor getInstance() {
        if (socketPath == null) {
            return LocalFileAccessor.INSTANCE;
        }

        // Taking and clearing the slot in one atomic step means two concurrent callers cannot both
        // receive the pooled connection; the second one opens its own.
        FileAccessor fileAccessor = instance.getAndSet(null);
        if (fileAccessor == null) {
            try {
                // Connects immediately. When the server can't be reached, the caller silently gets
                // the local accessor instead, so an IOException never escapes from here.
                fileAccessor = new RemoteFileAccessor(socketPath);
            } catch (IOException e) {
                fileAccessor = LocalFileAccessor.INSTANCE;
            }
        }
        return fileAccessor;
    }

    /**
     * Set the socket path of the file server. A null value uses local file
     * operations directly.
     */
    public static void setSocketPath(String path) {
        // Only affects later getInstance calls. An accessor already in the pool keeps its
        // connection and can still be handed out after the path changes, while null makes
        // getInstance skip the pool entirely.
        socketPath = path;
    }

    /**
     * Passing the local singleton does nothing because it is never pooled. Otherwise the accessor
     * goes into the empty slot, or is closed with errors ignored if another one already sits
     * there; either way the caller must not use it afterwards.
     */
    public static void recycle(FileAccessor fileAccessor) {
        if (fileAccessor == LocalFileAccessor.INSTANCE) {
            return;
        }
        if (!instance.compareAndSet(null, fileAccessor)) {
            try {
                fileAccessor.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * List of files in the given path.
     *
     * @return empty list if there is an {@link IOException}
     */
    public abstract List<FileEntry> listFiles(String path);

    /**
     * The local implementation follows symbolic links here and lstat does not. The remote one
     * returns null when the server answers false instead of sending an entry.
     */
    public abstract FileEntry stat(String path) throws IOException;

    public abstract FileEntry lstat(String path) throws IOException;

    public abstract boolean createFile(String path) throws IOException;

    public abstract boolean makeDirectories(String path);

    public abstract boolean rename(String from, String to);

    public abstract boolean chmod(String path, int mode) throws IOException;

    public abstract boolean delete(String path);

    public abstract boolean exists(String path) throws IOException;

    public abstract InputStream openInputStream(String path) throws IOException;

    public abstract OutputStream openOutputStream(String path) throws IOException;

    /**
     * Drives one socket connection with single-byte opcodes: 0 list, 1 lstat, 2 stat, 3 create, 4
     * mkdirs, 5 rename, 6 chmod, 8 delete, 10 exists, 11 read, 12 write, 40 flag query. Most
     * replies begin with a boolean.
     */
    public static final class RemoteFileAccessor extends FileAccessor {

        private final LocalSocket socket;
        private final LittleEndianInput in;
        final LittleEndianOutput out;
        /**
         * Serialises whole request/reply exchanges on the socket. It is also handed to the streams
         * from openInputStream and openOutputStream, which release it when they close.
         */
        final Lock lock = new ReentrantLock();

        private RemoteFileAccessor(String socketPath) throws IOException {
            this.socket = new LocalSocket();
            try {
                // Uses the filesystem namespace, so socketPath is the path of a socket file. On
                // failure the socket is closed before rethrowing so its descriptor isn't leaked,
                // and getInstance then falls back to local access.
                this.socket.connect(new LocalSocketAddress(socketPath,
                        LocalSocketAddress.Namespace.FILESYSTEM));
            } catch (IOException e) {
                try {
                    this.socket.close();
                } catch (IOException ignored) {
                }
                throw e;
            }
            this.in = new LittleEndianInput(this.socket.getInputStream());
            this.out = new LittleEndianOutput(this.socket.getOutputStream());
        }

        @Override
        public final List<FileEntry> listFiles(String path) {
            this.lock.lock();
            try {
                this.out.write(0); // listFiles
                this.out.writeUTF(path);
                this.out.flush();
                final List<FileEntry> entries = new ArrayList<>(100);
                // The reply is a run of entries, each preceded by true and the run ended by false;
                // for example true, entry, true, entry, false yields two entries.
                while (this.in.readBoolean()) {
                    entries.add(new FileEntry(this.in));
                }
                return entries;
            } catch (IOException ignored) {
            } finally {
                this.lock.unlock();
            }
            // Reached only after an IOException. Entries read before the error are dropped and the
            // caller sees an empty list, as the base contract states.
            return Collections.emptyList();
        }

        public final FileEntry stat(String path) throws IOException {
            this.lock.lock();
            try {
                this.out.write(2);
                this.out.writeUTF(path);
                this.out.flush();
                // A true flag is followed by one encoded entry. False means no entry follows, and
                // the caller gets null rather than an exception.
                if (this.in.readBoolean()) {
                    return new FileEntry(this.in);
                }
                return null;
            } finally {
                this.lock.unlock();
            }
        }

        public final FileEntry lstat(String path) throws IOException {
            this.lock.lock();
            try {
                // Same exchange and reply shape as stat, differing only in the opcode.
                this.out.write(1);
                this.out.writeUTF(path);
                this.out.flush();
                if (this.in.readBoolean()) {
                    return new FileEntry(this.in);
                }
                return null;
            } finally {
                this.lock.unlock();
            }
        }

        public final boolean createFile(String path) {
            this.lock.lock();
            try {
                this.out.write(3);
                this.out.writeUTF(path);
                this.out.flush();
                return this.in.readBoolean();
            } finally {
                this.lock.unlock();
            }
        }

        public final boolean makeDirectories(String path) {
            this.lock.lock();
            try {
                this.out.write(4);
                this.out.writeUTF(path);
                this.out.flush();
                return this.in.readBoolean();
            } finally {
                this.lock.unlock();
            }
        }

        public final boolean rename(String from, String to) {
            this.lock.lock();
            try {
                this.out.write(5);
                this.out.writeUTF(from);
                // Both paths are sent in order, source first, and the reply is a single success
                // boolean.
                this.out.writeUTF(to);
                this.out.flush();
                return this.in.readBoolean();
            } finally {
                this.lock.unlock();
            }
        }

        public final boolean chmod(String path, int mode) throws IOException {
            this.lock.lock();
            try {
                this.out.write(6);
                this.out.writeUTF(path);
                // The mode goes out as a 4-byte little-endian int after the path.
                this.out.writeInt(mode);
                this.out.flush();
                return this.in.readBoolean();
            } finally {
                this.lock.unlock();
            }
        }

        public final boolean delete(String path) {
            this.lock.lock();
            try {
                this.out.write(8);
                this.out.writeUTF(path);
                this.out.flush();
                return this.in.readBoolean();
            } finally {
                this.lock.unlock();
            }
        }

        public final boolean exists(String path) throws IOException {
            this.lock.lock();
            try {
                this.out.write(10);
                this.out.writeUTF(path);
                this.out.writeByte(0);
                this.out.flush();
                return this.in.readBoolean();
            } finally {
                this.lock.unlock();
            }
        }

        public final InputStream openInputStream(String path)
                throws IOException {
            this.lock.lock();
            try {
                this.out.write(11);
                this.out.writeUTF(path);
                this.out.flush();
                // On refusal a 4-byte errno follows the false flag and becomes the exception
                // message. Reading it consumes the whole reply, so the connection stays in step
                // for the next request.
                if (!this.in.readBoolean()) {
                    final int errno = this.in.readInt();
                    throw new IOException("Can't read, errno = " + errno);
                }
            } catch (IOException e) {
                // On success the returned stream releases the lock when closed
                this.lock.unlock();
                // The catch covers both the refusal above and socket errors, so every failure that
                // throws IOException releases the lock.
                throw e;
            }
            // The lock is still held here. The stream now owns it, and the file body follows
            // directly on the same input.
            return new RemoteInputStream(this.lock, this.in);
        }

        public final OutputStream openOutputStream(String path)
                throws IOException {
            this.lock.lock();
            try {
                this.out.write(12);
                this.out.writeUTF(path);
                this.out.flush();
                if (!this.in.readBoolean()) {
                    final int errno = this.in.readInt();
                    throw new IOException("Can't write, errno = " + errno);
                }
            } catch (IOException e) {
                // On success the returned stream releases the lock when closed
                this.lock.unlock();
                throw e;
            }
            // Still holding the lock. The stream writes the upload straight to the socket, and no
            // reply is read after it ends.
            return new RemoteOutputStream(this.lock, this.out);
        }

        /**
         * Not part of the base API, so callers need a RemoteFileAccessor reference to ask the
         * server about a named flag.
         */
        public final boolean queryFlag(String flagName) throws IOException {
            this.lock.lock();
            try {
                this.out.write(40);
                this.out.writeUTF(flagName);
                this.out.flush();
                return this.in.readBoolean();
            } finally {
                this.lock.unlock();
            }
        }

        /**
         * Each close is tried separately so that one failure doesn't stop the others. It doesn't
         * take the lock.
         */
        @Override
        public final void close() {
            try {
                this.in.close();
            } catch (IOException ignored) {
            }
            try {
                this.out.close();
            } catch (IOException ignored) {
            }
            try {
                this.socket.close();
            } catch (IOException ignored) {
            }
        }

        /**
         * Decodes a chunked reply in which each chunk starts with a signed 16-bit length and -1
         * ends the body. remaining carries the unread part of the current chunk across calls, and
         * the stream holds the accessor's lock until the end marker is met or it is closed.
         */
        static final class RemoteInputStream extends InputStream {

            private final Lock lock;
            private final LittleEndianInput in;
            private int remaining;
            private volatile boolean closed = false;

            RemoteInputStream(Lock lock, LittleEndianInput in) {
                super();
                this.lock = lock;
                this.in = in;
            }

            /**
             * Scratch byte for read(). There is one per stream, so single-byte reads from two
             * threads would share it.
             */
            byte[] buffer = new byte[1];

            /**
             * Reads 8-bits.
             */
            @Override
            public final int read() throws IOException {
                // Returns -1 whenever the bulk read gives anything but 1 byte, including the 0
                // that comes back when the end marker is met.
                if (read(this.buffer, 0, 1) == 1) {
                    return this.buffer[0] & 0xff;
                }
                return -1;
            }

            /**
             * Set once the end marker has been read; later reads then return -1 without touching
             * the socket.
             */
            private boolean eof;

            @Override
            public final int read(byte[] buffer, int offset, int length)
                    throws IOException {
                if (this.eof) {
                    return -1;
                }
                final RemoteInputStream is = this;
                int result = 0;
                while (length > 0) {
                    // Resumes a chunk left over from an earlier call before reading a new header.
                    // For example, reading a 5000-byte chunk with length 2048 leaves remaining at
                    // 2952 if all 2048 bytes arrive, so the next call reads up to 2952 more before
                    // the next header.
                    int advance = this.remaining;
                    if (advance == 0) {
                        advance = this.in.readShort();
                        if (advance == -1) {
                            is.eof = true;
                            // Closing here releases the lock as soon as the body ends, even if the
                            // caller never closes, and close won't drain because eof is already
                            // set. The bytes gathered so far are returned, so a call that meets
                            // the marker first returns 0 and the next call returns -1.
                            is.close();
                            return result;
                        }
                    }
                    // Never reads past the current chunk, so the next header isn't consumed as
                    // data.
                    final int count = is.in.read(buffer, offset,
                            Math.min(advance, length));
                    result += count;
                    this.remaining = advance - count;
                    length -= count;
                    offset += count;
                }
                return result;
            }

            @Override
            public final void close() throws IOException {
                // Guard against being closed twice, e.g. again from the finalizer
                if (this.closed) {
                    return;
                }
                // Set before draining on purpose. read calls close when it meets the end marker,
                // and this flag makes that nested call return at once, so the lock is released
                // only once, in the finally below.
                this.closed = true;

                try {
                    if (!this.eof) {
                        // Drains unread chunks so the next request on this connection starts at
                        // its own reply, not in the middle of this body.
                        final byte[] buf = new byte[2048];
                        // read all remaining data from server
                        while (read(buf, 0, 2048) != -1) {
                            //noinspection UnnecessaryContinue
                            continue;
                        }
                        this.eof = true;
                    }
                } finally {
                    this.lock.unlock();
                    this.remaining = 0;
                }
            }

            @Override
            protected final void finalize() throws IOException {
                close();
            }
        }

        /**
         * Encodes an upload as length-prefixed chunks ended by a zero-length chunk. It holds the
         * accessor's lock from openOutputStream until close.
         */
        static final class RemoteOutputStream extends OutputStream {

            private final Lock lock;
            private final LittleEndianOutput out;
            private volatile boolean closed = false;

            RemoteOutputStream(Lock lock, LittleEndianOutput out) {
                this.lock = lock;
                this.out = out;
            }

            byte[] buffer = new byte[1];

            /**
             * Writes 8-bits.
             */
            @Override
            public final void write(int oneByte) throws IOException {
                final byte[] buffer = this.buffer;
                // Only the low 8 bits are sent; for example 0x1FF goes out as 0xFF.
                buffer[0] = (byte) oneByte;
                write(buffer, 0, 1);
            }

            @Override
            public final void write(byte[] buffer)
                    throws IOException {
                write(buffer, 0, buffer.length);
            }

            @Override
            public final void write(byte[] buffer, int offset,
                                    int length) throws IOException {
                final RemoteOutputStream os = this;
                // Sends chunks of at most 32767 bytes, each preceded by a short length. For
                // example, 70000 bytes go out as 32767, 32767 and 4466. Zero length writes
                // nothing, since an empty chunk would end the upload.
                while (length > 0) {
                    final int advance = Math.min(32767, length);
                    os.out.writeShort(advance);
                    os.out.write(buffer, offset, advance);
                    length -= advance;
                    offset += advance;
                }
            }

            @Override
            public final void close() throws IOException {
                // Guard against being closed twice, e.g. again from the finalizer
                if (this.closed) {
                    return;
                }
                this.closed = true;

                try {
                    // The zero-length chunk marks the end of the upload. write never calls flush,
                    // so this flush also pushes out any buffered chunk data. The lock is released
                    // even if this fails.
                    this.out.writeShort(0);
                    this.out.flush();
                } finally {
                    this.lock.unlock();
                }
            }

            @Override
            protected final void finalize() throws IOException {
                close();
            }
        }
    }

    /**
     * Runs the same operations in this process through java.io.File and Os. It keeps no state, so
     * one shared instance serves every caller.
     */
    public static final class LocalFileAccessor extends FileAccessor {

        static final FileAccessor INSTANCE = new LocalFileAccessor();

        @Override
        public final List<FileEntry> listFiles(String path) {
            final String[] files = new File(path).list();
            // File.list gives null when the path can't be listed as a directory, and that becomes
            // an empty list rather than an exception.
            if (files == null) {
                return Collections.emptyList();
            }
            final List<FileEntry> entries = new ArrayList<>(files.length);
            for (String name : files) {
                try {
                    // Os calls may throw IOException without declaring it
                    if (false) {
                        throw (IOException) null;
                    }
                    // lstat is used so that each symbolic link is listed as itself along with its
                    // target. An entry whose call fails is skipped, so the list can be shorter
                    // than the directory.
                    entries.add(lstatEntry(path, name));
                } catch (IOException ignored) {
                }
            }
            return entries;
        }

        @Override
        public final FileEntry stat(String path) {
            final File file = new File(path);
            final String dirPath = file.getParent();
            final String name = file.getName();
            // Rebuilds the path from parent and name; for example /data/x/f becomes /data/x +
            // separator + f.
            final String filePath = dirPath + separator + name;
            final StructStat st = Os.stat(filePath);
            final String link;
            if (Os.S_ISLNK(st.st_mode)) {
                link = Os.readlink(filePath);
            } else {
                link = null;
            }
            return new FileEntry(st, name, link);
        }

        @Override
        public final FileEntry lstat(String path) {
            final File file = new File(path);
            return lstatEntry(file.getParent(), file.getName());
        }

        /**
         * Shared by lstat and listFiles. link holds the readlink target for symbolic links and is
         * null for everything else.
         */
        private static FileEntry lstatEntry(String dirPath,
                                            String name) {
            final String path = dirPath + separator + name;
            final StructStat st = Os.lstat(path);
            final String link;
            if (Os.S_ISLNK(st.st_mode)) {
                link = Os.readlink(path);
            } else {
                link = null;
            }
            return new FileEntry(st, name, link);
        }

        @Override
        public final boolean createFile(String path) throws IOException {
            // Returns false when the file already exists, while a failure to create it throws
            // IOException.
            return new File(path).createNewFile();
        }

        @Override
        public final boolean makeDirectories(String path) {
            // Also returns false when the directory already exists, not only on failure.
            return new File(path).mkdirs();
        }

        @Override
        public final boolean rename(String from, String to) {
            return Os.rename(from, to);
        }

        @Override
        public final boolean chmod(String path, int mode) {
            // Reports true whenever Os.chmod returns normally, so this implementation never
            // returns false.
            Os.chmod(path, mode);
            return true;
        }

        @Override
        public final boolean delete(String path) {
            return new File(path).delete();
        }

        @Override
        public final boolean exists(String path) {
            return Os.access(path, 0); // F_OK
        }

        @Override
        public final InputStream openInputStream(String path) throws FileNotFoundException {
            return new FileInputStream(path);
        }

        @Override
        public final OutputStream openOutputStream(String path) throws FileNotFoundException {
            // FileOutputStream creates the file or truncates an existing one.
            return new FileOutputStream(path);
        }

        /**
         * Nothing to release here; recycle never pools or closes this instance anyway.
         */
        @Override
        public final void close() {
        }
    }
}
