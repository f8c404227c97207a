/*
 * Lists the children of a folder and sorts them. It uses a per-folder order when one is stored
 * under the folder's path, and the general sort order otherwise. PresetFileSorter overrides both
 * methods.
 */
package mao.filebrowser.ui.search;

import java.util.Collections;
import java.util.List;

import mao.filebrowser.prefs.SortPreferences;
import mao.filebrowser.ui.BaseApp;
import mao.fileutils.FileComparators;
import org.tallafen.node.VfsPath;

public class FileSorter {

    public final VfsPath rootFolder;
    /**
     * The folder being listed; volatile, as are the counts, so a change made on one thread is seen
     * by the others.
     */
    public volatile VfsPath file;
    public boolean sorted;
    public volatile int folderCount;
    public volatile int fileCount;

    FileSorter(VfsPath rootFolder, VfsPath file) {
        this.rootFolder = rootFolder;
        this.file = file;
    }

    public List<VfsPath> listSorted() {
        final List<VfsPath> files = file.list();
        final String path = file.buildPath();
        // The path itself is the preference key for a per-folder order; 0 is read only if the key
        // holds no value.
        if (BaseApp.getInstance().getDefaultPreferences().contains(path)) {
            final int order = SortPreferences.readInt(path, 0);
            Collections.sort(files, FileComparators.getComparator(order));
        } else {
            Collections.sort(files, SortPreferences.sortComparator());
        }
        return files;
    }

    /**
     * 0 marks a sorter that lists a folder; PresetFileSorter returns 1.
     */
    public int getSortKind() {
        return 0;
    }
}
