/*
 * Binds one row to a TreeNode, showing the node's path name and icon, whether the expander is
 * shown and whether the row is checked, and wiring click handlers. A new node, or a change the
 * node reports, sets bits in dirtyFlags and requests a rebind. executeBindings then takes and
 * clears those bits and refreshes only the views they cover. A click toggles the node's expanded
 * state and notifies its listener, and a long click shows its menu.
 */
package mao.filebrowser.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import mao.common.view.CheckableRelativeLayout;
import mao.filebrowser.binding.FileIconBinding;
import mao.filebrowser.plugin.editor.tree.TreeNode;
import org.tallafen.node.VfsPath;

public final class EditorItemBinding2 extends EditorHeaderBinding {
    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray viewsWithIds = null;
    private final CheckableRelativeLayout itemLayout;
    private ItemClickListener clickHandler;
    private ItemLongClickListener longClickHandler;
    /**
     * Bit 1 is set by a new node or a whole-node change, bit 2 by node field 41 and bit 4 by
     * invalidateAll. The -1 start is replaced by 4 when the constructor calls invalidateAll.
     */
    private long dirtyFlags = -1L;

    public EditorItemBinding2(DataBindingComponent bindingComponent, View root) {
        // Four view slots are filled from the layout, all by tag, since there are no includes or
        // id-only views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, includes, viewsWithIds));
    }

    private EditorItemBinding2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, (ImageView)bindings[2], (ImageView)bindings[1], (TextView)bindings[3]);
        this.iconView.setTag((Object)null);
        this.closeView.setTag((Object)null);
        this.itemLayout = (CheckableRelativeLayout)bindings[0];
        this.itemLayout.setTag((Object)null);
        this.titleView.setTag((Object)null);
        this.setRootTag(root);
        // Marks everything dirty so the first pass does a full bind.
        this.invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Assigns rather than ORs, because 4 is the full-rebind bit and is part of both masks,
            // 7 and 5, in executeBindings.
            this.dirtyFlags = 4L;
        }

        this.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return this.dirtyFlags != 0L;
        }
    }

    @Override
    public void setHeader(TreeNode Item) {
        // Registers the node as observable slot 0 so its changes come back through
        // onFieldChange(0, ...). A new node replaces the old registration.
        this.updateRegistration(0, Item);
        this.data = Item;
        synchronized(this) {
            this.dirtyFlags |= 1L;
        }

        this.notifyPropertyChanged(71);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                // Only slot 0, the registered node, is watched, so any other slot reports no
                // change.
                return this.markFieldChanged(fieldId);
            default:
                return false;
        }
    }

    /**
     * Field 0 means the whole node changed, so bit 1 refreshes everything node-related. Field 41
     * sets bit 2, which reaches only the checked state under mask 7. Returning true makes the
     * framework schedule a rebind.
     */
    private boolean markFieldChanged(int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                this.dirtyFlags |= 1L;
                return true;
            }
        } else if (fieldId == 41) {
            synchronized(this) {
                this.dirtyFlags |= 2L;
                return true;
            }
        } else {
            return false;
        }
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        // Flags are taken and cleared under the lock, so changes that arrive during this pass
        // schedule another one.
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }

        TreeNode Item = this.data;
        int closeVisibility = 0;
        boolean expanded = false;
        String titleViewAndroidStr = null;
        EditorItemBinding2.ItemClickListener clickListener = null;
        EditorItemBinding2.ItemLongClickListener longClickListener = null;
        // Mask 7 covers all three bits, while mask 5 leaves out bit 2. Example: dirtyFlags 2
        // passes 7 but not 5, so only expanded is read, and the icon, title, expander and
        // listeners stay as they were.
        if ((dirtyFlags & 7L) != 0L) {
            if (Item != null) {
                expanded = Item.expanded;
            }

            if ((dirtyFlags & 5L) != 0L) {
                VfsPath path = null;
                boolean file = false;
                if (Item != null) {
                    // Each listener object is created once and reused with its item pointed at the
                    // current node, so rebinding does not allocate new listeners.
                    if (this.longClickHandler == null) {
                        longClickListener = new EditorItemBinding2.ItemLongClickListener();
                        this.longClickHandler = longClickListener;
                    } else {
                        longClickListener = this.longClickHandler;
                    }

                    longClickListener.item = Item;
                    longClickListener = Item == null
                            ? null : longClickListener;
                    path = Item.path;
                    file = Item.file;
                    if (this.clickHandler == null) {
                        clickListener = new EditorItemBinding2.ItemClickListener();
                        this.clickHandler = clickListener;
                    } else {
                        clickListener = this.clickHandler;
                    }

                    clickListener.item = Item;
                    clickListener = Item == null ? null : clickListener;
                }

                if ((dirtyFlags & 5L) != 0L) {
                    dirtyFlags |= file ? 16L : 8L;
                }

                titleViewAndroidStr = path != null ? path.name : null;
                // 4 is View.INVISIBLE and 0 is View.VISIBLE, so files keep the expander's
                // space but hide it.
                closeVisibility = file ? 4 : 0;
            }
        }

        if ((dirtyFlags & 5L) != 0L) {
            ImageView androidStr = this.iconView;
            // With no node the icon is left unchanged, while the title and both listeners are set
            // to null and the expander stays visible.
            if (Item != null) {
                // The last argument is true when the node is not a file.
                FileIconBinding.loadFileIcon(androidStr, Item.path, !Item.file);
            }

            this.closeView.setVisibility(closeVisibility);
            this.itemLayout.setOnClickListener(clickListener);
            this.itemLayout.setOnLongClickListener(longClickListener);
            TextViewBindingAdapter.setText(this.titleView, titleViewAndroidStr);
        }

        if ((dirtyFlags & 7L) != 0L) {
            // The checked state mirrors expanded and is false when there is no node.
            this.itemLayout.setChecked(expanded);
        }

    }

    public static final class ItemLongClickListener implements View.OnLongClickListener {
        TreeNode item;

        @Override
        public boolean onLongClick(View view) {
            // The result of the node's showMenu decides whether the long click is consumed.
            return this.item.showMenu(view);
        }
    }

    public static final class ItemClickListener implements View.OnClickListener {
        TreeNode item;

        @Override
        public void onClick(View view) {
            // Expanded is flipped before the listener is told, so onNodeOpen sees the new state. A
            // node without a listener is only toggled.
            TreeNode node = this.item;
            node.setExpanded(!node.expanded);
            if (node.listener != null) {
                node.listener.onNodeOpen(node);
            }

        }
    }
}
