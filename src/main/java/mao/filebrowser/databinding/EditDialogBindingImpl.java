/*
 * Binds the edit dialog to an EncodingViewModel in both directions. The model's label, charset and
 * two yes/no flags are written into the views, and two InverseBindingListener fields write text
 * from the input field and the charset view back into the model. The item is registered as an
 * observable, and its per-property notifications set separate dirty bits, so executeBindings
 * rewrites only the views that depend on the changed property. The watchers are attached only on a
 * full rebind, and every value they push into the model comes back through onChangeItem as a
 * narrow rebind.
 */
package mao.filebrowser.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import mao.common.widget.FixedMZTextInputEditText;
import mao.filebrowser.R;
import mao.filebrowser.ui.search.EncodingViewModel;

public final class EditDialogBindingImpl extends BaseEditDialogBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  private static final SparseIntArray sViewsWithIds;

  private final RelativeLayout rootLayout;

  /**
   * Bit 1 is a new or wholly changed item, bit 2 a property-56 change, bit 4 a property-73 change
   * and bit 8 a full rebind. Starting at -1 sets all of them.
   */
  private long mDirtyFlags = -1L;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.ll_charset, 5);
    sViewsWithIds.put(R.id.ll_default_password, 6);
    sViewsWithIds.put(R.id.ll_readonly, 7);
    sViewsWithIds.put(R.id.ll_changed, 8);
  }

  public EditDialogBindingImpl(DataBindingComponent bindingComponent, View root) {
    // Nine slots: 0 is the root; 1 to 4 are the tagged charset value, input field, read-only value
    // and changed value; 5 to 8 are the rows listed in sViewsWithIds.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
  }

  private EditDialogBindingImpl(DataBindingComponent bindingComponent, View root,
                                Object[] bindings) {
    super(bindingComponent, root
        , (FixedMZTextInputEditText) bindings[2]
        , (android.widget.LinearLayout) bindings[8]
        , (android.widget.LinearLayout) bindings[5]
        , (android.widget.LinearLayout) bindings[6]
        , (android.widget.LinearLayout) bindings[7]
        , (android.widget.TextView) bindings[4]
        , (android.widget.TextView) bindings[1]
        , (android.widget.TextView) bindings[3]
    );
    this.inputField.setTag(null);
    this.rootLayout = (RelativeLayout) bindings[0];
    ((RelativeLayout) bindings[0]).setTag(null);
    this.changedValue.setTag(null);
    this.charsetValue.setTag(null);
    this.readonlyValue.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public final void invalidateAll() {
    synchronized(this) {
        // Leaves only bit 8, which is the one bit that makes executeBindings attach the text
        // watchers.
        mDirtyFlags = 8L;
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
  public final void setItem(EncodingViewModel Item) {
    // The item itself goes into slot 0, so its own notifyPropertyChanged calls reach onChangeItem.
    // Registering null drops the previous item's observer.
    updateRegistration(0, Item);
    this.mViewModel = Item;
    synchronized(this) {
        mDirtyFlags |= 1;
    }
    notifyPropertyChanged(89);
    super.requestRebind();
  }

  @Override
  protected final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        return onChangeItem(fieldId);
    }
    return false;
  }

  private boolean onChangeItem(int fieldId) {
    // fieldId 0 stands for the whole item. The ids 56 and 73 are the ones the watchers notify
    // with, so each write-back refreshes only its own view. Any other id is ignored.
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 1;
      }
      return true;
    }
    else if (fieldId == 56) {
      synchronized(this) {
          mDirtyFlags |= 2;
      }
      return true;
    }
    else if (fieldId == 73) {
      synchronized(this) {
          mDirtyFlags |= 4;
      }
      return true;
    }
    return false;
  }

  @Override
  public final void executeBindings()  {
    long dirtyFlags;
    synchronized(this) {
      // Reads and clears the flags in one locked step, so notifications raised by the watchers
      // during this pass set new bits for a later pass.
      dirtyFlags = this.mDirtyFlags;
      this.mDirtyFlags = 0;
    }
    EncodingViewModel item = this.mViewModel;
    java.lang.CharSequence itemCharset = null;
    java.lang.CharSequence itemLabel = null;
    java.lang.String itemReadonlyStringYesNo = null;
    java.lang.String itemChangedStringYesNo = null;
    // 0xf is the union of all four bits; each inner mask then picks the bits that one view depends
    // on.
    if ((dirtyFlags & 0xfL) != 0) {


      // 0xd is bits 1, 4 and 8. For example, a label write-back notifies 73 and onChangeItem sets
      // bit 4; 4 & 0xd is nonzero while 4 & 0x9 and 4 & 0xb are zero, so only the input field is
      // rewritten.
      if ((dirtyFlags & 0xdL) != 0) {

        if (item != null) {
          // read item.label
          itemLabel = item.label;
        }
      }
      // 0x9 is bits 1 and 8, so the yes/no texts are refreshed only for a new item or a full
      // rebind, never for a single property notification.
      if ((dirtyFlags & 0x9L) != 0) {

        if (item != null) {
          // read item.file.directory, the read-only flag of the archive state
          boolean itemFileReadOnly = item.file.directory;
          // read item.file.directory ? "Yes" : "No"
          itemReadonlyStringYesNo = itemFileReadOnly ? "Yes" : "No";
          // read item.file.hidden, the changed flag of the archive state
          boolean itemFileChanged = item.file.hidden;
          // read item.file.hidden ? "Yes" : "No"
          itemChangedStringYesNo = itemFileChanged ? "Yes" : "No";
        }
      }
      // 0xb is bits 1, 2 and 8, so a charset write-back (property 56, bit 2) refreshes only the
      // charset text.
      if ((dirtyFlags & 0xbL) != 0) {

        if (item != null) {
          // read item.charset
          itemCharset = item.charset;
        }
      }
    }
    if ((dirtyFlags & 0xdL) != 0) {

      TextViewBindingAdapter.setText(this.inputField, itemLabel);
    }
    // Because this runs only on bit 8, the watchers are attached on the first pass and after
    // invalidateAll, not on every item change.
    if ((dirtyFlags & 0x8L) != 0) {

      TextViewBindingAdapter.setTextWatcher(this.inputField, null, null, null, passwordWatcher);
      TextViewBindingAdapter.setTextWatcher(this.charsetValue, null, null, null, charsetWatcher);
    }
    if ((dirtyFlags & 0x9L) != 0) {

      TextViewBindingAdapter.setText(this.changedValue, itemChangedStringYesNo);
      TextViewBindingAdapter.setText(this.readonlyValue, itemReadonlyStringYesNo);
    }
    if ((dirtyFlags & 0xbL) != 0) {

      TextViewBindingAdapter.setText(this.charsetValue, itemCharset);
    }
  }
  // Writes text typed into the input field back to item.label
private InverseBindingListener passwordWatcher = new InverseBindingListener() {
     @Override
     public final void onChange() {
	    // inputValue
	    java.lang.String inputValue = TextViewBindingAdapter.getTextString(inputField);
	    // item
	    EncodingViewModel item = mViewModel;
	
	    // With no item set, typed text is dropped. The comparison ends the round trip: once the
	    // label holds the typed text and the field has been rebound with it, a further call finds
	    // no difference and does not notify.
	    if (item != null && !inputValue.equals(item.label)) {
	
	        // set item.label = inputValue
	        item.label = inputValue;
	        // Notifying 73 reaches onChangeItem through slot 0 and sets bit 4, which rebinds only
	        // the input field.
	        item.notifyPropertyChanged(73);
	    }
     }
};
  // Writes the charset text back to item.charset
private InverseBindingListener charsetWatcher = new InverseBindingListener() {
     @Override
     public final void onChange() {
	    // inputValue
	    java.lang.String inputValue = TextViewBindingAdapter.getTextString(charsetValue);
	    // item
	    EncodingViewModel item = mViewModel;
	
	    // executeBindings also fills this text view from item.charset, so the comparison decides
	    // whether anything is written back. When the displayed text equals the stored value, no
	    // second notification is raised.
	    if (item != null && !inputValue.equals(item.charset)) {
	
	        // set item.charset = inputValue
	        item.charset = inputValue;
	        // onChangeItem maps 56 to bit 2, and only the 0xb check covers bit 2, so only the
	        // charset text is refreshed.
	        item.notifyPropertyChanged(56);
	    }
     }
};
}
