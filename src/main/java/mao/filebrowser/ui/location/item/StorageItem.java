/*
 * Describes a storage volume for the location list: a name, a path, a text of total and free
 * space, and a used percentage. The space figures are measured through java.io.File on the path.
 * Subclasses override the description, path, menu and editability, and the base menu does nothing.
 */
package mao.filebrowser.ui.location.item;

import android.view.View;

import java.io.File;

import mao.fileutils.ResourceUtils;
import mao.fileutils.SizeFormat;
import mao.filebrowser.R;

import org.tallafen.node.Cancellation;
import org.tallafen.node.VfsPath;

public class StorageItem extends ObservableItem {

    public String name;
    private VfsPath path;

    public StorageListener listener;

    /**
     * Package-private. Without a path, the item points at Cancellation.root().
     */
    StorageItem(String name) {
        this.name = name;
        this.path = Cancellation.root();
    }

    public StorageItem(String name, VfsPath path) {
        this.name = name;
        this.path = path;
    }

    public VfsPath getPath() {
        return path;
    }

    public String getDescription() {
        String desc = ResourceUtils.getString(R.string.storage_device_desc, SizeFormat.format(totalSpace(path)), SizeFormat.format(freeSpace(path)));
        return desc;
    }

    /**
     * The root path is measured as /system instead of its own built path. totalSpace applies the
     * same substitution, so both figures describe one volume.
     */
    private static long freeSpace(VfsPath volume) {
        String a = volume.buildPath();
        if (volume.pathEquals(Cancellation.root())) a = "/system";
        return new File(a).getFreeSpace();
    }

    private static long totalSpace(VfsPath volume) {
        String a = volume.buildPath();
        if (volume.pathEquals(Cancellation.root())) a = "/system";
        return new File(a).getTotalSpace();
    }

    public void showMenu(View v) {
    }

    public int usedPercent() {
        try {
            long total, free;
            total = totalSpace(path);
            free = freeSpace(path);
            // For example, total 100 GB and free 25 GB give (75/100)*100 = 75; the float cast
            // keeps the fraction from truncating to zero before the multiply.
            return (int) (((float) (total - free) / total) * 100);

        } catch (Exception e) {
            return 0;
        }
    }

    public boolean canEdit() {
        return true;
    }

    public interface StorageListener {
        void onEdit(StorageItem storage);

        void onOpen(StorageItem storage);

        void onRemove(StorageItem storage);
    }
}
