/*
 * Keeps twelve check boxes, an octal text field and a summary text in two-way sync with the
 * integer mode of a PermissionOptions model, pairing each box with one bit from 1 up to 2048.
 * Toggling a box runs its inverse listener, which sets or clears that bit, reports the matching
 * property id and calls notifyModeChanged; typing four or more octal characters replaces the whole
 * mode. Model property changes arrive through onFieldChange, markDirty turns each id into a bit of
 * dirtyFlags, and executeBindings refreshes only the views whose masks hit those bits. After
 * construction, every read or write of dirtyFlags happens under the binding's own lock.
 */
package mao.filebrowser.databinding;

import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;

import bridetro.system.Os;

import mao.filebrowser.ui.search.PermissionOptions;

public final class PermissionDialogBindingImpl extends SettingsBinding {

    /**
     * Null here means the layout has no included layouts and no extra views looked up by id
     * outside the fifteen tagged slots.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;

    /**
     * Fires when showHiddenCheckBox is toggled: checking ORs in bit 32, so a mode of 0600 (384)
     * becomes 0640 (416), and unchecking ANDs with ~32 to clear it. It then reports property id
     * 40, which markDirty turns into dirty bit 16 so the next bind refreshes this box; the eleven
     * check-box listeners below follow the same pattern.
     */
    private InverseBindingListener groupReadListener = new InverseBindingListener() {
            @Override
            public final void onChange() {
                boolean isChecked = showHiddenCheckBox.isChecked();
                PermissionOptions viewModel = PermissionDialogBindingImpl.this.mViewModel;
                // With no model there is nothing to update, so the toggle is dropped and the box
                // simply keeps its new visual state.
                if (viewModel != null) {
                    if (isChecked)
                        viewModel.mode = viewModel.mode | 32;
                    else
                        viewModel.mode = ~32 & viewModel.mode;
                    viewModel.notifyPropertyChanged(40);
                    viewModel.notifyModeChanged();
                }
            }
        };

    /**
     * Ties sortAscCheckBox to bit 4 (octal 04) and reports id 59, which markDirty maps to dirty
     * bit 128.
     */
    private InverseBindingListener otherReadListener = new InverseBindingListener() {
            @Override
            public final void onChange() {
                boolean isChecked = sortAscCheckBox.isChecked();
                PermissionOptions viewModel = PermissionDialogBindingImpl.this.mViewModel;
                if (viewModel != null) {
                    if (isChecked)
                        viewModel.mode = viewModel.mode | 4;
                    else
                        viewModel.mode = ~4 & viewModel.mode;
                    viewModel.notifyPropertyChanged(59);
                    viewModel.notifyModeChanged();
                }
            }
        };

    /**
     * Ties sortDescCheckBox to bit 256 (octal 0400) and reports id 24, which markDirty maps to
     * dirty bit 2.
     */
    private InverseBindingListener ownerReadListener = new InverseBindingListener() {
            @Override
            public final void onChange() {
                boolean isChecked = sortDescCheckBox.isChecked();
                PermissionOptions viewModel = PermissionDialogBindingImpl.this.mViewModel;
                if (viewModel != null) {
                    if (isChecked)
                        viewModel.mode = viewModel.mode | 256;
                    else
                        viewModel.mode = ~256 & viewModel.mode;
                    viewModel.notifyPropertyChanged(24);
                    viewModel.notifyModeChanged();
                }
            }
        };

    /**
     * Ties foldersFirstCheckBox to bit 1024 (octal 02000) and reports id 3, which markDirty maps
     * to dirty bit 2048.
     */
    private InverseBindingListener setgidListener = new InverseBindingListener() {
            @Override
            public final void onChange() {
                boolean isChecked = foldersFirstCheckBox.isChecked();
                PermissionOptions viewModel = PermissionDialogBindingImpl.this.mViewModel;
                if (viewModel != null) {
                    if (isChecked)
                        viewModel.mode = viewModel.mode | 1024;
                    else
                        viewModel.mode = ~1024 & viewModel.mode;
                    viewModel.notifyPropertyChanged(3);
                    viewModel.notifyModeChanged();
                }
            }
        };

    /**
     * Ties confirmDeleteCheckBox to bit 2048 (octal 04000) and reports id 54, which markDirty maps
     * to dirty bit 1024.
     */
    private InverseBindingListener setuidListener = new InverseBindingListener() {
            @Override
            public final void onChange() {
                boolean isChecked = confirmDeleteCheckBox.isChecked();
                PermissionOptions viewModel = PermissionDialogBindingImpl.this.mViewModel;
                if (viewModel != null) {
                    if (isChecked)
                        viewModel.mode = viewModel.mode | 2048;
                    else
                        viewModel.mode = ~2048 & viewModel.mode;
                    viewModel.notifyPropertyChanged(54);
                    viewModel.notifyModeChanged();
                }
            }
        };

    /**
     * Ties keepOpenCheckBox to bit 512 (octal 01000) and reports id 34, which markDirty maps to
     * dirty bit 4096.
     */
    private InverseBindingListener stickyListener = new InverseBindingListener() {
            @Override
            public final void onChange() {
                boolean isChecked = keepOpenCheckBox.isChecked();
                PermissionOptions viewModel = PermissionDialogBindingImpl.this.mViewModel;
                if (viewModel != null) {
                    if (isChecked)
                        viewModel.mode = viewModel.mode | 512;
                    else
                        viewModel.mode = ~512 & viewModel.mode;
                    viewModel.notifyPropertyChanged(34);
                    viewModel.notifyModeChanged();
                }
            }
        };

    /**
     * Ties followLinksCheckBox to bit 16 (octal 020) and reports id 74, which markDirty maps to
     * dirty bit 32.
     */
    private InverseBindingListener groupWriteListener = new InverseBindingListener() {
            @Override
            public final void onChange() {
                boolean isChecked = followLinksCheckBox.isChecked();
                PermissionOptions viewModel = PermissionDialogBindingImpl.this.mViewModel;
                if (viewModel != null) {
                    if (isChecked)
                        viewModel.mode = viewModel.mode | 16;
                    else
                        viewModel.mode = ~16 & viewModel.mode;
                    viewModel.notifyPropertyChanged(74);
                    viewModel.notifyModeChanged();
                }
            }
        };

    /**
     * Ties wrapTextCheckBox to bit 2 (octal 02) and reports id 26, which markDirty maps to dirty
     * bit 256.
     */
    private InverseBindingListener otherWriteListener = new InverseBindingListener() {
            @Override
            public final void onChange() {
                boolean isChecked = wrapTextCheckBox.isChecked();
                PermissionOptions viewModel = PermissionDialogBindingImpl.this.mViewModel;
                if (viewModel != null) {
                    if (isChecked)
                        viewModel.mode = viewModel.mode | 2;
                    else
                        viewModel.mode = ~2 & viewModel.mode;
                    viewModel.notifyPropertyChanged(26);
                    viewModel.notifyModeChanged();
                }
            }
        };

    /**
     * Ties showSizeCheckBox to bit 128 (octal 0200) and reports id 29, which markDirty maps to
     * dirty bit 4.
     */
    private InverseBindingListener ownerWriteListener = new InverseBindingListener() {
            @Override
            public final void onChange() {
                boolean isChecked = showSizeCheckBox.isChecked();
                PermissionOptions viewModel = PermissionDialogBindingImpl.this.mViewModel;
                if (viewModel != null) {
                    if (isChecked)
                        viewModel.mode = viewModel.mode | 128;
                    else
                        viewModel.mode = ~128 & viewModel.mode;
                    viewModel.notifyPropertyChanged(29);
                    viewModel.notifyModeChanged();
                }
            }
        };

    /**
     * Ties showDateCheckBox to bit 8 (octal 010) and reports id 33, which markDirty maps to dirty
     * bit 64.
     */
    private InverseBindingListener groupExecListener = new InverseBindingListener() {
            @Override
            public final void onChange() {
                boolean isChecked = showDateCheckBox.isChecked();
                PermissionOptions viewModel = PermissionDialogBindingImpl.this.mViewModel;
                if (viewModel != null) {
                    if (isChecked)
                        viewModel.mode = viewModel.mode | 8;
                    else
                        viewModel.mode = ~8 & viewModel.mode;
                    viewModel.notifyPropertyChanged(33);
                    viewModel.notifyModeChanged();
                }
            }
        };

    /**
     * Ties useDarkCheckBox to bit 1 and reports id 53, which markDirty maps to dirty bit 512.
     */
    private InverseBindingListener otherExecListener = new InverseBindingListener() {
            @Override
            public final void onChange() {
                boolean isChecked = useDarkCheckBox.isChecked();
                PermissionOptions viewModel = PermissionDialogBindingImpl.this.mViewModel;
                if (viewModel != null) {
                    if (isChecked)
                        viewModel.mode = viewModel.mode | 1;
                    else
                        viewModel.mode = ~1 & viewModel.mode;
                    viewModel.notifyPropertyChanged(53);
                    viewModel.notifyModeChanged();
                }
            }
        };

    /**
     * Ties compactCheckBox to bit 64 (octal 0100) and reports id 82, which markDirty maps to dirty
     * bit 8.
     */
    private InverseBindingListener ownerExecListener = new InverseBindingListener() {
            @Override
            public final void onChange() {
                boolean isChecked = compactCheckBox.isChecked();
                PermissionOptions viewModel = PermissionDialogBindingImpl.this.mViewModel;
                if (viewModel != null) {
                    if (isChecked)
                        viewModel.mode = viewModel.mode | 64;
                    else
                        viewModel.mode = ~64 & viewModel.mode;
                    viewModel.notifyPropertyChanged(82);
                    viewModel.notifyModeChanged();
                }
            }
        };

    /**
     * Fires on each text change and parses the field as base 8 once it holds at least four
     * characters, so partial input such as 075 is ignored while 0755 sets mode to 493; longer
     * input such as 12345 gives 5349, beyond the 12 bits the field displays. The whole mode is
     * replaced and notifyChange is used rather than one property id, since every view depends on
     * it. An equal value notifies nothing, which ends the round trip when executeBindings writes a
     * mode within 0xFFF back into this field.
     */
    private InverseBindingListener octalTextListener = new InverseBindingListener() {
            @Override
            public final void onChange() {
                CharSequence octal = TextViewBindingAdapter.getTextString(pathEditText);
                PermissionOptions viewModel = PermissionDialogBindingImpl.this.mViewModel;
                if (viewModel != null && !TextUtils.isEmpty(octal) && octal.length() >= 4) {
                    try {
                        int mode = Integer.valueOf(octal.toString(), 8);
                        if (viewModel.mode != mode) {
                            viewModel.mode = mode;
                            viewModel.notifyChange();
                        }
                    } catch (NumberFormatException e) {
                        // text that is not a valid octal number leaves the mode unchanged
                    }
                }
            }
        };

    /**
     * Pending refresh bits: 1 for a new or wholly changed model, 2 through 16384 for single
     * property ids as assigned in markDirty, and 0x8000 for a full bind that also attaches
     * listeners.
     */
    private long dirtyFlags;
    /**
     * Root view from slot 0; it is referenced only during construction to clear its tag.
     */
    private final ScrollView scrollView;

    /**
     * Casts the fifteen mapped views into the superclass fields in the order its constructor
     * expects: slots 1 to 12 are check boxes, 13 the octal EditText and 14 the summary TextView.
     */
    private PermissionDialogBindingImpl(DataBindingComponent bindingComponent,
                                        View root, Object[] bindings) {
        super(bindingComponent, root, (CheckBox) bindings[4], (CheckBox) bindings[7], (CheckBox) bindings[1],
              (CheckBox) bindings[11], (CheckBox) bindings[10], (CheckBox) bindings[12], (CheckBox) bindings[5],
              (CheckBox) bindings[8], (CheckBox) bindings[2], (CheckBox) bindings[6], (CheckBox) bindings[9],
              (CheckBox) bindings[3], (EditText) bindings[13], (TextView) bindings[14]);
        dirtyFlags = -1;
        // Clears the layout tags through which mapBindings located each view.
        showHiddenCheckBox.setTag(null);
        sortAscCheckBox.setTag(null);
        sortDescCheckBox.setTag(null);
        foldersFirstCheckBox.setTag(null);
        confirmDeleteCheckBox.setTag(null);
        keepOpenCheckBox.setTag(null);
        followLinksCheckBox.setTag(null);
        wrapTextCheckBox.setTag(null);
        showSizeCheckBox.setTag(null);
        showDateCheckBox.setTag(null);
        useDarkCheckBox.setTag(null);
        compactCheckBox.setTag(null);
        scrollView = (ScrollView) bindings[0];
        scrollView.setTag(null);
        pathEditText.setTag(null);
        summaryTextView.setTag(null);
        // Links this binding to its root view so it can be retrieved from that view.
        setRootTag(root);
        // invalidateAll overwrites the -1 above with 0x8000 and schedules the first bind, which
        // computes every view and attaches the listeners.
        invalidateAll();
    }

    public PermissionDialogBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 15 is the bindings array size: slots 0 to 14, one per tagged view.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15,
                                             sIncludes, sViewsWithIds));
    }

    /**
     * Assigns instead of OR-ing: 0x8000 is in every refresh mask, so finer pending bits become
     * redundant and are dropped.
     */
    @Override
    public final void invalidateAll() {
        synchronized (PermissionDialogBindingImpl.this)
        {
            dirtyFlags = 32768;
        }
        requestRebind();
    }

    /**
     * True while any bit waits for executeBindings, which clears them all at once.
     */
    @Override
    public final boolean hasPendingBindings() {
        synchronized (PermissionDialogBindingImpl.this)
        {
            return dirtyFlags != 0;
        }
    }

    /**
     * Sets dirty bit 1, which every refresh mask contains, so the next bind recomputes all views
     * from the new model, then notifies id 80 on the binding itself and schedules that bind.
     * Passing null leaves every computed value at its default, so the boxes end up unchecked and
     * both texts null.
     */
    @Override
    public final void setViewModel(PermissionOptions viewModel) {
        // Registering under local field 0 routes this object's property changes to
        // onFieldChange(0, viewModel, fieldId).
        updateRegistration(0, viewModel);
        this.mViewModel = viewModel;
        {
            synchronized (this)
            {
                dirtyFlags |= 1;
            }
            notifyPropertyChanged(80);
            super.requestRebind();
            return;
        }
    }

    /**
     * Only registration slot 0, the model, is observed; false for any other slot tells
     * ViewDataBinding no rebind is needed.
     */
    @Override
    protected final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        if (localFieldId == 0)
            return markDirty(fieldId);
        else
            return false;
    }

    /**
     * Turns a model property id into one dirty bit. Ids 14 and 31 touch only the octal field (mask
     * 0xA001) and the summary (0xC001); the rest match the ids the check-box listeners report.
     * Unknown ids return false and leave dirtyFlags as it was.
     */
    private boolean markDirty(int fieldId) {
        synchronized (this) {
            // Id 0 sets bit 1, part of every refresh mask, so a whole-object change recomputes all
            // fourteen views.
            if (fieldId == 0)
                dirtyFlags |= 1;
            else if (fieldId == 24)
                dirtyFlags |= 2;
            else if (fieldId == 29)
                dirtyFlags |= 4;
            else if (fieldId == 82)
                dirtyFlags |= 8;
            else if (fieldId == 40)
                dirtyFlags |= 16;
            else if (fieldId == 74)
                dirtyFlags |= 32;
            else if (fieldId == 33)
                dirtyFlags |= 64;
            else if (fieldId == 59)
                dirtyFlags |= 128;
            else if (fieldId == 26)
                dirtyFlags |= 256;
            else if (fieldId == 53)
                dirtyFlags |= 512;
            else if (fieldId == 54)
                dirtyFlags |= 1024;
            else if (fieldId == 3)
                dirtyFlags |= 2048;
            else if (fieldId == 34)
                dirtyFlags |= 4096;
            else if (fieldId == 14)
                dirtyFlags |= 8192;
            else if (fieldId == 31)
                dirtyFlags |= 16384;
            else
                return false;
            // Reached only for a recognised id; onFieldChange passes true on so ViewDataBinding
            // schedules executeBindings.
            return true;
        }
    }

    /**
     * Works in two phases over one snapshot of the dirty bits: derive each value from mode when
     * its mask matches, then push values into views under the same masks.
     */
    @Override
    public final void executeBindings() {
        long dirtyFlags;
        // Reading and zeroing under the lock means a change that lands during the bind sets fresh
        // bits for the next pass instead of being wiped.
        synchronized (PermissionDialogBindingImpl.this)
        {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // These defaults are what a null model shows: every box unchecked and both texts set to
        // null.
        String octalValue = null;
        boolean boolShowHidden = false;
        boolean boolSortAsc = false;
        CharSequence permStr = null;
        boolean boolSetgid = false;
        boolean boolFollowLinks = false;
        boolean boolShowDate = false;
        boolean boolDelete = false;
        boolean boolUseDark = false;
        boolean boolWordWrap = false;
        boolean boolSortDesc = false;
        boolean boolShowSize = false;
        boolean boolCompact = false;
        boolean boolSticky = false;
        PermissionOptions viewModel = this.mViewModel;
        if ((0xFFFF & dirtyFlags) != 0) {
            // Each mask is 0x8000 plus bit 1 plus one property bit; here 0x8041 adds 64, set by id
            // 33, and showDateCheckBox reflects bit 8 of mode.
            if (((dirtyFlags & 0x8041) != 0) && viewModel != null) {
                boolShowDate = (viewModel.mode & 8) == 8;
            }
            if (((dirtyFlags & 0x8401) != 0) && viewModel != null) {
                boolDelete = (viewModel.mode & 2048) == 2048;
            }
            if (((dirtyFlags & 0x8003) != 0) && viewModel != null) {
                boolSortDesc = (viewModel.mode & 256) == 256;
            }
            if (((dirtyFlags & 0x9001) != 0) && viewModel != null) {
                boolSticky = (viewModel.mode & 512) == 512;
            }
            if (((dirtyFlags & 0x8011) != 0) && viewModel != null) {
                boolShowHidden = (viewModel.mode & 32) == 32;
            }
            if (((dirtyFlags & 0x8005) != 0) && viewModel != null) {
                boolShowSize = (viewModel.mode & 128) == 128;
            }
            if (((dirtyFlags & 0x8009) != 0) && viewModel != null) {
                boolCompact = (viewModel.mode & 64) == 64;
            }
            if (((dirtyFlags & 0x8101) != 0) && viewModel != null) {
                boolWordWrap = (viewModel.mode & 2) == 2;
            }
            if (((dirtyFlags & 0xC001) != 0) && viewModel != null) {
                // The summary is rebuilt from the full mode by Os.getPermStr only for a full bind,
                // a model change or id 31 (bit 0x4000).
                permStr = Os.getPermStr(viewModel.mode);
            }
            if (((dirtyFlags & 0x8021) != 0) && viewModel != null) {
                boolFollowLinks = (viewModel.mode & 16) == 16;
            }
            if (((dirtyFlags & 0x8201) != 0) && viewModel != null) {
                boolUseDark = (viewModel.mode & 1) == 1;
            }
            if (((dirtyFlags & 0x8801) != 0) && viewModel != null) {
                boolSetgid = (viewModel.mode & 1024) == 1024;
            }
            if (((dirtyFlags & 0xA001) != 0) && viewModel != null) {
                // Masks to the low 12 bits and pads to four octal digits, so 493 and 4589 both
                // show as 0755; four digits also meets the length octalTextListener requires.
                octalValue = String.format("%04o",
                                         viewModel.mode & 0xFFF);

            }
            if (((dirtyFlags & 0x8081) != 0) && viewModel != null) {
                boolSortAsc = (viewModel.mode & 4) == 4;
            }
        }
        // Views are written under the same masks used above, so a view is touched only when its
        // value was just recomputed.
        if ((dirtyFlags & 0x8011) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.showHiddenCheckBox, boolShowHidden);
        }
        // Only invalidateAll sets 0x8000, so listeners are attached on the first bind and on later
        // full invalidations, not on model or property changes. The null is the plain
        // OnCheckedChangeListener; only the inverse listener that edits mode is installed.
        if ((dirtyFlags & 0x8000) != 0) {
            CompoundButtonBindingAdapter.setListeners(this.showHiddenCheckBox, null, groupReadListener);
            CompoundButtonBindingAdapter.setListeners(this.sortAscCheckBox, null, otherReadListener);
            CompoundButtonBindingAdapter.setListeners(this.sortDescCheckBox, null, ownerReadListener);
            CompoundButtonBindingAdapter.setListeners(this.foldersFirstCheckBox, null, setgidListener);
            CompoundButtonBindingAdapter.setListeners(this.confirmDeleteCheckBox, null, setuidListener);
            CompoundButtonBindingAdapter.setListeners(this.keepOpenCheckBox, null, stickyListener);
            CompoundButtonBindingAdapter.setListeners(this.followLinksCheckBox, null, groupWriteListener);
            CompoundButtonBindingAdapter.setListeners(this.wrapTextCheckBox, null, otherWriteListener);
            CompoundButtonBindingAdapter.setListeners(this.showSizeCheckBox, null, ownerWriteListener);
            CompoundButtonBindingAdapter.setListeners(this.showDateCheckBox, null, groupExecListener);
            CompoundButtonBindingAdapter.setListeners(this.useDarkCheckBox, null, otherExecListener);
            CompoundButtonBindingAdapter.setListeners(this.compactCheckBox, null, ownerExecListener);
            // The three TextWatcher callbacks are null; the inverse listener alone is attached and
            // fires on each text change.
            TextViewBindingAdapter.setTextWatcher(this.pathEditText, null, null, null, octalTextListener);
        }
        if ((dirtyFlags & 0x8081) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.sortAscCheckBox, boolSortAsc);
        }
        if ((dirtyFlags & 0x8003) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.sortDescCheckBox, boolSortDesc);
        }
        if ((dirtyFlags & 0x8801) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.foldersFirstCheckBox, boolSetgid);
        }
        if ((dirtyFlags & 0x8401) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.confirmDeleteCheckBox, boolDelete);
        }
        if ((dirtyFlags & 0x9001) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.keepOpenCheckBox, boolSticky);
        }
        if ((dirtyFlags & 0x8021) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.followLinksCheckBox, boolFollowLinks);
        }
        if ((dirtyFlags & 0x8101) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.wrapTextCheckBox, boolWordWrap);
        }
        if ((dirtyFlags & 0x8005) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.showSizeCheckBox, boolShowSize);
        }
        if ((dirtyFlags & 0x8041) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.showDateCheckBox, boolShowDate);
        }
        if ((dirtyFlags & 0x8201) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.useDarkCheckBox, boolUseDark);
        }
        if ((dirtyFlags & 0x8009) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.compactCheckBox, boolCompact);
        }
        if ((dirtyFlags & 0xA001) != 0) {
            TextViewBindingAdapter.setText(this.pathEditText, octalValue);
        }
        if ((dirtyFlags & 0xC001) != 0) {
            // Bit 0x4000 (id 31) refreshes the summary alone, leaving the octal field and the
            // boxes untouched.
            TextViewBindingAdapter.setText(this.summaryTextView, permStr);
        }
    }
}
