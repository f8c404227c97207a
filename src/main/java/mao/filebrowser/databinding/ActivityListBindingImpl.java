/*
 * Binds the activity list layout to a SharedViewModel so that the summary text shows only while
 * the model's isEmpty flag is true. setViewModel, invalidateAll and change callbacks from the
 * observed isEmpty flag each mark a bit in mDirtyFlags and request a rebind. executeBindings then
 * reads and clears those bits, re-registers the observer and applies the visibility. All flag
 * access is done under synchronized(this).
 */
package mao.filebrowser.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;

import mao.filebrowser.R;
import mao.filebrowser.intent.SharedViewModel;

public final class ActivityListBindingImpl extends BaseActivityListBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  private static final SparseIntArray sViewsWithIds;

  private final RelativeLayout rootLayout;

  /**
   * All bits start set. Bit 1 is an isEmpty change, bit 2 a new view model and bit 4 a full
   * rebind.
   */
  private long mDirtyFlags = -1L;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.title, 2);
    sViewsWithIds.put(R.id.rv_activities, 3);
  }

  public ActivityListBindingImpl(DataBindingComponent bindingComponent, View root) {
    // Four slots: 0 is the root, 1 the tagged summary text, and 2 and 3 the title and list found
    // through sViewsWithIds.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }

  private ActivityListBindingImpl(DataBindingComponent bindingComponent, View root,
                                  Object[] bindings) {
    super(bindingComponent, root
        , (android.widget.TextView) bindings[1]
        , (androidx.recyclerview.widget.RecyclerView) bindings[3]
        , (android.widget.TextView) bindings[2]
    );
    // The tags were only needed to locate the views. After they are cleared, setRootTag ties the
    // root to this binding and invalidateAll queues the first bind.
    this.summaryText.setTag(null);
    this.rootLayout = (RelativeLayout) bindings[0];
    ((RelativeLayout) bindings[0]).setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public final void invalidateAll() {
    synchronized(this) {
        // Overwrites the flags with bit 4 alone, which still falls inside the mask 7 checked by
        // executeBindings.
        mDirtyFlags = 4L;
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

  /**
   * Sets bit 2 and schedules a rebind, but observes nothing itself. The isEmpty flag is registered
   * in executeBindings once the model is read.
   */
  @Override
  public final void setViewModel(SharedViewModel ViewModel) {
    this.mViewModel = ViewModel;
    synchronized(this) {
        mDirtyFlags |= 2;
    }
    notifyPropertyChanged(47);
    super.requestRebind();
  }

  @Override
  public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        return onChangeViewModel(fieldId);
    }
    return false;
  }

  private boolean onChangeViewModel(int fieldId) {
    // A change reported with fieldId 0 sets bit 1 and returns true so a rebind is scheduled. Other
    // ids are ignored.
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
    // The lock makes reading and clearing the flags a single step, so no bit set by a concurrent
    // change is lost.
    synchronized(this) {
      dirtyFlags = this.mDirtyFlags;
      this.mDirtyFlags = 0;
    }
    SharedViewModel viewModel = this.mViewModel;
    ObservableBoolean viewmodelIsEmptyAndViewmodelAutorunEmpty = null;
    boolean viewModelIsEmpty1 = false;
    int viewModelInt$$viewmodelIsEmpty$$ = 0;
    if ((dirtyFlags & 7) != 0) {

      if (viewModel != null) {
        // read viewModel.isEmpty
        viewmodelIsEmptyAndViewmodelAutorunEmpty = viewModel.isEmpty;
      }
      // Re-registering on each pass moves the observer to the current model's flag; passing null
      // unregisters it.
      updateRegistration(0, viewmodelIsEmptyAndViewmodelAutorunEmpty);


      if (viewmodelIsEmptyAndViewmodelAutorunEmpty != null) {
        // read viewModel.isEmpty.get()
        viewModelIsEmpty1 = viewmodelIsEmptyAndViewmodelAutorunEmpty.get();
      }
      if((dirtyFlags & 7) != 0) {
        if(viewModelIsEmpty1) {
            dirtyFlags |= 16L;
        }
        else {
            dirtyFlags |= 8L;
        }
      }

      // read ViewModel.isEmpty.get() ? View.VISIBLE : View.GONE
      viewModelInt$$viewmodelIsEmpty$$ = viewModelIsEmpty1 ? View.VISIBLE : View.GONE;
    }
    // When isEmpty is false, or no model or flag is present, the summary becomes GONE. When
    // isEmpty is true it becomes VISIBLE.
    if ((dirtyFlags & 7) != 0) {

      this.summaryText.setVisibility(viewModelInt$$viewmodelIsEmpty$$);
    }
  }
}
