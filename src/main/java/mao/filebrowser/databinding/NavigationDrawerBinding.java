/*
 * Binding for the navigation drawer layout, which includes the main layout. It has no variables of
 * its own, so invalidateAll, hasPendingBindings and executeBindings each pass through to the
 * included binding. Apart from that, it maps the views and keeps the included binding in step.
 */
package mao.filebrowser.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import mao.filebrowser.R;

public final class NavigationDrawerBinding extends DrawerBindingBase {
    /**
     * Describes the included main layout and is filled in the static block.
     */
    private static final ViewDataBinding.IncludedLayouts includes = new ViewDataBinding.IncludedLayouts();
    private static final SparseIntArray viewsWithIds;
    private final RelativeLayout rootLayout;
    private long dirtyFlags = -1L;

    public NavigationDrawerBinding(DataBindingComponent bindingComponent, View root) {
        // There are five slots: 0 the drawer, 1 the root layout, 2 the header, 3 the included
        // binding and 4 the menu list.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, includes, viewsWithIds));
    }

    private NavigationDrawerBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, (MainLayoutBinding)bindings[3], (DrawerLayout)bindings[0], (RecyclerView)bindings[4], (View)bindings[2]);
        this.drawer.setTag((Object)null);
        this.rootLayout = (RelativeLayout)bindings[1];
        this.rootLayout.setTag((Object)null);
        this.setRootTag(root);
        this.invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // 2 is the full-rebind bit, and the included binding is invalidated as well so its
            // next bind is complete.
            this.dirtyFlags = 2L;
        }

        this.appBarMain.invalidateAll();
        this.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (this.dirtyFlags != 0L) {
                return true;
            }
        }

        // Pending work in the included binding counts as pending here.
        return this.appBarMain.hasPendingBindings();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return this.markFieldChanged(fieldId);
            default:
                return false;
        }
    }

    private boolean markFieldChanged(int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                this.dirtyFlags |= 1L;
                return true;
            }
        } else {
            return false;
        }
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // No view depends on these flags, so a pass only clears them and runs the included
            // binding.
            this.dirtyFlags = 0L;
        }

        this.executeBindingsOn(this.appBarMain);
    }

    static {
        // Slot 3 receives the binding of the included app_bar_main layout.
        includes.setIncludes(0, new String[]{"app_bar_main"}, new int[]{3}, new int[]{R.layout.app_bar_main});
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.nav_header, 2);
        viewsWithIds.put(R.id.expand_menu, 4);
    }
}
