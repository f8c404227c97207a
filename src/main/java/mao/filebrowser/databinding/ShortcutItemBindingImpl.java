/*
 * Tracks a FileItem for a shortcut row and redraws the row when setItem or an item notification
 * sets a dirty bit; executeBindings then clears the bits and writes both texts and both listeners.
 * Bit 0x1 marks the item and bit 0x2 a full refresh, and every step tests the single mask 0x3, so
 * any dirty bit redraws the whole row. The two listeners are created on the first bind with an
 * item, kept for the binding's life and retargeted to the current item on every bind.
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
import mao.filebrowser.ui.location.item.FileItem;

/**
 * Binds a FileItem to a shortcut row: the title shows the built path, the subtitle the path name,
 * a row tap goes to the item's listener, and the action button calls showMenu.
 */
public final class ShortcutItemBindingImpl extends ShortcutItemBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // The icon is never bound here, so it is found by its id and stored at index 4 of the
        // mapped array.
        sViewsWithIds.put(R.id.icon, 4);
    }

    private final RelativeLayout rootLayout;

    private ShortcutClickListener mClickListener;
    private ShortcutDirectListener mDeleteListener;
    /**
     * -1 sets every bit until the constructor's invalidateAll narrows it to 0x2.
     */
    private long mDirtyFlags = -1L;
    public ShortcutItemBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ShortcutItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root
            , (ImageButton) bindings[3]
            , (ImageView) bindings[4]
            , (TextView) bindings[2]
            , (TextView) bindings[1]
        );
        this.actionButton.setTag(null);
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.titleView.setTag(null);
        this.subtitleView.setTag(null);
        setRootTag(root);
        // Without this the row would stay blank until setItem; a first bind with no item leaves
        // both texts null and both views without click handling.
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void setItem(FileItem Item) {
        // Observing under local id 0 routes the item's notifications to onFieldChange and replaces
        // any item observed there before.
        updateRegistration(0, Item);
        this.item = Item;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(47);
        super.requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        case 0 :
            return onChangeItem(fieldId);
        }
        return false;
    }
    private boolean onChangeItem(int fieldId) {
        // Only id 0 triggers a redraw; other ids return false, so a notification for a single
        // property of the item does not update the row.
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reading and clearing under the lock lets a change that arrives mid-bind set new bits
            // for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String itemPathName = null;
        java.lang.String itemPathBuildPath = null;
        ShortcutClickListener itemClickListenerKtActionImplMaoFilebrowserUiLocationItemFileItem = null;
        ShortcutDirectListener itemDirectListenerKtActionImplMaoFilebrowserUiLocationItemFileItem = null;
        mao.filebrowser.ui.location.item.FileItem Item = this.item;

        // Example: setItem leaves 0x1, and 0x1 & 0x3 = 1, so both texts and both listeners are
        // rebuilt from the item.
        if ((dirtyFlags & 0x3L) != 0) {
            if (Item != null) {
                // read item.path.name
                itemPathName = Item.path.name;
                // read item.path.buildPath()
                itemPathBuildPath = Item.path.buildPath();


                // reuse or create the click listener
                ShortcutClickListener itemClickListenerKtActionImplMaoFilebrowserUiLocationItemFileItemTmp = mClickListener;
                itemClickListenerKtActionImplMaoFilebrowserUiLocationItemFileItem = (itemClickListenerKtActionImplMaoFilebrowserUiLocationItemFileItemTmp == null) ? null : itemClickListenerKtActionImplMaoFilebrowserUiLocationItemFileItemTmp;
                if (itemClickListenerKtActionImplMaoFilebrowserUiLocationItemFileItemTmp == null) {
                    mClickListener = new ShortcutClickListener();
                    itemClickListenerKtActionImplMaoFilebrowserUiLocationItemFileItem = mClickListener;
                }
                // The same listener object serves every item this row shows; only its value
                // changes.
                itemClickListenerKtActionImplMaoFilebrowserUiLocationItemFileItem.value = Item;


                // reuse or create the delete listener
                ShortcutDirectListener itemDirectListenerKtActionImplMaoFilebrowserUiLocationItemFileItemTmp = mDeleteListener;
                itemDirectListenerKtActionImplMaoFilebrowserUiLocationItemFileItem = (itemDirectListenerKtActionImplMaoFilebrowserUiLocationItemFileItemTmp == null) ? null : itemDirectListenerKtActionImplMaoFilebrowserUiLocationItemFileItemTmp;
                if (itemDirectListenerKtActionImplMaoFilebrowserUiLocationItemFileItemTmp == null) {
                    mDeleteListener = new ShortcutDirectListener();
                    itemDirectListenerKtActionImplMaoFilebrowserUiLocationItemFileItem = mDeleteListener;
                }
                // value is set before the listener is attached, so a tap never sees it null.
                itemDirectListenerKtActionImplMaoFilebrowserUiLocationItemFileItem.value = Item;
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // The action button gets the showMenu listener and the row the item-click listener;
            // swapping them would make a row tap call showMenu.
            this.actionButton.setOnClickListener(itemDirectListenerKtActionImplMaoFilebrowserUiLocationItemFileItem);
            this.rootLayout.setOnClickListener(itemClickListenerKtActionImplMaoFilebrowserUiLocationItemFileItem);
            // With no item bound, both listeners are null, which removes click handling from the
            // row and the button, and both texts become null.
            TextViewBindingAdapter.setText(this.titleView, itemPathBuildPath);
            TextViewBindingAdapter.setText(this.subtitleView, itemPathName);
        }
    }
    public static final class ShortcutClickListener implements View.OnClickListener{
        FileItem value;
        @Override
        public final void onClick(View view) {
            FileItem item = value;
            // A tap is dropped when the item has no listener.
            if (item.listener != null) {
                item.listener.onOpen(item);
            }
        }
    }
    public static final class ShortcutDirectListener implements View.OnClickListener{
        FileItem value;
        @Override
        public final void onClick(View view) {
            // The item's menu is left to the item, which gets the clicked view.
            value.showMenu(view);
        }
    }
}
