package org.tallafen.node;

import android.content.Context;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.io.File;

/**
 * The storage volume that holds a path.
 */
public final class Volume {
    private final File path;

    private Volume(File path) {
        this.path = path;
    }

    public static Volume of(String path) {
        return new Volume(new File(path));
    }

    /**
     * Whether the volume can be taken out, like an SD card or a USB drive.
     */
    public boolean isRemovable(Context context) {
        StorageManager manager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        StorageVolume volume = manager.getStorageVolume(path);
        return volume != null && volume.isRemovable();
    }
}
