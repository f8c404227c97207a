/*
 * Contract for a storage backend. Each path operation takes two VfsPath arguments, and in
 * FileStorage and PlainFileBackend the path acted on is always built from the second one. Changes
 * such as chmod, moveTo, delete and createDirectory report success as a boolean. Opening streams
 * can fail with an IOException instead. Being Closeable, a backend can be closed when done, though
 * both implementations shown make close a no-op.
 */
package org.tallafen.node.backend;

import bridetro.system.StructStat;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.tallafen.node.CopyProgressCallback;
import org.tallafen.node.VfsPath;

public interface FileBackend extends Closeable {

    File getWritableFile(VfsPath fp, VfsPath path) throws IOException;

    boolean isReadOnly();

    boolean chmod(VfsPath fp, VfsPath path, int mod) throws IOException;

    File getFile(VfsPath fp, VfsPath path) throws IOException;

    boolean copyTo(VfsPath fp1, VfsPath path, VfsPath fp2, CopyProgressCallback cp);

    InputStream openInput(VfsPath fp, VfsPath path) throws IOException;

    InputStream openStream(VfsPath fp, VfsPath path) throws IOException;

    OutputStream openOutput(VfsPath query, VfsPath query1) throws IOException;

    boolean moveTo(VfsPath fp, VfsPath path, VfsPath toPath) throws IOException;

    boolean createFile(VfsPath fp, VfsPath path) throws IOException;

    boolean createDirectory(VfsPath fp1, VfsPath startPath);

    String readLink(VfsPath fp, VfsPath vp);

    boolean delete(VfsPath fp, VfsPath vp) throws IOException;

    long getSize(VfsPath fp, VfsPath path);

    long getLastModified(VfsPath fp, VfsPath path);

    boolean exists(VfsPath fp, VfsPath path);

    boolean isFile(VfsPath fp, VfsPath path);

    boolean isDirectory(VfsPath fp, VfsPath path);

    List<String> list(VfsPath plainPath, VfsPath path);

    boolean isVirtual(VfsPath fp, VfsPath query);

    /**
     * Each implementation returns its own fixed number: 3 for FileStorage and 0 for
     * PlainFileBackend.
     */
    int getKind();

    StructStat getStat(VfsPath fp, VfsPath path);

    /**
     * Both implementations shown return false here, even FileStorage, which keeps a cache.
     */
    boolean isCached(VfsPath query, VfsPath query1);

    Object getExtra();

    boolean isRemote();
}
