/*
 * Holds the browser screen's state: the open pages and the current one, side lists of storage
 * roots, saved servers, bookmarks and mounted shortcuts, and the paths waiting for a copy or move.
 * Database LiveData feeds these lists through observers added forever in the constructor and
 * removed in onCleared, and each ready emission reloads the saved pages into applyPages. File
 * actions become Operation objects queued on OperationService; their callbacks track them in
 * runningOperations, show and dismiss progress dialogs, toast outcomes and patch the current page.
 * Item listeners send taps back here, and page actions use whichever page is current at that
 * moment.
 */
package mao.filebrowser.ui.search;

import android.net.Uri;
import android.text.TextUtils;

import androidx.arch.core.util.Function;
import androidx.collection.ArrayMap;
import androidx.databinding.Observable;
import androidx.databinding.ObservableArrayList;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;
import androidx.databinding.ObservableList;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import bridetro.system.StructStat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import mao.common.dialog.TextInputDialog;
import mao.filebrowser.R;
import mao.filebrowser.db.BookmarkStore;
import mao.filebrowser.db.FilePagesStore;
import mao.filebrowser.db.RemoteDeviceStore;
import mao.filebrowser.db.entity.Bookmark;
import mao.filebrowser.db.entity.FilePages;
import mao.filebrowser.db.entity.RemoteDevice;
import mao.filebrowser.operations.Operation;
import mao.filebrowser.operations.OperationCallback;
import mao.filebrowser.operations.OperationService;
import mao.filebrowser.operations.item.ArchiveExtractOperation;
import mao.filebrowser.operations.item.ConvertJob;
import mao.filebrowser.operations.item.CopyJob;
import mao.filebrowser.operations.item.DeleteOperation;
import mao.filebrowser.operations.item.ArchiveJob;
import mao.filebrowser.operations.item.FileOperation;
import mao.filebrowser.operations.item.ListDirOperation;
import mao.filebrowser.operations.item.MoveOperation;
import mao.filebrowser.operations.item.OpenUriOperation;
import mao.filebrowser.operations.item.UnmountOperation;
import mao.filebrowser.ui.BaseApp;
import mao.filebrowser.ui.MainActivity;
import mao.filebrowser.ui.ThemedActivity;
import mao.filebrowser.ui.dialog.ArchiveOptionsDialog;
import mao.filebrowser.ui.dialog.CircleProgressDialog;
import mao.filebrowser.ui.dialog.CloudDeviceDialog;
import mao.filebrowser.ui.dialog.CopyProgressDialog;
import mao.filebrowser.ui.dialog.IndeterminateProgressDialog;
import mao.filebrowser.ui.dialog.OperationFragment;
import mao.filebrowser.ui.dialog.ProgressSheet;
import mao.filebrowser.ui.location.item.BookmarkItem;
import mao.filebrowser.ui.location.item.FileItem;
import mao.filebrowser.ui.location.item.PathItem;
import mao.filebrowser.ui.location.item.ServerItem;
import mao.filebrowser.ui.location.item.StorageItem;
import mao.fileutils.AppExecutors;
import mao.fileutils.ErrorDialogs;
import mao.fileutils.FileTraversal;
import mao.fileutils.FileUtils;
import mao.fileutils.ObservableItemList;
import mao.archivecache.ArchiveCache;

import net.sf.sevenzipjbinding.ArchiveFormat;

import org.tallafen.node.Cancellation;
import org.tallafen.node.VfsPath;

/**
 * Serves as the listener for the bookmark, path, storage, server and shortcut items it creates,
 * setting each item's listener field to this before the item is added to a list.
 */
@SuppressWarnings("WeakerAccess")
public class BrowserViewModel extends ViewModel implements BookmarkItem.BookmarkListener, PathItem.PathListener,
        StorageItem.StorageListener, FileItem.FileItemListener {
    /**
     * Holds the same list object as pages and is published at the end of applyPages, so
     * findPageByName can wait for a page that has not been loaded yet.
     */
    private final MutableLiveData<List<FileListViewModel>> pageList = new MutableLiveData<>();
    /**
     * Storage roots added in the constructor come first; server entries are appended after them
     * and replaced as a block on each server-list emission.
     */
    public final ObservableList<StorageItem> entries = new ObservableItemList<>();
    public final FilePagesStore fileDatabase;
    final BookmarkStore bookmarkDatabase;
    private final RemoteDeviceStore serverDatabase;
    /**
     * Starts at NO_POSITION; within this class only selectPage writes it, after a range check, and
     * the change callback in the constructor turns each new value into currentPage.
     */
    public final ObservableInt selectedIndex = new ObservableInt(RecyclerView.NO_POSITION);
    public final ObservableList<FileListViewModel> pages = new ObservableArrayList<>();
    /**
     * Stays null until a page is selected; many actions below return early or skip their page
     * update when it is null.
     */
    public final ObservableField<FileListViewModel> currentPage = new ObservableField<>();
    /**
     * Holds operations from their onAdded callback until their onRemoved callback.
     */
    public final ObservableList<Operation> runningOperations = new ObservableArrayList<>();
    /**
     * Paths gathered by beginOperation for a later copy or move; they survive page and folder
     * changes until clearSelection empties the list or onSelect removes one.
     */
    public final ObservableList<PathItem> selectedPaths = new ObservableArrayList<>();
    public final ObservableList<BookmarkItem> bookmarks = new ObservableItemList<>();
    /**
     * Rebuilt from ArchiveCache.listPaths after each successful mount or unmount.
     */
    public final ObservableList<FileItem> shortcuts = new ObservableArrayList<>();

    /**
     * Pending action read by runPendingOperation; beginOperation sets it and clearSelection resets
     * it to 0, for which nothing is queued.
     */
    private int operationType;

    /**
     * The observers are kept in fields so onCleared can remove the very instances that were
     * registered.
     */
    private final Observer<List<RemoteDevice>> serverObserver = this::addFileEntries;
    private final Observer<Boolean> readyObserver = this::reloadPages;
    private final Observer<List<Bookmark>> bookmarkObserver = this::addBookmarks;
    private final Observer<List<FilePages>> pagesObserver = this::applyPages;
    private final LiveData<List<RemoteDevice>> serverList;
    private final LiveData<Boolean> databaseReady;
    private final LiveData<List<Bookmark>> bookmarkList;
    /**
     * Replaced on every ready emission, so it is not final and is still null in onCleared if the
     * ready flag never emitted.
     */
    private LiveData<List<FilePages>> pageStates;

    /**
     * Out-of-range indices, including the -1 a missing page yields, are ignored. ObservableInt
     * notifies only when the value changes, so selecting the already selected index does not
     * reassign currentPage.
     */
    public final void selectPage(int index) {
        if (index >= 0 && index < this.pages.size()) {
            this.selectedIndex.set(index);
        }
    }

    public BrowserViewModel(FilePagesStore fileDatabase, BookmarkStore bookmarkDatabase, RemoteDeviceStore serverDatabase) {
        this.fileDatabase = fileDatabase;
        this.bookmarkDatabase = bookmarkDatabase;
        this.serverDatabase = serverDatabase;
        // The callback indexes pages with the new value, so selectedIndex must only ever hold a
        // valid index, which selectPage checks.
        this.selectedIndex.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public final void onPropertyChanged(Observable sender, int propertyId) {
                ObservableInt index = (ObservableInt)sender;
                FileListViewModel page = pages.get(index.get());
                currentPage.set(page);
            }
        });
        entries.clear();
        // One StorageItem per storage root path, named by the display name of its root.
        for (String path : FileUtils.getStorageRootPaths()) {
            VfsPath root = Cancellation.fromPath(path);
            StorageItem storage = new StorageItem(BaseApp.getDisplayName(root), root);
            storage.listener = this;
            entries.add(storage);
        }
        // observeForever needs no lifecycle owner, so these observers run on every emission until
        // onCleared removes them.
        serverList = serverDatabase.dao.getAll();
        serverList.observeForever(serverObserver);
        databaseReady = BaseApp.getInstance().database.ready;
        databaseReady.observeForever(readyObserver);
        bookmarkList = bookmarkDatabase.dao.getAll();
        bookmarkList.observeForever(bookmarkObserver);

    }

    /**
     * Every page reports its selection through currentState, as its index in pages; a page no longer
     * in the list gives -1, which selectPage drops.
     */
    public final FileListViewModel createPage(FilePages savedSate) {
        final FileListViewModel page = new FileListViewModel(savedSate);
        // The index is looked up again on each emission, so the page is still found after pages is
        // rebuilt or reordered.
        page.currentState.observeForever(state -> { this.selectPage(pages.indexOf(page)); });
        return page;
    }

    /**
     * Queues an unmount for the root folder of pagePath only when no open page has that root and
     * ArchiveCache lists no remote node under it; a null argument does nothing.
     */
    private void ensurePathOpen(FileSorter pagePath) {
        if (pagePath == null) {
            return;
        }

        VfsPath path = pagePath.rootFolder;

        boolean isOpen = true;
        for (FileListViewModel entry : pages) {
            if (path.pathEquals(entry.getCurrentState().rootFolder)) {
                isOpen = false;
            }
        }

        // Unmount the path when no page shows it and no remote node depends on it
        ArchiveCache cache = ArchiveCache.getInstance();
        if (isOpen) {
            boolean isArchive = false;
            for (ArchiveCache.ArchiveNode n : cache.listNodes(path)) {
                if (n.path.isRemote()) {
                    isArchive = true;
                    break;
                }
            }
            if (!isArchive) {
                deleteSelected(path);
            }
        }
    }
    /**
     * The ready value itself is not read. Each emission swaps in a fresh getAll LiveData, and the
     * observer leaves the old source first, so only one source feeds applyPages.
     */
    private void reloadPages(Boolean ready) {
        if (pageStates != null) {
            pageStates.removeObserver(pagesObserver);
        }
        pageStates = fileDatabase.dao.getAll();
        pageStates.observeForever(pagesObserver);
    }

    @Override
    protected void onCleared() {
        serverList.removeObserver(serverObserver);
        databaseReady.removeObserver(readyObserver);
        bookmarkList.removeObserver(bookmarkObserver);
        if (pageStates != null) {
            pageStates.removeObserver(pagesObserver);
        }
    }

    /**
     * A null list leaves the entries as they are.
     */
    private void addFileEntries(List<RemoteDevice> entries) {
        if (entries == null) {
            return;
        }

        // Walks backwards so that removals do not shift indices still to be visited; storage roots
        // stay in place.
        for (int i = this.entries.size() - 1; i >= 0; i--) {
            if (this.entries.get(i) instanceof ServerItem) {
                this.entries.remove(i);
            }
        }
        for (RemoteDevice db: entries) {
            ServerItem item = new ServerItem(db);
            item.listener = this;
            this.entries.add(item);
        }
    }

    /**
     * Rebuilds the bookmark items in the order the stored list gives; a null list keeps the
     * current items.
     */
    private void addBookmarks(List<Bookmark> bookmarks) {
        if (bookmarks == null) {
            return;
        }

        this.bookmarks.clear();
        for (Bookmark db: bookmarks) {
            BookmarkItem item = new BookmarkItem(db);
            item.listener = this;
            this.bookmarks.add(item);
        }

        // Only onItemRangeMoved has a body, and it writes the new order indices back to the store.
        this.bookmarks.addOnListChangedCallback(new ObservableList.OnListChangedCallback<ObservableList<BookmarkItem>>() {
            @Override
            public final void onChanged(ObservableList<BookmarkItem> sender) {}

            @Override
            public final void onItemRangeChanged(ObservableList<BookmarkItem> sender, int positionStart, int itemCount) {}

            @Override
            public final void onItemRangeMoved(ObservableList<BookmarkItem> sender, int index, int count, int steps) {
                // Store the new order of every bookmark from the first moved position on
                List<Bookmark> updates = new ArrayList<>(sender.size());
                // The first two arguments are the from and to positions of the move, so their
                // minimum is the first slot whose order changed; e.g. moving position 4 to 1 in a
                // list of 6 rewrites orderIndex for positions 1 through 5.
                int count_ = Math.min(index, count);
                int size = sender.size();
                for (; count_ < size; count_++) {
                    Bookmark item = sender.get(count_).entity;
                    item.orderIndex = count_;
                    updates.add(item);
                }

                bookmarkDatabase.dao.insertAll(updates);
            }

            @Override
            public final void onItemRangeInserted(ObservableList<BookmarkItem> sender, int positionStart, int itemCount) {}

            @Override
            public final void onItemRangeRemoved(ObservableList<BookmarkItem> sender, int positionStart, int itemCount) {}
        });
    }
    /**
     * Reloads every page, as after a sort change.
     */
    public final void refresh() {
        for (FileListViewModel page : pages) {
            page.reload();
        }
    }

    /**
     * Unlike refresh, only the current page is reloaded.
     */
    public final void reloadCurrentPage() {
        final FileListViewModel current = this.currentPage.get();
        if (current != null) {
            current.reload();
        }
    }

    public final void clearPageSelection() { // Clear the current page selection
        FileListViewModel current;
        if ((current = this.currentPage.get()) != null) {
            current.clearSelection();
        }
    }

    private static final String DIALOG2 = "CopyProgressDialogFragment";
    private static final String DIALOG3 = "bottom_circle_progress";
    private static final String DIALOG4 = "bottom_indeterminate_progress";
    private static final String DIALOG5 = "bottom_text_progress";

    /**
     * Appends the current page's selection to selectedPaths, skipping paths already pending by
     * pathEquals, then clears the page's own selection, so calls made in different folders
     * accumulate; e.g. pending [a] plus selection [a, b] leaves [a, b]. Without a current page,
     * operationType is left unchanged.
     */
    public final void beginOperation(int operation) {
        FileListViewModel vm = this.currentPage.get();
        if (vm == null) {
            return;
        }
        this.operationType = operation;
        List<VfsPath> selected = vm.getSelectedPaths();
        ObservableList<PathItem> items2 = this.selectedPaths;
        for (VfsPath item: selected) {
            if (findSelectedIndex(item) == RecyclerView.NO_POSITION) {
                PathItem item2 = new PathItem(item);
                item2.listener = BrowserViewModel.this;
                items2.add(item2);
            }
        }
        vm.clearSelection();
    }

    /**
     * Linear search by pathEquals that returns NO_POSITION when the path is not pending.
     */
    private int findSelectedIndex(VfsPath item) {
        ObservableList<PathItem> items = this.selectedPaths;
        int size = items.size();
        for (int i = 0; i < size; i++) {
            PathItem item1 = items.get(i);
            if (item1.path.pathEquals(item)) {
                return i;
            }
        }
        return RecyclerView.NO_POSITION;
    }

    /**
     * Reads the current page's live selection, not the pending selectedPaths, and returns an empty
     * list when no page is current.
     */
    public final ArrayList<VfsPath> getSelectedPaths() {
        FileListViewModel vm = this.currentPage.get();
        return vm == null ? new ArrayList<>(0) : vm.getSelectedPaths();
    }

    /**
     * Returns 0 when there is no current page or when nothing is selected.
     */
    public final int getFileMode() {
        FileListViewModel vm;
        if ((vm = this.currentPage.get()) == null || !vm.hasSelection()) {
            return 0;
        }
        // Mode of the last selected entry, or 0 when its stat is unknown
        int mode = 0;
        // Each pass overwrites mode, so only the last entry in selectedItems' iteration order
        // counts; a null stat there yields 0 even when earlier entries had one.
        for (FileEntry item: vm.selectedItems.values()) {
            StructStat stat = item.stat;
            if (stat == null) {
                mode = 0;
                continue;
            }
            mode = stat.st_mode;
        }
        return mode;
    }

    /**
     * Copies the pending PathItems into plain paths, keeping their pending order.
     */
    private List<VfsPath> collectSelected() {
        List<VfsPath> items = new ArrayList<>(this.selectedPaths.size());
        for (PathItem item : this.selectedPaths) {
            items.add(item.path);
        }
        return items;
    }

    /**
     * Runs the pending copy or move of the collected paths into the current folder
     */
    public final void runPendingOperation() {
        FileListViewModel vm;
        if ((vm = this.currentPage.get()) != null) {
            // Shared by the copy and move branches below.
            OperationCallback callback = new OperationCallback() {
                @Override
                public final void onAdded(Operation operation) {
                    FileOperation fileOp = (FileOperation) operation;
                    runningOperations.add(fileOp);
                    CopyProgressDialog dialog = OperationFragment.create(fileOp.operationId, CopyProgressDialog.class);
                    // Shown under DIALOG2, the same tag that showCopyDialog and onRemoved use, so
                    // the dialog can be found and dismissed later.
                    ThemedActivity.showFragment(dialog, DIALOG2);
                }

                @Override
                public final void onRemoved(Operation operation) {
                    FileOperation fileOp = (FileOperation) operation;
                    runningOperations.remove(fileOp);
                    ThemedActivity.dismissFragment(DIALOG2);

                    // The toast is picked by the first matching operation type; types not listed
                    // get no toast.
                    if (fileOp.error != null) {
                        if (fileOp instanceof MoveOperation) {
                            BaseApp.showToast(R.string.move_failed);
                        } else if (fileOp instanceof CopyJob) {
                            BaseApp.showToast(R.string.copy_failed);
                        } else if (fileOp instanceof DeleteOperation) {
                            BaseApp.showToast(R.string.delete_failed);
                        } else if (fileOp instanceof ArchiveJob) {
                            BaseApp.showToast(R.string.unable_archive);
                        } else if (fileOp instanceof ArchiveExtractOperation) {
                            BaseApp.showToast(R.string.extract_failed);
                        }
                    } else {
                        if (fileOp instanceof ArchiveJob) {
                            BaseApp.showToast(R.string.successful_archive);
                        } else if (fileOp instanceof MoveOperation) {
                            BaseApp.showToast(R.string.successful_moved);
                        } else if (fileOp instanceof CopyJob) {
                            BaseApp.showToast(R.string.successful_copied);
                        }
                    }
                    // Patches whichever page is current when the operation ends, which need not be
                    // the page it started from.
                    FileListViewModel vm = currentPage.get();
                    if (vm != null) {
                        // Paths listed in getExtraFiles are dropped from the listing before the
                        // output files are added.
                        Collection<VfsPath> skipped = fileOp.getExtraFiles();
                        if (!skipped.isEmpty()) {
                            Iterator<FileEntry> iter = vm.entries.iterator();
                            for (; iter.hasNext(); ) {
                                if (skipped.contains(iter.next().path)) {
                                    iter.remove();
                                }
                            }
                            // sorted is set true only when the listing ends up empty.
                            vm.getCurrentState().sorted = vm.entries.isEmpty();
                            vm.notifyPropertyChanged(13);
                        }
                        vm.addEntries(fileOp.getOutputFiles());
                    }
                }
            };
            // The destination is the current page's folder at the moment this method runs.
            VfsPath folder = vm.getCurrentState().file;
            final int type = this.operationType;
            // 1: copy, 2: move
            if (type == 1) {
                final CopyJob op = new CopyJob(collectSelected(), folder);
                op.callback = callback;
                // Only copies get a click listener that reopens their progress dialog.
                op.clickListener = BrowserViewModel::showCopyDialog;
                OperationService.enqueue(op);
            } else if (type == 2) {
                Operation op = new MoveOperation(collectSelected(), folder);
                op.callback = callback;
                OperationService.enqueue(op);
            }
            // Must follow collectSelected, because clearing first would queue the job with an
            // empty path list. It also runs for type 0, when nothing was queued.
            this.clearSelection();
        }
    }

    /**
     * Dismisses any dialog under DIALOG2 before showing one bound to this operation, so the old
     * dialog does not stay beside the new one.
     */
    private static void showCopyDialog(Operation op) {
        ThemedActivity.dismissFragment(DIALOG2);

        CopyProgressDialog dialog = OperationFragment.create(op.operationId, CopyProgressDialog.class);
        ThemedActivity.showFragment(dialog, DIALOG2);
    }

    /**
     * Needs a current page but archives the paths passed in, not the page's selection; afterwards
     * only the page selection is cleared, and selectedPaths stays pending.
     */
    public final void startArchive(List<VfsPath> file, VfsPath dest, List<ArchiveFormat> format, String password, String charset, int method) {
        if ((FileListViewModel) this.currentPage.get() == null) {
            return;
        }

        Operation op = new ArchiveJob(file, dest, format, password, charset, method);
        // Follows the same completion steps as runPendingOperation's callback, but with a
        // CircleProgressDialog under DIALOG3.
        op.callback = new OperationCallback() {
            @Override
            public final void onAdded(Operation operation) {
                FileOperation fileOp = (FileOperation) operation;
                runningOperations.add(fileOp);
                CircleProgressDialog dialog = OperationFragment.create(fileOp.operationId, CircleProgressDialog.class);
                ThemedActivity.showFragment(dialog, DIALOG3);
            }

            @Override
            public final void onRemoved(Operation operation) {
                FileOperation fileOp = (FileOperation) operation;
                runningOperations.remove(fileOp);
                ThemedActivity.dismissFragment(DIALOG3);

                if (fileOp.error != null) {
                    if (fileOp instanceof MoveOperation) {
                        BaseApp.showToast(R.string.move_failed);
                    } else if (fileOp instanceof CopyJob) {
                        BaseApp.showToast(R.string.copy_failed);
                    } else if (fileOp instanceof DeleteOperation) {
                        BaseApp.showToast(R.string.delete_failed);
                    } else if (fileOp instanceof ArchiveJob) {
                        BaseApp.showToast(R.string.unable_archive);
                    } else if (fileOp instanceof ArchiveExtractOperation) {
                        BaseApp.showToast(R.string.extract_failed);
                    }
                } else {
                    if (fileOp instanceof ArchiveJob) {
                        BaseApp.showToast(R.string.successful_archive);
                    } else if (fileOp instanceof MoveOperation) {
                        BaseApp.showToast(R.string.successful_moved);
                    } else if (fileOp instanceof CopyJob) {
                        BaseApp.showToast(R.string.successful_copied);
                    }
                }
                FileListViewModel vm = currentPage.get();
                if (vm != null) {
                    Collection<VfsPath> skipped = fileOp.getExtraFiles();
                    if (!skipped.isEmpty()) {
                        Iterator<FileEntry> iter = vm.entries.iterator();
                        for (; iter.hasNext(); ) {
                            if (skipped.contains(iter.next().path)) {
                                iter.remove();
                            }
                        }
                        vm.getCurrentState().sorted = vm.entries.isEmpty();
                        vm.notifyPropertyChanged(13);
                    }
                    vm.addEntries(fileOp.getOutputFiles());
                }
            }
        };
        op.clickListener = BrowserViewModel::showArchiveDialog;
        OperationService.enqueue(op);
        this.clearPageSelection();
    }

    private static void showArchiveDialog(Operation op) {
        ThemedActivity.dismissFragment(DIALOG3);

        CircleProgressDialog dialog = OperationFragment.create(op.operationId, CircleProgressDialog.class);
        ThemedActivity.showFragment(dialog, DIALOG3);
    }

    /**
     * Queues an ArchiveExtractOperation for file into node with the given rename, sharing the
     * DIALOG3 tag with startArchive; unlike startArchive, it queues even when no page is current.
     */
    public final void startMove(VfsPath file, VfsPath node, String rename) {
        Operation op = new ArchiveExtractOperation(file, node, rename);
        op.callback = new OperationCallback() {
            @Override
            public final void onAdded(Operation operation) {
                FileOperation fileOp = (FileOperation) operation;
                runningOperations.add(fileOp);
                CircleProgressDialog dialog = OperationFragment.create(fileOp.operationId, CircleProgressDialog.class);
                ThemedActivity.showFragment(dialog, DIALOG3);
            }

            @Override
            public final void onRemoved(Operation operation) {
                FileOperation fileOp = (FileOperation) operation;
                runningOperations.remove(fileOp);
                ThemedActivity.dismissFragment(DIALOG3);

                if (fileOp.error != null) {
                    if (fileOp instanceof MoveOperation) {
                        BaseApp.showToast(R.string.move_failed);
                    } else if (fileOp instanceof CopyJob) {
                        BaseApp.showToast(R.string.copy_failed);
                    } else if (fileOp instanceof DeleteOperation) {
                        BaseApp.showToast(R.string.delete_failed);
                    } else if (fileOp instanceof ArchiveJob) {
                        BaseApp.showToast(R.string.unable_archive);
                    } else if (fileOp instanceof ArchiveExtractOperation) {
                        BaseApp.showToast(R.string.extract_failed);
                    }
                } else {
                    if (fileOp instanceof ArchiveJob) {
                        BaseApp.showToast(R.string.successful_archive);
                    } else if (fileOp instanceof MoveOperation) {
                        BaseApp.showToast(R.string.successful_moved);
                    } else if (fileOp instanceof CopyJob) {
                        BaseApp.showToast(R.string.successful_copied);
                    }
                }
                FileListViewModel vm = currentPage.get();
                if (vm != null) {
                    Collection<VfsPath> skipped = fileOp.getExtraFiles();
                    if (!skipped.isEmpty()) {
                        Iterator<FileEntry> iter = vm.entries.iterator();
                        for (; iter.hasNext(); ) {
                            if (skipped.contains(iter.next().path)) {
                                iter.remove();
                            }
                        }
                        vm.getCurrentState().sorted = vm.entries.isEmpty();
                        vm.notifyPropertyChanged(13);
                    }
                    vm.addEntries(fileOp.getOutputFiles());
                }
            }
        };
        op.clickListener = BrowserViewModel::showMoveDialog;
        OperationService.enqueue(op);
        this.clearPageSelection();
    }

    private static void showMoveDialog(Operation op) {
        ThemedActivity.dismissFragment(DIALOG3);

        CircleProgressDialog dialog = OperationFragment.create(op.operationId, CircleProgressDialog.class);
        ThemedActivity.showFragment(dialog, DIALOG3);
    }

    /**
     * Queues an OpenUriOperation for file and source, with an indeterminate dialog under DIALOG4
     * while it runs.
     */
    public final void startMount(VfsPath file, Uri source) {
        Operation op = new OpenUriOperation(file, source);
        op.callback = new OperationCallback() {
            @Override
            public final void onAdded(Operation operation) {
                OpenUriOperation op = (OpenUriOperation) operation;
                runningOperations.add(op);
                ThemedActivity.showFragment(IndeterminateProgressDialog.newInstance(R.string.mounting), DIALOG4);
            }

            @Override
            public final void onRemoved(Operation operation) {
                OpenUriOperation op = (OpenUriOperation) operation;

                runningOperations.remove(op);
                ThemedActivity.dismissFragment(DIALOG4);
                // On failure the error dialog is shown, and the shortcuts and the page stay
                // unchanged.
                if (op.error != null) {
                    ErrorDialogs.showError(ThemedActivity.current, op.error.getLocalizedMessage());
                    return;
                }

                ArchiveCache cache = ArchiveCache.getInstance();
                shortcuts.clear();
                for (VfsPath n : cache.listPaths()) {
                    FileItem item = new FileItem(n);
                    item.listener = BrowserViewModel.this;
                    shortcuts.add(item);
                }
                FileListViewModel vm = currentPage.get();
                if (vm != null) {
                    VfsPath newOpened = op.file;
                    // The node is looked up from the cache root; if the cache has no node for
                    // op.file, the page does not move.
                    ArchiveCache.ArchiveNode root = cache.findNode(cache.rootNode, newOpened);
                    VfsPath opened = null;
                    if (root != null) {
                        opened = root.path;
                    }
                    if (opened != null) {
                        vm.openFolder(opened);
                    }
                }
            }
        };
        OperationService.enqueue(op);
        clearPageSelection();
    }

    /**
     * Queues a ListDirOperation over file down to maxDepth with filter; at completion its results
     * are pushed as a new state on the current page, rooted at the app's search-results path.
     */
    public final void startExtract(VfsPath file, int maxDepth, FileTraversal.FileFilter filter) {
        Operation op = new ListDirOperation(file, maxDepth, filter);
        op.callback = new OperationCallback() {
            @Override
            public final void onAdded(Operation operation) {
                ListDirOperation op = (ListDirOperation) operation;
                runningOperations.add(op);
                ProgressSheet dialog = OperationFragment.create(op.operationId, ProgressSheet.class);
                ThemedActivity.showFragment(dialog, DIALOG5);
            }

            @Override
            public final void onRemoved(Operation operation) {
                ListDirOperation op = (ListDirOperation) operation;

                runningOperations.remove(op);
                ThemedActivity.dismissFragment(DIALOG5);

                FileListViewModel vm = getCurrentPage();
                if (vm != null) {
                    VfsPath root = BaseApp.getInstance().getSearchResults();
                    vm.pushState(new PresetFileSorter(root, op.file, op.results));
                }
            }
        };
        op.clickListener = BrowserViewModel::showTextProgress;
        OperationService.enqueue(op);
        clearPageSelection();
    }

    private static void showTextProgress(Operation operation) {
        // Unlike showCopyDialog, this recreates the sheet only while a fragment under DIALOG5 is
        // still present.
        if (ThemedActivity.findFragment(DIALOG5) != null) {
            ProgressSheet dialog = OperationFragment.create(operation.operationId, ProgressSheet.class);
            ThemedActivity.showFragment(dialog, DIALOG5);
        }
    }

    /**
     * Converts the current page's live selection; an empty selection, or no current page, queues
     * nothing. The job shares the DIALOG5 sheet tag with startExtract.
     */
    public final void startConvert(int quality, String encoder, String suffix, String directory) {
        ArrayList<VfsPath> paths = getSelectedPaths();
        if (paths.isEmpty()) {
            return;
        }

        Operation op = new ConvertJob(paths, quality, encoder, suffix, directory);
        op.callback = new OperationCallback() {
            @Override
            public final void onAdded(Operation operation) {
                ConvertJob op = (ConvertJob) operation;
                runningOperations.add(op);
                ProgressSheet dialog = OperationFragment.create(operation.operationId, ProgressSheet.class);
                ThemedActivity.showFragment(dialog, DIALOG5);
            }

            @Override
            public final void onRemoved(Operation operation) {
                ConvertJob op = (ConvertJob) operation;

                runningOperations.remove(op);
                ThemedActivity.dismissFragment(DIALOG5);

                if (op.error == null) {
                    BaseApp.showToast(R.string.success_conversion);
                    return;
                }
                // A failure shows the error's toString text rather than a string resource.
                BaseApp.showToast(op.error.toString());
            }
        };
        op.clickListener = BrowserViewModel::showConvertProgress;
        OperationService.enqueue(op);
        clearPageSelection();
    }

    private static void showConvertProgress(Operation operation) {
        if (ThemedActivity.findFragment(DIALOG5) != null) {
            ProgressSheet dialog = OperationFragment.create(operation.operationId, ProgressSheet.class);
            ThemedActivity.showFragment(dialog, DIALOG5);
        }
    }

    public final FileListViewModel getCurrentPage() {
        return this.currentPage.get();
    }

    /**
     * Applies chmod with mode to each path on the scheduled executor, then hands the successes to
     * the main thread, where the page is updated.
     */
    public final void scanPaths(List<VfsPath> paths, int mode) {
        AppExecutors executors = BaseApp.getExecutors();
        executors.scheduled.execute(() -> { scanPathsAsync(paths, mode, executors); });
    }

    private void scanPathsAsync(List<VfsPath> paths, int mode, AppExecutors executors) {
        // Each successful path maps to itself, so replaceEntries gets an identity map; e.g. three
        // paths with one failing give a map of two entries.
        Map<VfsPath, VfsPath> map = new ArrayMap<>();
        for (VfsPath path : paths) {
            try {
                Cancellation.CopyStrategy prov = Cancellation.handleOf(path);
                boolean ok = prov.backend.chmod(prov.root, path, mode);
                if (ok) {
                    map.put(path, path);
                }
            } catch (IOException ex) {
                // Paths that fail are left out of the result
            }
        }

        // Returns to the main thread before touching the page.
        executors.mainThread.execute(() -> { applyScanResults(map); });
    }

    /**
     * Uses the page that is current when the results arrive.
     */
    private void applyScanResults(Map<VfsPath, VfsPath> map) {
        FileListViewModel vm = this.currentPage.get();
        if (vm != null) {
            vm.clearSelection();
            vm.replaceEntries(map);
        }
    }

    /**
     * Renames each key to its value on the scheduled executor. Pairs whose rename returns false or
     * throws are removed from the caller's map itself, and the remaining pairs go to the current
     * page on the main thread; e.g. {a→b, c→d} with c failing leaves {a→b}.
     */
    public final void processPathMap(Map<VfsPath, VfsPath> result) {
        AppExecutors executors = BaseApp.getExecutors();
        executors.scheduled.execute(() -> { processPathMapAsync(result, executors); });
    }

    private void processPathMapAsync(Map<VfsPath, VfsPath> result, AppExecutors executors) {
        Iterator<Map.Entry<VfsPath, VfsPath>> iter = result.entrySet().iterator();
        for (; iter.hasNext(); ) {
            Map.Entry<VfsPath, VfsPath> cur = iter.next();
            VfsPath node = cur.getKey();
            VfsPath rename = cur.getValue();
            try {
                if (!node.renameTo(rename)) {
                    iter.remove();
                }
            } catch (IOException ex) {
                iter.remove();
            }
        }

        executors.mainThread.execute( () -> { applyPathMapResult(result); });
    }

    private void applyPathMapResult(Map<VfsPath, VfsPath> result) {
        FileListViewModel vm = this.currentPage.get();
        if (vm != null) {
            vm.clearSelection();
            vm.replaceEntries(result);
        }
    }

    /**
     * Resetting operationType to 0 makes a later runPendingOperation queue nothing until
     * beginOperation runs again.
     */
    public final void clearSelection() {
        this.operationType = 0;
        this.selectedPaths.clear();
    }

    /**
     * Matches on the saved entryId. A loaded page is returned at once; otherwise the result
     * follows pageList and emits the first page with that id when a later applyPages publishes it.
     * Being a MediatorLiveData, it follows the source only while it has an active observer.
     */
    public final LiveData<FileListViewModel> findPageByName(String id) {
        final MediatorLiveData<FileListViewModel> liveData = new MediatorLiveData<>();
        for (FileListViewModel entry : this.pages) {
            if (entry.saved.entryId.equals(id)) {
                liveData.setValue(entry);
                return liveData;
            }
        }
        liveData.addSource(this.pageList, (entries) -> { selectPageByNameResult(id, liveData, entries); });
        return liveData;
    }

    /**
     * A null list is skipped, and the first matching entry wins.
     */
    private static void selectPageByNameResult(String id, MediatorLiveData<FileListViewModel> liveData, List<FileListViewModel> entries) {
        if (entries == null) {
            return;
        }
        for (FileListViewModel entry: entries) {
            if (entry.saved.entryId.equals(id)) {
                liveData.setValue(entry);
                break;
            }
        }
    }

    /**
     * Watches whether the current folder is bookmarked, emitting a BookmarkItem when
     * observeDefault reports true and null otherwise. The candidate bookmark takes the next order
     * index, bookmarks.size(). With no current page, the returned LiveData never gets a value.
     */
    public final LiveData<BookmarkItem> getPageBookmarks() {
        FileListViewModel vm = this.currentPage.get();
        if (vm != null) {
            Function<Boolean, BookmarkItem> func;
            Bookmark bookmark = new Bookmark(vm.getCurrentState().file, this.bookmarks.size());
            LiveData<Boolean> ld = this.bookmarkDatabase.observeDefault(bookmark);
            func = (fav) -> {
                if (fav != null && fav) {
                    BookmarkItem bmi = new BookmarkItem(bookmark);
                    bmi.listener = BrowserViewModel.this;
                    return bmi;
                }
                return null;
            };

            MediatorLiveData<BookmarkItem> res = new MediatorLiveData<>();
            res.addSource(ld, value -> res.setValue(func.apply(value)));
            return res;
        }

        return new MutableLiveData<>();
    }

    /**
     * Builds a BrowserViewModel whatever class is requested, through an unchecked cast, so callers
     * must ask for BrowserViewModel or a supertype.
     */
    public static final class Factory extends ViewModelProvider.NewInstanceFactory {
        private final FilePagesStore fileDatabase;
        private final BookmarkStore bookmarkDatabase;
        private final RemoteDeviceStore serverDatabase;

        public Factory(FilePagesStore fileDatabase, BookmarkStore bookmarkDatabase, RemoteDeviceStore serverDatabase) {
            this.fileDatabase = fileDatabase;
            this.bookmarkDatabase = bookmarkDatabase;
            this.serverDatabase = serverDatabase;
        }

       @Override
        public final <T extends ViewModel> T create(Class<T> vmClass) {
            BrowserViewModel vm = new BrowserViewModel(this.fileDatabase, this.bookmarkDatabase, this.serverDatabase);
            return (T)vm;
        }
    }

    @Override
    public final void onEdit(BookmarkItem file) {
        if (this.bookmarks.indexOf(file) != RecyclerView.NO_POSITION) {
            ThemedActivity current = ThemedActivity.current;
            TextInputDialog dialog = TextInputDialog.newInstance(file.entity.title, BaseApp.getAppResources().getString(R.string.modify_bookmark_hint), file.entity.title);
            dialog.result.observe(current, (sequence) -> { this.setBookmarkTitle(file, sequence); });
            dialog.show(current.getSupportFragmentManager(), null);
        }
    }

    /**
     * A null result leaves the title unchanged; otherwise the entity title is replaced and the
     * item is notified.
     */
    private void setBookmarkTitle(BookmarkItem page, CharSequence text) {
        if (text == null) {
            return;
        }
        String newTitle = text.toString();
        page.entity.title = newTitle;
        page.notifyPropertyChanged(65);
        bookmarkDatabase.observeDefault(page.entity);
    }

    @Override
    public final void onOpen(BookmarkItem file) {
        FileListViewModel vm = this.currentPage.get();
        if (vm != null) {
            FileSorter currentState = vm.getCurrentState();

            VfsPath path = file.entity.path;
            if (path.hasAncestor(currentState.rootFolder)) {
                vm.openRoot(path);
            } else {
                vm.openFolder(path);
            }

            if (ThemedActivity.current instanceof MainActivity) {
                ((MainActivity) ThemedActivity.current).drawerLayout.closeDrawers();
            }
        }
    }

    @Override
    public final void onRemove(BookmarkItem file) {
        // The item leaves the list when the delete result emits, whatever value it carries.
        bookmarkDatabase.dao.deleteById(file.entity.entryId).observeForever((deleted) -> { this.removeBookmark(file, deleted); });
    }

    private void removeBookmark(BookmarkItem item, Boolean deleted) {
        this.bookmarks.remove(item);
    }

    /**
     * Replaces the server entry whose entryId equals id, or appends a new one. Only new entries
     * get a unique name. An empty id uses the constructor without an id, and the list changes only
     * once the insert result emits.
     */
    public final void addEntry(String id, String name, Uri file) {
        RemoteDevice entry;
        int replaceIndex = RecyclerView.NO_POSITION;

        for (int i = 0; i < this.entries.size(); i++) {
            StorageItem item = this.entries.get(i);
            if (item instanceof ServerItem) {
                final ServerItem server = (ServerItem) item;
                if (server.entity.entryId.equals(id)) {
                    replaceIndex = i;
                    break;
                }
            }
        }
        if (replaceIndex == RecyclerView.NO_POSITION) {
            // Append a number to the name until no server entry uses it
            boolean exists;
            // Only server names are compared. E.g. "nas" with "nas" and "nas1" taken tries "nas1",
            // then "nas2", and settles on "nas2".
            int newId = 1;
            String oldName = name;
            do {
                exists = false;
                for (StorageItem item : this.entries) {
                    if (item instanceof ServerItem) {
                        if (item.name.equals(oldName)) {
                            exists = true;
                            break;
                        }
                    }
                }
                if (!exists) {
                    name = oldName;
                    break;
                }
                oldName = name + newId;
                ++newId;
            } while (true);
        }

        if (TextUtils.isEmpty(id)) {
            entry = new RemoteDevice(name, file);
        } else {
            entry = new RemoteDevice(id, name, file);
        }
        int finalReplace = replaceIndex;
        serverDatabase.dao.insert(entry).observeForever((success) -> { this.addServerItem(entry, finalReplace, success); });
    }

    /**
     * Puts the new item at replaceIndex, or at the end for a new server.
     */
    private void addServerItem(RemoteDevice entry, int replaceIndex, Boolean success) {
        StorageItem item = new ServerItem(entry);
        item.listener = this;
        if (replaceIndex != RecyclerView.NO_POSITION) {
            this.entries.set(replaceIndex, item);
        } else {
            this.entries.add(item);
        }
    }

    @Override
    public final void onEdit(StorageItem arg2) {
        // Expects a ServerItem, since the cast fails for a plain storage root.
        CloudDeviceDialog dialog = CloudDeviceDialog.newInstance(R.string.edit, new ConnectionViewModel((ServerItem)arg2));
        ThemedActivity.showFragment(dialog, null);
    }

    @Override
    public final void onOpen(StorageItem file) {
        FileListViewModel vm = this.currentPage.get();
        if (vm != null) {
            if (file instanceof ServerItem) {
                RemoteDevice serv = ((ServerItem)file).entity;
                ArchiveCache cache = ArchiveCache.getInstance();
                VfsPath opened = file.getPath();
                if (!cache.contains(opened)) {
                    Uri server = serv.uri;
                    String loc = server.getScheme();
                    if (loc != null) {
                        switch (loc) {
                            case "http":
                            case "https":
                            case "sftp":
                                this.startMount(opened, server);
                                break;
                        }
                    }
                } else {
                    vm.openFolder(opened);
                }
                refreshMainActivity();
            } else {
                refreshMainActivity();
                vm.setRoot(file.getPath());
            }
        }
    }

    @Override
    public final void onRemove(StorageItem file) {
        // Expects a ServerItem; the list entry is removed once the delete result emits.
        ServerItem item = (ServerItem)file;
        RemoteDevice entity = item.entity;
        this.serverDatabase.dao.deleteByEntryId(entity.entryId).observeForever((deleted) -> { this.removeStorageItem(file, deleted); });
    }

    private void removeStorageItem(StorageItem item, Boolean deleted) {
        this.entries.remove(item);
    }

    @Override
    public final void onEdit(FileItem file) {
        // Opens the archive options dialog for the shortcut's path.
        ArchiveOptionsDialog dialog = ArchiveOptionsDialog.create(file.path);
        ThemedActivity.showFragment(dialog, null);
    }

    @Override
    public final void onOpen(FileItem arg2) {
        FileListViewModel vm = this.currentPage.get();
        if (vm != null) {
            refreshMainActivity();
            vm.pushRoot(arg2.path);
        }
    }

    @Override
    public final void onUnmount(FileItem file) {
        deleteSelected(file.path);
    }

    /**
     * Queues an UnmountOperation for file. No dialog is shown when it starts, but completion
     * dismisses DIALOG4, the mount dialog's tag. On success the shortcuts are rebuilt from the
     * cache.
     */
    private void deleteSelected(VfsPath file) {
        Operation op = new UnmountOperation(file);
        op.callback = new OperationCallback() {
            @Override
            public final void onAdded(Operation operation) {
                UnmountOperation op = (UnmountOperation) operation;
                runningOperations.add(op);
            }

            @Override
            public final void onRemoved(Operation operation) {
                UnmountOperation op = (UnmountOperation) operation;

                runningOperations.remove(op);
                ThemedActivity.dismissFragment(DIALOG4);
                if (op.error != null) {
                    ErrorDialogs.showError(ThemedActivity.current, op.error.getLocalizedMessage());
                    return;
                }

                ArchiveCache cache = ArchiveCache.getInstance();
                shortcuts.clear();
                for (VfsPath n : cache.listPaths()) {
                    FileItem item = new FileItem(n);
                    item.listener = BrowserViewModel.this;
                    shortcuts.add(item);
                }

                // Drawers close only if something was actually unmounted.
                List<VfsPath> trash = op.unmounted;
                if (!trash.isEmpty()) {
                    refreshMainActivity();
                }

                // Every page whose root equals an unmounted path has its current state popped,
                // once per matching path.
                for (VfsPath path: trash) {
                    for (FileListViewModel page : pages) {
                        if (path.pathEquals(page.getCurrentState().rootFolder)) {
                            page.popState();
                        }
                    }
                }
            }
        };
        OperationService.enqueue(op);
    }

    /**
     * Closes the navigation drawers only when the current activity is a MainActivity.
     */
    private static void refreshMainActivity() {
        if (ThemedActivity.current instanceof MainActivity) {
            ((MainActivity) ThemedActivity.current).drawerLayout.closeDrawers();
        }
    }

    @Override
    public final void onSelect(PathItem file) {
        this.selectedPaths.remove(file);
    }

    /**
     * Rebuilds pages from the stored states, wiring each one through createPage. The last state
     * with display set becomes current, or else index 0; e.g. display flags false, true, true
     * select index 2.
     */
    private void applyPages(List<FilePages> list) {
        if (list == null) {
            return;
        }

        this.pages.clear();

        int index = 0;
        for (int i = 0; i < list.size(); ++i) {
            final FilePages item = list.get(i);
            final FileListViewModel vm = createPage(item);
            this.pages.add(vm);
            if (item.display) {
                index = i;
            }
        }

        selectPage(index);
        // selectPage does not notify when the index equals the previous value, so currentPage is
        // set directly. With an empty list both steps are skipped, and currentPage keeps its old
        // page.
        if (index < this.pages.size()) {
            this.currentPage.set(this.pages.get(index));
        }

        // Publishing after the rebuild lets findPageByName callers that are waiting see the new
        // pages.
        this.pageList.setValue(this.pages);
    }
}
