/*
 * Binds a FilterViewModel's pattern, name, extension and depth text to four input views in both
 * directions. Each observed change sets one bit in mDirtyFlags, and invalidateAll sets a bit that
 * stands for everything. executeBindings takes and clears the bits under the lock, then pushes
 * into the views only the fields whose bits are set. The text watchers are attached on the full
 * pass and call the four InverseBindingListener objects, which write edited text back to the
 * model; setItem registers the model as local field 0 so its notifications reach onFieldChange.
 */
package mao.filebrowser.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.google.android.material.textfield.TextInputLayout;

import mao.common.widget.FixedMZTextInputEditText;
import mao.filebrowser.R;
import mao.filebrowser.ui.search.FilterViewModel;

public final class OptionsBindingImpl extends BaseInputDialogBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Slots 5 to 8 of the bindings array hold views that have ids but no binding expression;
        // they are handed to the base class as plain views.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tl_format, 5);
        sViewsWithIds.put(R.id.ll_src_charset, 6);
        sViewsWithIds.put(R.id.ll_dest_charset, 7);
        sViewsWithIds.put(R.id.ll_maxdepth, 8);
    }

    @NonNull
    private final ScrollView scrollView;
    @NonNull
    private final EditText pathEdit;
    /**
     * Bit set of pending work: 0x1 the model itself, 0x2 pattern, 0x4 name, 0x8 extension, 0x10
     * depth, 0x20 a full rebind. It starts as -1 until the constructor's invalidateAll replaces it
     * with 0x20, and every read or write happens under synchronized(this).
     */
    private long mDirtyFlags = -1L;

    private OptionsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 0 is the root ScrollView, slots 1 to 4 are the four bound text views, and slots 5
        // to 8 are the id-only views from sViewsWithIds.
        super(bindingComponent, root, (FixedMZTextInputEditText) bindings[1], (LinearLayout) bindings[7], (LinearLayout) bindings[8], (LinearLayout) bindings[6],
                (TextInputLayout) bindings[5], (TextView) bindings[3], (TextView) bindings[2]);
        inputField.setTag(null);
        scrollView = (ScrollView) bindings[0];
        scrollView.setTag(null);
        pathEdit = (EditText) bindings[4];
        pathEdit.setTag(null);
        labelText.setTag(null);
        valueText.setTag(null);
        setRootTag(root);
        // Schedules the first executeBindings with the full-rebind bit, so the watchers get
        // attached and all four texts are filled.
        invalidateAll();
    }

    public OptionsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Nine matches the slot indices 0 to 8 that the private constructor reads.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs: 0x20 lies inside every mask tested in executeBindings, so
            // this one bit refreshes every field and also attaches the watchers.
            mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void setItem(@Nullable FilterViewModel item) {
        // Local field 0 is the observed model; switching models moves the registration, so the old
        // model's notifications stop marking this binding dirty.
        updateRegistration(0, item);
        this.mViewModel = item;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        // Only bit 0x1 is added, and 0x1 is part of every field mask, so the next pass re-reads
        // all four fields from the new model.
        notifyPropertyChanged(19);
        super.requestRebind();
    }

    // Only the view model (local field 0) is observed
    @Override
    protected final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onFieldChange(fieldId);
        }
        return false;
    }

    private boolean onFieldChange(int fieldId) {
        // Id 0 means the whole model changed and sets 0x1; each other id sets one field's bit. For
        // example, 81, the id patternListener notifies, sets 0x2, so only the pattern is pushed
        // again. Unknown ids return false and leave the flags unchanged.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        } else if (fieldId == 81) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        } else if (fieldId == 20) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        } else if (fieldId == 16) {
            synchronized (this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        } else if (fieldId == 86) {
            synchronized (this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Snapshot and clear happen in one locked step, so a change that arrives while the
            // views are being updated sets fresh bits for another pass and is not lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        FilterViewModel viewModel = this.mViewModel;
        CharSequence pattern = null;
        CharSequence depth = null;
        CharSequence name = null;
        CharSequence extension = null;
        CharSequence pattern1 = null;

        // Each field mask is that field's own bit plus 0x1 and 0x20. Example: a name change alone
        // gives 0x4. Since 0x4 & 0x25 is nonzero, name is read and valueText is set, while 0x4
        // ANDed with 0x31, 0x29 or 0x23 is zero, so the other three views are left alone.
        if ((dirtyFlags & 0x3fL) != 0) {

            if ((dirtyFlags & 0x31L) != 0) {

                // With no model the locals stay null, and the matching views below are given null
                // text.
                if (viewModel != null) {
                    // read viewModel.depth
                    depth = viewModel.depth;
                }
            }

            if ((dirtyFlags & 0x25L) != 0) {

                if (viewModel != null) {
                    // read viewModel.name
                    name = viewModel.name;
                }
            }

            if ((dirtyFlags & 0x29L) != 0) {

                if (viewModel != null) {
                    // read viewModel.extension
                    extension = viewModel.extension;
                }
            }

            if ((dirtyFlags & 0x23L) != 0) {

                if (viewModel != null) {
                    // read viewModel.pattern
                    pattern1 = viewModel.pattern;
                }
                pattern = pattern1;
            }
        }
        if ((dirtyFlags & 0x23L) != 0) {
            TextViewBindingAdapter.setText(inputField, pattern);
        }
        // Only a full rebind attaches the watchers, so they are added once per invalidateAll, not
        // on every field change.
        if ((dirtyFlags & 0x20L) != 0) {
            // Push user edits back into the view model
            TextViewBindingAdapter.setTextWatcher(inputField, null, null, null, patternListener);
            TextViewBindingAdapter.setTextWatcher(pathEdit, null, null, null, depthListener);
            TextViewBindingAdapter.setTextWatcher(labelText, null, null, null, extensionListener);
            TextViewBindingAdapter.setTextWatcher(valueText, null, null, null, nameListener);
        }
        if ((dirtyFlags & 0x31L) != 0) {
            TextViewBindingAdapter.setText(pathEdit, depth);
        }
        if ((dirtyFlags & 0x29L) != 0) {
            TextViewBindingAdapter.setText(labelText, extension);
        }
        if ((dirtyFlags & 0x25L) != 0) {
            TextViewBindingAdapter.setText(valueText, name);
        }
    }

    @NonNull
    private InverseBindingListener patternListener = new InverseBindingListener() {
        @Override
        public final void onChange() {
            // Writes the edited text back to viewModel.pattern
            java.lang.String callbackArg_0 = TextViewBindingAdapter.getTextString(inputField);
            boolean viewModelJavaLangObjectNull = false;
            FilterViewModel viewModel = OptionsBindingImpl.this.mViewModel;
            viewModelJavaLangObjectNull = (viewModel) != (null);
            // With no model set, the edit is dropped and nothing is written back.
            if (viewModelJavaLangObjectNull) {
                viewModel.pattern = ((java.lang.String) callbackArg_0);
                // Id 81 comes back through onFieldChange as bit 0x2, scheduling a pass that writes
                // pattern into inputField again.
                viewModel.notifyPropertyChanged(81);
            }
        }
    };
    @NonNull
    private InverseBindingListener depthListener = new InverseBindingListener() {
        @Override
        public final void onChange() {
            // Writes the edited text back to viewModel.depth
            java.lang.String callbackArg_0 = TextViewBindingAdapter.getTextString(pathEdit);
            boolean viewModelJavaLangObjectNull = false;
            FilterViewModel viewModel = OptionsBindingImpl.this.mViewModel;
            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                viewModel.depth = ((java.lang.String) callbackArg_0);
                viewModel.notifyPropertyChanged(86);
            }
        }
    };
    @NonNull
    private InverseBindingListener extensionListener = new InverseBindingListener() {
        @Override
        public final void onChange() {
            // Writes the edited text back through viewModel.setExtension
            java.lang.String callbackArg_0 = TextViewBindingAdapter.getTextString(labelText);
            boolean viewModelJavaLangObjectNull = false;
            FilterViewModel viewModel = OptionsBindingImpl.this.mViewModel;
            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                // Unlike pattern and depth, this goes through a setter instead of assigning a
                // field and notifying here.
                viewModel.setExtension(((java.lang.String) callbackArg_0));
            }
        }
    };
    @NonNull
    private InverseBindingListener nameListener = new InverseBindingListener() {
        @Override
        public final void onChange() {
            // Writes the edited text back through viewModel.setName
            java.lang.String callbackArg_0 = TextViewBindingAdapter.getTextString(valueText);
            boolean viewModelJavaLangObjectNull = false;
            FilterViewModel viewModel = OptionsBindingImpl.this.mViewModel;
            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                viewModel.setName(((java.lang.String) callbackArg_0));
            }
        }
    };
}
