/*
 * Binds one file row to a FileItem. The icon comes from FileIconBinding using the item's file and
 * isParent flag, the title shows the item's name, and clicks on the root layout go to an
 * ItemClickListener. setItem registers the item as an observable and marks bit 1, and
 * invalidateAll marks bit 2; whenever either bit is set, executeBindings reads the item and
 * applies all three views. One ItemClickListener, kept in mClickListener, is pointed at the
 * current item on every bind instead of being recreated.
 */
package mao.filebrowser.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import mao.common.view.CheckableDividerRelativeLayout;
import mao.filebrowser.binding.FileIconBinding;
import mao.filebrowser.ui.chooser.FileItem;

public final class ItemBindingImpl extends BaseItemBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  private static final SparseIntArray sViewsWithIds;

  private final CheckableDividerRelativeLayout rootLayout;

  private long mDirtyFlags = -1L;

  static {
    sIncludes = null;
    // With no id table, mapBindings finds all three views through their binding tags: index 0 is
    // the root layout, 1 the icon and 2 the title.
    sViewsWithIds = null;
  }

  public ItemBindingImpl(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }

  private ItemBindingImpl(DataBindingComponent bindingComponent, View root,
                          Object[] bindings) {
    super(bindingComponent, root
        , (android.widget.ImageView) bindings[1]
        , (android.widget.TextView) bindings[2]
    );
    this.iconView.setTag(null);
    this.rootLayout = (CheckableDividerRelativeLayout) bindings[0];
    ((CheckableDividerRelativeLayout) bindings[0]).setTag(null);
    this.titleText.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public final void invalidateAll() {
    synchronized(this) {
        // Overwrites the flags with bit 2 alone, which is inside the mask 3 tested by
        // executeBindings.
        mDirtyFlags = 2L;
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
    // Registering the item lets its whole-object notifications reach onChangeItem; passing null
    // removes the observer from the previous item.
    updateRegistration(0, Item);
    this.mViewModel = Item;
    synchronized(this) {
        mDirtyFlags |= 1;
    }
    notifyPropertyChanged(30);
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
    // Only the whole-object id 0 is handled, and it sets bit 1. A change to any single property of
    // the item does not cause a rebind.
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 1;
      }
      return true;
    }
    return false;
  }

  @Override
  public final void executeBindings()  {
    long dirtyFlags;
    synchronized(this) {
      // Reading and clearing the flags together under the lock keeps any bit set during the pass
      // for the next one.
      dirtyFlags = this.mDirtyFlags;
      this.mDirtyFlags = 0;
    }
    FileItem item = this.mViewModel;
    java.lang.String itemName = null;
    ItemClickListener viewmodelOnClickAndroidXViewViewOnClickListener = null;
    if ((dirtyFlags & 3) != 0) {
      // With a null item nothing is read: the click listener passed below stays null, so the row
      // loses its click handler and its title becomes null, while the icon is left as it was.
      if(item != null) {
            // read item.name
            itemName = item.name;
            	// read item::onClick~
            ItemClickListener viewModelOnClickAndroidViewViewOnClickListener = mClickListener;
            if(viewModelOnClickAndroidViewViewOnClickListener == null) {
                	viewModelOnClickAndroidViewViewOnClickListener = new ItemClickListener();
                	mClickListener = viewModelOnClickAndroidViewViewOnClickListener;
            }
            // Pointing the shared listener at the current item means a reused row forwards clicks
            // to the item bound last.
            mClickListener.item = item;
            if (item == null) {
            		viewmodelOnClickAndroidXViewViewOnClickListener = null;
            } else{
            		viewmodelOnClickAndroidXViewViewOnClickListener = viewModelOnClickAndroidViewViewOnClickListener;
            }
      }
    }
    if ((dirtyFlags & 3) != 0) {

      // The icon is loaded only when an item is present.
      if(item != null) { FileIconBinding.loadFileIcon(this.iconView, item.file, item.isParent); }
      this.rootLayout.setOnClickListener(viewmodelOnClickAndroidXViewViewOnClickListener);
      TextViewBindingAdapter.setText(this.titleText, itemName);
    }
  }
  // Forwards clicks on the row to the item's listener
  public static final class ItemClickListener implements View.OnClickListener{
      FileItem item;

      @Override
      public final void onClick(View arg0) {
         	FileItem listItem = item;
          if(listItem.listener != null) { listItem.listener.onItemClick(listItem); }
      }
  }
  /**
   * Created on the first bind that has an item, then reused for the life of this binding.
   */
  private ItemClickListener mClickListener;
}
