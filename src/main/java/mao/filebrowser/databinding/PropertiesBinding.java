package mao.filebrowser.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import mao.filebrowser.R;
import mao.filebrowser.operations.item.PropertiesJob;

/**
 * Properties sheet with two included layouts. Dirty bits: 0x1 base include, 0x2 extra include, 0x4
 * view model, 0x8 full rebind.
 */
public final class PropertiesBinding extends AbstractPropertiesBinding {

    private static final ViewDataBinding.b_2 sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = new ViewDataBinding.b_2();
        // Slot 1, the extra LinearLayout, hosts the includes at slots 2 and 3. Names, slots and
        // layouts are matched by position across the three arrays.
        sIncludes.a(1,
                new String[]{"base_properties", "extra_apk_properties"},
                new int[]{2, 3},
                new int[]{R.layout.base_properties, R.layout.extra_apk_properties});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.title, 4);
    }

    private final RelativeLayout rootLayout;
    private final LinearLayout extraLayout;
    private long dirtyFlags = -1L;

    public PropertiesBinding(androidx.databinding.f bindingComponent, View root) {
        this(bindingComponent, root, a(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private PropertiesBinding(androidx.databinding.f bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root
                , (BasePropertiesBinding) bindings[2]
                , (SearchItemBinding) bindings[3]
                , (TextView) bindings[4]
        );
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.extraLayout = (LinearLayout) bindings[1];
        this.extraLayout.setTag(null);
        a(root);
        d();
    }
    @Override
    public final void d() {
        synchronized(this) {
                dirtyFlags = 0x8L;
        }
        // A full rebind cascades to both includes, so they are redrawn along with this binding.
        baseProperties.d();
        extraProperties.d();
        f();
    }

    @Override
    public final boolean e() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in either include counts as pending here, even when this binding's own bits
        // are clear.
        if (baseProperties.e()) {
            return true;
        }
        if (extraProperties.e()) {
            return true;
        }
        return false;
    }

    @Override
    public final void setViewModel(PropertiesJob ViewModel) {
        this.a(2, ViewModel);
        this.viewModel = ViewModel;
        synchronized(this) {
            dirtyFlags |= 0x4L;
        }
        a(18);
        super.f();
    }

    @Override
    public final boolean a(int localFieldId, int fieldId) {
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
    public final void c() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        PropertiesJob viewModel = this.viewModel;

        // 0xc is the view model bit plus full rebind. The same view model, possibly null, goes to
        // both includes.
        if ((dirtyFlags & 0xcL) != 0L) {
            this.baseProperties.setViewModel(viewModel);
            this.extraProperties.setViewModel(viewModel);
        }
        // These run on every pass, whether or not any bit was set.
        a(this.baseProperties);
        a(this.extraProperties);
    }
}
