/*
 * Binds an ImageViewerViewModel to the image viewer screen: the toolbar title follows the name of
 * the path held in viewerPage, and the pager's current item follows index. Both observables are
 * registered during executeBindings under local ids 0 and 1, so onFieldChange can flag just the
 * view that depends on the one that changed. The flag bits are 0x1 for viewerPage, 0x2 for index,
 * 0x4 for a new view model and 0x8 for a full refresh.
 */
package mao.filebrowser.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;

import mao.filebrowser.plugin.imageviewer.HackyViewPager;
import mao.filebrowser.plugin.imageviewer.ImageViewerViewModel;
import org.tallafen.node.VfsPath;

public final class ImageViewerBinding2 extends ImageViewerBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;

    private final FrameLayout rootLayout;

    private long mDirtyFlags = -1L;
    public ImageViewerBinding2(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ImageViewerBinding2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root
            , (HackyViewPager) bindings[1]
            , (Toolbar) bindings[2]
        );
        this.rootLayout = (FrameLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.pager.setTag(null);
        this.toolbar.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
            // 0x8 sits in both masks 0xd and 0xe, so a full refresh sets the title and the page.
            mDirtyFlags = 8;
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
    public final void setViewModel(ImageViewerViewModel ViewModel) {
        // The view model itself is not observed; its fields are registered in executeBindings, so
        // a new model's observables are watched only from the next bind on.
        this.mViewModel = ViewModel;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(47);
        super.requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        case 0 :
            return onChangeViewerPage(fieldId);
        case 1 :
            return onChangeIndex(fieldId);
        }
        return false;
    }
    /**
     * Local id 0 is the viewerPage field; its bit 0x1 is in mask 0xd only, so the title updates
     * and the pager stays put.
     */
    private boolean onChangeViewerPage(int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Local id 1 is index; its bit 0x2 is in mask 0xe only, so the pager moves and the title is
     * untouched.
     */
    private boolean onChangeIndex(int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int index = 0;
        ObservableInt viewModelIndex = null;
        java.lang.String viewerPagePathName = null;
        mao.filebrowser.plugin.imageviewer.ImageViewerViewModel viewModel = this.mViewModel;

        // Example: flags 0x2 pass 0xf, fail 0xd because 0x2 & 0xd = 0, and pass 0xe, so only the
        // index is read and applied.
        if ((dirtyFlags & 0xfL) != 0) {
            if ((dirtyFlags & 0xdL) != 0) {
                ObservableField<VfsPath> viewerPage = null;
                if (viewModel != null) {
                    // read viewModel.viewerPage
                    viewerPage = viewModel.viewerPage;
                }
                // Re-registering on each pass points id 0 at the current model's field; with a
                // null model nothing stays registered under that id.
                updateRegistration(0, viewerPage);
                VfsPath viewerPagePath = null;
                if (viewerPage != null) {
                    viewerPagePath = viewerPage.get();
                }
                // A null model, field or path leaves the name null, so the toolbar gets a null
                // title.
                if (viewerPagePath != null) {
                    // read viewModel.viewerPage.get().name
                    viewerPagePathName = viewerPagePath.name;
                }
            }
            if ((dirtyFlags & 0xeL) != 0) {
                if (viewModel != null) {
                    // read viewModel.index
                    viewModelIndex = viewModel.index;
                }
                updateRegistration(1, viewModelIndex);
                if (viewModelIndex != null) {
                    // index stays 0 when the model or its field is null, which sends the pager to
                    // its first page.
                    index = viewModelIndex.get();
                }
            }
        }
        if ((dirtyFlags & 0xeL) != 0) {
            this.pager.setCurrentItem(index);
        }
        if ((dirtyFlags & 0xdL) != 0) {
            this.toolbar.setTitle(viewerPagePathName);
        }
    }
}
