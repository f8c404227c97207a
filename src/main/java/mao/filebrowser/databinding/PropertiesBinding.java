/*
 * Binds a properties panel to a PropertiesJob and forwards it to two included child bindings, one
 * inflated from base_properties and one from extra_apk_properties, both placed inside the
 * LinearLayout at slot 1. This binding writes no view of its own: executeBindings hands the job to
 * both children when the view model is set or everything is invalidated, then runs each child's
 * own pending bindings. invalidateAll and hasPendingBindings also reach both children, so the
 * panel counts as pending whenever either child is.
 */
package mao.filebrowser.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import mao.filebrowser.R;
import mao.filebrowser.operations.item.PropertiesJob;

public final class PropertiesBinding extends AbstractPropertiesBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = new ViewDataBinding.IncludedLayouts();
        // The includes sit under slot 1 and land at slots 2 and 3 of the bindings array, in the
        // order of the layout names.
        sIncludes.setIncludes(1,
                new String[]{"base_properties", "extra_apk_properties"},
                new int[]{2, 3},
                new int[]{R.layout.base_properties, R.layout.extra_apk_properties});
        sViewsWithIds = new SparseIntArray();
        // The title is the only untagged view, at slot 4 of five.
        sViewsWithIds.put(R.id.title, 4);
    }

    private final RelativeLayout rootLayout;
    private final LinearLayout extraLayout;
    private long dirtyFlags = -1L;

    public PropertiesBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private PropertiesBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root
                , (BasePropertiesBinding) bindings[2]
                , (SearchItemBinding) bindings[3]
                , (TextView) bindings[4]
        );
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.extraLayout = (LinearLayout) bindings[1];
        this.extraLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    @Override
    public final void invalidateAll() {
        synchronized(this) {
                // 0x8 is set only here; it falls in the 0xc mask, so the job is handed to the
                // children again.
                dirtyFlags = 0x8L;
        }
        // The children are invalidated too, so their views rebind on the next pass even with the
        // same job.
        baseProperties.invalidateAll();
        extraProperties.invalidateAll();
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        if (baseProperties.hasPendingBindings()) {
            return true;
        }
        if (extraProperties.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public final void setViewModel(PropertiesJob ViewModel) {
        // Registering under id 2 stops observing any previous job; later changes to it set 0x4.
        this.updateRegistration(2, ViewModel);
        this.viewModel = ViewModel;
        synchronized(this) {
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(18);
        super.requestRebind();
    }

    @Override
    protected final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        case 0 :
            return onChangeBaseProperties(fieldId);
        case 1 :
            return onChangeExtraProperties(fieldId);
        case 2 :
            return onChangeViewModel(fieldId);
        }
        return false;
    }
    /**
     * Bits 0x1 and 0x2 fall outside the 0xc mask; they only schedule a pass in which the children
     * run their own bindings.
     */
    private boolean onChangeBaseProperties(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeExtraProperties(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModel(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        PropertiesJob viewModel = this.viewModel;

        // 0xc is a set or changed view model (0x4) or invalidateAll (0x8); dirtyFlags of 0x1 alone
        // skips handing over the job.
        if ((dirtyFlags & 0xcL) != 0L) {
            this.baseProperties.setFileInfo(viewModel);
            this.extraProperties.setItem(viewModel);
        }
        // Runs each child's pending bindings on every pass, even when no bit of this binding
        // matched.
        executeBindingsOn(this.baseProperties);
        executeBindingsOn(this.extraProperties);
    }
}
