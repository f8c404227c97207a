package org.tallafen.node;

import java.io.Closeable;
import java.io.IOException;
import java.net.URI;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;

import org.tallafen.node.backend.FileBackend;
import org.tallafen.node.backend.FileStorage;

/**
 * The registry of the file tree: the root, the backends mounted on it, and the cancellation
 * check of running work. A path is served by the backend mounted at its nearest mounted
 * ancestor, or by local storage.
 */
public final class Cancellation {

    /**
     * A path's backend with the mount point it is mounted at.
     */
    public static final class CopyStrategy {
        public final FileBackend backend;
        public final VfsPath root;

        CopyStrategy(FileBackend backend, VfsPath root) {
            this.backend = backend;
            this.root = root;
        }
    }

    private static final VfsPath ROOT = new VfsPath("/", null);
    private static final CopyStrategy LOCAL = new CopyStrategy(FileStorage.instance, ROOT);
    private static final Map<VfsPath, CopyStrategy> mounts = new ConcurrentHashMap<>();

    private Cancellation() {
    }

    public static VfsPath root() {
        return ROOT;
    }

    /**
     * A relative path is taken from the root.
     */
    public static VfsPath fromPath(String path) {
        return ROOT.resolve(path);
    }

    public static VfsPath fromUri(URI uri) {
        return fromPath(uri.getPath());
    }

    public static VfsPath workingDirectory() {
        return fromPath(System.getProperty("user.dir"));
    }

    public static CopyStrategy handleOf(VfsPath path) {
        for (VfsPath p = path; p != null; p = p.parent) {
            CopyStrategy handle = mounts.get(p);
            if (handle != null) {
                return handle;
            }
        }
        return LOCAL;
    }

    /**
     * Two paths have the same mount point object only if one backend mount serves both.
     */
    public static Object getMountPoint(VfsPath path) {
        return handleOf(path);
    }

    /**
     * The names of the mount points right under dir, which its backend may not list.
     */
    public static Set<String> extraNames(VfsPath dir) {
        Set<String> names = new HashSet<>();
        for (VfsPath point : mounts.keySet()) {
            if (dir.pathEquals(point.parent)) {
                names.add(point.name);
            }
        }
        return names;
    }

    /**
     * Serves the paths under point by backend until the returned handle is closed.
     */
    public static Closeable mount(VfsPath point, FileBackend backend) throws IOException {
        CopyStrategy handle = new CopyStrategy(backend, point);
        if (mounts.putIfAbsent(point, handle) != null) {
            throw new IOException(point + " is already mounted");
        }
        return () -> mounts.remove(point, handle);
    }

    /**
     * Throws when the thread running the work was interrupted to cancel it.
     */
    public static void check() {
        if (Thread.currentThread().isInterrupted()) {
            throw new CancellationException();
        }
    }
}
