/*
 * Binds one `FileEntry` to a checkable list row with an icon, a name and a size line, and wires
 * the row's click, long-click and icon-click handlers to that entry. `setItem` and the entry's
 * property callbacks set bits in `dirtyFlags`, and `executeBindings` clears them and updates only
 * the matching views. Bit 0x1 marks a new entry and 0x10 a full refresh, and both reach every
 * view. Bit 0x2 reaches the checked state, 0x4 the name and 0x8 the size text. The three nested
 * listener classes are kept as reusable instances whose `value` is repointed to the current entry
 * on each bind.
 */
package mao.filebrowser.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import mao.common.view.CheckableDividerRelativeLayout;
import mao.filebrowser.binding.FileIconBinding;
import mao.filebrowser.ui.search.FileEntry;

public final class CheckableFileItemBinding extends FileItemBinding {

    public CheckableFileItemBinding(androidx.databinding.DataBindingComponent bindingComponent,
            View root) {
        this(bindingComponent, root,
                mapBindings(bindingComponent, root, 4,
                        sIncludes, sViewsWithIds));
    }
    private CheckableFileItemBinding(androidx.databinding.DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        // Slot 1 holds the icon, 2 the name, 3 the size text, and slot 0 is the root layout.
        super(bindingComponent, root
            , (ImageView) bindings[1]
            , (TextView) bindings[2]
            , (TextView) bindings[3]
            );
        this.iconView.setTag(null);
        this.itemLayout = (CheckableDividerRelativeLayout) bindings[0];
        // Clears the tags that `mapBindings` used to find the views, so the row no longer carries
        // them once bound.
        this.itemLayout.setTag(null);
        this.nameView.setTag(null);
        this.sizeView.setTag(null);
        setRootTag(root);
        // Forces a complete first bind through the 0x10 bit, which every mask in `executeBindings`
        // contains.
        invalidateAll();
    }
    @Override
    public final void invalidateAll() {
        synchronized(this) {
                dirtyFlags = 0x10L;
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
    public final void setItem(FileEntry Item) {
        // Observes the new entry in slot 0 so its property changes come back through
        // `onFieldChange`.
        updateRegistration(0, Item);
        this.item = Item;
        synchronized(this) {
            // A new entry sets bit 0x1, which is in every mask, so the listeners, icon, checked
            // state and both texts all refresh.
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(12);
        super.requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        if (localFieldId != 0) {
            return false;
        }
        return onChangeItem(fieldId);
    }
    /**
     * Translates an entry property id into a dirty bit. Id 0 means the whole entry, 25 the
     * selection, 46 the display name and 62 the description. Other ids return false.
     */
    private boolean onChangeItem(int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 25) {
            synchronized(this) {
                    dirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 46) {
            synchronized(this) {
                    dirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 62) {
            synchronized(this) {
                    dirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            // Takes and clears the pending flags under the lock so changes during this pass are
            // kept for the next one.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        FileEntry item = this.item;
        ItemClickListener itemClickListener;
        ItemLongClickListener itemLongClickListener;
        ItemCheckListener itemCheckListener;
        String itemDescription;
        String itemDisplayName;
        boolean itemSelected;

        if ((dirtyFlags & 0x1fL) != 0) {
            // Listeners are rebuilt only when the entry itself changes or on a full refresh. A
            // selection change alone (bit 0x2) leaves them untouched.
            if (((dirtyFlags & 0x11L) != 0) && item != null) {
                // Keeps one instance per listener type across binds and swaps its target entry,
                // rather than allocating new listeners for every recycled row.
                itemClickListener = mViewGeneratedItemClickListener;
                if (itemClickListener == null) {
                    itemClickListener = new ItemClickListener();
                    mViewGeneratedItemClickListener = itemClickListener;
                }
                itemClickListener.value = item;
                if (item == null) {
                    itemClickListener = null;
                }
                itemLongClickListener = mViewGeneratedItemLongClickListener;
                if (itemLongClickListener == null) {
                    itemLongClickListener = new ItemLongClickListener();
                    mViewGeneratedItemLongClickListener = itemLongClickListener;
                }
                itemLongClickListener.value = item;
                if (item == null) {
                    itemLongClickListener = null;
                }
                itemCheckListener = mViewGeneratedItemCheckListener;
                if (itemCheckListener == null) {
                    itemCheckListener = new ItemCheckListener();
                    mViewGeneratedItemCheckListener = itemCheckListener;
                }
                itemCheckListener.value = item;
                if (item == null) {
                    itemCheckListener = null;
                }
            } else {
                // Without an entry, all three listeners stay null, so the views below are left
                // with no click handlers.
                itemCheckListener = null;
                itemClickListener = null;
                itemLongClickListener = null;
            }
            // The checked state defaults to false when there is no entry.
            itemSelected = ((dirtyFlags & 0x13L) != 0) && item != null ? item.selected : false;
            if (((dirtyFlags & 0x15L) != 0) && item != null) {
                itemDisplayName = item.getDisplayName();
            } else {
                itemDisplayName = null;
            }
            // For example, after id 62 fires, the flags are 0x8, so only the description is read
            // here and only `sizeView` is written below.
            if (((dirtyFlags & 0x19L) != 0) && item != null) {
                itemDescription = item.description;
            } else {
                itemDescription = null;
            }
        } else {
            itemCheckListener = null;
            itemClickListener = null;
            itemLongClickListener = null;
            itemDescription = null;
            itemDisplayName = null;
            itemSelected = false;
        }
        if ((dirtyFlags & 0x11L) != 0) {
            // A tap on the icon calls `open()` on the entry, while a tap on the rest of the row
            // calls `click()`. A long press on either calls `longClick()`.
            this.iconView.setOnClickListener(itemCheckListener);
            this.iconView.setOnLongClickListener(itemLongClickListener);
            // Hands the icon and the current entry, possibly null, to
            // `FileIconBinding.setFileItem`.
            FileIconBinding.setFileItem(this.iconView, item);
            this.itemLayout.setOnClickListener(itemClickListener);
            this.itemLayout.setOnLongClickListener(itemLongClickListener);
        }
        if ((dirtyFlags & 0x13L) != 0) {
            // Uses the layout's checked state to show whether the entry is selected.
            this.itemLayout.setChecked(itemSelected);
        }
        if ((dirtyFlags & 0x19L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.sizeView, itemDescription);
        }
        if ((dirtyFlags & 0x15L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.nameView, itemDisplayName);
        }
    }

    /**
     * Forwards a row tap to `click()` on the entry. `value` is set by `executeBindings` before the
     * listener is attached to a view.
     */
    public static final class ItemClickListener implements View.OnClickListener {
        FileEntry value;
        @Override
        public final void onClick(View arg0) {
            this.value.click();
        }
    }
    /**
     * Returns the entry's `longClick()` result, which tells the view whether the long press was
     * consumed.
     */
    public static final class ItemLongClickListener implements View.OnLongClickListener {
        FileEntry value;
        @Override
        public final boolean onLongClick(View arg0) {
            return this.value.longClick();
        }
    }
    /**
     * Although attached as a plain click listener, it is used only on the icon and calls `open()`
     * rather than `click()`.
     */
    public static final class ItemCheckListener implements View.OnClickListener {
        FileEntry value;
        @Override
        public final void onClick(View arg0) {
            this.value.open();
        }
    }

    private long dirtyFlags = -1;
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    private final CheckableDividerRelativeLayout itemLayout;
    /**
     * These cached listener instances live as long as the binding and are reused for each entry
     * bound to the row.
     */
    private ItemClickListener mViewGeneratedItemClickListener;
    private ItemLongClickListener mViewGeneratedItemLongClickListener;
    private ItemCheckListener mViewGeneratedItemCheckListener;
}
