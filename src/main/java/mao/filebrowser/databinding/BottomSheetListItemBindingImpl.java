/*
 * Binds a ResolvedApp to a bottom-sheet row. setViewModel registers the app as observable slot 0
 * and marks it dirty, and onFieldChange turns the app's own change events into dirty bits.
 * executeBindings later reads and clears those bits under the lock to decide which views to
 * refresh. The icon is loaded through Glide from the app's activity info, and the label goes to
 * the name text. A single reused click listener forwards row taps to the app's own listener, while
 * the row's checked state follows the app's selected flag.
 */
package mao.filebrowser.databinding;

import android.content.pm.ResolveInfo;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import mao.common.view.CheckableRelativeLayout;
import mao.filebrowser.intent.ResolvedApp;

/**
 * Dirty bits: 0x1 app replaced, 0x2 property 25, 0x4 full rebind. All three views are found
 * through layout tags, so there is no id table.
 */
public final class BottomSheetListItemBindingImpl extends BottomSheetListItemBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;

    private ClickListener mAndroidxDatabindingViewDataBindingSafeUnboxViewModelHandler;
    /**
     * Starts with every bit set until the constructor's invalidateAll narrows it to 0x4.
     */
    private long mDirtyFlags = -1L;
    private final CheckableRelativeLayout rootLayout;

    public BottomSheetListItemBindingImpl(DataBindingComponent bindingComponent, View root) {
        // mapBindings fills three slots from the tagged views, which the private constructor
        // reads: root layout at 0, icon at 1, name at 2.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private BottomSheetListItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[2]
            );
        // The binding tags have served to locate the views, so they are cleared once the fields
        // hold the views.
        this.icon.setTag(null);
        this.rootLayout = (mao.common.view.CheckableRelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.name.setTag(null);
        setRootTag(root);
        // The first pass runs with 0x4, so the listener, label and checked state are applied even
        // before an app is set.
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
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
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        case 0 :
            // Only local id 0, the app registered by setViewModel, is watched; any other id
            // reports no change.
            return onChangeViewModelFlag(fieldId);
        default:
            return false;
        }
    }
    private boolean onChangeViewModelFlag(int fieldId) {
        // Field 0 means the whole app changed and is treated like a new app (0x1), while field 25
        // marks only 0x2; returning true asks the base class to schedule a rebind.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 25) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void setViewModel(ResolvedApp ViewModel) {
        // Moves change tracking from the previously bound app to this one, so events from an old
        // app no longer dirty this row.
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(30);
        super.requestRebind();
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            // Taken and cleared under the lock, so bits set while this pass runs stay for the next
            // pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        ResolvedApp viewModel = this.mViewModel;
        boolean viewModelSelected = false;
        ClickListener noListener = null;
        ResolveInfo viewModelResolveInfo = null;
        // 0x7 means property 25 changes still update the checked state.
        long selectedDirtyFlags = 0x7L & dirtyFlags;
        String viewModelLabel;
        ClickListener clickListener;

        if (selectedDirtyFlags != 0L) {
            // Icon, label and click handler change only with a new app or a full rebind.
            if ((dirtyFlags & 0x5L) != 0L && viewModel != null) {
                viewModelResolveInfo = viewModel.resolveInfo;
                viewModelLabel = viewModel.label;
                ClickListener handler = mAndroidxDatabindingViewDataBindingSafeUnboxViewModelHandler;
                if (handler == null) {
                    // One handler per binding is reused across rebinds. Only the app it points to
                    // changes.
                    handler = new ClickListener();
                    mAndroidxDatabindingViewDataBindingSafeUnboxViewModelHandler = handler;
                }
                // Repointed on every pass that rebinds the app, so a reused row never forwards
                // clicks to its previous app.
                handler.value = viewModel;
                clickListener = viewModel != null ? handler : noListener;
            } else {
                clickListener = null;
                viewModelLabel = null;
            }
            if (viewModel != null) {
                // Example: a change of field 25 sets only 0x2, so the 0x7 test passes but the 0x5
                // test fails, and only this value and setChecked are refreshed.
                viewModelSelected = viewModel.selected;
            }
        } else {
            clickListener = null;
            viewModelLabel = null;
        }
        // Example: a full rebind with a null app leaves resolve info null, so the icon keeps its
        // previous image while the label and click listener are cleared.
        if ((dirtyFlags & 0x5L) != 0L) {
            ImageView icon = this.icon;
            if (viewModelResolveInfo != null) {
                // RESOURCE keeps only the decoded, transformed image in Glide's disk cache, not
                // the source data.
                RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE);
                Glide.with(icon.getContext()).load(viewModelResolveInfo.activityInfo).apply(options).into(icon);
            }
            // A null app leaves clickListener null, which removes any listener from a previous
            // bind.
            this.rootLayout.setOnClickListener(clickListener);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.name, viewModelLabel);
        }
        if (selectedDirtyFlags != 0L) {
            // Only the checked state follows property 25.
            this.rootLayout.setChecked(viewModelSelected);
        }
    }

    /**
     * Attached only after value is set to a non-null app.
     */
    public static final class ClickListener implements android.view.View.OnClickListener{
        /**
         * Written during each rebind that has an app, and read when the row is tapped.
         */
        ResolvedApp value;

        @Override
        public final void onClick(android.view.View arg0) {
            ResolvedApp app = value;
            // Clicks are ignored while the app has no listener.
            if (app.listener != null) {
                // The callback receives the same app instance that this row currently shows.
                app.listener.onAppSelected(app);
            }
        }
    }
}
