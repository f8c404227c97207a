/*
 * Fills a storage row from a StorageItem: the title from getDescription(), the subtitle from name,
 * the progress bar from usedPercent(), an icon chosen by item kind and volume, and taps on the row
 * and the action button routed to the item. Dirty bits are 0x1 for the item, 0x2 for a name change
 * and 0x4 for a full refresh, and executeBindings takes and clears them under the lock. A name
 * change alone redraws only the subtitle, while an item change redraws everything. The two
 * listeners are created once and retargeted to the current item on each bind.
 */
package mao.filebrowser.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.daimajia.numberprogressbar.NumberProgressBar;

import java.io.File;
import java.io.IOException;

import mao.filebrowser.R;
import mao.filebrowser.ui.BaseApp;
import mao.filebrowser.ui.location.item.ServerItem;
import mao.filebrowser.ui.location.item.StorageItem;
import org.tallafen.node.VfsPath;
import org.tallafen.node.Volume;

public final class StorageItemBindingImpl extends StorageItemBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Null here means no view is looked up by id, so all six views come from mapBindings by index.
     */
    private static final SparseIntArray sViewsWithIds = null;

    private final RelativeLayout rootLayout;
    /**
     * The drawable the layout was inflated with, used to restore the icon when a reused row moves
     * from a server or removable item to ordinary local storage.
     */
    private final Drawable defaultIcon;

    private StorageClickListener mStorageClickListener;
    private StorageDeleteListener mDeleteListener;
    private long mDirtyFlags = -1L;
    public StorageItemBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private StorageItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root
            , (TextView) bindings[5]
            , (ImageView) bindings[1]
            , (NumberProgressBar) bindings[3]
            , (TextView) bindings[4]
            , (TextView) bindings[2]
        );
        this.actionButton.setTag(null);
        this.iconView.setTag(null);
        // Captured before any bind can replace the drawable; taken after a setImageResource it
        // would hold another item's icon.
        this.defaultIcon = this.iconView.getDrawable();
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.progressBar.setTag(null);
        this.titleView.setTag(null);
        this.subtitleView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
            // 0x4 lies in both masks 0x5 and 0x7, so a full refresh redraws every view.
            mDirtyFlags = 4;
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
    public final void setItem(StorageItem Item) {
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
        // Id 0 redraws the whole row through bit 0x1, id 61 sets only 0x2, which only the subtitle
        // step tests, and any other id returns false.
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 61) {
            // the item's name changed
            synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Reading and clearing under the lock lets a change that arrives mid-bind set new bits
            // for the next pass.
            mDirtyFlags = 0;
        }
        java.lang.String itemName = null;
        java.lang.String itemDescription = null;
        int ItemDeletableViewGONEViewVISIBLE = 0;
        StorageClickListener itemClickListenerKtActionImplMaoFilebrowserUiLocationItemStorageItem = null;
        int FileBrowserPresenterItemUsedPercentInt0 = 0;
        boolean itemDeletable = false;
        mao.filebrowser.ui.location.item.StorageItem Item = this.item;
        StorageDeleteListener itemDeleteListenerKtActionImplMaoFilebrowserUiLocationItemStorageItem = null;

        // Example: flags 0x2 pass 0x7 but fail 0x5 because 0x2 & 0x5 = 0, so only item.name is
        // read and only the subtitle is set; flags 0x1 pass both.
        if ((dirtyFlags & 0x7L) != 0) {
            if ((dirtyFlags & 0x5L) != 0) {
                if (Item != null) {
                    // reuse or create the click listener
                    StorageClickListener itemClickListenerKtActionImplMaoFilebrowserUiLocationItemStorageItemTmp = mStorageClickListener;
                    itemClickListenerKtActionImplMaoFilebrowserUiLocationItemStorageItem = (itemClickListenerKtActionImplMaoFilebrowserUiLocationItemStorageItemTmp == null) ? null : itemClickListenerKtActionImplMaoFilebrowserUiLocationItemStorageItemTmp;
                    // read item.getDescription()
                    itemDescription = Item.getDescription();
                    // read item.usedPercent()
                    FileBrowserPresenterItemUsedPercentInt0 = Item.usedPercent();
                    // read item.canEdit()
                    itemDeletable = Item.canEdit();
                    if (itemClickListenerKtActionImplMaoFilebrowserUiLocationItemStorageItemTmp == null) {
                        mStorageClickListener = new StorageClickListener();
                        itemClickListenerKtActionImplMaoFilebrowserUiLocationItemStorageItem = mStorageClickListener;
                    }
                    itemClickListenerKtActionImplMaoFilebrowserUiLocationItemStorageItem.value = Item;


                    // reuse or create the delete listener
                    StorageDeleteListener itemDeleteListenerKtActionImplMaoFilebrowserUiLocationItemStorageItemTmp = mDeleteListener;
                    itemDeleteListenerKtActionImplMaoFilebrowserUiLocationItemStorageItem = (itemDeleteListenerKtActionImplMaoFilebrowserUiLocationItemStorageItemTmp == null) ? null : itemDeleteListenerKtActionImplMaoFilebrowserUiLocationItemStorageItemTmp;
                    if (itemDeleteListenerKtActionImplMaoFilebrowserUiLocationItemStorageItemTmp == null) {
                        mDeleteListener = new StorageDeleteListener();
                        itemDeleteListenerKtActionImplMaoFilebrowserUiLocationItemStorageItem = mDeleteListener;
                    }
                    itemDeleteListenerKtActionImplMaoFilebrowserUiLocationItemStorageItem.value = Item;
                }
                if((dirtyFlags & 0x5L) != 0) {
                    if(itemDeletable) {
                            dirtyFlags |= 0x10L;
                    }
                    else {
                            dirtyFlags |= 0x8L;
                    }
                }

                // the action button is hidden while canEdit() is true
                ItemDeletableViewGONEViewVISIBLE = itemDeletable ? View.GONE : View.VISIBLE;
            }
            if (Item != null) {
                // read item.name
                itemName = Item.name;
            }
        }
        if ((dirtyFlags & 0x5L) != 0) {
            // With no item the listener is null, which clears the button's click handling, and the
            // button shows because itemDeletable stays false.
            this.actionButton.setOnClickListener(itemDeleteListenerKtActionImplMaoFilebrowserUiLocationItemStorageItem);
            this.actionButton.setVisibility(ItemDeletableViewGONEViewVISIBLE);
            // A null item fails this test, so the icon keeps whatever it last showed.
            if (Item instanceof StorageItem) {
                if (Item instanceof ServerItem) {
                    this.iconView.setImageResource(R.drawable.ic_nav_menu_cloud_white_24dp);
                } else {
                    // getCanonicalPath can read the file system, and this runs on each item change
                    // or full refresh of a non-server row.
                    VfsPath itemPath = Item.getPath();
                    try {
                        // The canonical path resolves links and relative parts before the volume
                        // lookup. A removable volume gets the SD-card icon; other local storage
                        // gets the icon the layout was inflated with.
                        if (Volume.of(new File(itemPath.getPath()).getCanonicalPath()).isRemovable(BaseApp.getInstance())) {
                            this.iconView.setImageResource(R.drawable.ic_nav_menu_sd_storage_white_24dp);
                        } else {
                            this.iconView.setImageDrawable(defaultIcon);
                        }
                    } catch (IOException e) {
                        // When the canonical path cannot be resolved the row falls back to the
                        // inflated icon instead of failing the bind.
                        this.iconView.setImageDrawable(defaultIcon);
                    }
                }
            }
            this.rootLayout.setOnClickListener(itemClickListenerKtActionImplMaoFilebrowserUiLocationItemStorageItem);
            // With no item usedPercent is not called and 0 is set, which empties the bar.
            this.progressBar.setProgress(FileBrowserPresenterItemUsedPercentInt0);
            TextViewBindingAdapter.setText(this.titleView, itemDescription);
        }
        if ((dirtyFlags & 0x7L) != 0) {
            // Reached for any dirty bit; a null item sets a null subtitle.
            TextViewBindingAdapter.setText(this.subtitleView, itemName);
        }
    }
    public static final class StorageClickListener implements View.OnClickListener{
        StorageItem value;
        @Override
        public final void onClick(View view) {
            StorageItem item = value;
            // Nothing happens on a tap when the item has no listener; value was set before this
            // listener was attached, so it is not null.
            if (item.listener != null) {
                item.listener.onOpen(item);
            }
        }
    }
    public static final class StorageDeleteListener implements View.OnClickListener{
        StorageItem value;
        @Override
        public final void onClick(View view) {
            // The item's menu is left to the item, which gets the clicked view.
            value.showMenu(view);
        }
    }
}
