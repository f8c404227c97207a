/*
 * Base binding for a drawer layout that exposes its drawer, expandable menu, header view and an
 * included main-layout binding as public fields.
 */
package mao.filebrowser.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

public abstract class DrawerBindingBase extends ViewDataBinding {
    public final MainLayoutBinding appBarMain;
    public final DrawerLayout drawer;
    public final RecyclerView expandMenu;
    public final View navHeader;

    protected DrawerBindingBase(Object bindingComponent, View root, MainLayoutBinding appBarMain, DrawerLayout drawer, RecyclerView expandMenu, View navHeader) {
        // The 1 is the number of observable slots this binding can register.
        super(bindingComponent, root, 1);
        this.appBarMain = appBarMain;
        // Links the included binding to this one, so it is rebound as part of this binding.
        this.setContainedBinding(this.appBarMain);
        this.drawer = drawer;
        this.expandMenu = expandMenu;
        this.navHeader = navHeader;
    }
}
