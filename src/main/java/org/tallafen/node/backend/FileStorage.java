/*
 * Singleton backend for local paths that works through pooled FileAccessor sessions, each taken
 * with getInstance and handed back with recycle in a finally block. Metadata queries go through
 * getNode, which fills an LRU cache of FileNode records from lstat, plus stat for symbolic links;
 * list also caches every child it returns. Before acting, chmod, createFile, moveTo,
 * createDirectory and delete ask MountManager to remount the path writable. chmod, moveTo, delete
 * and openOutput then evict cache keys so later queries reload. Reads and writes try plain java.io
 * streams first and fall back to accessor streams, wrapped so the session is recycled on close.
 */
package org.tallafen.node.backend;

import android.util.LruCache;

import bridetro.FileAccessor;
import bridetro.FileEntry;
import bridetro.system.Os;
import bridetro.system.StructStat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.a.a.mount.MountManager;
import org.tallafen.node.Cancellation;
import org.tallafen.node.CopyProgressCallback;
import org.tallafen.node.VfsPath;

public final class FileStorage implements FileBackend {

    /**
     * Sole instance: the private constructor stops other code creating more, so every caller
     * shares one cache.
     */
    public static final FileStorage instance = new FileStorage();

    private static final File root = new File("/");

    //缓存最大数量: 500
    private final LruCache<VfsPath, FileNode> cache = new LruCache<VfsPath, FileNode>(500);

    private FileStorage() {
    }

    @Override
    public boolean isReadOnly() {
        return false;
    }

    @Override
    public File getWritableFile(VfsPath arg1, VfsPath vp) throws FileNotFoundException {
        File r = new File(vp.getPath());
        if (r.canRead() && r.canWrite()) {
            return r;
        }
        //文件不存在   或者无读写权限
        throw new FileNotFoundException(vp.getPath());
    }

    @Override
    public boolean chmod(VfsPath arg1, VfsPath vp, int mod) throws IOException {
        MountManager.getInstance().remountWritable(vp);
        FileAccessor accessor = FileAccessor.getInstance();
        try {
            if (!accessor.chmod(vp.buildPath(), mod)) {
                return false;
            }
            cache.remove(vp);
            return true;
        } finally {
            FileAccessor.recycle(accessor);
        }
    }

    @Override
    public boolean copyTo(VfsPath arg1, VfsPath arg2, VfsPath arg3, CopyProgressCallback arg4) {
        return false;
    }

    @Override
    public File getFile(VfsPath arg1, VfsPath vp) {
        return new File(vp.getPath());
    }

    @Override
    public Object getExtra() {
        return null;
    }

    @Override
    public boolean isRemote() {
        return false;
    }

    @Override
    public InputStream openStream(VfsPath arg1, VfsPath vp) throws IOException {
        return openInput(arg1, vp);
    }

    @Override
    public void close() {
    }

    @Override
    public int getKind() {
        return 3;
    }

    @Override
    public InputStream openInput(VfsPath arg1, VfsPath vp) throws IOException {
        FileNode node = this.getNode(vp);
        if (node == null) {
            throw new FileNotFoundException(vp.name);
        }
        // 优先尝试使用java.io打开文件
        File f = new File(vp.getPath());
        if (f.canRead()) {
            try {
                return new FileInputStream(f);
            } catch (IOException e) {
                // ignore io exceptions
            }
        }
        return new BackedInputStream(vp);
    }

    @Override
    public OutputStream openOutput(VfsPath arg1, VfsPath vp) throws IOException {
        this.cache.remove(vp);
        try {
            return new FileOutputStream(vp.getPath());
        } catch (IOException e) {
            MountManager.getInstance().remountWritable(vp);
            return new BackedOutputStream(vp);
        }
    }

    @Override
    public boolean createFile(VfsPath arg1, VfsPath vp) throws IOException {
        MountManager.getInstance().remountWritable(vp);
        FileAccessor accessor = FileAccessor.getInstance();
        try {
            return accessor.createFile(vp.buildPath());
        } finally {
            FileAccessor.recycle(accessor);
        }
    }

    @Override
    public boolean moveTo(VfsPath arg1, VfsPath vp, VfsPath arg3) {
        if (Cancellation.getMountPoint(vp) != Cancellation.getMountPoint(arg3)) {
            return false;
        }
        if (this.exists(arg1, arg3)) {
            return false;
        }
        MountManager.getInstance().remountWritable(vp);
        FileAccessor accessor = FileAccessor.getInstance();
        try {
            if (!accessor.rename(vp.buildPath(), arg3.buildPath())) {
                return false;
            }
            this.cache.remove(vp);
            return true;
        } finally {
            FileAccessor.recycle(accessor);
        }
    }

    @Override
    public boolean createDirectory(VfsPath arg1, VfsPath vp) {
        MountManager.getInstance().remountWritable(vp);
        FileAccessor accessor = FileAccessor.getInstance();
        try {
            return accessor.makeDirectories(vp.buildPath());
        } finally {
            FileAccessor.recycle(accessor);
        }
    }

    @Override
    public String readLink(VfsPath arg1, VfsPath vp) {
        FileNode node = this.getNode(vp);
        if (node == null) {
            return null;
        }
        return node.entry.link;
    }

    @Override
    public boolean delete(VfsPath arg1, VfsPath vp) {
        MountManager.getInstance().remountWritable(vp);
        FileAccessor accessor = FileAccessor.getInstance();
        try {
            if (!accessor.delete(vp.buildPath())) {
                return false;
            }
            this.cache.remove(vp);
            // The trailing slash spares siblings that share a prefix: deleting "/a/b" evicts
            // "/a/b/c" but not "/a/bc".
            String prefix = vp.getPath() + "/";
            // snapshot() returns a copy, so removing keys inside the loop does not disturb the
            // iteration.
            for (VfsPath key : this.cache.snapshot().keySet()) {
                if (key.getPath().startsWith(prefix)) {
                    this.cache.remove(key);
                }
            }
            return true;
        } finally {
            FileAccessor.recycle(accessor);
        }
    }

    @Override
    public long getSize(VfsPath arg1, VfsPath vp) {
        FileNode node = this.getNode(vp);
        if (node != null) {
            return node.entry.stat.st_size;
        }
        return 0;
    }

    @Override
    public long getLastModified(VfsPath arg1, VfsPath vp) {
        FileNode node = this.getNode(vp);
        if (node != null) {
            return node.entry.stat.st_mtime * 1000L;
        }
        return 0;
    }

    @Override
    public boolean exists(VfsPath arg1, VfsPath vp) {
        FileAccessor accessor = FileAccessor.getInstance();
        try {
            return accessor.exists(vp.buildPath());
        } catch (IOException e) {
            return false;
        } finally {
            FileAccessor.recycle(accessor);
        }
    }

    @Override
    public boolean isFile(VfsPath arg1, VfsPath vp) {
        FileNode node = this.getNode(vp);
        if (node != null) {
            FileEntry entry2 = node.target != null ? node.target : node.entry;
            if (Os.S_ISREG(entry2.stat.st_mode))
                return true;
        }
        return false;
    }

    @Override
    public boolean isDirectory(VfsPath arg1, VfsPath vp) {
        FileNode node = this.getNode(vp);
        if (node != null) {
            FileEntry entry2 = node.target != null ? node.target : node.entry;
            if (Os.S_ISDIR(entry2.stat.st_mode))
                return true;
        }
        return false;
    }

    @Override
    public List<String> list(VfsPath arg1, VfsPath vp) {
        FileAccessor accessor = FileAccessor.getInstance();
        try {
            List<FileEntry> entries = accessor.listFiles(vp.buildPath());
            List<String> names = new ArrayList<String>(entries.size());
            for (FileEntry e : entries) {
                String name = e.name;
                // "." and ".." are dropped, so they are neither returned nor cached as children.
                if ("." .equals(name) || "..".equals(name)) continue;
                VfsPath nvp = vp.resolve(name);
                FileNode node = new FileNode(e);
                if (Os.S_ISLNK(e.stat.st_mode)) {
                    try {
                        // A link whose target cannot be stat'ed is still listed and cached, with
                        // target left null.
                        node.target = accessor.stat(nvp.getPath());
                    } catch (IOException io) {
                        // ignore
                    }
                }
                this.cache.put(nvp, node);
                names.add(name);
            }
            return names;
        } finally {
            FileAccessor.recycle(accessor);
        }
    }

    @Override
    public boolean isVirtual(VfsPath arg1, VfsPath vp) {
        return false;
    }

    @Override
    public StructStat getStat(VfsPath arg1, VfsPath vp) {
        FileNode node = this.getNode(vp);
        if (node == null) {
            return null;
        }
        return node.entry.stat;
    }

    @Override
    public boolean isCached(VfsPath arg1, VfsPath vp) {
        return false;
    }

    /**
     * Cache first. On a miss it loads and stores only non-null nodes, so a missing path is looked
     * up again on every call.
     */
    private FileNode getNode(VfsPath vp) {
        FileNode node = this.cache.get(vp);
        if (node == null) {
            node = loadNode(vp);
            if (node != null) {
                this.cache.put(vp, node);
            }
        }
        return node;
    }

    /**
     * lstat describes the path without following links, and only a link triggers the second stat
     * for its target. An IOException from either call makes the whole result null, so here a link
     * whose target fails stat reads as missing, while list keeps it.
     */
    private static FileNode loadNode(VfsPath vp) {
        FileAccessor accessor = FileAccessor.getInstance();
        try {
            FileEntry entry = accessor.lstat(vp.buildPath());
            if (entry == null) {
                return null;
            }
            FileNode node = new FileNode(entry);

            if (Os.S_ISLNK(entry.stat.st_mode)) {
                FileEntry target = accessor.stat(vp.buildPath());
                node.target = target;
            }
            return node;
        } catch (IOException e) {
            return null;
        } finally {
            FileAccessor.recycle(accessor);
        }
    }

    /**
     * Holds one accessor session for the stream's whole life. The session is taken when the object
     * is built and recycled once, either when opening fails or on the first close.
     */
    final class BackedInputStream extends InputStream {

        private final InputStream stream;

        /**
         * Volatile so that a close made on another thread, including the finalizer thread, is seen
         * by later close calls.
         */
        private volatile boolean closed;

        private final FileAccessor session = FileAccessor.getInstance();

        BackedInputStream(VfsPath vp) throws IOException {
            super();
            try {
                this.stream = session.openInputStream(vp.getPath());
            } catch (IOException e) {
                this.closed = true;
                FileAccessor.recycle(session);
                throw e;
            }
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            return this.stream.read(b, off, len);
        }

        @Override
        public int read(byte[] b) throws IOException {
            return this.stream.read(b);
        }

        @Override
        public int read() throws IOException {
            return this.stream.read();
        }

        @Override
        public final void close() throws IOException {
            // Repeated close calls stop here, so the session is not recycled twice.
            if (this.closed) {
                return;
            }

            this.closed = true;

            // The finally block recycles the session even if closing the wrapped stream throws.
            try {
                this.stream.close();
            } finally {
                FileAccessor.recycle(session);
            }
        }

        @Override
        protected final void finalize() throws IOException {
            this.close();
        }
    }

    /**
     * Same session lifecycle as BackedInputStream, for writing through the accessor.
     */
    final class BackedOutputStream extends OutputStream {

        private final OutputStream stream;
        private final FileAccessor session = FileAccessor.getInstance();
        private volatile boolean closed = false;

        BackedOutputStream(VfsPath vp) throws IOException {
            super();
            try {
                this.stream = session.openOutputStream(vp.getPath());
            } catch (IOException e) {
                this.closed = true;
                FileAccessor.recycle(session);
                throw e;
            }
        }

        @Override
        public final void write(int oneByte) throws IOException {
            this.stream.write(oneByte);
        }

        @Override
        public final void write(byte[] buffer) throws IOException {
            // Routes through the three-argument write with the whole array.
            this.stream.write(buffer, 0, buffer.length);
        }

        @Override
        public final void write(byte[] buffer, int offset, int count) throws IOException {
            this.stream.write(buffer, offset, count);
        }

        @Override
        public final void close() throws IOException {
            if (this.closed) {
                return;
            }

            this.closed = true;

            try {
                OutputStream stream = this.stream;
                if (stream != null) {
                    stream.close();
                }
            } finally {
                FileAccessor.recycle(session);
            }
        }

        @Override
        protected final void finalize() throws IOException {
            this.close();
        }
    }

    /**
     * entry holds the lstat result for the path. target holds the stat of what a link points to,
     * and is null when the path is not a link or that stat failed.
     */
    final static class FileNode {

        //target非null 指向链接
        FileEntry target;
        final FileEntry entry;

        FileNode(FileEntry entry) {
            this.entry = entry;
        }

        @Override
        public String toString() {
            // Prints only entry; target is not shown.
            return "FileNode{" +
                    ", entry=" + entry +
                    '}';
        }
    }

}
