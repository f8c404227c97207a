package mao.filebrowser.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import mao.common.view.CheckableRelativeLayout;
import mao.filebrowser.listener.PositionClickListener;
import mao.filebrowser.plugin.editor.TextEditorActivity;
import mao.filebrowser.plugin.editor.tabs.EditorDocument;
import mao.filebrowser.plugin.editor.tabs.TabsViewModel;
import mao.filebrowser.ui.ThemedActivity;

/**
 * Binds one document row: the title text, a row click that makes the item the active document,
 * and a button click that closes it. Both clicks read the view model and item as they are at click
 * time.
 */
public final class EditorItemBinding extends AbstractEditorBinding implements PositionClickListener.Callback {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    private final CheckableRelativeLayout itemLayout;
    private final View.OnClickListener layoutClickListener;
    private final View.OnClickListener buttonClickListener;
    // dirty bits: 0x1 item, 0x2 view model, 0x4 item title, 0x8 listeners
    private long mDirtyFlags = -1L;

    public EditorItemBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // The count 3 matches the bindings slots 0 to 2 that the private constructor reads: layout
        // at 0, title at 1, button at 2.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private EditorItemBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, ((ImageButton) bindings[2]), ((TextView) bindings[1]));
        this.actionButton.setTag(null);
        this.itemLayout = ((CheckableRelativeLayout) bindings[0]);
        this.itemLayout.setTag(null);
        this.titleText.setTag(null);
        setRootTag(root);
        // Ids 1 and 2 come back as callbackArg_0 in onPositionClick and select the branch there.
        this.layoutClickListener = new PositionClickListener(this, 1);
        this.buttonClickListener = new PositionClickListener(this, 2);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Keeps only bit 0x8, which is in both masks of executeBindings(). The next pass
            // installs the listeners and sets the title, which is null while no item is set.
            mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            // True while any dirty bit is pending.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets 0x1, so the next pass re-reads the title from the new item.
     */
    @Override
    public final void setEditorItem(EditorDocument EditorItem) {
        updateRegistration(0, EditorItem);
        this.editorItem = EditorItem;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(23);
        super.requestRebind();
    }

    /**
     * Bit 0x2 is in no mask of executeBindings(), so a new view model changes no view. The clicks
     * read this field directly.
     */
    @Override
    public final void setEditorViewModel(TabsViewModel EditorViewModel) {
        this.editorViewModel = EditorViewModel;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeEditorItem(fieldId);
        }
        return false;
    }

    private boolean onChangeEditorItem(int fieldId) {
        // Field 0 marks the whole item with 0x1 and field 46 marks only the title with 0x4. Any
        // other id returns false and marks nothing.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 46) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Snapshot and clear under the lock. A bit set by another thread after this point is
            // kept for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String itemTitle = null;
        EditorDocument editorItem = this.editorItem;

        // 0xd is 0x1 | 0x4 | 0x8, so the title is re-read for a new item, a field 46 change or a
        // rebind. A null item gives a null title.
        if ((dirtyFlags & 0xdL) != 0L) {
            if (editorItem != null) {
                itemTitle = editorItem.getTitle();
            }
        }
        if ((dirtyFlags & 0x8L) != 0) {
            this.actionButton.setOnClickListener(this.buttonClickListener);
            this.itemLayout.setOnClickListener(this.layoutClickListener);
        }
        if ((dirtyFlags & 0xdL) != 0L) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleText, itemTitle);
        }
    }

    @Override
    public final void onPositionClick(int callbackArg_0) {
        EditorDocument editorItem = this.editorItem;
        TabsViewModel editorViewModel = this.editorViewModel;

        // 1 is the row and 2 is the action button, as fixed in the constructor. Without a view
        // model neither click does anything.
        switch (callbackArg_0) {
            case 1:
                if (editorViewModel != null) {
                    editorViewModel.setActiveDocument(editorItem);
                    if (ThemedActivity.current instanceof TextEditorActivity) {
                        ((TextEditorActivity) ThemedActivity.current).onTabsChanged();
                    }
                }
                break;
            case 2:
                // Closing also needs the current activity to be a TextEditorActivity. Otherwise
                // the click is ignored and the tab stays.
                if (editorViewModel != null && ThemedActivity.current instanceof TextEditorActivity) {
                    TextEditorActivity activity = (TextEditorActivity) ThemedActivity.current;
                    // the activity may handle the close itself; otherwise the tab is removed here
                    if (!activity.handleClose(editorItem)) {
                        editorViewModel.closeEditor(editorItem);
                    }
                    // Runs whether the activity or the view model handled the close.
                    activity.onTabsChanged();
                }
                break;
        }
    }
}
