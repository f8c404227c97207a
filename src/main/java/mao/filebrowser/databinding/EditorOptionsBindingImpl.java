/*
 * Keeps four check boxes in step with bit flags in the counter field of a TabsViewModel, in both
 * directions. setEditor stores the model and marks it dirty; executeBindings then reads
 * data.counter, registers it as observable slot 0 and checks each box from its bit. When the user
 * toggles a box, its inverse listener sets or clears the bit and notifies a property id.
 * onChangeData turns that id into a dirty bit, so the next pass re-reads only the affected boxes.
 * Listeners are installed on the pass after invalidateAll.
 */
package mao.filebrowser.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import mao.filebrowser.R;
import mao.filebrowser.plugin.editor.tabs.TabCounter;
import mao.filebrowser.plugin.editor.tabs.TabsViewModel;

public final class EditorOptionsBindingImpl extends EditorOptionsBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps layout ids to indexes in the bindings array; the constructor turns index 5 into
     * summaryView and index 6 into titleView.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tv_replace_enable, 5);
        sViewsWithIds.put(R.id.tv_close, 6);
    }
    /**
     * Writes lineNumbersBox back as bit 0x800000 and notifies id 43, which onChangeData maps to
     * dirty bit 0x20. Does nothing while no model or counter is set.
     */
    private androidx.databinding.InverseBindingListener lineNumbersInverse = new androidx.databinding.InverseBindingListener() {
        @Override
        public final void onChange() {
            boolean checked = EditorOptionsBindingImpl.this.lineNumbersBox.isChecked();
            TabsViewModel data = EditorOptionsBindingImpl.this.data;
            if (data != null) {
                TabCounter dataCounter = data.counter;
                if (dataCounter != null) {
                    if (checked) {
                        dataCounter.counter |= 0x800000;
                    } else {
                        dataCounter.counter &= ~0x800000;
                    }
                    dataCounter.notifyPropertyChanged(43);
                }
            }
        }
    };
    /**
     * Same pattern for wrapBox, with bit 4 and id 5, mapped to dirty bit 0x4.
     */
    private androidx.databinding.InverseBindingListener wrapInverse = new androidx.databinding.InverseBindingListener() {
        @Override
        public final void onChange() {
            boolean checked = EditorOptionsBindingImpl.this.wrapBox.isChecked();
            TabsViewModel data = EditorOptionsBindingImpl.this.data;
            if (data != null) {
                TabCounter dataCounter = data.counter;
                if (dataCounter != null) {
                    if (checked) {
                        dataCounter.counter |= 4;
                    } else {
                        dataCounter.counter &= ~4;
                    }
                    dataCounter.notifyPropertyChanged(5);
                }
            }
        }
    };
    /**
     * Sets or clears 0x200000 and 0x400000 together and notifies ids 72 and 39. Only 39 has a
     * branch in onChangeData (dirty bit 0x10), and executeBindings reads the check state from
     * 0x200000 alone.
     */
    private androidx.databinding.InverseBindingListener highlightInverse = new androidx.databinding.InverseBindingListener() {
        @Override
        public final void onChange() {
            boolean checked = EditorOptionsBindingImpl.this.highlightBox.isChecked();
            TabsViewModel data = EditorOptionsBindingImpl.this.data;
            if (data != null) {
                TabCounter dataCounter = data.counter;
                if (dataCounter != null) {
                    // this box sets two flags together
                    if (checked) {
                        dataCounter.counter |= 0x200000;
                    } else {
                        dataCounter.counter &= ~0x200000;
                    }
                    if (checked) {
                        dataCounter.counter |= 0x400000;
                    } else {
                        dataCounter.counter &= ~0x400000;
                    }
                    dataCounter.notifyPropertyChanged(72);
                    dataCounter.notifyPropertyChanged(39);
                }
            }
        }
    };
    /**
     * Same pattern for autoIndentBox, with bit 2 and id 55, mapped to dirty bit 0x8.
     */
    private androidx.databinding.InverseBindingListener autoIndentInverse = new androidx.databinding.InverseBindingListener() {
        @Override
        public final void onChange() {
            boolean checked = EditorOptionsBindingImpl.this.autoIndentBox.isChecked();
            TabsViewModel data = EditorOptionsBindingImpl.this.data;
            if (data != null) {
                TabCounter dataCounter = data.counter;
                if (dataCounter != null) {
                    if (checked) {
                        dataCounter.counter |= 2;
                    } else {
                        dataCounter.counter &= ~2;
                    }
                    dataCounter.notifyPropertyChanged(55);
                }
            }
        }
    };
    // dirty bits: 0x1 counter, 0x2 editor, 0x4..0x20 counter flags, 0x40 listeners
    private long mDirtyFlags = -1L;
    private final ScrollView rootView;

    /**
     * bindings holds the 7 views from mapBindings: index 0 is the root ScrollView, 1 wrapBox, 2
     * autoIndentBox, 3 highlightBox and 4 lineNumbersBox. setTag(null) clears the binding tags the
     * layout gave those views.
     */
    private EditorOptionsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, ((CheckBox) bindings[4]), ((CheckBox) bindings[1]), ((CheckBox) bindings[3]), ((CheckBox) bindings[2]), ((TextView) bindings[6]), ((TextView) bindings[5]));
        this.lineNumbersBox.setTag(null);
        this.wrapBox.setTag(null);
        this.highlightBox.setTag(null);
        this.autoIndentBox.setTag(null);
        this.rootView = ((ScrollView) bindings[0]);
        this.rootView.setTag(null);
        setRootTag(root);
        // Must come after every view field is assigned, because it schedules the first
        // executeBindings.
        invalidateAll();
    }

    public EditorOptionsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // A rebind keeps only 0x40, which every mask in executeBindings() includes.
            mDirtyFlags = 0x40L;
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
    public final void setEditor(TabsViewModel Editor) {
        // Only the field is stored and the model itself is never registered. Changes reach this
        // binding through the counter, which executeBindings registers, so a new counter object
        // put into the model is read only on the next pass.
        this.data = Editor;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        // Tells observers of this binding that property id 47 changed.
        notifyPropertyChanged(47);
        super.requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeData(fieldId);
        }
        return false;
    }

    /**
     * Turns counter notifications into dirty bits: id 0 (all properties) gives 0x1, 5 gives 0x4,
     * 55 gives 0x8, 39 gives 0x10 and 43 gives 0x20. Returning true makes the binding request a
     * rebind; any other id returns false, and nothing is redrawn.
     */
    private boolean onChangeData(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 5) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 55) {
            synchronized (this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 39) {
            synchronized (this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == 43) {
            synchronized (this) {
                mDirtyFlags |= 0x20L;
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
        TabsViewModel data = this.data;
        boolean dataCounterHasAutoIndent = false;
        boolean dataCounterHasLineNumbers = false;
        boolean dataCounterHasHighlighting = false;
        int highlightingVisibility = 0;
        boolean dataCounterHasWrap = false;

        // 0x7f covers every dirty bit below 0x80, so a pass with none of them set reads nothing.
        if ((dirtyFlags & 0x7fL) != 0L) {
            TabCounter dataCounter;
            if (data != null) {
                dataCounter = data.counter;
            } else {
                dataCounter = null;
            }
            // Puts the current counter in slot 0 in place of any earlier one. With no model or
            // counter it passes null, and the booleans below stay false.
            updateRegistration(0, dataCounter);

            // Each flag is computed only when its mask is dirty: 0x4b is listeners, id 55, model
            // and counter. Example: counter 0x800006 gives autoIndent true (bit 2), wrap true (bit
            // 4), line numbers true and highlighting false.
            dataCounterHasAutoIndent = (dirtyFlags & 0x4bL) != 0L && dataCounter != null && (dataCounter.counter & 2) == 2;
            dataCounterHasLineNumbers = (dirtyFlags & 0x63L) != 0L && dataCounter != null && (dataCounter.counter & 0x800000) == 0x800000;
            long highlightDirty = dirtyFlags & 0x53L;
            if (highlightDirty != 0L) {
                dataCounterHasHighlighting = dataCounter != null && (dataCounter.counter & 0x200000) == 0x200000;
                if (highlightDirty != 0L) {
                    dirtyFlags |= dataCounterHasHighlighting ? 0x100L : 0x80L;
                }
                // GONE when bit 0x200000 is clear. The value is applied to lineNumbersBox, not
                // highlightBox, below.
                highlightingVisibility = dataCounterHasHighlighting ? View.VISIBLE : View.GONE;
            }
            dataCounterHasWrap = (dirtyFlags & 0x47L) != 0L && dataCounter != null && (dataCounter.counter & 4) == 4;
        }

        if ((dirtyFlags & 0x63L) != 0L) {
            // The check states are applied before the listeners are installed, so on the first
            // pass setting them does not write values back into the counter. The adapter also
            // skips setChecked when the box already matches.
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.lineNumbersBox, dataCounterHasLineNumbers);
        }
        if ((dirtyFlags & 0x53L) != 0L) {
            this.lineNumbersBox.setVisibility(highlightingVisibility);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.highlightBox, dataCounterHasHighlighting);
        }
        if ((dirtyFlags & 0x40L) != 0L) {
            // The null argument installs no plain checked-change listener, so each box calls only
            // its inverse listener when its check state changes.
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.lineNumbersBox, null, lineNumbersInverse);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.wrapBox, null, wrapInverse);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.highlightBox, null, highlightInverse);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.autoIndentBox, null, autoIndentInverse);
        }
        if ((dirtyFlags & 0x47L) != 0L) {
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.wrapBox, dataCounterHasWrap);
        }
        if ((dirtyFlags & 0x4bL) != 0L) {
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.autoIndentBox, dataCounterHasAutoIndent);
        }
    }
}
