/*
 * Reads files through the shared PlainFileBackend instance. Every backend call passes the working
 * directory as its root and the path resolved from the URL, rather than going through the path's
 * own handle.
 */
package org.tallafen.url;

import java.io.FileNotFoundException;
import java.io.FilePermission;
import java.io.InputStream;
import java.net.URL;
import java.security.Permission;

import org.tallafen.node.Cancellation;
import org.tallafen.node.VfsPath;
import org.tallafen.node.backend.PlainFileBackend;

public final class StorageUrlConnection extends AbstractUrlConnection {
    /**
     * Backend serving this connection.
     */
    private final PlainFileBackend store;
    /** Requested path and working directory. */
    private final VfsPath path, root;

    /**
     * @param url An URL instance.
     */
    public StorageUrlConnection(URL url) {
        super(url);

        store = PlainFileBackend.instance;
        // The working directory is read only once here, so all later calls use the value taken at
        // construction.
        root = Cancellation.workingDirectory();
        path = Cancellation.fromUri(toUri(url));
    }

    @Override
    public int getContentLength() {
        long len = store.getSize(root, path);
        // Sizes beyond int range are reported as -1, as in the other file connection.
        return len > Integer.MAX_VALUE ? -1 : (int) len;
    }

    @Override
    public long getLastModified() {
        return store.getLastModified(root, path);
    }

    @Override
    public void connect() {
    }

    @Override
    public InputStream getInputStream() throws FileNotFoundException {
        return store.openInput(root, path);
    }

    @Override
    public Permission getPermission() {
        // The permission uses the absolute path string from VfsPath, keeping its '/' separators
        // unchanged.
        return new FilePermission(path.getPath(), "read");
    }

    @Override
    protected String getFilePath() {
        return path.name;
    }

    @Override
    public Object getContent() {
        // The content is the java.io.File the backend maps this path to, not the VfsPath itself.
        return store.getFile(root, path);
    }
}
