/*
 * Reads and writes values in the app's default shared preferences and builds the file comparator
 * from the stored sort type.
 */
package mao.filebrowser.prefs;

import java.util.Comparator;

import mao.fileutils.FileComparators;
import mao.filebrowser.ui.BaseApp;

import org.tallafen.node.VfsPath;

public final class SortPreferences {

    public static boolean readBoolean(String key, boolean def) {
        return BaseApp.getInstance()
                .getDefaultPreferences()
                .getBoolean(key, def);
    }

    /**
     * commit writes synchronously, blocking the calling thread until the value is stored.
     */
    public static void writeInt(String key, int value) {
        BaseApp.getInstance()
                .getDefaultPreferences()
                .edit().putInt(key, value)
                .commit();
    }

    public static int readInt(String key, int def) {
        return BaseApp.getInstance()
                .getDefaultPreferences()
                .getInt(key, def);
    }

    public static Comparator<VfsPath> sortComparator() {
        // A missing file_sort_type key falls back to 0, which is passed to FileComparators
        // unchanged.
        return FileComparators.getComparator(readInt("file_sort_type", 0));
    }
}
