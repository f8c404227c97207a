/*
 * Binds an Operation to a progress button: the title text shows its status through
 * OperationStatusBinding, and the circular view shows its progress value. setViewModel registers
 * the Operation in slot 0 so that its changes set dirty bits. executeBindings takes those bits,
 * writes the title only for a new operation, a whole-object change or a full rebind, and writes
 * the progress for any change.
 */
package mao.filebrowser.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import mao.filebrowser.R;
import mao.filebrowser.binding.OperationStatusBinding;
import mao.filebrowser.operations.Operation;

public final class ProgressButtonBindingImpl extends ProgressButtonBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // The button has no binding expression; it is found by id in slot 3 and keeps its tag.
        sViewsWithIds.put(R.id.button, 3);
    }

    /**
     * Every bit is set until the constructor's invalidateAll replaces the value with 0x4.
     */
    private long mDirtyFlags = -1L;
    private final FrameLayout rootLayout;

    public ProgressButtonBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ProgressButtonBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, (androidx.appcompat.widget.AppCompatButton) bindings[3]
            , (android.widget.TextView) bindings[1]
            , (at.grabner.circleprogress.CircleProgressView) bindings[2]
            );
        this.titleText.setTag(null);
        this.rootLayout = (android.widget.FrameLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.progressView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                // 0x4 is in both section masks, so this bit alone refreshes every view.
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
    protected final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        case 0 :
            return onChangeViewModelFlag(fieldId);
        default:
            return false;
        }
    }
    private boolean onChangeViewModelFlag(int fieldId) {
        // Field id 0, a change of the whole Operation, shares bit 0x1 with setViewModel; property
        // 90 sets 0x2, which only the progress mask 0x7 includes.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 90) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void setViewModel(Operation ViewModel) {
        // Registers the Operation in slot 0 before storing it, so its changes reach
        // onChangeViewModelFlag and the listener leaves the previous one.
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(92);
        super.requestRebind();
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        Operation viewModel = this.mViewModel;
        int progress = 0;
        // 0x7 matches any dirty bit, so the progress view is rewritten on every pass that has
        // work.
        long progressDirtyFlags = 0x7L & dirtyFlags;

        if (progressDirtyFlags != 0L && viewModel != null) {
            // A null Operation leaves progress at 0, so the circular view is reset to zero.
            progress = viewModel.progress;
        }
        if ((dirtyFlags & 0x5L) != 0L) {
            // The status title is recomputed only for bits 0x1 or 0x4; a property-90 change on its
            // own skips it.
            OperationStatusBinding.setOperationStatus(this.titleText, viewModel);
        }
        if (progressDirtyFlags != 0L) {
            this.progressView.setValue(progress);
        }
    }
}
