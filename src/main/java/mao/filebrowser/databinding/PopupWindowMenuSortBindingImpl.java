/*
 * Mirrors one SortOptions into two check boxes and four checkable image buttons, and writes user
 * changes back. setOptions registers the options as observable slot 0. Their property ids map to
 * dirty bits in onChangeDataOptions, and executeBindings refreshes only the views whose mask is
 * dirty. Box listeners copy the check state into perFolder or descending, and a button's listener
 * sets order when that button becomes checked. A shared click listener keeps tapped buttons
 * checked.
 */
package mao.filebrowser.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.ScrollView;

import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;

import mao.common.view.CheckableImageButton;
import mao.filebrowser.binding.CheckableImageButtonBinding;
import mao.filebrowser.ui.search.SortOptions;

/**
 * Binds a SortOptions in both directions. Its fields check the boxes and buttons, and the inverse
 * listeners write user checks back into the filter.
 */
public final class PopupWindowMenuSortBindingImpl extends PopupWindowMenuSortBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    /**
     * Created on the first pass that has options and reused afterwards.
     */
    private PopupWindowMenuSortBindingImpl.CheckClickListener clickListener;
    /**
     * matchCaseBox writes perFolder and notifies id 79 (dirty bit 0x40). The inequality test skips
     * the write and the notification when executeBindings has just set the box to the value
     * already stored.
     */
    private InverseBindingListener matchCaseInverse = new InverseBindingListener() {
        @Override
        public final void onChange() {
            boolean checked = PopupWindowMenuSortBindingImpl.this.matchCaseBox.isChecked();
            SortOptions data = PopupWindowMenuSortBindingImpl.this.data;
            if (data != null && data.perFolder != checked) {
                data.perFolder = checked;
                data.notifyPropertyChanged(79);
            }
        }
    };
    /**
     * Same pattern for wordBox and descending, with id 83 (dirty bit 0x20).
     */
    private InverseBindingListener wordInverse = new InverseBindingListener() {
        @Override
        public final void onChange() {
            boolean checked = PopupWindowMenuSortBindingImpl.this.wordBox.isChecked();
            SortOptions data = PopupWindowMenuSortBindingImpl.this.data;
            if (data != null && data.descending != checked) {
                data.descending = checked;
                data.notifyPropertyChanged(83);
            }
        }
    };
    /**
     * Acts only when option1Button becomes checked while isByDate() is false. It then sets order 3
     * and calls notifyChange, which notifies id 0 and so refreshes every view through dirty bit
     * 0x1. Unchecking writes nothing; the other buttons are re-checked from the isBy methods by
     * that refresh.
     */
    private InverseBindingListener option1Inverse = new InverseBindingListener() {
        @Override
        public final void onChange() {
            boolean checked = PopupWindowMenuSortBindingImpl.this.option1Button.isChecked();
            SortOptions data = PopupWindowMenuSortBindingImpl.this.data;
            if (data != null && !data.isByDate() && checked) {
                data.order = 3;
                data.notifyChange();
            }
        }
    };
    /**
     * Same as option1 for option2Button, with isByName() and order 1.
     */
    private InverseBindingListener option2Inverse = new InverseBindingListener() {
        @Override
        public final void onChange() {
            boolean checked = PopupWindowMenuSortBindingImpl.this.option2Button.isChecked();
            SortOptions data = PopupWindowMenuSortBindingImpl.this.data;
            if (data != null && !data.isByName() && checked) {
                data.order = 1;
                data.notifyChange();
            }
        }
    };
    /**
     * Same for option3Button, with isBySize() and order 5.
     */
    private InverseBindingListener option3Inverse = new InverseBindingListener() {
        @Override
        public final void onChange() {
            boolean checked = PopupWindowMenuSortBindingImpl.this.option3Button.isChecked();
            SortOptions data = PopupWindowMenuSortBindingImpl.this.data;
            if (data != null && !data.isBySize() && checked) {
                data.order = 5;
                data.notifyChange();
            }
        }
    };
    /**
     * Same for option4Button, with isByType() and order 7.
     */
    private InverseBindingListener option4Inverse = new InverseBindingListener() {
        @Override
        public final void onChange() {
            boolean checked = PopupWindowMenuSortBindingImpl.this.option4Button.isChecked();
            SortOptions data = PopupWindowMenuSortBindingImpl.this.data;
            if (data != null && !data.isByType() && checked) {
                data.order = 7;
                data.notifyChange();
            }
        }
    };
    // dirty bits: 0x1 options, 0x2..0x40 option fields, 0x80 listeners
    private long mDirtyFlags = -1L;
    /**
     * Root of the inflated layout, held only to clear its tag.
     */
    private final ScrollView rootView;

    /**
     * Uses the views mapBindings found, with index 0 the root ScrollView.
     */
    private PopupWindowMenuSortBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, ((CheckBox) bindings[6]), ((CheckBox) bindings[5]), ((CheckableImageButton) bindings[2]), ((CheckableImageButton) bindings[1]), ((CheckableImageButton) bindings[3]), ((CheckableImageButton) bindings[4]));
        this.matchCaseBox.setTag(null);
        this.wordBox.setTag(null);
        this.rootView = ((ScrollView) bindings[0]);
        this.rootView.setTag(null);
        this.option1Button.setTag(null);
        this.option2Button.setTag(null);
        this.option3Button.setTag(null);
        this.option4Button.setTag(null);
        setRootTag(root);
        // Must come after every field is assigned, because it schedules the first pass.
        invalidateAll();
    }

    public PopupWindowMenuSortBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // 7 is the number of views mapBindings collects, root included.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // A rebind keeps only 0x80. Every mask in executeBindings() includes that bit, so all
            // views are refreshed and the listeners installed.
            mDirtyFlags = 0x80L;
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
    public final void setOptions(SortOptions Options) {
        // Slot 0 takes the place of any earlier registration, so notifications from a previous
        // SortOptions no longer reach this binding. Passing null leaves nothing registered.
        updateRegistration(0, Options);
        this.data = Options;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        // Tells observers of this binding that property id 88 changed.
        notifyPropertyChanged(88);
        super.requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeDataOptions(fieldId);
        }
        return false;
    }

    /**
     * Id 0 (all properties, as notifyChange sends) gives 0x1; 27 gives 0x2, 49 gives 0x4, 7 gives
     * 0x8, 4 gives 0x10, 83 gives 0x20 and 79 gives 0x40. The masks in executeBindings pair these
     * in turn with isByName, isByDate, isBySize, isByType, descending and perFolder. Any other id
     * returns false and causes no rebind.
     */
    private boolean onChangeDataOptions(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 27) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 49) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 7) {
            synchronized (this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 4) {
            synchronized (this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == 83) {
            synchronized (this) {
                mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == 79) {
            synchronized (this) {
                mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        SortOptions dataOptions = this.data;
        PopupWindowMenuSortBindingImpl.CheckClickListener dataClickListener = null;
        boolean dataSelected = false;
        boolean dataChecked = false;
        boolean option1Checked = false;
        boolean option2Checked = false;
        boolean option3Checked = false;
        boolean option4Checked = false;

        // Every mask includes 0x80 (rebind) and 0x1 (new or wholly changed options) plus the bit
        // of one field. With null options every value stays false and the click listener stays
        // null, so the buttons lose their click listener.
        if ((dirtyFlags & 0xffL) != 0L) {
            // Example: after a notification of id 7 only 0x8 is dirty, so only option3Checked is
            // read, and only option3Button is set below.
            option2Checked = (dirtyFlags & 0x83L) != 0L && dataOptions != null ? dataOptions.isByName() : false;
            option3Checked = (dirtyFlags & 0x89L) != 0L && dataOptions != null ? dataOptions.isBySize() : false;
            dataChecked = (dirtyFlags & 0xc1L) != 0L && dataOptions != null ? dataOptions.perFolder : false;
            option4Checked = (dirtyFlags & 0x91L) != 0L && dataOptions != null ? dataOptions.isByType() : false;
            option1Checked = (dirtyFlags & 0x85L) != 0L && dataOptions != null ? dataOptions.isByDate() : false;
            if ((dirtyFlags & 0xa1L) != 0L && dataOptions != null) {
                dataSelected = dataOptions.descending;
            }
            if ((dirtyFlags & 0x81L) != 0L && dataOptions != null) {
                if (clickListener == null) {
                    clickListener = new CheckClickListener();
                }
                clickListener.options = dataOptions;
                dataClickListener = clickListener;
            }
        }
        if ((dirtyFlags & 0xc1L) != 0L) {
            CompoundButtonBindingAdapter.setChecked(this.matchCaseBox, dataChecked);
        }
        // Installed only on passes after invalidateAll; passes for single fields leave them in
        // place.
        if ((dirtyFlags & 0x80L) != 0L) {
            CompoundButtonBindingAdapter.setListeners(this.matchCaseBox, null, matchCaseInverse);
            CompoundButtonBindingAdapter.setListeners(this.wordBox, null, wordInverse);
            CheckableImageButtonBinding.setCheckedListener(this.option1Button, option1Inverse);
            CheckableImageButtonBinding.setCheckedListener(this.option2Button, option2Inverse);
            CheckableImageButtonBinding.setCheckedListener(this.option3Button, option3Inverse);
            CheckableImageButtonBinding.setCheckedListener(this.option4Button, option4Inverse);
        }
        if ((dirtyFlags & 0xa1L) != 0L) {
            CompoundButtonBindingAdapter.setChecked(this.wordBox, dataSelected);
        }
        // All four buttons share one listener instance.
        if ((dirtyFlags & 0x81L) != 0L) {
            this.option1Button.setOnClickListener(dataClickListener);
            this.option2Button.setOnClickListener(dataClickListener);
            this.option3Button.setOnClickListener(dataClickListener);
            this.option4Button.setOnClickListener(dataClickListener);
        }
        if ((dirtyFlags & 0x85L) != 0L) {
            CheckableImageButtonBinding.setChecked(this.option1Button, option1Checked);
        }
        if ((dirtyFlags & 0x83L) != 0L) {
            CheckableImageButtonBinding.setChecked(this.option2Button, option2Checked);
        }
        if ((dirtyFlags & 0x89L) != 0L) {
            CheckableImageButtonBinding.setChecked(this.option3Button, option3Checked);
        }
        if ((dirtyFlags & 0x91L) != 0L) {
            CheckableImageButtonBinding.setChecked(this.option4Button, option4Checked);
        }
    }

    // Keeps a tapped option button checked, so one option always stays selected
    public static final class CheckClickListener implements View.OnClickListener {
        SortOptions options;

        /**
         * Calls setChecked(true) whatever the prior state, so a tap on a checked button leaves it
         * checked. Views that aren't Checkable are left alone.
         */
        @Override
        public final void onClick(View arg0) {
            if (arg0 instanceof Checkable) {
                ((Checkable) arg0).setChecked(true);
            }
        }
    }
}
