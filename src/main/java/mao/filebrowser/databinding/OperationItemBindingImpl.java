/*
 * Shows an Operation's title in the summary TextView of a two-view row whose root is a
 * LinearLayout. setViewModel and model change notices set bits in mDirtyFlags under the object
 * lock. The rebind the library later runs calls executeBindings, which takes and clears those bits
 * and writes the text if any of the three is set. The constructor ends with invalidateAll, which
 * sets the bit that forces the first pass.
 */
package mao.filebrowser.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import mao.filebrowser.operations.Operation;

public final class OperationItemBindingImpl extends OperationItemBinding  {

  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  private static final SparseIntArray sViewsWithIds = null;
  private final LinearLayout rootLayout;

  /**
   * Bit 0x1 means the model was replaced or reported a whole-object change, 0x2 means field id 62
   * changed, and 0x4 means invalidateAll ran. Starting at -1 keeps hasPendingBindings true until
   * the constructor's invalidateAll assigns 0x4.
   */
  private long mDirtyFlags = -1L;

  public OperationItemBindingImpl(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
  }
  private OperationItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root
        , (android.widget.TextView) bindings[1]
        );
    this.rootLayout = (android.widget.LinearLayout) bindings[0];
    // The binding tags that mapBindings used to find these views are cleared once the views are
    // held in fields.
    this.rootLayout.setTag(null);
    this.summaryTextView.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public final void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x4L;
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
  public final void setViewModel(Operation ViewModel) {
    this.updateRegistration(0, ViewModel);
    this.mViewModel = ViewModel;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(92);
    super.requestRebind();
  }

  @Override
  protected final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        return onChangeViewModel(fieldId);
    }
    return false;
  }
  /**
   * Returning true tells the library the notice affected this binding, so it schedules a rebind;
   * any other field id returns false and leaves the row as it is.
   */
  private boolean onChangeViewModel(int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x1L;
      }
      return true;
    }
    else if (fieldId == 62) {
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
      mDirtyFlags = 0;
    }
    java.lang.String title = null;
    // viewModel != null
    boolean viewModelJavaLangObjectNull = false;
    // viewModel
    Operation viewModel = mViewModel;

    // With no model, title stays null, so the text view is cleared instead of keeping a previous
    // Operation's title.
    if ((dirtyFlags & 0x7L) != 0) {

        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {
          // read viewModel.title
          title = viewModel.title;
        }
    }
    if ((dirtyFlags & 0x7L) != 0) {
      TextViewBindingAdapter.setText(this.summaryTextView, title);
    }
  }
}
