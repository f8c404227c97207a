package org.tallafen.node;

import java.io.Closeable;
import java.io.File;
import java.util.concurrent.Executor;

/**
 * A folder of temporary files; closing it deletes the folder with its contents.
 */
public final class TempDirectory implements Closeable {
    private final File root;
    private final Executor cleaner;

    TempDirectory(File root, Executor cleaner) {
        this.root = root;
        this.cleaner = cleaner;
    }

    /**
     * The file at the relative path inside this folder, its parent folders made.
     */
    public File resolve(String relativePath) {
        File file = new File(root, relativePath);
        //noinspection ResultOfMethodCallIgnored
        file.getParentFile().mkdirs();
        return file;
    }

    @Override
    public void close() {
        cleaner.execute(() -> delete(root));
    }

    static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        //noinspection ResultOfMethodCallIgnored
        file.delete();
    }

    @Override
    public String toString() {
        return root.getPath();
    }
}
