/*
 * Connects an ArchiveViewModel to the archive settings views in both directions. Changes reach the
 * binding through onFieldChange, which turns each list or property change into a bit in
 * mDirtyFlags and lets the data binding framework schedule a rebind. executeBindings then takes
 * and clears those bits and refreshes only the views whose mask matches. Edits made in the UI
 * travel back through the five InverseBindingListener fields, each of which reads a view and
 * writes the matching view model value. invalidateAll sets the full-rebind bit, which every mask
 * includes.
 */
package mao.filebrowser.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ObservableList;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.AbsSpinnerBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.google.android.material.textfield.TextInputLayout;

import mao.common.widget.FixedMZTextInputEditText;
import mao.filebrowser.R;
import mao.filebrowser.ui.search.ArchiveViewModel;

public final class ArchiveSettingsBindingImpl extends ArchiveSettingsBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Views found by id without any bound expression; each number is the index the view takes in
     * the bindings array.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.btn_select_path, 7);
        sViewsWithIds.put(R.id.ll_enable_password, 8);
    }
    // views
    private final ScrollView mboundView0;
    /**
     * Copies the name edit's text into the view model with setName on every change, without
     * comparing first as pathListener does. Nothing happens while no view model is set.
     */
    private InverseBindingListener nameListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            String nameEditandroidTextValue = TextViewBindingAdapter.getTextString(nameEdit);
            ArchiveViewModel ViewModel = mViewModel;
            if (ViewModel != null) {

                ViewModel.setName(nameEditandroidTextValue);
            }
        }
    };
    /**
     * Writes extra (the password) directly and announces property 17. Skipping equal text stops a
     * rebind of the same value from notifying again.
     */
    private InverseBindingListener pathListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            String pathEditandroidTextValue = TextViewBindingAdapter.getTextString(pathEdit);
            ArchiveViewModel ViewModel = mViewModel;
            if (ViewModel != null && !pathEditandroidTextValue.equals(ViewModel.extra)) {
                ViewModel.extra = pathEditandroidTextValue;
                // property id of the extra text
                ViewModel.notifyPropertyChanged(17);
            }
        }
    };
    /**
     * Reads the type spinner's selected item and passes it to setExtension. The entries bound in
     * executeBindings are String lists, so the CharSequence cast holds for them.
     */
    private InverseBindingListener typeListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            CharSequence typeSpinnerSelectedValue = (CharSequence)typeSpinner.getSelectedItem();
            ArchiveViewModel ViewModel = mViewModel;
            if (ViewModel != null) {

                ViewModel.setExtension(typeSpinnerSelectedValue);
            }
        }
    };
    /**
     * Same pattern for the algorithm spinner, writing its selection through setDestination.
     */
    private InverseBindingListener algorithmListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            CharSequence algorithmSpinnerSelectedValue = (CharSequence)algorithmSpinner.getSelectedItem();
            ArchiveViewModel ViewModel = mViewModel;
            if (ViewModel != null) {

                ViewModel.setDestination(algorithmSpinnerSelectedValue);
            }
        }
    };
    /**
     * Same pattern for the level spinner, writing its selection through setFormat.
     */
    private InverseBindingListener levelListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            CharSequence levelSpinnerSelectedValue = (CharSequence)levelSpinner.getSelectedItem();
            ArchiveViewModel ViewModel = mViewModel;
            if (ViewModel != null) {

                ViewModel.setFormat(levelSpinnerSelectedValue);
            }
        }
    };


    /**
     * Dirty bits: 0x1 formats list, 0x2 levels list, 0x4 extensions list, 0x8 view model replaced,
     * 0x10 name (46), 0x20 format (36), 0x40 extension (67), 0x80 zipFormat (45), 0x100
     * destination (32), 0x200 extra (17), 0x400 full rebind.
     */
    private long mDirtyFlags = -1;
    /**
     * Collects the layout's 9 views into an array indexed by binding number and hands it to the
     * private constructor.
     */
    public ArchiveSettingsBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    /**
     * Index 0 is the root ScrollView and indexes 1 to 6 are bound views, which have their
     * inflation tags cleared. Indexes 7 and 8 come from sViewsWithIds and are left as found.
     */
    private ArchiveSettingsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root
            , (Button) bindings[7]
            , (FixedMZTextInputEditText) bindings[1]
            , (FixedMZTextInputEditText) bindings[6]
            , (LinearLayout) bindings[8]
            , (AppCompatSpinner) bindings[3]
            , (AppCompatSpinner) bindings[4]
            , (AppCompatSpinner) bindings[2]
            , (TextInputLayout) bindings[5]
            );
        this.nameEdit.setTag(null);
        this.pathEdit.setTag(null);
        this.mboundView0 = (ScrollView) bindings[0];
        this.mboundView0.setTag(null);
        this.typeSpinner.setTag(null);
        this.algorithmSpinner.setTag(null);
        this.levelSpinner.setTag(null);
        this.passwordLayout.setTag(null);
        setRootTag(root);
        // The first full rebind is requested only after every field is set, so executeBindings
        // never sees a view field still null.
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                // 1024 is 0x400, the full-rebind bit in every executeBindings mask, so the next
                // pass reads and writes every view and attaches the text watchers.
                mDirtyFlags = 1024L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        // The check is made under the same lock that guards every write to mDirtyFlags.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void setViewModel(ArchiveViewModel ViewModel) {
        // Registers the new view model as local field 3, replacing any earlier one, so its
        // property changes arrive as onFieldChange(3, ...). Bit 0x8 is in every executeBindings
        // mask, so replacing the model refreshes all views. A null model binds null texts and
        // entries and disables the algorithm spinner and the password layout.
        updateRegistration(3, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        // Announces property 19 to observers of this binding itself.
        notifyPropertyChanged(19);
        super.requestRebind();
    }

    @Override
    protected final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            // Local fields 0 to 2 are the formats, levels and extensions lists registered in executeBindings().
            // Any change to a list sets its bit.
            case 0 :
                return onChangeViewModelName(fieldId);
            case 1 :
                return onChangeViewModelPath(fieldId);
            case 2 :
                return onChangeViewModelPassword(fieldId);
            // Local field 3 is the view model registered in setViewModel.
            case 3 :
                return onChangeViewModel(fieldId);
        }
        // Any other local field id reports no change, so no rebind is requested.
        return false;
    }
    /**
     * Sets bit 0x1, which mask 0x409 reads, so the next pass re-reads formats and resets the level
     * spinner's entries.
     */
    private boolean onChangeViewModelName(int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x2 feeds mask 0x40a, so the next pass re-reads levels and resets the type spinner's
     * entries.
     */
    private boolean onChangeViewModelPath(int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x4 feeds mask 0x40c, so the next pass re-reads extensions and resets the algorithm
     * spinner's entries.
     */
    private boolean onChangeViewModelPassword(int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    // Maps a changed property id of the view model to its dirty flag bit.
    private boolean onChangeViewModel(int fieldId) {
        // fieldId 0 stands for a change of all properties and sets the same bit as a replaced view
        // model, which refreshes every view.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 46) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == 36) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == 67) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (fieldId == 45) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        else if (fieldId == 32) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        else if (fieldId == 17) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        // An unknown property id returns false and leaves the flags untouched.
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        // The flags are taken and zeroed under the lock, so a change that arrives while views are
        // being set adds bits for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.CharSequence viewModelPath = null;
        boolean viewModelZipFormat = false;
        ObservableList<java.lang.String> viewModelExtensions = null;
        ObservableList<java.lang.String> viewModelFormats = null;
        java.lang.CharSequence viewModelDestination = null;
        java.lang.CharSequence viewModelExtension = null;
        ObservableList<java.lang.String> viewModelLevels = null;
        java.lang.CharSequence viewModelFormat = null;
        java.lang.CharSequence viewModelName = null;
        ArchiveViewModel ViewModel = mViewModel;

        // 0x7ff covers all eleven bits, so any pending flag lets the view model be read.
        if ((dirtyFlags & 0x7ffL) != 0) {

                if (((dirtyFlags & 0x409L) != 0)) {

                        if (ViewModel != null) {
                            // read ViewModel.formats
                            viewModelFormats = ViewModel.formats;
                        }
                        // Registering as local field 0 moves list observation to the current
                        // formats list, or drops it when the view model is null.
                        updateRegistration(0, viewModelFormats);
                }
                // Without a view model zipFormat stays false, which disables the algorithm spinner
                // and the password layout below.
                if (((dirtyFlags & 0x488L) != 0)) {

                        if (ViewModel != null) {
                            // read ViewModel.zipFormat
                            viewModelZipFormat = ViewModel.zipFormat;
                        }
                }
                if (((dirtyFlags & 0x40aL) != 0)) {

                        if (ViewModel != null) {
                            // read ViewModel.levels
                            viewModelLevels = ViewModel.levels;
                        }
                        updateRegistration(1, viewModelLevels);
                }
                if (((dirtyFlags & 0x40cL) != 0)) {

                        if (ViewModel != null) {
                            // read ViewModel.extensions
                            viewModelExtensions = ViewModel.extensions;
                        }
                        updateRegistration(2, viewModelExtensions);
                }
                if (((dirtyFlags & 0x448L) != 0)) {

                        if (ViewModel != null) {
                            // read ViewModel.extension
                            viewModelExtension = ViewModel.extension;
                        }
                }
                if (((dirtyFlags & 0x428L) != 0)) {

                        if (ViewModel != null) {
                            // read ViewModel.format
                            viewModelFormat = ViewModel.format;
                        }
                }
                if (((dirtyFlags & 0x608L) != 0)) {

                        if (ViewModel != null) {
                            // read ViewModel.extra
                            viewModelPath = ViewModel.extra;
                        }
                }
                if (((dirtyFlags & 0x418L) != 0)) {

                        if (ViewModel != null) {
                            // read ViewModel.name
                            viewModelName = ViewModel.name;
                        }
                }
                if (((dirtyFlags & 0x508L) != 0)) {

                        if (ViewModel != null) {
                            // read ViewModel.destination
                            viewModelDestination = ViewModel.destination;
                        }
                }
        }
        // Example: only property 46 changed, so dirtyFlags is 0x10. Mask 0x418 matches and
        // nameEdit gets the new name, while every other mask misses and leaves its view alone.
        if ((dirtyFlags & 0x418L) != 0) {

            TextViewBindingAdapter.setText(this.nameEdit, viewModelName);
        }
        // Text listeners are attached only on a full rebind, which invalidateAll() requests.
        if ((dirtyFlags & 0x400L) != 0) {

            TextViewBindingAdapter.setTextWatcher(this.nameEdit, null, null, null, nameListener);
            TextViewBindingAdapter.setTextWatcher(this.pathEdit, null, null, null, pathListener);
        }
        // On a full rebind pathEdit's watcher is attached before its text is set, so this write
        // can fire pathListener. Its check against extra then finds the same value and does not
        // notify again.
        if ((dirtyFlags & 0x608L) != 0) {

            TextViewBindingAdapter.setText(this.pathEdit, viewModelPath);
        }
        // Each spinner's entries are set before its selection, because setSelectedValue looks the
        // value up among the adapter's items.
        if ((dirtyFlags & 0x40aL) != 0) {

            AbsSpinnerBindingAdapter.setEntries(this.typeSpinner, viewModelLevels);
        }
        if ((dirtyFlags & 0x448L) != 0) {

            mao.filebrowser.binding.SpinnerBinding.setSelectedValue(this.typeSpinner, viewModelExtension, this.typeListener);
        }
        if ((dirtyFlags & 0x40cL) != 0) {

            AbsSpinnerBindingAdapter.setEntries(this.algorithmSpinner, viewModelExtensions);
        }
        // Both views follow zipFormat: they are enabled when it is true, and disabled when it is
        // false or when no view model is set.
        if ((dirtyFlags & 0x488L) != 0) {

            this.algorithmSpinner.setEnabled(viewModelZipFormat);
            this.passwordLayout.setEnabled(viewModelZipFormat);
        }
        if ((dirtyFlags & 0x508L) != 0) {

            mao.filebrowser.binding.SpinnerBinding.setSelectedValue(this.algorithmSpinner, viewModelDestination, this.algorithmListener);
        }
        if ((dirtyFlags & 0x409L) != 0) {

            AbsSpinnerBindingAdapter.setEntries(this.levelSpinner, viewModelFormats);
        }
        if ((dirtyFlags & 0x428L) != 0) {

            mao.filebrowser.binding.SpinnerBinding.setSelectedValue(this.levelSpinner, viewModelFormat, this.levelListener);
        }
    }
}
