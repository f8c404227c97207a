/*
 * Cache key that identifies a file by its path. The disk key is built from the path's bytes in
 * Glide's key charset, and equality compares paths through VfsPath.pathEquals.
 */
package mao.glide;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

import org.tallafen.node.VfsPath;

/**
 * Glide cache key for a file, compared by its path.
 */
public final class FileKey implements Key {
    private final VfsPath file;

    public FileKey(VfsPath file) {
        this.file = file;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // CHARSET comes from Glide's Key interface, so the same path always gives the same digest
        // bytes.
        messageDigest.update(file.buildPath().getBytes(CHARSET));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        FileKey fileKey = (FileKey) o;
        return file.pathEquals(fileKey.file);
    }

    @Override
    public int hashCode() {
        return file.hashCode();
    }
}
