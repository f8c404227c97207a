/*
 * Binds a `RenameTemplate` to a form with search, replace and format text fields and a checkbox,
 * in both directions. Model changes reach the views through `dirtyFlags` and `executeBindings`.
 * User edits flow back through four inverse listeners that write the matching field and fire its
 * property id. That callback returns through `onFieldChange` and schedules a rebind, and each
 * listener's equality check stops the round trip from looping. Bit 0x20 marks a full refresh. It
 * is the only case where the listeners are installed on the views, so it must be handled before
 * any edit can reach the model.
 */
package mao.filebrowser.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.gridlayout.widget.GridLayout;

import com.google.android.material.textfield.TextInputLayout;

import mao.common.widget.FixedMZTextInputEditText;
import mao.filebrowser.R;
import mao.filebrowser.operations.rename.RenameTemplate;

public final class FindReplaceBinding extends OperationFormBinding {

    public FindReplaceBinding(DataBindingComponent bindingComponent,
            View root) {
        this(bindingComponent, root,
                mapBindings(bindingComponent, root, 10,
                        sIncludes, sViewsWithIds));
    }
    private FindReplaceBinding(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        // The checkbox is in slot 3 and the search, replace and format fields are in slots 1, 2
        // and 4. Slots 5 to 9 hold views found only by id through `sViewsWithIds`.
        super(bindingComponent, root
            , (CheckBox) bindings[3]
            , (FixedMZTextInputEditText) bindings[1]
            , (FixedMZTextInputEditText) bindings[4]
            , (FixedMZTextInputEditText) bindings[2]
            , (GridLayout) bindings[6]
            , (LinearLayout) bindings[7]
            , (TextInputLayout) bindings[5]
            , (TextInputLayout) bindings[9]
            , (TextInputLayout) bindings[8]
            );
        this.showCheckBox.setTag(null);
        this.searchText.setTag(null);
        this.formatText.setTag(null);
        this.replaceText.setTag(null);
        this.scrollRoot = (ScrollView) bindings[0];
        // Clears the tags of the views that `mapBindings` located by tag, and leaves the id-mapped
        // helper views alone.
        this.scrollRoot.setTag(null);
        setRootTag(root);
        // Sets bit 0x20, which is in every mask, so the first pass fills every field and attaches
        // the change listeners.
        invalidateAll();
    }
    @Override
    public final void invalidateAll() {
        synchronized(this) {
                dirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void setOperation(RenameTemplate Operation) {
        // Observes the new template in slot 0 so its property notifications reach
        // `onChangeOperation`.
        updateRegistration(0, Operation);
        this.operation = Operation;
        synchronized(this) {
            // Bit 0x1 appears in all four value masks, so a new template rewrites the checkbox and
            // all three fields.
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(47);
        super.requestRebind();
    }

    @Override
    protected final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        if (localFieldId != 0) {
            return false;
        }
        return onChangeOperation(fieldId);
    }
    /**
     * Maps template property ids to dirty bits. Id 0 means the whole template, 36 prefix, 68
     * suffix, 42 enabled and 8 template. Unknown ids return false and do not rebind.
     */
    private boolean onChangeOperation(int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 36) {
            synchronized(this) {
                    dirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 68) {
            synchronized(this) {
                    dirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 42) {
            synchronized(this) {
                    dirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 8) {
            synchronized(this) {
                    dirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            // Snapshots and clears the flags under the lock, so a notification fired by an inverse
            // listener during this pass sets a bit for the next pass.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        CharSequence operationSearchText = null;
        boolean operationEnabled = false;
        CharSequence operationFormatText = null;
        CharSequence operationReplaceText = null;
        RenameTemplate operation = this.operation;

        // Each value is read only when its own bit, 0x1 or 0x20 is set. Otherwise it keeps its
        // null or false default, and its view write below is skipped as well.
        if ((dirtyFlags & 0x3fL) != 0) {
            if ((dirtyFlags & 0x23L) != 0) {
                    if (operation != null) {
                        operationSearchText = operation.prefix;
                    }
            }
            // For example, after id 42 fires the flags are 0x8, and only `enabled` is read and
            // applied to the checkbox.
            if ((dirtyFlags & 0x29L) != 0) {
                    if (operation != null) {
                        operationEnabled = operation.enabled;
                    }
            }
            // The format field shows `getTemplateText()`, while its inverse listener below writes
            // the `template` field directly.
            if ((dirtyFlags & 0x31L) != 0) {
                    if (operation != null) {
                        operationFormatText = operation.getTemplateText();
                    }
            }
            if ((dirtyFlags & 0x25L) != 0) {
                    if (operation != null) {
                        operationReplaceText = operation.suffix;
                    }
            }
        }
        if ((dirtyFlags & 0x29L) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.showCheckBox, operationEnabled);
        }
        // Listeners are attached only on a full refresh, which the constructor guarantees. Later
        // binds reuse them.
        if ((dirtyFlags & 0x20L) != 0) {
            // Registers the inverse listener as the checkbox's attribute-change callback, with no
            // separate checked-change listener.
            CompoundButtonBindingAdapter.setListeners(this.showCheckBox, null, showCheckBoxandroidCheckedAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.searchText, null, null, null, searchTextandroidTextAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.formatText, null, null, null, formatTextandroidTextAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.replaceText, null, null, null, replaceTextandroidTextAttrChanged);
        }
        if ((dirtyFlags & 0x23L) != 0) {
            // Writing text the field already shows does not echo back into the model, because the
            // inverse listener compares against the stored value first.
            TextViewBindingAdapter.setText(this.searchText, operationSearchText);
        }
        if ((dirtyFlags & 0x31L) != 0) {
            TextViewBindingAdapter.setText(this.formatText, operationFormatText);
        }
        if ((dirtyFlags & 0x25L) != 0) {
            TextViewBindingAdapter.setText(this.replaceText, operationReplaceText);
        }
    }
    /**
     * Pushes the checkbox state into `enabled` and fires id 42, only when a template is bound and
     * the value really differs.
     */
    private InverseBindingListener showCheckBoxandroidCheckedAttrChanged = new InverseBindingListener() {
        @Override
        public final void onChange() {
            // Inverse of operation.enabled
            boolean showCheckBoxAndroidCheckedBoolean = FindReplaceBinding.this.showCheckBox.isChecked();
            RenameTemplate operation = FindReplaceBinding.this.operation;
            if (operation != null && showCheckBoxAndroidCheckedBoolean != operation.enabled) {
                operation.enabled = showCheckBoxAndroidCheckedBoolean;
                operation.notifyPropertyChanged(42);
            }
        }
    };
    /**
     * Copies edits in the search field into `prefix`. It ignores null text and unchanged values,
     * which keeps the model-to-view-to-model cycle from repeating.
     */
    private InverseBindingListener searchTextandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public final void onChange() {
            // Inverse of operation.prefix
            String searchTextAndroidTextString = TextViewBindingAdapter.getTextString(FindReplaceBinding.this.searchText);
            RenameTemplate operation = FindReplaceBinding.this.operation;
            if (operation != null && searchTextAndroidTextString != null
                    && !searchTextAndroidTextString.equals(operation.prefix)) {
                operation.prefix = searchTextAndroidTextString;
                operation.notifyPropertyChanged(36);
            }
        }
    };
    /**
     * Copies edits in the replace field into `suffix` and fires id 68, which marks the replace
     * field dirty again. The next pass then finds equal text and stops.
     */
    private InverseBindingListener replaceTextandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public final void onChange() {
            // Inverse of operation.suffix
            String replaceTextAndroidTextString = TextViewBindingAdapter.getTextString(FindReplaceBinding.this.replaceText);
            RenameTemplate operation = FindReplaceBinding.this.operation;
            if (operation != null && replaceTextAndroidTextString != null
                    && !replaceTextAndroidTextString.equals(operation.suffix)) {
                operation.suffix = replaceTextAndroidTextString;
                operation.notifyPropertyChanged(68);
            }
        }
    };
    /**
     * Stores edits in the format field into `template` and fires id 8. The next rebind then shows
     * `getTemplateText()` in that field.
     */
    private InverseBindingListener formatTextandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public final void onChange() {
            // Inverse of operation.template
            String formatTextAndroidTextString = TextViewBindingAdapter.getTextString(FindReplaceBinding.this.formatText);
            RenameTemplate operation = FindReplaceBinding.this.operation;
            if (operation != null && formatTextAndroidTextString != null
                    && !formatTextAndroidTextString.equals(operation.template)) {
                operation.template = formatTextAndroidTextString;
                operation.notifyPropertyChanged(8);
            }
        }
    };

    private final ScrollView scrollRoot;
    private long dirtyFlags = -1;
    private static final SparseIntArray sViewsWithIds;
    static {
        // Maps layout ids of views with no bound expressions to array slots 5 to 9, so
        // `mapBindings` finds them by id and the constructor can hand them to the base class.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tl_format, 5);
        sViewsWithIds.put(R.id.gl_format_helper, 6);
        sViewsWithIds.put(R.id.ll_search, 7);
        sViewsWithIds.put(R.id.tl_search, 8);
        sViewsWithIds.put(R.id.tl_replace, 9);
    }

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
}
