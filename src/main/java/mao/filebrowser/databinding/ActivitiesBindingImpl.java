/*
 * Shows the summary text of the activities layout only while the SharedViewModel's isEmpty flag is
 * true. The constructor finds the views, and then invalidateAll, setViewModel and change callbacks
 * from the observed isEmpty flag each set a bit in mDirtyFlags and request a rebind.
 * executeBindings later takes and clears those bits, reads the model, re-registers the observer on
 * isEmpty and applies the visibility. Every read or write of the flags happens under
 * synchronized(this), so bits set while a pass runs are kept for the next pass.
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

public final class ActivitiesBindingImpl extends BaseActivitiesBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  private static final SparseIntArray sViewsWithIds;

  private final RelativeLayout rootLayout;

  /**
   * Starts with every bit set, so the first pass treats everything as dirty. Bit 1 means isEmpty
   * changed, bit 2 means a new view model and bit 4 means a full rebind.
   */
  private long mDirtyFlags = -1L;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.title, 2);
    sViewsWithIds.put(R.id.action_open_as, 3);
    sViewsWithIds.put(R.id.rv_activities, 4);
  }

  public ActivitiesBindingImpl(DataBindingComponent bindingComponent, View root) {
    // mapBindings fills a five-slot array: index 0 is the root, index 1 the tagged summary text,
    // and indices 2 to 4 the views listed in sViewsWithIds.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }

  private ActivitiesBindingImpl(DataBindingComponent bindingComponent, View root,
                                Object[] bindings) {
    super(bindingComponent, root
        , (android.widget.ImageButton) bindings[3]
        , (android.widget.TextView) bindings[1]
        , (androidx.recyclerview.widget.RecyclerView) bindings[4]
        , (android.widget.TextView) bindings[2]
    );
    // The binding tags are only needed while mapBindings looks up the views, so they are cleared
    // here. setRootTag then ties the root to this binding, and invalidateAll queues the first
    // bind.
    this.summaryText.setTag(null);
    this.rootLayout = (RelativeLayout) bindings[0];
    ((RelativeLayout) bindings[0]).setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public final void invalidateAll() {
    synchronized(this) {
        // Replaces the flags rather than ORing into them and keeps only bit 4, which lies inside
        // the mask 7 that executeBindings tests.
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
   * Stores the model, sets bit 2, notifies this binding's observers and schedules a rebind. The
   * observer on isEmpty is attached later in executeBindings, not here.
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
    // Only fieldId 0 marks a change. Returning true makes the binding schedule a rebind; any other
    // id is ignored.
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
    // Reads and clears the flags in one locked step, so a change that arrives during this pass
    // sets a fresh bit and causes another pass.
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
      // Registering null drops the old observer, so after the view model is cleared or replaced
      // the old flag no longer triggers rebinds.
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
    // With no view model or no flag, viewModelIsEmpty1 stays false and the summary is hidden. For
    // example, isEmpty true gives VISIBLE and false gives GONE.
    if ((dirtyFlags & 7) != 0) {

      this.summaryText.setVisibility(viewModelInt$$viewmodelIsEmpty$$);
    }
  }
}
