/*
 * Two-way binds a path entry to a TitleModel. The model's title is shown in pathText and its
 * subtitle in nameText, and text typed into either view is written back through setTitle or
 * setSubtitle. Model changes set bits in dirtyFlags that executeBindings copies, clears and turns
 * into text updates, while a full rebind attaches the two text watchers once.
 */
package mao.filebrowser.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import mao.filebrowser.R;
import mao.filebrowser.ui.search.TitleModel;

public final class PathItemBinding extends PathBaseBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    private final RelativeLayout root;
    /**
     * Copies nameText into the model through setSubtitle; with no model set, the edit is dropped.
     */
    private InverseBindingListener nameListener =
            new InverseBindingListener() {
                @Override
                public final void onChange() {
                    String content = TextViewBindingAdapter.getTextString(nameText);
                    TitleModel item = PathItemBinding.this.item;
                    if ((item != null ? true : false)) {
                        item.setSubtitle(content);
                    }
                }
            };
    /**
     * Copies pathText into the model through setTitle, likewise skipped when no model is set.
     */
    private InverseBindingListener pathListener =
            new InverseBindingListener() {
                @Override
                public final void onChange() {
                    String content = TextViewBindingAdapter.getTextString(pathText);
                    TitleModel item = PathItemBinding.this.item;
                    if ((item != null ? true : false)) {
                        item.setTitle(content);
                    }
                }
            };
    /**
     * Bits: 0x1 for item replaced or property 0, 0x2 for property 77, 0x4 for property 56, and 0x8
     * for a full rebind. The field starts with all bits set and is reset to 0x8 by invalidateAll
     * in the constructor.
     */
    private long dirtyFlags = -1L;

    static {
        sViewsWithIds = new SparseIntArray();
        // ll_path has no binding expression; mapBindings puts it at index 3, and the constructor
        // passes it as the base rootLayout.
        sViewsWithIds.put(R.id.ll_path, 3);
    }

    private PathItemBinding(final DataBindingComponent bindingComponent, final View root, final Object[] bindings) {
        super(
                bindingComponent,
                root,
                (LinearLayout) bindings[3],
                (TextView) bindings[2],
                (TextView) bindings[1]);
        // initialize
        this.root = (RelativeLayout) bindings[0];
        this.root.setTag(null);
        this.nameText.setTag(null);
        this.pathText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public PathItemBinding(final DataBindingComponent bindingComponent, final View root) {
        this(bindingComponent, root, PathItemBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 8L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0L) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void setItem(final TitleModel item) {
        // Observes the new model in slot 0 so its property changes reach onFieldChange.
        updateRegistration(0, item);
        this.item = item;
        synchronized (this) {
            this.dirtyFlags |= 1L;
        }
        notifyPropertyChanged(19);
        super.requestRebind();
    }

    @Override
    protected final boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        switch (localFieldId) {
            case 0:
                return markDirty(fieldId);
        }
        return false;
    }

    /**
     * Id 77 marks only the title, 56 only the subtitle and 0 the whole item; other ids return
     * false.
     */
    private boolean markDirty(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 1L;
            }
            return true;
        }
        if (fieldId == 77) {
            synchronized (this) {
                this.dirtyFlags |= 2L;
            }
            return true;
        }
        if (fieldId == 56) {
            synchronized (this) {
                this.dirtyFlags |= 4L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Copies and clears the bits under the lock, so a change during the pass is kept for
            // the next one.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        TitleModel item = this.item;
        CharSequence title = null;
        CharSequence subtitle = null;
        if ((dirtyFlags & 0xFL) != 0) {
            // 0xB means item, property 77 or full rebind. Example: property 56 alone sets 0x4,
            // which fails 0xB and passes 0xD, so only nameText is rewritten.
            if ((dirtyFlags & 0xBL) != 0) {
                if (item != null) {
                    title = item.title;
                }
            }
            if ((dirtyFlags & 0xDL) != 0) {
                if (item != null) {
                    subtitle = item.subtitle;
                }
            }
        }
        if ((dirtyFlags & 0xDL) != 0) {
            // When the text set here matches the view's current content, as right after a watcher
            // copied it out, TextViewBindingAdapter.setText leaves the view alone, so the two-way
            // link does not loop.
            TextViewBindingAdapter.setText(this.nameText, subtitle);
        }
        // The watchers are fields that never change, so only a full rebind attaches them.
        if ((dirtyFlags & 0x8L) != 0) {
            TextViewBindingAdapter.setTextWatcher(this.nameText, null, null, null, nameListener);
            TextViewBindingAdapter.setTextWatcher(this.pathText, null, null, null, pathListener);
        }
        if ((dirtyFlags & 0xBL) != 0) {
            TextViewBindingAdapter.setText(this.pathText, title);
        }
    }
}
