/*
 * Resolves the URL once, at construction, into a VfsPath. Length, modification time, input stream
 * and content are then taken from that path, and through it from whatever backend serves it.
 */
package org.tallafen.url;

import java.io.File;
import java.io.FilePermission;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.Permission;

import org.tallafen.node.VfsPath;

final class FileUrlConnection extends AbstractUrlConnection {
    private final VfsPath path;

    /**
     * @param url An URL instance.
     */
    FileUrlConnection(URL url) {
        super(url);

        path = org.tallafen.node.Cancellation.fromUri(toUri(url));
    }

    @Override
    public int getContentLength() {
        long len = path.getLength();
        // Lengths beyond int range are reported as -1; for example, a 3 GiB file gives -1.
        return len > Integer.MAX_VALUE ? -1 : (int) len;
    }

    @Override
    public long getLastModified() {
        return path.getLastModified();
    }

    @Override
    public void connect() {
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return path.openInputStream();
    }

    @Override
    public Permission getPermission() {
        String filePath = toUri(url).getPath();
        // The URL path uses '/' separators, which are converted to the platform separator, so
        // "/a/b" becomes "\a\b" where the separator is a backslash.
        if (File.separatorChar != '/') {
            filePath = filePath.replace('/', File.separatorChar);
        }
        return new FilePermission(filePath, "read");
    }

    @Override
    protected String getFilePath() {
        // Only the last path component is passed on, which is enough for the name-based
        // content-type lookup.
        return path.name;
    }

    @Override
    public Object getContent() {
        return path;
    }
}
