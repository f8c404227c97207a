/*
 * A FileSorter that returns a fixed list of files as given, without reading the folder or sorting.
 */
package mao.filebrowser.ui.search;

import java.util.Collections;
import java.util.List;

import org.tallafen.node.VfsPath;

public final class PresetFileSorter extends FileSorter {
    private final VfsPath root;
    private List<VfsPath> presetFiles;

    PresetFileSorter(VfsPath rootFolder, VfsPath root, List<VfsPath> presetFiles) {
        // The root folder also serves as the listed folder.
        super(rootFolder, rootFolder);
        this.root = root;
        this.presetFiles = presetFiles;
    }

    @Override
    public List<VfsPath> listSorted() {
        // A null list yields an empty list; otherwise the same list object is returned.
        return presetFiles == null ? Collections.<VfsPath>emptyList() : presetFiles;
    }

    @Override
    public int getSortKind() {
        return 1;
    }
}
