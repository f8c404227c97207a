/*
 * Binds a list-row layout that has no binding expressions: every view is found by id and handed to
 * ListItemBaseBinding. The dirty-flag methods only track whether a pass is pending, since
 * executeBindings writes nothing to the views.
 */
package mao.filebrowser.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import mao.filebrowser.R;

public final class ListItemBinding extends ListItemBaseBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Ids that mapBindings uses to put the icon, title, subtitle and overflow views at indexes 1
     * to 4; index 0 is the root.
     */
    private static final SparseIntArray sViewsWithIds;
    private final RelativeLayout root;
    /**
     * Bit 0x1 is set by a property-0 change in slot 0 and bit 0x2 by invalidateAll. Either bit
     * only makes hasPendingBindings true until the next pass.
     */
    private long dirtyFlags = -1L;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.icon, 1);
        sViewsWithIds.put(R.id.title, 2);
        sViewsWithIds.put(R.id.tv_subtitle, 3);
        sViewsWithIds.put(R.id.action_overflow, 4);
    }

    public ListItemBinding(final DataBindingComponent bindingComponent, final View root) {
        this(bindingComponent, root, ListItemBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private ListItemBinding(final DataBindingComponent bindingComponent, final View root, final Object[] bindings) {
        super(
                bindingComponent,
                root,
                (ImageButton) bindings[4],
                (ImageView) bindings[1],
                (TextView) bindings[2],
                (TextView) bindings[3]);
        // initialize
        this.root = (RelativeLayout) bindings[0];
        this.root.setTag(null);
        setRootTag(root);
        // The first rebind only clears the flags set here.
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0L) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        switch (localFieldId) {
            case 0:
                return markDirty(fieldId);
        }
        return false;
    }

    private boolean markDirty(int fieldId) {
        // Id 0, meaning the observed object as a whole, is the only change marked; any other id
        // returns false.
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        // nothing is bound in this layout, only the pending flags are cleared
        synchronized (this) {
            this.dirtyFlags = 0;
        }
    }
}
