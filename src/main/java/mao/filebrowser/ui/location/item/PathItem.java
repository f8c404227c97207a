/*
 * Bindable item holding one path, with equality and hashing defined by that path so list lookups
 * match items for the same location.
 */
package mao.filebrowser.ui.location.item;

import org.tallafen.node.VfsPath;

public final class PathItem extends ObservableItem {
    public final VfsPath path;
    public PathListener listener;

    public PathItem(VfsPath path) {
        this.path = path;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PathItem item = (PathItem) o;

        return path.pathEquals(item.path);
    }

    @Override
    public final int hashCode() {
        // Hashes the path itself, so paths that pathEquals accepts must share a hash code for
        // hashed lookups to work.
        return path.hashCode();
    }

    public interface PathListener {
        void onSelect(PathItem item);
    }
}
