/*
 * Fills a path row from a PathItem: the title shows path.buildPath(), the subtitle shows
 * path.name, and a tap on the action button is passed to the item's listener through onSelect.
 * setItem and item notifications set bits in mDirtyFlags and ask for a rebind, and executeBindings
 * then takes and clears those bits under the lock before updating the views. One click listener is
 * created on the first bind with an item and is reused after that, always pointing at the item
 * bound last.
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
import mao.filebrowser.ui.location.item.PathItem;

public final class BrowserItemBindingImpl extends BrowserItemBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // The icon is never bound here, so it is found by its id and stored at index 4 of the
        // mapped array.
        sViewsWithIds.put(R.id.icon, 4);
    }

    private final RelativeLayout rootLayout;

    private ItemClickListener mItemListener;
    /**
     * Bit 0x1 marks a new or changed item and bit 0x2 a full refresh; the initial -1 is replaced
     * by invalidateAll in the constructor.
     */
    private long mDirtyFlags = -1L;
    public BrowserItemBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private BrowserItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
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
        // Flags everything so the first rebind fills all views even before setItem; with no item
        // yet both texts become null and no click listener is attached.
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
            // Assigning instead of OR-ing loses nothing, because bit 0x2 lies inside the only mask
            // executeBindings tests.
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
    public final void setItem(PathItem Item) {
        // Observes the new item under local id 0, replacing any earlier item there, so the item's
        // own notifications reach onFieldChange.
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
        // Only field id 0 marks the row dirty; any other id returns false and leaves the views as
        // they are.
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
            // Taking and clearing the flags under the lock means a change flagged during the bind
            // sets fresh bits for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String itemPathName = null;
        java.lang.String itemPathBuildPath = null;
        mao.filebrowser.ui.location.item.PathItem Item = this.item;
        ItemClickListener itemListenerKtActionImplMaoFilebrowserUiLocationItemPathItem = null;

        // Example: setItem leaves 0x1 and invalidateAll leaves 0x2; each gives a non-zero result
        // with 0x3, so both refresh the listener and both texts.
        if ((dirtyFlags & 0x3L) != 0) {
            if (Item != null) {
                // read item.path.name
                itemPathName = Item.path.name;
                // read item.path.buildPath()
                itemPathBuildPath = Item.path.buildPath();


                // reuse or create the action button listener
                ItemClickListener itemListenerKtActionImplMaoFilebrowserUiLocationItemPathItemTmp = mItemListener;
                itemListenerKtActionImplMaoFilebrowserUiLocationItemPathItem = (itemListenerKtActionImplMaoFilebrowserUiLocationItemPathItemTmp == null) ? null : itemListenerKtActionImplMaoFilebrowserUiLocationItemPathItemTmp;
                if (itemListenerKtActionImplMaoFilebrowserUiLocationItemPathItemTmp == null) {
                    mItemListener = new ItemClickListener();
                    itemListenerKtActionImplMaoFilebrowserUiLocationItemPathItem = mItemListener;
                }
                // Retargeting the shared listener lets a reused row's button act on the item bound
                // last, without a new listener per bind.
                itemListenerKtActionImplMaoFilebrowserUiLocationItemPathItem.value = Item;
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // With a null item the listener local is still null here, which removes the button's
            // click handling.
            this.actionButton.setOnClickListener(itemListenerKtActionImplMaoFilebrowserUiLocationItemPathItem);
            TextViewBindingAdapter.setText(this.titleView, itemPathBuildPath);
            TextViewBindingAdapter.setText(this.subtitleView, itemPathName);
        }
    }
    public static final class ItemClickListener implements View.OnClickListener{
        PathItem value;
        @Override
        public final void onClick(View view) {
            PathItem item = value;
            // A missing item listener makes the tap do nothing; value was set before this listener
            // was attached, so it is not null here.
            if (item.listener != null) {
                item.listener.onSelect(item);
            }
        }
    }
}
