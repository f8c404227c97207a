/*
 * Drives a browsable file list. It keeps a root state plus a stack of pushed states, each a
 * FileSorter with a root folder and a current folder; the top of the stack is the current state,
 * or rootState when the stack is empty. Navigation sets the current folder, lists and builds
 * entries on the scheduled executor, then applies them on the main thread only if the folder still
 * matches. Selection is kept in a map keyed by path and is carried across relistings of the same
 * folder. Scroll positions are cached per folder, and incremental adds and replacements follow the
 * same background-then-main-thread path.
 */
package mao.filebrowser.ui.search;

import android.text.TextUtils;
import android.text.format.DateFormat;

import androidx.collection.LruCache;
import androidx.databinding.ObservableArrayList;
import androidx.databinding.ObservableList;
import androidx.databinding.ObservableMap;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.LinearLayoutManager;

import bridetro.system.Os;
import bridetro.system.StructStat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import mao.filebrowser.db.entity.FilePages;
import mao.filebrowser.intent.FileOpener;
import mao.filebrowser.prefs.SortPreferences;
import mao.filebrowser.ui.BaseApp;
import mao.fileutils.AppExecutors;
import mao.fileutils.ObservableHashMap;
import mao.fileutils.SizeFormat;

import org.tallafen.node.VfsPath;

public final class FileListViewModel extends androidx.databinding.BaseObservable implements FileEntry.FileEntryListener {
    /**
     * Set true before each navigation and false when any listing arrives, even one that is then
     * discarded.
     */
    public final MutableLiveData<Boolean> loading = new MutableLiveData<>();
    /**
     * Receives the state that popState just removed.
     */
    public final MutableLiveData<FileSorter> currentState = new MutableLiveData<>();
    /**
     * Set to true before a step up to the parent folder; the page then restores the parent's scroll
     * position once the listing has arrived, and sets it back to false.
     */
    public final MutableLiveData<Boolean> navigatingUp = new MutableLiveData<>();
    public final ObservableList<FileEntry> entries = new ObservableArrayList<>();
    final FilePages saved;
    public final AppExecutors executors;
    /**
     * Pushed states above rootState; an empty stack means rootState is current.
     */
    private final Stack<FileSorter> history = new Stack<>();
    /**
     * Keeps the scroll positions of up to 32 folders, evicting the least recently used.
     */
    private final LruCache<VfsPath, ScrollPosition> scrollPositions = new LruCache<>(32);
    /**
     * Keyed by path so a selection can be matched again after a reload creates new FileEntry
     * objects.
     */
    public final ObservableMap<VfsPath, FileEntry> selectedItems = new ObservableHashMap<>();
    public FileSorter rootState;

    FileListViewModel(FilePages savedState) {
        this.saved = savedState;
        this.executors = BaseApp.getExecutors();
        // Starts at the saved current page inside the saved home page and lists it at once.
        resetRoot(savedState.homePage, savedState.currentPage);
    }

    public final void navigate(VfsPath path) {
        // The folder is set before listing so that loadEntries and applyListing can compare
        // against it and drop stale results.
        getCurrentState().file = path;
        executors.scheduled.execute(() -> loadEntries(path));
    }

    /**
     * Runs off the main thread. navigate sets the current state's file before listing. A later
     * navigation can change the current state in the meantime, so results are applied only if the
     * path still matches.
     */
    private void loadEntries(VfsPath path) {
        FileSorter state = getCurrentState();
        // Lists whichever state is current when the task runs, which may already differ from the
        // one navigate changed.
        List<VfsPath> files = state.listSorted();
        int size = files.size();

        ArrayList<FileEntry> entries = new ArrayList<>(size);
        int dirCount = 0;
        int fileCount = 0;

        // Names starting with a dot are skipped unless the show_hidden_file preference is on, and
        // skipped names count toward neither total.
        boolean showHidden = SortPreferences.readBoolean("show_hidden_file", false);
        for (int i = 0; i < size; i++) {
            VfsPath file = files.get(i);
            if (!showHidden) {
                String name = file.name;
                if (name.startsWith("."))
                    continue;
            }
            FileEntry entry = createEntry(file);
            entries.add(entry);
            if (entry.directory) dirCount++;
            else fileCount++;
        }

        // Counts are stored only while the listing still matches the current folder, so a slower
        // earlier task can't overwrite a newer folder's counts.
        if (getCurrentState().file.pathEquals(path)) {
            FileSorter sorter = getCurrentState();
            sorter.fileCount = fileCount;
            sorter.folderCount = dirCount;
        }
        executors.mainThread.execute(() -> applyListing(path, entries));
    }

    /**
     * Description order is mode string (only with a stat), modification time, size, then " ->" and
     * the target when there is one. Size is appended only when isFile() is true.
     */
    private FileEntry createEntry(VfsPath file) {
        FileEntry entry = new FileEntry(file, this);

        StringBuilder builder = new StringBuilder(128);
        StructStat stat = entry.stat;
        if (stat != null) {
            builder.append(Os.getPermStr(stat.st_mode)).append(" ");
        }
        System.out.println("ls " + file);
        // A regular file with a stat yields permissions, a space, the time, the formatted size and
        // a space. A path with a target then adds " ->" and that target.
        builder.append(DateFormat.format("yyyy-MM-dd HH:mm ", file.getLastModified()));
        boolean isFile = file.isFile();
        if (isFile) {
            System.out.println("ls isFile ");
            builder.append(SizeFormat.format(file.getLength()));
            builder.append(" ");
        }
        String target = file.getTarget();
        if (!TextUtils.isEmpty(target)) {
            builder.append(" ->").append(target);
        }
        System.out.println("ls desc " + builder.toString());
        String desc = builder.toString();
        if (desc != null && !desc.equals(entry.description)) {
            entry.description = desc;
            entry.notifyPropertyChanged(62);
        }
        return entry;
    }

    public final FilePages saveState() {
        // Writes the root state's folders back into the same FilePages object and returns it;
        // pushed states are not saved.
        this.saved.homePage = rootState.rootFolder;
        this.saved.currentPage = rootState.file;
        return saved;
    }

    public final boolean hasSelection() {
        return !this.selectedItems.isEmpty();
    }

    public final FileSorter getCurrentState() {
        return !this.history.empty() ? this.history.peek() : rootState;
    }

    private void resetRoot(VfsPath path, VfsPath initial) {
        // Selection is cleared first because paths under the old root no longer apply.
        clearSelection();

        this.rootState = new FileSorter(path, initial);
        // Dropping the pushed states makes the new rootState current before navigate runs.
        this.history.clear();
        this.loading.setValue(true);
        this.navigate(initial);
    }

    public final void setRoot(VfsPath path) {
        resetRoot(path, path);
    }

    /**
     * Replaces any pushed states with one state rooted at path, leaving rootState as the state a
     * later pop returns to.
     */
    public final void pushRoot(VfsPath path) {
        clearSelection();
        this.loading.setValue(true);
        FileSorter sorter = new FileSorter(path, path);
        history.clear();
        history.push(sorter);
        navigate(path);
    }

    public final void addEntries(Collection<VfsPath> paths) {
        // An empty batch schedules nothing.
        if (paths.isEmpty()) {
            return;
        }
        executors.scheduled.execute(() -> toEntries(paths));
    }

    private void toEntries(Collection paths) {
        ArrayList<FileEntry> entries = new ArrayList<>(paths.size());
        VfsPath currentFolder = getCurrentState().file;

        for (Object o : paths) {
            VfsPath path = (VfsPath) o;
            // Only paths directly inside the current folder become entries; all others are
            // dropped.
            if (currentFolder.pathEquals(path.parent)) {
                FileEntry entry = createEntry(path);
                entries.add(entry);
            }
        }
        executors.mainThread.execute(() -> mergeEntries(entries));
    }

    private void mergeEntries(ArrayList entries) {
        List<FileEntry> oldEntries = this.entries;
        for (Object o : entries) {
            // indexOf uses FileEntry.equals, so a path that is already listed is not added twice.
            if (oldEntries.indexOf(o) == -1) {
                oldEntries.add((FileEntry) o);
            }
        }
        // The flag is true only when the list ends up empty.
        getCurrentState().sorted = oldEntries.isEmpty();
        notifyPropertyChanged(13);
    }

    public final void replaceEntries(Map<VfsPath, VfsPath> paths) {
        if (paths.isEmpty())
            return;
        executors.scheduled.execute(() -> toEntryMap(paths));
    }

    /**
     * Builds a new entry from each map value and keys it by the old path taken from the map key.
     */
    private void toEntryMap(Map paths) {
        HashMap<VfsPath, FileEntry> entries = new HashMap<>();
        Set<Map.Entry> keys = paths.entrySet();
        for (Object key : keys) {
            Map.Entry entry = (Map.Entry) key;
            FileEntry fileEntry = createEntry((VfsPath) entry.getValue());
            entries.put((VfsPath) entry.getKey(), fileEntry);
        }
        executors.mainThread.execute(() -> applyUpdates(entries));
    }

    private void applyUpdates(HashMap entries) {
        List<FileEntry> oldEntries = this.entries;
        int count = oldEntries.size();
        // Each listed entry whose path is a key is swapped in place for its new entry, keeping its
        // index. Keys that are not currently listed are ignored.
        for (int i = 0; i < count; i++) {
            FileEntry entry = oldEntries.get(i);
            VfsPath path = entry.path;
            if (entries.containsKey(path)) {
                entry = (FileEntry) entries.get(path);
                if (entry != null)
                    oldEntries.set(i, entry);
            }
        }
    }

    /**
     * Lists the current folder again from scratch.
     */
    public final void reload() {
        loading.setValue(true);
        navigate(getCurrentState().file);
    }

    public final void clearSelection() {
        // Entries are unmarked before the map is cleared, so bound rows drop their highlight.
        for (FileEntry entry : selectedItems.values())
            entry.setSelected(false);
        selectedItems.clear();
        notifyPropertyChanged(13);
    }

    public final ArrayList<VfsPath> getSelectedPaths() {
        // Returns a copy of the keys, so later selection changes don't alter it.
        return new ArrayList<>(selectedItems.keySet());
    }

    public final void openRoot(VfsPath path) {
        VfsPath currentPath = this.getCurrentState().file;
        // Navigating to the folder already shown does nothing and keeps the selection.
        if (currentPath.pathEquals(path)) {
            return;
        }

        clearSelection();
        this.loading.setValue(true);
        this.navigate(path);
    }

    public final void openFolder(VfsPath path) {
        FileSorter state = new FileSorter(path, path);
        pushState(state);
    }

    public final void pushState(FileSorter state) {
        VfsPath rootPath = this.getCurrentState().rootFolder;
        // A state whose root folder equals the current root is ignored, so opening the same root
        // twice doesn't stack duplicates.
        if (rootPath.pathEquals(state.rootFolder)) {
            return;
        }

        clearSelection();
        this.loading.setValue(true);
        this.history.push(state);
        this.navigate(state.file);
    }

    public final FileSorter popState() {
        // Returns null when nothing has been pushed, so rootState is never popped.
        if (this.history.empty())
            return null;
        clearSelection();
        this.loading.setValue(true);
        FileSorter state = this.history.pop();
        // After the pop, the state beneath becomes current and is reloaded at its own folder; the
        // popped state is published to currentState.
        this.navigate(getCurrentState().file);
        this.currentState.setValue(state);
        return state;
    }

    public final void saveScroll(int position, int offset) {
        // Positions are stored under the current folder, so restoreScroll must run while that same
        // folder is current to find them.
        VfsPath path = getCurrentState().file;
        scrollPositions.put(path, new ScrollPosition(position, offset));
    }

    public final void restoreScroll(LinearLayoutManager layoutManager) {
        VfsPath path = getCurrentState().file;
        ScrollPosition scroll = scrollPositions.get(path);
        if (scroll != null)
            layoutManager.scrollToPositionWithOffset(scroll.position, scroll.offset);
    }

    @Override
    public final void onClick(FileEntry file) {
        // While anything is selected, a click only toggles selection instead of opening.
        if (hasSelection()) {
            toggleEntry(file);
        } else {
            VfsPath path = file.path;
            if (file.directory) {
                VfsPath rootFolder = getCurrentState().rootFolder;
                // A folder inside the current root is entered within the same state; a folder
                // outside it is opened as a new pushed state.
                if (path.hasAncestor(rootFolder)) {
                    loading.setValue(true);
                    navigate(path);
                } else
                    openFolder(path);
                return;
            }
            // Anything that is not a directory is handed to FileOpener.
            FileOpener.openFile(path, false);
        }
    }

    @Override
    public final void onOpen(FileEntry entry) {
        toggleEntry(entry);
    }

    public final void toggleEntry(FileEntry entry) {
        entry.toggleSelected();
        updateSelection(entry);
    }

    public final void updateSelection(FileEntry entry) {
        if (entry.selected)
            selectedItems.put(entry.path, entry);
        else
            selectedItems.remove(entry.path);
        // The list is told to refresh only when the last selection has been removed.
        if (!hasSelection())
            notifyPropertyChanged(13);
    }

    @Override
    public final void onLongClick(FileEntry entry) {
        // A long press on an entry that is already selected changes nothing.
        if (entry.selected) {
            return;
        }
        entry.setSelected(true);
        updateSelection(entry);

        List<FileEntry> fileEntries = entries;
        int index = fileEntries.indexOf(entry);
        if (index == -1) {
            return;
        }
        // 从已选中的条目起，连续选中到当前条目
        boolean selected = false;
        // The scan runs down from the top: for entries 0 to 5 with entry 1 selected and entry 4
        // pressed, entries 1, 2 and 3 end up selected.
        for (int i = 0; i < index; i++) {
            FileEntry f = fileEntries.get(i);
            if (!selected && f.selected) {
                selected = true;
            }

            if (selected) {
                f.setSelected(true);
                updateSelection(f);
            }
        }
        selected = false;
        // Mirrors the first scan from the bottom, filling from the last selected entry below the
        // pressed one back up to it.
        for (int i = fileEntries.size() - 1; i > index; i--) {
            FileEntry f = fileEntries.get(i);
            if (!selected && f.selected) {
                selected = true;
            }

            if (selected) {
                f.setSelected(true);
                updateSelection(f);
            }
        }
    }

    private void applyListing(VfsPath path, ArrayList newEntries) {
        // Cleared before the folder check, so a stale listing also ends the loading state.
        loading.setValue(false);
        FileSorter state = this.getCurrentState();
        if (state.file.pathEquals(path)) {
            ObservableMap<VfsPath, FileEntry> oldSelection = selectedItems;
            entries.clear();
            for (int i = 0, size = newEntries.size(); i < size; ++i) {
                FileEntry entry = (FileEntry) newEntries.get(i);
                // A path that is still selected keeps its selection: the map is pointed at the new
                // entry object and the row is marked again.
                if (oldSelection.containsKey(entry.path)) {
                    oldSelection.put(entry.path, entry);
                    entry.setSelected(true);
                }
                entries.add(entry);
            }
            state.sorted = entries.isEmpty();
            notifyPropertyChanged(13);
        }
    }

    /**
     * Item index and pixel offset passed to scrollToPositionWithOffset.
     */
    static final class ScrollPosition {
        final int offset;
        final int position;

        ScrollPosition(int position, int offset) {
            this.position = position;
            this.offset = offset;
        }
    }
}
