/*
 * Shows a FileOperation's progress in a row of views. setViewModel registers the operation as
 * local field 0, and onFieldChange turns its property changes into bits of mDirtyFlags.
 * executeBindings takes and clears those bits and writes each view whose mask matches. Every mask
 * includes 0x40 and 0x1, so a full rebind, a new operation or a change to all properties refreshes
 * every view. The binding is one-way: no listener writes view state back.
 */
package mao.filebrowser.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import mao.filebrowser.operations.item.FileOperation;

import org.tallafen.node.VfsPath;

public final class OperationProgressBindingImpl extends OperationProgressBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Null means no unbound views are collected by id.
     */
    private static final SparseIntArray sViewsWithIds = null;

    private final LinearLayout container;
    /**
     * Dirty bits: 0x1 operation replaced, 0x2 title (62), 0x4 detail (66), 0x8 footer (57), 0x10
     * subtitle (64), 0x20 progress (90), 0x40 full rebind. -1 holds until invalidateAll() runs.
     */
    private long mDirtyFlags = -1L;

    /**
     * Collects the layout's 7 views into an array indexed by binding number for the private
     * constructor.
     */
    public OperationProgressBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    private OperationProgressBindingImpl(DataBindingComponent bindingComponent, View root,
                                         Object[] bindings) {
        // Array slots map to fields out of order: 6 is the progress bar, 3 nameView, 4 statusView,
        // 1 sizeView, 2 pathView and 5 speedView.
        super(bindingComponent, root, (ProgressBar) bindings[6], (TextView) bindings[3],
                (TextView) bindings[4], (TextView) bindings[1], (TextView) bindings[2],
                (TextView) bindings[5]);

        this.container = (LinearLayout) bindings[0];
        // Clearing each bound view's tag removes the marker left from inflation.
        this.container.setTag(null);
        this.progressBar.setTag(null);
        this.nameView.setTag(null);
        this.statusView.setTag(null);
        this.sizeView.setTag(null);
        this.pathView.setTag(null);
        this.speedView.setTag(null);
        setRootTag(root);
        // invalidateAll() runs last so the first rebind sees every field assigned.
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // 64 is 0x40, the full-rebind bit.
            mDirtyFlags = 64L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                // Any set bit counts as pending, including the initial -1.
                return true;
            }
        }
        return false;
    }

    @Override
    public final void setViewModel(FileOperation Operation) {
        // Registers the operation as local field 0, so its property changes arrive at
        // onFieldChange(0, operation, fieldId).
        updateRegistration(0, Operation);
        this.mViewModel = Operation;
        synchronized (this) {
            mDirtyFlags |= 1L;
        }
        // Announces property 92 to observers of this binding itself.
        notifyPropertyChanged(92);
        super.requestRebind();
    }

    @Override
    protected final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local field 0 exists, so any other id reports no change.
        switch (localFieldId) {
            case 0:
                return onChangeOperation(fieldId);
        }
        return false;
    }

    // Maps a changed property id of the operation to its dirty flag bit.
    private boolean onChangeOperation(int fieldId) {
        // fieldId 0 stands for a change of all properties and sets the operation-replaced bit, so
        // all six views refresh.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 1L;
            }
            return true;
        } else if (fieldId == 62) {
            synchronized (this) {
                mDirtyFlags |= 2L;
            }
            return true;
        } else if (fieldId == 66) {
            synchronized (this) {
                mDirtyFlags |= 4L;
            }
            return true;
        } else if (fieldId == 57) {
            synchronized (this) {
                mDirtyFlags |= 8L;
            }
            return true;
        } else if (fieldId == 64) {
            synchronized (this) {
                mDirtyFlags |= 16L;
            }
            return true;
        } else if (fieldId == 90) {
            synchronized (this) {
                mDirtyFlags |= 32L;
            }
            return true;
        }
        // Other property ids are ignored and request no rebind.
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        // Taking and zeroing the flags in one locked step keeps bits set during binding for the
        // next pass.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These defaults stand when operation is null: progress 0 and null texts.
        int progressFooter = 0;
        FileOperation operation = mViewModel;
        java.lang.String operationProgressViewModelFileSubtitleJavaLangStringViewVfsNodeVfsPathBuildPath = null;
        String operationTitle = null;
        String operationFooter = null;
        String operationDetail = null;
        String operationSubtitle = null;

        if ((dirtyFlags & 0x7fL) != 0) {


            if (((dirtyFlags & 0x61L) != 0) && operation != null) {
                // read operation.progress
                progressFooter = operation.progress;
            }
            if (((dirtyFlags & 0x45L) != 0) && operation != null) {
                // read operation.detail
                operationDetail = operation.detail;
            }
            // The primary file's path is read only on a full rebind or when the operation or all
            // its properties change, because mask 0x41 has no bit of its own.
            if (((dirtyFlags & 0x41L) != 0)) {

                // read operation.primaryFile
                VfsPath operationPrimaryFile = null;
                if (operation != null) {
                    operationPrimaryFile = operation.getPrimaryFile();
                }
                // A null primary file leaves pathView's text null.
                if (operationPrimaryFile != null) {
                    operationProgressViewModelFileSubtitleJavaLangStringViewVfsNodeVfsPathBuildPath = operationPrimaryFile.buildPath();
                }
            }
            if (((dirtyFlags & 0x51L) != 0) && operation != null) {
                // read operation.subtitle
                operationSubtitle = operation.subtitle;
            }
            if (((dirtyFlags & 0x43L) != 0) && operation != null) {
                // read operation.title
                operationTitle = operation.title;
            }
            if (((dirtyFlags & 0x49L) != 0) && operation != null) {
                // read operation.footer
                operationFooter = operation.footer;
            }
        }
        // Views and properties pair as follows: nameView shows detail, statusView footer, sizeView
        // title, speedView subtitle, pathView the primary file's buildPath().
        if ((dirtyFlags & 0x61L) != 0) {

            // Example: a change to property 90 sets 0x20, and only mask 0x61 matches, so just the
            // progress bar updates.
            this.progressBar.setProgress(progressFooter);
        }
        if ((dirtyFlags & 0x45L) != 0) {

            TextViewBindingAdapter.setText(this.nameView, operationDetail);
        }
        if ((dirtyFlags & 0x49L) != 0) {

            TextViewBindingAdapter.setText(this.statusView, operationFooter);
        }
        if ((dirtyFlags & 0x43L) != 0) {

            TextViewBindingAdapter.setText(this.sizeView, operationTitle);
        }
        if ((dirtyFlags & 0x41L) != 0) {

            TextViewBindingAdapter.setText(this.pathView, operationProgressViewModelFileSubtitleJavaLangStringViewVfsNodeVfsPathBuildPath);
        }
        if ((dirtyFlags & 0x51L) != 0) {

            TextViewBindingAdapter.setText(this.speedView, operationSubtitle);
        }
    }


}
