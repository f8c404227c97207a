/*
 * Binds a file-chooser screen to a ChooserViewModel: the presenter's current directory, charset
 * string, selection flag, title and filter text are written into the views, and edits in the
 * search input are written back to the filter. Each observable the presenter exposes is registered
 * under its own local id, and a change to it sets one bit in dirtyFlags. executeBindings takes and
 * clears those bits under the lock, re-reads only the observables whose masks match, and then
 * updates only the views tied to them. setPresenter adds 0x20 and invalidateAll sets 0x40 to force
 * wider passes.
 */
package mao.filebrowser.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.InverseBindingListener;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import mao.fastscroll.FastScrollRecyclerView;
import mao.filebrowser.R;
import mao.filebrowser.ui.chooser.ChooserViewModel;

import org.tallafen.node.VfsPath;

public final class FileChooserFragmentBinding extends FileListBinding {

    /**
     * Null because this layout includes no other layouts.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps untagged views to their slots in the array from mapBindings: slots 0 to 5 are the
     * tagged views and 6 to 9 these four, ten in all.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.refresh_layout, 6);
        sViewsWithIds.put(R.id.rv_file_chooser, 7);
        sViewsWithIds.put(R.id.ll_name, 8);
        sViewsWithIds.put(R.id.tv_name, 9);
    }

    /**
     * The layout root from slot 0; nothing is bound on it beyond clearing its tag.
     */
    private final RelativeLayout rootLayout;
    // Writes the text of the search input back into the presenter's filter
    private InverseBindingListener nameChangedCallback = new InverseBindingListener() {
        @Override
        public final void onChange() {
            String nameString = TextViewBindingAdapter.getTextString(FileChooserFragmentBinding.this.searchInput);
            ChooserViewModel presenter = FileChooserFragmentBinding.this.presenter;
            // Edits are dropped when there is no presenter or its filterText field is null.
            boolean presenterJavaLangObjectNull = false;
            presenterJavaLangObjectNull = (presenter != null);
            if (presenterJavaLangObjectNull) {
                ObservableField<CharSequence> filterText = presenter.filterText;
                boolean filterTextJavaLangObjectNull = false;
                filterTextJavaLangObjectNull = (filterText == null);
                if (!filterTextJavaLangObjectNull) {
                    // Setting the filter fires local id 4, which rewrites searchInput on the next
                    // pass; TextViewBindingAdapter.setText leaves the view alone when the text is
                    // unchanged, so the round trip does not loop.
                    filterText.set(nameString);
                }
            }
        }
    };
    /**
     * Starts with every bit set, so hasPendingBindings() reports pending work even before the
     * constructor's invalidateAll() narrows it to 0x40.
     */
    private long dirtyFlags = -1L;

    private FileChooserFragmentBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root
                , (EditText) bindings[4]
                , (TextView) bindings[1]
                , (TextView) bindings[2]
                , (LinearLayout) bindings[8]
                , (SwipeRefreshLayout) bindings[6]
                , (RelativeLayout) bindings[3]
                , (FastScrollRecyclerView) bindings[7]
                , (TextView) bindings[5]
                , (TextView) bindings[9]
        );
        // Clearing the binding tags marks these views as handled, and the invalidateAll() call at
        // the end schedules the first full pass.
        this.searchInput.setTag(null);
        this.titleView.setTag(null);
        this.subtitleView.setTag(null);
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.emptyContainer.setTag(null);
        this.emptyText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    public FileChooserFragmentBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // 10 is the slot count, one past the highest index 9 in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    @Override
    public final void invalidateAll() {
        synchronized(this) {
                // 0x40 alone selects every branch in executeBindings(), since each mask there
                // includes it. It is also the only bit that attaches the text listener.
                dirtyFlags = 0x40L;
        }
        // requestRebind schedules executeBindings for a later frame instead of running it now.
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero bit is a change not yet written to the views.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void setPresenter(ChooserViewModel Presenter) {
        // The presenter object itself is never observed; only its fields are, and they are
        // registered in executeBindings.
        this.presenter = Presenter;
        synchronized(this) {
            // The new presenter's observables are looked up again in executeBindings() on the next
            // pass. 0x20 is in every field mask, so each one is re-read.
            dirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(47);
        super.requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local ids 0 to 4 match the ids executeBindings() uses for currentDir, charset, selection,
        // title and filterText. Only fieldId 0 sets a bit; any other field id returns false and causes no
        // rebind.
        switch (localFieldId) {
        case 0 :
            return onChangePath(fieldId);
        case 1 :
            return onChangeName(fieldId);
        case 2 :
            return onChangeVisible(fieldId);
        case 3 :
            return onChangeLoading(fieldId);
        case 4 :
            return onChangeEmpty(fieldId);
        }
        return false;
    }
    /**
     * Bit 0x1 matches only the 0x61 mask, so a new currentDir re-reads just the directory and
     * rewrites just subtitleView; for example 0x1 & 0x62 is 0, so the charset is not read.
     */
    private boolean onChangePath(int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                        dirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * Bit 0x2 matches only 0x62, which re-reads charset and rewrites emptyText.
     */
    private boolean onChangeName(int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                        dirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * Bit 0x4 matches only 0x64, which re-reads selection and updates emptyContainer's visibility.
     */
    private boolean onChangeVisible(int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                        dirtyFlags |= 0x4L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * Bit 0x8 matches only 0x68, which re-reads title and rewrites titleView.
     */
    private boolean onChangeLoading(int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                        dirtyFlags |= 0x8L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * Bit 0x10 matches only 0x70, which re-reads filterText and rewrites searchInput; 0x10 & 0x40
     * is 0, so the text watcher is not attached again.
     */
    private boolean onChangeEmpty(int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                        dirtyFlags |= 0x10L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Copying and clearing under the lock means a change that arrives during this pass
            // sets fresh bits for the next pass instead of being lost.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        ChooserViewModel presenter = this.presenter;
        String presenterCurrentDirBuildPath;
        String presenterCharset;
        int presenterSelectionVisibility;
        String presenterTitle;
        CharSequence presenterFilterText;

        // 0x7f covers every input bit; when none is set, all values keep their defaults and no
        // view is written below.
        if ((dirtyFlags & 0x7fL) != 0L) {
            if ((dirtyFlags & 0x61L) != 0L) {
                ObservableField presenterCurrentDirField;
                if (presenter != null) {
                    presenterCurrentDirField = presenter.currentDir;
                } else {
                    presenterCurrentDirField = null;
                }
                // updateRegistration drops whatever was observed under id 0 and observes the new
                // field, or nothing when it is null, so a replaced presenter's currentDir stops
                // triggering rebinds.
                updateRegistration(0, presenterCurrentDirField);
                VfsPath presenterCurrentDir;
                if (presenterCurrentDirField != null) {
                    presenterCurrentDir = (VfsPath) presenterCurrentDirField.get();
                } else {
                    presenterCurrentDir = null;
                }
                // A missing presenter, field or directory leaves the subtitle null.
                if (presenterCurrentDir != null) {
                    presenterCurrentDirBuildPath = presenterCurrentDir.buildPath();
                } else {
                    presenterCurrentDirBuildPath = null;
                }
            } else {
                presenterCurrentDirBuildPath = null;
            }
            if ((dirtyFlags & 0x62L) != 0L) {
                ObservableField presenterCharsetField;
                if (presenter != null) {
                    presenterCharsetField = presenter.charset;
                } else {
                    presenterCharsetField = null;
                }
                updateRegistration(1, presenterCharsetField);
                if (presenterCharsetField != null) {
                    presenterCharset = (String) presenterCharsetField.get();
                } else {
                    presenterCharset = null;
                }
            } else {
                presenterCharset = null;
            }
            // selectionFlags is 0x64 applied to the taken bits, so it is nonzero for a selection
            // change, a new presenter or a full invalidation.
            long selectionFlags = dirtyFlags & 0x64L;
            if (selectionFlags != 0L) {
                ObservableBoolean presenterSelection;
                if (presenter != null) {
                    presenterSelection = presenter.selection;
                } else {
                    presenterSelection = null;
                }
                updateRegistration(2, presenterSelection);
                boolean presenterSelectionValue;
                if (presenterSelection != null) {
                    presenterSelectionValue = presenterSelection.get();
                } else {
                    presenterSelectionValue = false;
                }
                if (selectionFlags != 0L) {
                    dirtyFlags |= presenterSelectionValue ? 0x100L : 0x80L;
                }
                // True gives VISIBLE; false, a null field or no presenter gives GONE.
                presenterSelectionVisibility = presenterSelectionValue ? View.VISIBLE : View.GONE;
            } else {
                // 0 equals View.VISIBLE, but it is written only when the 0x64 check below also
                // passes, and that never happens on this path.
                presenterSelectionVisibility = 0;
            }
            if ((dirtyFlags & 0x68L) != 0L) {
                ObservableField presenterTitleField;
                if (presenter != null) {
                    presenterTitleField = presenter.title;
                } else {
                    presenterTitleField = null;
                }
                updateRegistration(3, presenterTitleField);
                if (presenterTitleField != null) {
                    presenterTitle = (String) presenterTitleField.get();
                } else {
                    presenterTitle = null;
                }
            } else {
                presenterTitle = null;
            }
            if ((dirtyFlags & 0x70L) != 0L) {
                ObservableField presenterFilterTextField;
                if (presenter != null) {
                    presenterFilterTextField = presenter.filterText;
                } else {
                    presenterFilterTextField = null;
                }
                // Id 4 is the filter text the search input feeds through nameChangedCallback.
                updateRegistration(4, presenterFilterTextField);
                if (presenterFilterTextField != null) {
                    presenterFilterText = (CharSequence) presenterFilterTextField.get();
                } else {
                    presenterFilterText = null;
                }
            } else {
                presenterFilterText = null;
            }
        } else {
            presenterFilterText = null;
            presenterCurrentDirBuildPath = null;
            presenterCharset = null;
            presenterSelectionVisibility = 0;
            presenterTitle = null;
        }
        // Each view write below uses the same mask as the read that produced its value, so a view
        // is touched only when its input was re-read.
        if ((dirtyFlags & 0x70L) != 0L) {
            TextViewBindingAdapter.setText(this.searchInput, presenterFilterText);
        }
        if ((dirtyFlags & 0x40L) != 0L) {
            // Only the last listener is supplied, so no before, on or after watchers are added;
            // each edit in searchInput runs nameChangedCallback.
            TextViewBindingAdapter.setTextWatcher(this.searchInput, null, null, null, nameChangedCallback);
        }
        if ((dirtyFlags & 0x68L) != 0L) {
            TextViewBindingAdapter.setText(this.titleView, presenterTitle);
        }
        // The subtitle shows the current directory as built by buildPath.
        if ((dirtyFlags & 0x61L) != 0L) {
            TextViewBindingAdapter.setText(this.subtitleView, presenterCurrentDirBuildPath);
        }
        if ((dirtyFlags & 0x64L) != 0L) {
            // emptyContainer follows the presenter's selection flag.
            this.emptyContainer.setVisibility(presenterSelectionVisibility);
        }
        if ((dirtyFlags & 0x62L) != 0L) {
            // emptyText shows the presenter's charset string.
            TextViewBindingAdapter.setText(this.emptyText, presenterCharset);
        }
    }
}
