/*
 * Two-way binds a filter form (three check boxes, eight text fields and two unit spinners) to a
 * FileSearchOptions model. Model-to-view updates run through dirtyFlags: setViewModel and observed
 * property changes set bits, and executeBindings copies and clears them, reads only the model
 * fields whose bits are set and pushes them into the views. View-to-model updates run through the
 * InverseBindingListener fields, which a full rebind attaches. Each writes one view's value into
 * one model field and notifies that field's property id, which returns through onFieldChange as
 * that field's bit.
 */
package mao.filebrowser.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.AbsSpinnerBindingAdapter;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.google.android.material.textfield.TextInputLayout;

import java.util.List;

import mao.common.widget.FixedMZTextInputEditText;
import mao.filebrowser.R;
import mao.filebrowser.binding.SpinnerBinding;
import mao.filebrowser.ui.search.FileSearchOptions;

public final class FilterOptionsBinding extends PermissionDialogBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Ids of views with no binding expression; mapBindings places these layouts at indexes 13 to
     * 17 of its 18-slot array.
     */
    private static final SparseIntArray sViewsWithIds;
    private final CheckBox sizeCheckBox;
    private final EditText sizeEdit;
    private final EditText timeEdit;
    private final CheckBox permCheckBox;
    private final EditText permUserEdit;
    private final EditText permGroupEdit;
    private final AppCompatSpinner permTypeSpinner;
    private final CheckBox depthCheckBox;
    private final EditText depthMinEdit;
    private final EditText depthMaxEdit;
    private final AppCompatSpinner depthSpinner;
    private final ScrollView scrollView;
    /**
     * Copies the groupReadCheckBox text into searchKey and notifies property 81, which markDirty
     * turns into bit 0x2. The following rebind writes the same text back, which
     * TextViewBindingAdapter.setText skips because the content is unchanged. With no model set,
     * the edit is dropped.
     */
    private InverseBindingListener patternListener =
            new InverseBindingListener() {
                @Override
                public final void onChange() {
                    String content = TextViewBindingAdapter.getTextString(groupReadCheckBox);
                    FileSearchOptions viewModel = FilterOptionsBinding.this.viewModel;
                    if ((viewModel != null ? true : false)) {
                        viewModel.searchKey = content;
                        viewModel.notifyPropertyChanged(81);
                    }
                }
            };
    /**
     * Writes the sizeCheckBox state into enablePerm. The comparison keeps setChecked during a
     * rebind from echoing an identical value back as a fresh change; only a real flip notifies
     * property 60, bit 0x400, which enables or disables sizeEdit.
     */
    private InverseBindingListener sizeEnabledListener =
            new InverseBindingListener() {
                @Override
                public final void onChange() {
                    boolean checkable = sizeCheckBox.isChecked();
                    FileSearchOptions viewModel = FilterOptionsBinding.this.viewModel;
                    if ((viewModel != null ? true : false)) {
                        if (viewModel.enablePerm != checkable) {
                            viewModel.enablePerm = checkable;
                            viewModel.notifyPropertyChanged(60);
                        }
                    }
                }
            };
    /**
     * Sends sizeEdit text to permission, as property 80 and bit 0x800.
     */
    private InverseBindingListener minSizeListener =
            new InverseBindingListener() {
                @Override
                public final void onChange() {
                    String content = TextViewBindingAdapter.getTextString(sizeEdit);
                    FileSearchOptions viewModel = FilterOptionsBinding.this.viewModel;
                    if ((viewModel != null ? true : false)) {
                        viewModel.permission = content;
                        viewModel.notifyPropertyChanged(80);
                    }
                }
            };
    /**
     * Sends timeEdit text to depth, as property 86 and bit 0x1000.
     */
    private InverseBindingListener timeListener =
            new InverseBindingListener() {
                @Override
                public final void onChange() {
                    String content = TextViewBindingAdapter.getTextString(timeEdit);
                    FileSearchOptions viewModel = FilterOptionsBinding.this.viewModel;
                    if ((viewModel != null ? true : false)) {
                        viewModel.depth = content;
                        viewModel.notifyPropertyChanged(86);
                    }
                }
            };
    /**
     * Sends the permCheckBox state to enableSize, as property 91 and bit 0x4, which also drives
     * the enabled state of permUserEdit, permGroupEdit and permTypeSpinner.
     */
    private InverseBindingListener permEnabledListener =
            new InverseBindingListener() {
                @Override
                public final void onChange() {
                    boolean checkable = permCheckBox.isChecked();
                    FileSearchOptions viewModel = FilterOptionsBinding.this.viewModel;
                    if ((viewModel != null ? true : false)) {
                        if (viewModel.enableSize != checkable) {
                            viewModel.enableSize = checkable;
                            viewModel.notifyPropertyChanged(91);
                        }
                    }
                }
            };
    /**
     * Sends permUserEdit text to minSize, as property 21 and bit 0x8.
     */
    private InverseBindingListener permUserListener =
            new InverseBindingListener() {
                @Override
                public final void onChange() {
                    String content = TextViewBindingAdapter.getTextString(permUserEdit);
                    FileSearchOptions viewModel = FilterOptionsBinding.this.viewModel;
                    if ((viewModel != null ? true : false)) {
                        viewModel.minSize = content;
                        viewModel.notifyPropertyChanged(21);
                    }
                }
            };
    /**
     * Sends permGroupEdit text to maxSize, as property 63 and bit 0x10.
     */
    private InverseBindingListener permGroupListener =
            new InverseBindingListener() {
                @Override
                public final void onChange() {
                    String content = TextViewBindingAdapter.getTextString(permGroupEdit);
                    FileSearchOptions viewModel = FilterOptionsBinding.this.viewModel;
                    if ((viewModel != null ? true : false)) {
                        viewModel.maxSize = content;
                        viewModel.notifyPropertyChanged(63);
                    }
                }
            };
    /**
     * Casts the spinner's selected item to CharSequence and stores it as sizeUnit, as property 70
     * and bit 0x20. This listener is handed to SpinnerBinding.setSelectedValue on each matching
     * rebind rather than attached once.
     */
    private InverseBindingListener permTypeListener =
            new InverseBindingListener() {
                @Override
                public final void onChange() {
                    CharSequence content = (CharSequence) permTypeSpinner.getSelectedItem();
                    FileSearchOptions viewModel = FilterOptionsBinding.this.viewModel;
                    if ((viewModel != null ? true : false)) {
                        viewModel.sizeUnit = content;
                        viewModel.notifyPropertyChanged(70);
                    }
                }
            };
    /**
     * Sends the depthCheckBox state to enableTime, as property 37 and bit 0x40, which drives
     * depthMinEdit, depthMaxEdit and depthSpinner.
     */
    private InverseBindingListener depthEnabledListener =
            new InverseBindingListener() {
                @Override
                public final void onChange() {
                    boolean checkable = depthCheckBox.isChecked();
                    FileSearchOptions viewModel = FilterOptionsBinding.this.viewModel;
                    if ((viewModel != null ? true : false)) {
                        if (viewModel.enableTime != checkable) {
                            viewModel.enableTime = checkable;
                            viewModel.notifyPropertyChanged(37);
                        }
                    }
                }
            };
    /**
     * Sends depthMinEdit text to minTime, as property 69 and bit 0x80.
     */
    private InverseBindingListener depthMinListener =
            new InverseBindingListener() {
                @Override
                public final void onChange() {
                    String content = TextViewBindingAdapter.getTextString(depthMinEdit);
                    FileSearchOptions viewModel = FilterOptionsBinding.this.viewModel;
                    if ((viewModel != null ? true : false)) {
                        viewModel.minTime = content;
                        viewModel.notifyPropertyChanged(69);
                    }
                }
            };
    /**
     * Sends depthMaxEdit text to maxTime, as property 1 and bit 0x100.
     */
    private InverseBindingListener depthMaxListener =
            new InverseBindingListener() {
                @Override
                public final void onChange() {
                    String content = TextViewBindingAdapter.getTextString(depthMaxEdit);
                    FileSearchOptions viewModel = FilterOptionsBinding.this.viewModel;
                    if ((viewModel != null ? true : false)) {
                        viewModel.maxTime = content;
                        viewModel.notifyPropertyChanged(1);
                    }
                }
            };
    /**
     * Sends the depthSpinner selection to timeUnit, as property 75 and bit 0x200.
     */
    private InverseBindingListener depthSortListener =
            new InverseBindingListener() {
                @Override
                public final void onChange() {
                    CharSequence content = (CharSequence) depthSpinner.getSelectedItem();
                    FileSearchOptions viewModel = FilterOptionsBinding.this.viewModel;
                    if ((viewModel != null ? true : false)) {
                        viewModel.timeUnit = content;
                        viewModel.notifyPropertyChanged(75);
                    }
                }
            };
    // one bit per observed property, 0x2000 requests a full rebind
    private long dirtyFlags = -1L;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tl_format, 13);
        sViewsWithIds.put(R.id.ll_size, 14);
        sViewsWithIds.put(R.id.ll_time, 15);
        sViewsWithIds.put(R.id.ll_perm, 16);
        sViewsWithIds.put(R.id.ll_maxdepth, 17);
    }

    /**
     * The superclass receives bindings[1] and the five id-only layouts from indexes 13 to 17; this
     * class keeps the bound views only it uses.
     */
    private FilterOptionsBinding(final DataBindingComponent bindingComponent, final View root, final Object[] bindings) {
        super(
                bindingComponent,
                root,
                (FixedMZTextInputEditText) bindings[1],
                (LinearLayout) bindings[17],
                (LinearLayout) bindings[16],
                (LinearLayout) bindings[14],
                (LinearLayout) bindings[15],
                (TextInputLayout) bindings[13]);
        // initialize
        this.groupReadCheckBox.setTag(null);
        // bindings[0] is the root ScrollView, and the other bound views come from indexes 2 to 12.
        // Each setTag(null) clears the tag mapBindings used to find the view.
        this.scrollView = (ScrollView) bindings[0];
        this.scrollView.setTag(null);
        this.sizeCheckBox = (CheckBox) bindings[10];
        this.sizeCheckBox.setTag(null);
        this.sizeEdit = (EditText) bindings[11];
        this.sizeEdit.setTag(null);
        this.timeEdit = (EditText) bindings[12];
        this.timeEdit.setTag(null);
        this.permCheckBox = (CheckBox) bindings[2];
        this.permCheckBox.setTag(null);
        this.permUserEdit = (EditText) bindings[3];
        this.permUserEdit.setTag(null);
        this.permGroupEdit = (EditText) bindings[4];
        this.permGroupEdit.setTag(null);
        this.permTypeSpinner = (AppCompatSpinner) bindings[5];
        this.permTypeSpinner.setTag(null);
        this.depthCheckBox = (CheckBox) bindings[6];
        this.depthCheckBox.setTag(null);
        this.depthMinEdit = (EditText) bindings[7];
        this.depthMinEdit.setTag(null);
        this.depthMaxEdit = (EditText) bindings[8];
        this.depthMaxEdit.setTag(null);
        this.depthSpinner = (AppCompatSpinner) bindings[9];
        this.depthSpinner.setTag(null);
        setRootTag(root);
        // Schedules the first full rebind, which both fills the views and attaches the listeners.
        invalidateAll();
    }

    public FilterOptionsBinding(final DataBindingComponent bindingComponent, final View root) {
        this(bindingComponent, root, FilterOptionsBinding.mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds));
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // 0x2000 alone is enough, because every mask in executeBindings includes it: one pass
            // rereads every model field, rewrites every view and reattaches every listener.
            this.dirtyFlags = 8192L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0L) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void setViewModel(final FileSearchOptions viewModel) {
        // Observes the new model in slot 0, the only slot that onFieldChange accepts. Bit 0x1 then refreshes
        // every field read from viewModel.
        updateRegistration(0, viewModel);
        this.viewModel = viewModel;
        synchronized (this) {
            dirtyFlags |= 1L;
        }
        notifyPropertyChanged(19);
        super.requestRebind();
    }

    @Override
    protected final boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        // Only slot 0, the model registered in setViewModel, is watched; other slots report no
        // change.
        switch (localFieldId) {
            case 0:
                return markDirty(fieldId);
        }
        return false;
    }

    /**
     * Maps each property id the form shows to one bit, from 0x1 for id 0 (the whole model) up to
     * 0x1000 for id 86. Returning false for an unknown id means the change touches nothing on this
     * form.
     */
    private boolean markDirty(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        if (fieldId == 81) {
            synchronized (this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        }
        if (fieldId == 91) {
            synchronized (this) {
                this.dirtyFlags |= 0x4L;
            }
            return true;
        }
        if (fieldId == 21) {
            synchronized (this) {
                dirtyFlags |= 0x8L;
            }
            return true;
        }
        if (fieldId == 63) {
            synchronized (this) {
                dirtyFlags |= 0x10L;
            }
            return true;
        }
        if (fieldId == 70) {
            synchronized (this) {
                dirtyFlags |= 0x20L;
            }
            return true;
        }
        if (fieldId == 37) {
            synchronized (this) {
                dirtyFlags |= 0x40L;
            }
            return true;
        }
        if (fieldId == 69) {
            synchronized (this) {
                dirtyFlags |= 0x80L;
            }
            return true;
        }
        if (fieldId == 1) {
            synchronized (this) {
                dirtyFlags |= 0x100L;
            }
            return true;
        }
        if (fieldId == 75) {
            synchronized (this) {
                dirtyFlags |= 0x200L;
            }
            return true;
        }
        if (fieldId == 60) {
            synchronized (this) {
                dirtyFlags |= 0x400L;
            }
            return true;
        }
        if (fieldId == 80) {
            synchronized (this) {
                dirtyFlags |= 0x800L;
            }
            return true;
        }
        if (fieldId == 86) {
            synchronized (this) {
                dirtyFlags |= 0x1000L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Copies and clears the bits under the lock, so changes that arrive while views are
            // being written set new bits for the next pass instead of being lost.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // Reads the model once into a local, so a setViewModel during the pass only sets bit 0x1
        // for the next pass and does not change the model this pass reads.
        FileSearchOptions viewModel = this.viewModel;
        List<CharSequence> sizeTimeUnits = null;
        List<CharSequence> timeSizeUnits = null;
        CharSequence minTime = null;
        CharSequence sizeUnit = null;
        CharSequence permission = null;
        CharSequence minSize = null;
        CharSequence maxSize = null;
        CharSequence maxTime = null;
        boolean enableTime = false;
        CharSequence timeUnit = null;
        CharSequence searchKey = null;

        boolean enablePerm = false;
        CharSequence depth = null;
        boolean enableSize = false;
        // 0x3FFF covers all fourteen bits. A model field is read only when its own bit, bit 0x1 or
        // the full-rebind bit is set, and stays at its null or false default when the model is
        // null.
        if ((dirtyFlags & 0x3FFFL) != 0) {
            if ((dirtyFlags & 0x2101L) != 0) {
                if (viewModel != null) {
                    maxTime = viewModel.maxTime;
                }
            }
            if ((dirtyFlags & 0x2009L) != 0) {
                if (viewModel != null) {
                    minSize = viewModel.minSize;
                }
            }
            if ((dirtyFlags & 0x2801L) != 0) {
                if (viewModel != null) {
                    permission = viewModel.permission;
                }
            }
            // Example: a property-70 change sets only 0x20, which fails this 0x2001 test, so the
            // unit lists are not reloaded while the sizeUnit selection below still is.
            if ((dirtyFlags & 0x2001L) != 0) {
                if (viewModel != null) {
                    timeSizeUnits = viewModel.timeUnits;
                    sizeTimeUnits = viewModel.sizeUnits;
                }
            }
            if ((dirtyFlags & 0x2201L) != 0) {
                if (viewModel != null) {
                    timeUnit = viewModel.timeUnit;
                }
            }
            if ((dirtyFlags & 0x2401L) != 0) {
                if (viewModel != null) {
                    enablePerm = viewModel.enablePerm;
                }
            }
            // 0x3001 is the full rebind, bit 0x1000 for property 86, or bit 0x1; depth then flows
            // into timeEdit.
            if ((dirtyFlags & 0x3001L) != 0) {
                if (viewModel != null) {
                    depth = viewModel.depth;
                }
            }
            if ((dirtyFlags & 0x2011L) != 0) {
                if (viewModel != null) {
                    maxSize = viewModel.maxSize;
                }
            }
            if ((dirtyFlags & 0x2081L) != 0) {
                if (viewModel != null) {
                    minTime = viewModel.minTime;
                }
            }
            if ((dirtyFlags & 0x2003L) != 0) {
                if (viewModel != null) {
                    searchKey = viewModel.searchKey;
                }
            }
            if ((dirtyFlags & 0x2005L) != 0) {
                if (viewModel != null) {
                    enableSize = viewModel.enableSize;
                }
            }
            if ((dirtyFlags & 0x2021L) != 0) {
                if (viewModel != null) {
                    sizeUnit = viewModel.sizeUnit;
                }
            }
            if ((dirtyFlags & 0x2041L) != 0) {
                if (viewModel != null) {
                    enableTime = viewModel.enableTime;
                }
            }
        }
        // Bit 0x2 alone, from property 81, rewrites only the search text.
        if ((dirtyFlags & 0x2003L) != 0) {
            TextViewBindingAdapter.setText(this.groupReadCheckBox, searchKey);
        }
        // The listener fields never change, so a full rebind is the only time they are attached;
        // the spinner listeners go in through SpinnerBinding.setSelectedValue below.
        if ((dirtyFlags & 0x2000L) != 0) {
            TextViewBindingAdapter.setTextWatcher(this.groupReadCheckBox, null, null, null, patternListener);
            CompoundButtonBindingAdapter.setListeners(this.sizeCheckBox, null, sizeEnabledListener);
            TextViewBindingAdapter.setTextWatcher(this.sizeEdit, null, null, null, minSizeListener);
            TextViewBindingAdapter.setTextWatcher(this.timeEdit, null, null, null, timeListener);
            CompoundButtonBindingAdapter.setListeners(this.permCheckBox, null, permEnabledListener);
            TextViewBindingAdapter.setTextWatcher(this.permUserEdit, null, null, null, permUserListener);
            TextViewBindingAdapter.setTextWatcher(this.permGroupEdit, null, null, null, permGroupListener);
            CompoundButtonBindingAdapter.setListeners(this.depthCheckBox, null, depthEnabledListener);
            TextViewBindingAdapter.setTextWatcher(this.depthMinEdit, null, null, null, depthMinListener);
            TextViewBindingAdapter.setTextWatcher(this.depthMaxEdit, null, null, null, depthMaxListener);
        }
        // The check box and the field it governs update together, so sizeEdit is enabled exactly
        // when enablePerm is true.
        if ((dirtyFlags & 0x2401L) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.sizeCheckBox, enablePerm);
            this.sizeEdit.setEnabled(enablePerm);
        }
        if ((dirtyFlags & 0x2801L) != 0) {
            TextViewBindingAdapter.setText(this.sizeEdit, permission);
        }
        if ((dirtyFlags & 0x3001L) != 0) {
            TextViewBindingAdapter.setText(this.timeEdit, depth);
        }
        // enableSize checks permCheckBox and enables the two fields and the spinner in its row
        // together.
        if ((dirtyFlags & 0x2005L) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.permCheckBox, enableSize);
            this.permUserEdit.setEnabled(enableSize);
            this.permGroupEdit.setEnabled(enableSize);
            this.permTypeSpinner.setEnabled(enableSize);
        }
        if ((dirtyFlags & 0x2009L) != 0) {
            TextViewBindingAdapter.setText(this.permUserEdit, minSize);
        }
        if ((dirtyFlags & 0x2011L) != 0) {
            TextViewBindingAdapter.setText(this.permGroupEdit, maxSize);
        }
        // The unit lists reach the spinners earlier in the pass than the selected values at 0x2021
        // and 0x2201, so on a full rebind the entries are set before a unit is selected.
        if ((dirtyFlags & 0x2001L) != 0) {
            AbsSpinnerBindingAdapter.setEntries(this.permTypeSpinner, sizeTimeUnits);
            AbsSpinnerBindingAdapter.setEntries(this.depthSpinner, timeSizeUnits);
        }
        if ((dirtyFlags & 0x2021L) != 0) {
            SpinnerBinding.setSelectedValue(this.permTypeSpinner, sizeUnit, permTypeListener);
        }
        // enableTime checks depthCheckBox and enables depthMinEdit, depthMaxEdit and depthSpinner
        // together.
        if ((dirtyFlags & 0x2041L) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.depthCheckBox, enableTime);
            this.depthMinEdit.setEnabled(enableTime);
            this.depthMaxEdit.setEnabled(enableTime);
            this.depthSpinner.setEnabled(enableTime);
        }
        if ((dirtyFlags & 0x2081L) != 0) {
            TextViewBindingAdapter.setText(this.depthMinEdit, minTime);
        }
        if ((dirtyFlags & 0x2101L) != 0) {
            TextViewBindingAdapter.setText(this.depthMaxEdit, maxTime);
        }
        if ((dirtyFlags & 0x2201L) != 0) {
            SpinnerBinding.setSelectedValue(this.depthSpinner, timeUnit, depthSortListener);
        }
    }
}
