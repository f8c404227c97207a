/*
 * Declares the views of the main browser screen (app bar, tab strip, view pager, toolbar, bottom
 * toolbar and their containers) plus the BrowserViewModel slot, and the constructor assigns each
 * of them once. MainLayoutBindingImpl supplies the views from its mapped layout and implements
 * setViewModel and the binding logic.
 */
package mao.filebrowser.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;

import mao.common.view.BottomToolbar;
import mao.common.view.ScrollTabLayout;
import mao.filebrowser.ui.search.BrowserViewModel;

public abstract class MainLayoutBinding extends ViewDataBinding {
    public final AppBarLayout appBar;
    public final BottomToolbar bottomToolbar;
    public final CoordinatorLayout coordinatorLayout;
    public final View placeholder;
    public final RelativeLayout bottomContainer;
    public final ScrollTabLayout tabLayout;
    public final Toolbar toolbar;
    public final ViewPager viewPager;

    /**
     * Written by setViewModel in the subclass and read at the start of each binding pass.
     */
    protected BrowserViewModel mViewModel;

    protected MainLayoutBinding(Object bindingComponent, View root, AppBarLayout appBar, BottomToolbar bottomToolbar, CoordinatorLayout coordinatorLayout, ViewPager viewPager, ScrollTabLayout tabLayout, View placeholder, Toolbar toolbar, RelativeLayout bottomContainer) {
        // Reserves five observable slots, the local ids 0 to 4 that the subclass registers and
        // routes in onFieldChange.
        super(bindingComponent, root, 5);
        this.appBar = appBar;
        this.bottomToolbar = bottomToolbar;
        this.coordinatorLayout = coordinatorLayout;
        this.viewPager = viewPager;
        this.tabLayout = tabLayout;
        this.placeholder = placeholder;
        this.toolbar = toolbar;
        this.bottomContainer = bottomContainer;
    }

    public abstract void setViewModel(BrowserViewModel viewModel);

}
