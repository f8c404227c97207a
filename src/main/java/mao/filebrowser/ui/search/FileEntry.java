/*
 * Bindable row for one path in the file list, built at construction from the path's stat, name and
 * directory flag. Selection changes notify data binding. Clicks, opens and long clicks are
 * forwarded to the listener if one is set. Equality and hashing follow the path, so list lookups
 * match entries for the same path.
 */
package mao.filebrowser.ui.search;

import bridetro.system.StructStat;

import org.tallafen.node.VfsPath;

public final class FileEntry extends androidx.databinding.BaseObservable {
    public final boolean directory;
    public final StructStat stat;
    public final VfsPath path;
    public boolean selected = false;
    public String description;
    private final String name;
    private final FileEntryListener listener;
    private boolean executable;

    public FileEntry(VfsPath path, FileEntryListener listener) {
        this.path = path;
        this.stat = path.getStat();
        this.name = path.name;
        this.directory = path.isDirectory();

        // st_mode & 0111 tests the owner, group and other execute bits in octal. A non-directory
        // with a stat and any of these bits set shows a trailing star in its display name.
        this.executable = !directory && stat != null && (stat.st_mode & 0111) != 0;
        this.listener = listener;

    }

    public final String getDisplayName() {
        if (executable) {
            return name + " *";
        }
        return name;
    }

    public final void setSelected(boolean selected) {
        if (this.selected != selected) {
            this.selected = selected;
            notifyPropertyChanged(25);
        }
    }

    public final void toggleSelected() {
        setSelected(!selected);
    }

    public final void click() {
        if (listener != null) listener.onClick(this);
    }

    public final void open() {
        if (listener != null) listener.onOpen(this);
    }

    public final boolean longClick() {
        if (listener != null) listener.onLongClick(this);
        // Reports the long click as handled whether or not a listener exists.
        return true;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FileEntry entry = (FileEntry) o;

        return path.pathEquals(entry.path);
    }

    @Override
    public final int hashCode() {
        return path.hashCode();
    }

    public interface FileEntryListener {
        void onClick(FileEntry entry);

        void onOpen(FileEntry entry);

        void onLongClick(FileEntry entry);
    }
}
