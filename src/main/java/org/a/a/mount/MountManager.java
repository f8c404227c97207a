/*
 * Keeps one shared table of mount entries read from /proc/mounts, keyed by mount point, and uses
 * it to remount a read-only filesystem as writable. remountWritable loads the table on first use.
 * It then walks from the given path up through its parents to the nearest mount point. If that
 * mount is read-only and the listener agrees, it runs a remount command and reloads the table. The
 * table is guarded by the instance lock, and no remount can happen until the public listener field
 * is set.
 */
package org.a.a.mount;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import bridetro.FileAccessor;
import org.tallafen.node.Cancellation;
import org.tallafen.node.VfsPath;

public final class MountManager {
    private static final MountManager INSTANCE = new MountManager();
    private final Map<VfsPath, MountEntry> entriesByPath = new HashMap<VfsPath, MountEntry>();

    private MountManager() {
    }

    /**
     * 读取 proc/mounts 文件
     */
    private synchronized void loadMounts(FileAccessor accessor) {
        // Cleared first, so a failed read leaves the table partial or empty; an empty table is
        // loaded again on the next remountWritable call.
        entriesByPath.clear();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(accessor.openInputStream("/proc/mounts")))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if ("".equals(line.trim()))
                    continue;

                // Each line needs at least four space-separated fields, e.g. "/dev/block/dm-0
                // /system ext4 ro,seclabel 0 0" gives mount point "/system" and options
                // "ro,seclabel"; a later line with the same mount point replaces an earlier one.
                String[] sp = line.split(" ");
                MountEntry entry = new MountEntry(sp[0].trim(), sp[1].trim(), sp[2].trim(), sp[3].trim());
                entriesByPath.put(Cancellation.fromPath(entry.mountPoint), entry);
            }
        } catch (IOException e) {
            Log.e("SystemMountUtils", "readMounts: ", e);
        }
    }

    public static MountManager getInstance() {
        return INSTANCE;
    }

    public interface WritableListener {

        boolean onConfirmWritable(VfsPath path);
    }

    public WritableListener listener;

    public final void remountWritable(VfsPath path) {
        FileAccessor accessor = FileAccessor.getInstance();
        try {
            // Only a remote accessor can run the mount command, so other accessors do nothing; the
            // finally block still recycles the accessor.
            if (!(accessor instanceof FileAccessor.RemoteFileAccessor))
                return;

            synchronized (this) {
                if (entriesByPath.isEmpty())
                    loadMounts(accessor);
            }

            while (path != null) {
                MountEntry entry;
                synchronized (this) {
                    entry = entriesByPath.get(path);
                }
                if (entry != null) {
                    do {
                        if (!entry.isReadOnly())
                            return;

                        // With no listener, or if it declines, the mount stays read-only.
                        if (listener == null || !listener.onConfirmWritable(path))
                            return;

                        if (!remountRw((FileAccessor.RemoteFileAccessor) accessor, path))
                            return;

                        // Reloads so the stored options match the remounted state.
                        loadMounts(accessor);
                    } while (false);
                    // Stops at the nearest mount point whatever the outcome, so mounts further up
                    // the path are never tried.
                    break;
                }

                //查找父路径
                path = path.parent;
            }
        } finally {
            FileAccessor.recycle(accessor);
        }
    }

    /**
     * 将 path 重新挂载可写（remount）
     */
    private static boolean remountRw(FileAccessor.RemoteFileAccessor accessor, VfsPath path) {
        try {
            return accessor.queryFlag(String.format("mount -o rw,remount %s", path.buildPath()));
        } catch (IOException e) {
            Log.e("SystemMountUtils", "remountRW: ", e);
            return false;
        }
    }

    public static final class MountEntry {

        String device;

        //目标挂载点
        String mountPoint;
        String fsType;
        String options;

        MountEntry(String device, String mountPoint, String fsType, String options) {
            this.device = device;
            this.mountPoint = mountPoint;
            this.fsType = fsType;
            this.options = options;
        }

        /**
         * 是否只读
         */
        final boolean isReadOnly() {
            // E.g. "ro,relatime" counts as read-only and "rw,nosuid" does not; null options count
            // as writable.
            return options != null && options.startsWith("ro");
        }
    }
}
