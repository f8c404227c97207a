/*
 * Singleton backend that maps each operation straight onto a java.io.File built from the second
 * path's getPath(). It keeps no cache and does no remounting. Failures come back as the false, 0,
 * empty or null results that File gives. chmod and copyTo return false, and readLink, getStat and
 * getExtra return null. Streams are plain FileInputStream and FileOutputStream, so a missing or
 * unreadable file throws FileNotFoundException.
 */
package org.tallafen.node.backend;

import bridetro.system.StructStat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.tallafen.node.CopyProgressCallback;
import org.tallafen.node.VfsPath;

public final class PlainFileBackend implements FileBackend {

    public static final PlainFileBackend instance = new PlainFileBackend();

    private PlainFileBackend() {
    }

    @Override
    public final boolean isReadOnly() {
        return false;
    }

    @Override
    public final File getWritableFile(VfsPath arg0, VfsPath query) {
        return new File(query.getPath());
    }

    @Override
    public final boolean chmod(VfsPath arg0, VfsPath arg1, int arg2) {
        return false;
    }

    @Override
    public final boolean copyTo(VfsPath arg0, VfsPath arg1, VfsPath arg2, CopyProgressCallback cp) {
        return false;
    }

    @Override
    public final File getFile(VfsPath arg0, VfsPath query) {
        return new File(query.getPath());
    }

    @Override
    public final boolean isRemote() {
        return false;
    }

    @Override
    public final Object getExtra() {
        return null;
    }

    @Override
    public final void close() {
    }

    @Override
    public final int getKind() {
        return 0;
    }

    @Override
    public final InputStream openInput(VfsPath arg0, VfsPath query) throws FileNotFoundException {
        return new FileInputStream(new File(query.getPath()));
    }

    @Override
    public final InputStream openStream(VfsPath fp, VfsPath path) throws FileNotFoundException {
        return openInput(fp, path);
    }

    @Override
    public final OutputStream openOutput(VfsPath arg0, VfsPath query) throws FileNotFoundException {
        return new FileOutputStream(new File(query.getPath()));
    }

    @Override
    public final boolean moveTo(VfsPath arg0, VfsPath query, VfsPath toPath) {
        return new File(query.getPath()).renameTo(new File(toPath.getPath()));
    }

    @Override
    public final boolean createFile(VfsPath arg0, VfsPath query) throws IOException {
        return new File(query.getPath()).createNewFile();
    }

    @Override
    public final boolean createDirectory(VfsPath arg0, VfsPath fp) {
        return new File(fp.getPath()).mkdir();
    }

    @Override
    public final boolean isVirtual(VfsPath fp, VfsPath query) {
        return false;
    }

    @Override
    public final String readLink(VfsPath arg0, VfsPath query) {
        return null;
    }

    @Override
    public final boolean delete(VfsPath arg0, VfsPath query) {
        return new File(query.getPath()).delete();
    }

    @Override
    public final long getSize(VfsPath fp, VfsPath path) {
        return new File(path.getPath()).length();
    }

    @Override
    public final long getLastModified(VfsPath fp, VfsPath path) {
        return new File(path.getPath()).lastModified();
    }

    @Override
    public final boolean exists(VfsPath fp, VfsPath path) {
        return new File(path.getPath()).exists();
    }

    @Override
    public final boolean isFile(VfsPath fp, VfsPath path) {
        return new File(path.getPath()).isFile();
    }

    @Override
    public final boolean isDirectory(VfsPath fp, VfsPath path) {
        return new File(path.getPath()).isDirectory();
    }

    @Override
    public final List<String> list(VfsPath fp, VfsPath path) {
        String[] f = new File(path.getPath()).list();
        if (f == null) {
            return Collections.emptyList();
        }
        return Arrays.asList(f);
    }

    @Override
    public final StructStat getStat(VfsPath arg0, VfsPath arg1) {
        return null;
    }

    @Override
    public final boolean isCached(VfsPath arg0, VfsPath arg1) {
        return false;
    }
}
