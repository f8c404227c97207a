/*
 * Binds a file page's empty-state text to a FileListViewModel: the view model itself is observed
 * under local id 0, and a notification for its field 0 or 13 marks the page dirty. On each pass
 * the view model's current FileSorter decides whether the empty text is shown and which message it
 * carries, chosen by comparing the sorter's path with the search-results path and with the root
 * path. The refresh layout and recycler view are only handed to the parent binding; nothing is
 * bound on them here.
 */
package mao.filebrowser.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import mao.fastscroll.FastScrollRecyclerView;
import mao.filebrowser.R;
import mao.filebrowser.ui.BaseApp;
import mao.filebrowser.ui.search.FileListViewModel;
import mao.filebrowser.ui.search.FileSorter;

import org.tallafen.node.Cancellation;

public final class FilePageBinding extends AbstractFilePageBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Only the recycler view is untagged; it takes slot 2 of three.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.rv_file_page, 2);
    }
    /**
     * Every bit starts set, so the binding reports pending work before its first pass.
     */
    private long dirtyFlags = -1L;

    public FilePageBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private FilePageBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root
                , (SwipeRefreshLayout) bindings[0]
                , (FastScrollRecyclerView) bindings[2]
                , (TextView) bindings[1]
        );
        this.refreshLayout.setTag(null);
        this.emptyText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    @Override
    public final void invalidateAll() {
        synchronized(this) {
                // 0x4 is set only here, and it is enough to pass the 0x7 check in executeBindings.
                dirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void setViewModel(FileListViewModel ViewModel) {
        // Registering under id 0 stops observing any previous view model.
        this.updateRegistration(0, ViewModel);
        this.viewModel = ViewModel;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(51);
        super.requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        case 0 :
            return onChangeViewModelFields(fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelFields(int fieldId) {
        // Field id 0 is the whole-object notification; it sets the same bit as setViewModel.
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        // Field 13 sets its own bit, 0x2; any other field id is ignored and returns false.
        if (fieldId == 13) {
            synchronized (this) {
                    dirtyFlags |= 0x2L;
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
            this.dirtyFlags = 0L;
        }
        FileListViewModel viewModel = this.viewModel;
        FileSorter viewModelFields = null;
        // 0x1 is a new or changed view model, 0x2 is field 13 and 0x4 is invalidateAll; any one of
        // them refreshes the empty text.
        long changedFlags = dirtyFlags & 0x7L;

        if (changedFlags != 0L && viewModel != null) {
            // With no view model, or a null current state, the empty text is left exactly as it
            // was.
            viewModelFields = viewModel.getCurrentState();
        }
        if (changedFlags != 0L) {
            TextView emptyText = this.emptyText;
            if (viewModelFields != null) {
                // sorted true shows the message; false hides it, though its text is still updated
                // below.
                emptyText.setVisibility(viewModelFields.sorted ? View.VISIBLE : View.GONE);
                // Search results are checked before the root; a path matching neither falls
                // through to the plain empty message, which the early returns skip.
                if (viewModelFields.file.pathEquals(BaseApp.getInstance().getSearchResults())) {
                    emptyText.setText(R.string.search_result_empty);
                    return;
                }
                if (viewModelFields.file.pathEquals(Cancellation.root())) {
                    emptyText.setText(R.string.no_root);
                    return;
                }
                emptyText.setText(R.string.empty);
            }
        }
    }
}
