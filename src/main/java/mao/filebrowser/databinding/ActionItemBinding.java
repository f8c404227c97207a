/*
 * Binds a bookmark row to a BookmarkItem. setItem and observed property changes set bits in
 * dirtyFlags and request a rebind. executeBindings later takes and clears those bits under the
 * lock, reads only the item fields the bits touch, and writes them to the views. The built path
 * goes into titleView and the entity title into subtitleView, while two reused click listeners
 * hand taps on the row and on the overflow button back to the item.
 */
package mao.filebrowser.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import mao.filebrowser.R;
import mao.filebrowser.ui.location.item.BookmarkItem;
import org.tallafen.node.VfsPath;

public final class ActionItemBinding extends ActionItemBaseBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Lists views that carry an id but no binding expression; mapBindings puts the icon at index 4
     * of the bindings array.
     */
    private static final SparseIntArray sViewsWithIds;
    private final RelativeLayout root;
    /**
     * Both listener objects are created on the first rebind that has an item and then reused, with
     * only their item swapped on later rebinds.
     */
    private ItemClickListener itemClickListener;
    private OverflowClickListener overflowClickListener;
    /**
     * Bits: 0x1 for item replaced or property 0, 0x2 for property 65, 0x4 for property 15, and 0x8
     * for a full rebind. The field starts with every bit set and is set to 0x8 by invalidateAll in
     * the constructor.
     */
    private long dirtyFlags = -1L;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.icon, 4);
    }

    public ActionItemBinding(final DataBindingComponent bindingComponent, final View root) {
        this(bindingComponent, root, ActionItemBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private ActionItemBinding(final DataBindingComponent bindingComponent, final View root, final Object[] bindings) {
        super(
                bindingComponent,
                root,
                (ImageButton) bindings[3],
                (ImageView) bindings[4],
                (TextView) bindings[2],
                (TextView) bindings[1]);
        // initialize
        this.overflowButton.setTag(null);
        // Index 0 is the root RelativeLayout; setTag(null) on it and on the bound views clears the
        // tags mapBindings used to locate them.
        this.root = (RelativeLayout) bindings[0];
        this.root.setTag(null);
        this.titleView.setTag(null);
        this.subtitleView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Replaces rather than ORs, since 0x8 is in every mask executeBindings tests and so
            // alone rewrites every view.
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
    public final void setItem(final BookmarkItem item) {
        // Moves observation in slot 0 to the new item, so its later property changes reach
        // onFieldChange.
        updateRegistration(0, item);
        this.item = item;
        synchronized (this) {
            this.dirtyFlags |= 1L;
        }
        notifyPropertyChanged(47);
        super.requestRebind();
    }

    @Override
    public final boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        // Only slot 0, the item registered in setItem, is observed; any other slot reports no
        // change.
        switch (localFieldId) {
            case 0:
                return markDirty(fieldId);
        }
        return false;
    }

    /**
     * Maps a changed property id to its dirty bit and returns true. Ids 0 (the whole item), 65 and
     * 15 are the only ones handled; others return false and mark nothing.
     */
    private boolean markDirty(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 0x1L;
            }
            return true;
        }
        if (fieldId == 65) {
            synchronized (this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        }
        if (fieldId == 15) {
            synchronized (this) {
                dirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        String path = null;
        String title = null;
        synchronized (this) {
            // Snapshots the bits and clears them inside the lock, so a change that arrives while
            // views are being written sets fresh bits for the next pass instead of being lost.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        ItemClickListener itemClickListenerItem = null;
        final BookmarkItem item = this.item;
        OverflowClickListener overflowClickListenerItem = null;
        VfsPath entityPath = null;
        if ((dirtyFlags & 0xFL) != 0) {
            // 0xD means item, property 15 or full rebind. Example: a change to property 15 sets
            // 0x4, which passes this test but fails 0xB, so the path is rebuilt and the title left
            // as it is.
            if ((dirtyFlags & 0xDL) != 0) {
                if (item != null) {
                    entityPath = item.entity.path;
                }
                if (entityPath != null) {
                    path = entityPath.buildPath();
                }
            }
            // With a null item both listener locals stay null, so the calls below clear the click
            // listeners on the button and the row.
            if ((dirtyFlags & 0x9L) != 0 && item != null) {
                itemClickListenerItem = itemClickListener;
                if (itemClickListenerItem == null) {
                    itemClickListenerItem = new ItemClickListener();
                    itemClickListener = itemClickListenerItem;
                }
                itemClickListenerItem.item = item;
                if (item == null) {
                    itemClickListenerItem = null;
                }
                overflowClickListenerItem = overflowClickListener;
                if (overflowClickListenerItem == null) {
                    overflowClickListenerItem = new OverflowClickListener();
                    overflowClickListener = overflowClickListenerItem;
                }
                overflowClickListenerItem.item = item;
                if (item == null) {
                    overflowClickListenerItem = null;
                }
            }
            if ((dirtyFlags & 0xBL) != 0) {
                if (item != null) {
                    title = item.entity.title;
                }
            }
        }
        if ((dirtyFlags & 0x9L) != 0) {
            this.overflowButton.setOnClickListener(overflowClickListenerItem);
            this.root.setOnClickListener(itemClickListenerItem);
        }
        if ((dirtyFlags & 0xDL) != 0) {
            TextViewBindingAdapter.setText(this.titleView, path);
        }
        if ((dirtyFlags & 0xBL) != 0) {
            TextViewBindingAdapter.setText(this.subtitleView, title);
        }
    }

    public static final class ItemClickListener implements View.OnClickListener {
        BookmarkItem item;

        @Override
        public final void onClick(final View v) {
            BookmarkItem item = this.item;
            // item cannot be null here, because this listener is only installed when
            // executeBindings had a non-null item; a missing item listener makes the tap do
            // nothing.
            if ((item.listener != null)) {
                item.listener.onOpen(item);
            }
        }
    }

    public static final class OverflowClickListener implements View.OnClickListener {
        BookmarkItem item;

        @Override
        public final void onClick(final View v) {
            item.showMenu(v);
        }
    }
}
