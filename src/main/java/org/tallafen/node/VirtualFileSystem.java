package org.tallafen.node;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Hands out temporary folders under one root: the folder named by the system property
 * jboss.server.temp.dir (else java.io.tmpdir), then the provider's name.
 */
public final class VirtualFileSystem {
    private final File root;
    private final ScheduledExecutorService executor;

    private VirtualFileSystem(File root, ScheduledExecutorService executor) {
        this.root = root;
        this.executor = executor;
    }

    /**
     * What a former run left in the root is deleted, on the executor.
     */
    public static VirtualFileSystem create(String name, ScheduledExecutorService executor) throws IOException {
        String base = System.getProperty("jboss.server.temp.dir", System.getProperty("java.io.tmpdir"));
        File root = new File(base, name);
        if (!root.isDirectory() && !root.mkdirs()) {
            throw new IOException("Can't create " + root);
        }
        File[] stale = root.listFiles();
        if (stale != null) {
            executor.execute(() -> {
                for (File file : stale) {
                    TempDirectory.delete(file);
                }
            });
        }
        return new VirtualFileSystem(root, executor);
    }

    /**
     * A new, empty folder whose name starts with the given one.
     */
    public TempDirectory tempDirFor(String name) throws IOException {
        for (int i = 0; ; i++) {
            File dir = new File(root, name + "-" + i);
            if (dir.mkdir()) {
                return new TempDirectory(dir, executor);
            } else if (!dir.exists()) {
                throw new IOException("Can't create " + dir);
            }
        }
    }

    public VfsPath resolve(String name) {
        return Cancellation.fromPath(new File(root, name).getPath());
    }
}
