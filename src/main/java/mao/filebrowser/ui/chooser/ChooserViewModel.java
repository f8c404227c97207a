/*
 * Holds the chooser's state across configuration changes: the shown directory, its item list,
 * loading flag, filter text, charset and per-directory scroll positions. loadDirectory lists and
 * sorts a folder on the scheduled executor and swaps the items in on the main thread; addFiles
 * appends new paths the same way, skipping ones already listed. Items report clicks back through
 * onItemClick, which either opens a folder or, in open mode, publishes the file through
 * navigateTo.
 */
package mao.filebrowser.ui.chooser;

import android.util.LruCache;

import androidx.databinding.ObservableArrayList;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableList;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import mao.fileutils.AppExecutors;
import mao.filebrowser.prefs.SortPreferences;
import mao.filebrowser.ui.BaseApp;

import org.tallafen.node.VfsPath;

public class ChooserViewModel extends ViewModel implements FileItem.ItemClickListener {
    public final ObservableField<String> title = new ObservableField<>();
    public final ObservableList<FileItem> items = new ObservableArrayList<>();

    public final MutableLiveData<Boolean> loading = new MutableLiveData<>();
    public final ObservableField<VfsPath> currentDir = new ObservableField<>();
    public final MutableLiveData<VfsPath> navigateTo = new MutableLiveData<>();

    public final ObservableBoolean selection = new ObservableBoolean();
    public final ObservableField<CharSequence> filterText = new ObservableField<>("");
    public final ObservableField<String> charset = new ObservableField<>();

    /**
     * Remembers scroll positions for the eight most recently used directories; older entries are
     * evicted.
     */
    private final LruCache<VfsPath, ScrollPosition> scrollCache = new LruCache<>(8);

    final AppExecutors executor = BaseApp.getExecutors();
    /**
     * Set by the dialog to 1 for open or 2 for save; 0 until then.
     */
    int selectionMode = 0;

    public final void loadDirectory(VfsPath dir) {
        // loading is set before currentDir changes, so an active observer that saves scroll state
        // when loading starts still sees the directory being left.
        loading.setValue(true);
        currentDir.set(dir);
        executor.scheduled.execute(() -> scanDirectory(dir));
    }

    private void scanDirectory(VfsPath dir) {
        // Runs off the main thread; the listed paths are sorted in place with the comparator from
        // the sort preferences.
        List<VfsPath> files = dir.list();
        ArrayList<FileItem> newItems = new ArrayList<>(files.size() + 1);
        Collections.sort(files, SortPreferences.sortComparator());
        for (VfsPath it : files) {
            FileItem item = new FileItem(it, it.name, it.isDirectory());
            item.listener = this;
            newItems.add(item);
        }
        // put the parent folder in first line
        VfsPath parent = dir.resolve("..");
        FileItem parentFile = new FileItem(parent, "..", true);
        parentFile.listener = this;
        // The ".." entry is inserted after sorting so it always comes first; the list was sized
        // one larger to hold it.
        newItems.add(0, parentFile);

        executor.mainThread.execute(() -> replaceItems(newItems));
    }

    private void replaceItems(ArrayList<FileItem> newItems) {
        // Clearing then adding sends a removed range and an inserted range to list observers;
        // loading turns false only after the new items are in place, so the scroll restore sees
        // them.
        items.clear();
        items.addAll(newItems);
        loading.setValue(false);
    }

    final void saveScrollPosition(int savedPos, int savedOffset) {
        putScrollPosition(currentDir.get(), savedPos, savedOffset);
    }

    final void restoreScrollPosition(LinearLayoutManager llm) {
        ScrollPosition scrollPosition = scrollCache.get(currentDir.get());
        if (scrollPosition != null) {
            llm.scrollToPositionWithOffset(scrollPosition.firstVisiblePosition, scrollPosition.topOffset);
        }
    }

    private void putScrollPosition(VfsPath dir, int position, int offset) {
        if (dir == null) return;

        scrollCache.put(dir, new ScrollPosition(position, offset));
    }

    public final void addFiles(Collection<VfsPath> files) {
        // Empty input returns at once without scheduling any work.
        if (files.isEmpty()) return;
        executor.scheduled.execute(() -> buildItems(files));
    }

    private void buildItems(Collection<VfsPath> files) {
        ArrayList<FileItem> newItems = new ArrayList<>(files.size());
        for (VfsPath file : files) {
            FileItem item = new FileItem(file, file.name, file.isDirectory());
            newItems.add(item);
        }
        executor.mainThread.execute(() -> appendItems(newItems));
    }

    private void appendItems(ArrayList<FileItem> newItems) {
        List<FileItem> old = items;
        for (FileItem item : newItems) {
            // Paths already present, compared with equals, are skipped; new items go at the end
            // unsorted, and only these get the listener.
            if (!containsFile(old, item.file)) {
                item.listener = this;
                old.add(item);
            }
        }
    }

    private static boolean containsFile(List<FileItem> list, VfsPath file) {
        for (FileItem existing : list) {
            if (file.equals(existing.file)) return true;
        }
        return false;
    }

    @Override
    public final void onItemClick(FileItem item) {
        // isParent holds the directory flag passed to FileItem, so any folder, not only "..", is
        // opened here.
        if (item.isParent) {
            loadDirectory(item.file);
        } else {
            // Files produce a result only in open mode; in other modes tapping a file does
            // nothing.
            if (selectionMode == 1) {
                navigateTo.setValue(item.file);
            }
        }
    }

    static final class ScrollPosition {
        final int firstVisiblePosition;
        final int topOffset;

        ScrollPosition(int firstVisiblePosition, int topOffset) {
            this.firstVisiblePosition = firstVisiblePosition;
            this.topOffset = topOffset;
        }
    }
}
