/*
 * Binds one row of the open-pages popup: the row shows its page's path, is checked when its
 * FileListViewModel is the manager's currentPage, and its close button shows only while more than
 * one page is open. Observed inputs are the current page object (id 0), the manager's pages list
 * (1), this row's view model (2) and the manager's currentPage field (3); each sets one bit, while
 * setManager and invalidateAll add 0x10 and 0x20. executeBindings reads only the inputs whose
 * masks match, and onPositionClick handles the two clicks: selecting the page or closing it and
 * deleting its saved entry.
 */
package mao.filebrowser.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ObservableField;
import androidx.databinding.ObservableList;
import androidx.databinding.ViewDataBinding;

import mao.common.view.CheckableDividerRelativeLayout;
import mao.filebrowser.R;
import mao.filebrowser.listener.PositionClickListener;
import mao.filebrowser.db.FilePagesStore;
import mao.filebrowser.db.entity.FilePages;
import mao.filebrowser.ui.BaseApp;
import mao.filebrowser.ui.MainActivity;
import mao.filebrowser.ui.ThemedActivity;
import mao.filebrowser.ui.search.BrowserViewModel;
import mao.filebrowser.ui.search.FileListViewModel;
import mao.filebrowser.ui.search.FileSorter;

import org.tallafen.node.VfsPath;

public final class PopupFileListItemBinding extends AbstractFileItemBinding implements PositionClickListener.Callback {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Only the icon is untagged and takes slot 4; slots 0 to 3 hold the row layout, path text,
     * name text and action button.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    private final CheckableDividerRelativeLayout itemLayout;
    private final View.OnClickListener buttonClickListener;
    private final View.OnClickListener itemClickListener;
    /**
     * Every bit starts set, so the row reports pending work before its first pass.
     */
    private long dirtyFlags = -1L;

    static {
        sViewsWithIds.put(R.id.icon, 4);
    }

    public PopupFileListItemBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // 5 is the slot count, one past the icon's index 4.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private PopupFileListItemBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root
                , (TextView) bindings[3]
                , (ImageView) bindings[4]
                , (TextView) bindings[2]
                , (TextView) bindings[1]
        );
        this.actionButton.setTag(null);
        this.itemLayout = (CheckableDividerRelativeLayout) bindings[0];
        this.itemLayout.setTag(null);
        this.nameText.setTag(null);
        this.pathText.setTag(null);
        setRootTag(root);
        // source 1 selects the page, source 2 closes it
        this.itemClickListener = new PositionClickListener(this, 1);
        // Both listeners call back into onPositionClick with their source number.
        this.buttonClickListener = new PositionClickListener(this, 2);
        // The listeners are created before invalidateAll(), so they are non-null when the 0x20
        // pass attaches them.
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // 0x20 is in every mask of executeBindings, so this pass reads every input, and it is
            // the only bit that attaches the click listeners.
            dirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void setManager(BrowserViewModel Manager) {
        // The manager itself is not registered; its pages and currentPage are registered on the
        // pass that 0x10 starts, since 0x10 lies in masks 0x32 and 0x3d but not 0x24.
        this.pageManager = Manager;
        synchronized (this) {
            dirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }

    @Override
    public final void setViewModel(FileListViewModel ViewModel) {
        // Id 2 observes the row's view model; its bit 0x4 lies in 0x24 and 0x3d, refreshing the
        // texts and the checked state but not the button.
        this.updateRegistration(2, ViewModel);
        this.viewModel = ViewModel;
        synchronized (this) {
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(51);
        super.requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeManager(fieldId);
            case 1:
                return onChangeManagerPages(fieldId);
            case 2:
                return onChangeViewModelPath(fieldId);
            case 3:
                return onChangeViewModelState(fieldId);
        }
        return false;
    }

    /**
     * Id 0 is the view model currently held in manager.currentPage; its bit 0x1 lies only in 0x3d,
     * so a change on it refreshes just the checked state.
     */
    private boolean onChangeManager(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    /**
     * A change reported for the pages list sets 0x2, which lies only in 0x32 and recomputes the
     * close button's visibility.
     */
    private boolean onChangeManagerPages(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    /**
     * Id 2 is the row's own view model, the same one setViewModel registers.
     */
    private boolean onChangeViewModelPath(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    /**
     * Id 3 is the manager's currentPage field; 0x8 re-reads the current page, moves the id 0
     * registration to it and rechecks the row.
     */
    private boolean onChangeViewModelState(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            // Copying and clearing under the lock keeps changes that arrive mid-pass for the next
            // pass.
            this.dirtyFlags = 0L;
        }
        BrowserViewModel manager = pageManager;
        FileListViewModel viewModel = this.viewModel;
        boolean viewModelManagerCurrentPage = false;
        String viewModelPathBuildPath = null;
        int columnActionButtonVisibleINVISIBLE;
        FileListViewModel managerCurrentPage;

        if ((dirtyFlags & 0x3fL) != 0L) {
            long pagesFlags = dirtyFlags & 0x32L;
            if (pagesFlags != 0L) {
                ObservableList<FileListViewModel> managerPages;
                if (manager != null) {
                    managerPages = manager.pages;
                } else {
                    managerPages = null;
                }
                updateRegistration(1, managerPages);
                // More than one page makes the button visible; with a single page, or with no
                // manager (size taken as 0), it is GONE, so the only page never offers a close
                // button.
                boolean managerPagesSizeJavaLangObjectNull = (managerPages != null ? managerPages.size() : 0) > 1;
                if (pagesFlags != 0L) {
                    dirtyFlags |= managerPagesSizeJavaLangObjectNull ? 0x80L : 0x40L;
                }
                columnActionButtonVisibleINVISIBLE = managerPagesSizeJavaLangObjectNull ? View.VISIBLE : View.GONE;
            } else {
                // 0 equals View.VISIBLE but is never applied, since the visibility write uses the
                // same 0x32 mask.
                columnActionButtonVisibleINVISIBLE = 0;
            }
            if ((dirtyFlags & 0x3dL) != 0L) {
                ObservableField<FileListViewModel> managerCurrentPageField;
                if (manager != null) {
                    managerCurrentPageField = manager.currentPage;
                } else {
                    managerCurrentPageField = null;
                }
                updateRegistration(3, managerCurrentPageField);
                if (managerCurrentPageField != null) {
                    managerCurrentPage = managerCurrentPageField.get();
                } else {
                    managerCurrentPage = null;
                }
                // Observing the current page object lets a change on it (id 0, bit 0x1) refresh
                // the checked state; re-registering here stops observing the previous current
                // page.
                updateRegistration(0, managerCurrentPage);
            } else {
                managerCurrentPage = null;
            }
        } else {
            managerCurrentPage = null;
            columnActionButtonVisibleINVISIBLE = 0;
        }
        // 0x3d matches every bit except 0x2, so only a pages change leaves the checked state
        // alone.
        long checkedFlags = dirtyFlags & 0x3dL;
        String viewModelPathGetPath;
        if (checkedFlags != 0L) {
            if ((dirtyFlags & 0x24L) != 0L) {
                FileSorter viewModelState;
                if (viewModel != null) {
                    // Both texts come from the view model's current FileSorter; a null view model
                    // or state leaves them null.
                    viewModelState = viewModel.getCurrentState();
                } else {
                    viewModelState = null;
                }
                VfsPath viewModelPath;
                if (viewModelState != null) {
                    viewModelPath = viewModelState.file;
                    viewModelPathGetPath = BaseApp.getDisplayName(viewModelState.file);
                } else {
                    viewModelPathGetPath = null;
                    viewModelPath = null;
                }
                if (viewModelPath != null) {
                    viewModelPathBuildPath = viewModelPath.buildPath();
                }
            } else {
                viewModelPathGetPath = null;
            }
            // Identity comparison; when both are null, for example with no manager and no view
            // model, the row is checked.
            if (viewModel == managerCurrentPage) {
                viewModelManagerCurrentPage = true;
            }
        } else {
            viewModelPathGetPath = null;
        }
        if ((dirtyFlags & 0x20L) != 0L) {
            // Set only on the 0x20 pass; later passes keep these listeners.
            this.actionButton.setOnClickListener(buttonClickListener);
            this.itemLayout.setOnClickListener(itemClickListener);
        }
        if ((dirtyFlags & 0x32L) != 0L) {
            this.actionButton.setVisibility(columnActionButtonVisibleINVISIBLE);
        }
        if (checkedFlags != 0L) {
            this.itemLayout.setChecked(viewModelManagerCurrentPage);
        }
        if ((dirtyFlags & 0x24L) != 0L) {
            // nameText receives the file's buildPath, and pathText the BaseApp display name of the
            // same file.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.nameText, viewModelPathBuildPath);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.pathText, viewModelPathGetPath);
        }
    }

    @Override
    public final void onPositionClick(int callbackArg_0) {
        // fallback is always 0, so the select branch's check reduces to manager != null.
        int fallback = 0;
        if (callbackArg_0 != 1) {
            if (callbackArg_0 == 2) {
                // closes this page and selects a neighbouring one
                BrowserViewModel manager = pageManager;
                FileListViewModel viewModel = this.viewModel;
                if ((manager != null ? 1 : 0) != 0) {
                    int index = manager.pages.indexOf(viewModel);
                    // -1 means this row's page is no longer in the list, for example on a second
                    // tap after it was closed; then nothing happens.
                    if (index != -1) {
                        manager.pages.remove(index);
                        // The clamped index picks the page now at the closed position, or the last
                        // one; closing C at index 2 of [A, B, C] leaves size 2 and picks min(2, 1)
                        // = 1, B, while closing A at index 0 picks 0, which is now B.
                        int max = Math.max(0, Math.min(index, manager.pages.size() - 1));
                        if (manager.pages.size() > 0) {
                            FileListViewModel nextPage = manager.pages.get(max);
                            manager.currentPage.set(nextPage);
                            // The pager follows the selected index, which moves with the page.
                            manager.selectPage(max);
                        }
                        // The stored entry is deleted after removal from the list, whether or not
                        // any page remains.
                        FilePagesStore fileDatabase = manager.fileDatabase;
                        // saveState() is called here to obtain the entryId that keys this page's
                        // stored entry.
                        FilePages viewModelSaveState = viewModel.saveState();
                        fileDatabase.dao.deleteByEntryId(viewModelSaveState.entryId);
                        if (ThemedActivity.current instanceof MainActivity) {
                            ((MainActivity) ThemedActivity.current).dismissPopup();
                        }
                    }
                }
            }
        } else {
            BrowserViewModel manager = pageManager;
            FileListViewModel viewModel = this.viewModel;
            if ((manager != null ? 1 : fallback) != 0) {
                int index = manager.pages.indexOf(viewModel);
                if (index != -1) {
                    // Source 1 selects the page by its index in the list and leaves currentPage to
                    // selectPage.
                    manager.selectPage(index);
                    if (ThemedActivity.current instanceof MainActivity) {
                        ((MainActivity) ThemedActivity.current).dismissPopup();
                    }
                }
            }
        }
    }
}
