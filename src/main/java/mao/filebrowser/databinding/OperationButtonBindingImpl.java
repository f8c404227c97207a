/*
 * Binds an operation row to an Operation. The title text shows the operation's status through
 * OperationStatusBinding, and the summary text shows the operation's title string. setOperation
 * registers the operation as an observable, so a whole-object notification or a property-62
 * notification from it marks the binding dirty. The dirty bits decide which of the two texts
 * executeBindings redoes.
 */
package mao.filebrowser.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import mao.filebrowser.R;
import mao.filebrowser.binding.OperationStatusBinding;
import mao.filebrowser.operations.Operation;

public final class OperationButtonBindingImpl extends BaseOperationButtonBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  private static final SparseIntArray sViewsWithIds;

  private final FrameLayout rootLayout;

  /**
   * Bit 1 is a new or wholly changed operation, bit 2 a property-62 change and bit 4 a full
   * rebind. Starting at -1 sets all of them.
   */
  private long mDirtyFlags = -1L;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.button, 3);
  }

  public OperationButtonBindingImpl(DataBindingComponent bindingComponent, View root) {
    // Four slots: 0 is the root, 1 and 2 the tagged title and summary texts, and 3 the button
    // listed in sViewsWithIds.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }

  private OperationButtonBindingImpl(DataBindingComponent bindingComponent, View root,
                                     Object[] bindings) {
    super(bindingComponent, root
        , (androidx.appcompat.widget.AppCompatButton) bindings[3]
        , (android.widget.TextView) bindings[1]
        , (android.widget.TextView) bindings[2]
    );
    this.titleText.setTag(null);
    this.rootLayout = (FrameLayout) bindings[0];
    ((FrameLayout) bindings[0]).setTag(null);
    this.summaryText.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public final void invalidateAll() {
    synchronized(this) {
        // Only bit 4 remains, and it is covered by both the 5 and the 7 masks, so a full rebind
        // redoes both texts.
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

  @Override
  public final void setOperation(Operation Operation) {
    // Registering moves the observer from any previous operation to this one, so only the current
    // operation can trigger rebinds.
    updateRegistration(0, Operation);
    this.mViewModel = Operation;
    synchronized(this) {
        mDirtyFlags |= 1;
    }
    notifyPropertyChanged(92);
    super.requestRebind();
  }

  @Override
  protected final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        return onChangeOperation(fieldId);
    }
    return false;
  }

  private boolean onChangeOperation(int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 1;
      }
      return true;
    }
    // Property 62 gets its own bit so that it refreshes only the summary text.
    if (fieldId == 62) {
      synchronized(this) {
          mDirtyFlags |= 2;
      }
      return true;
    }
    return false;
  }

  @Override
  public final void executeBindings()  {
    long dirtyFlags;
    synchronized(this) {
      dirtyFlags = this.mDirtyFlags;
      // Clearing the flags under the lock means notifications that arrive during this pass
      // schedule a new one.
      this.mDirtyFlags = 0;
    }
    Operation operation = this.mViewModel;
    java.lang.String operationTitle = null;
    if ((dirtyFlags & 7) != 0) {

      if (operation != null) {
        // read operation.title
        operationTitle = operation.title;
      }
    }
    // Mask 5 is bits 1 and 4. A property-62 change sets only bit 2, and 2 & 5 is 0, so the status
    // is not reapplied, while 2 & 7 is 2, so the summary text is.
    if ((dirtyFlags & 5) != 0) {

      // Called even when operation is null; how a null operation is shown is decided by
      // setOperationStatus.
      OperationStatusBinding.setOperationStatus(this.titleText, operation);
    }
    if ((dirtyFlags & 7) != 0) {

      TextViewBindingAdapter.setText(this.summaryText, operationTitle);
    }
  }
}
