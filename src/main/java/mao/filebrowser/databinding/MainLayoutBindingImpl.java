/*
 * Drives the main browser screen from a BrowserViewModel: the bottom toolbar's menu and its show
 * or hide, the toolbar's menu, icon and titles, the breadcrumb tabs for the current folder, and
 * the view pager's page. setViewModel marks bit 0x20. Observable fields of the view model and of
 * its current FileListViewModel are registered in slots 0 to 4 during executeBindings, and they
 * mark their own bits through onFieldChange. executeBindings takes the bits, re-reads and
 * re-registers only the values a dirty section needs, and then updates only the views whose masks
 * overlap those bits. Bit 0x80 marks a full rebind.
 */
package mao.filebrowser.databinding;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;
import androidx.databinding.ObservableList;
import androidx.databinding.ObservableMap;
import androidx.databinding.ViewDataBinding;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.balysv.materialmenu.MaterialMenuDrawable;

import mao.common.view.BottomToolbar;
import mao.common.view.HideOnAnimationEnd;
import mao.common.view.ScrollTabLayout;
import mao.fileutils.ApkUtils;
import mao.filebrowser.R;
import mao.filebrowser.binding.PathUtils;
import mao.filebrowser.binding.ToolbarBinding;
import mao.filebrowser.ui.BaseApp;
import mao.filebrowser.ui.location.item.PathItem;
import mao.filebrowser.ui.search.BrowserViewModel;
import mao.filebrowser.ui.search.FileEntry;
import mao.filebrowser.ui.search.FileListViewModel;
import mao.filebrowser.ui.search.FileSorter;
import org.tallafen.node.VfsPath;

public final class MainLayoutBindingImpl extends MainLayoutBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // These views have no binding tag and are found by id, in slots 6 to 8 of the bindings
        // array.
        sViewsWithIds.put(R.id.bar, 6);
        sViewsWithIds.put(R.id.coordinator, 7);
        sViewsWithIds.put(R.id.placeholder, 8);
    }

    /**
     * Every bit is set until the constructor's invalidateAll replaces the value with 0x80.
     */
    private long mDirtyFlags = -1L;
    private final RelativeLayout rootLayout;

    public MainLayoutBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Nine slots: 0 is the root, 1 to 5 are found by binding tag, and 6 to 8 are found by id.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private MainLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, (com.google.android.material.appbar.AppBarLayout) bindings[6]
            , (mao.common.view.BottomToolbar) bindings[5]
            , (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[7]
            , (androidx.viewpager.widget.ViewPager) bindings[4]
            , (mao.common.view.ScrollTabLayout) bindings[3]
            , (android.view.View) bindings[8]
            , (androidx.appcompat.widget.Toolbar) bindings[1]
            , (android.widget.RelativeLayout) bindings[2]
            );
        // Clears the binding tags on the tagged views now that mapBindings has found them.
        this.bottomToolbar.setTag(null);
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.viewPager.setTag(null);
        this.tabLayout.setTag(null);
        this.toolbar.setTag(null);
        this.bottomContainer.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                // 0x80 is in every section mask of executeBindings, so this bit alone refreshes
                // everything.
                mDirtyFlags = 0x80L;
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
        // Each handler sets its own bit: slot 0 (selectedPaths) sets 0x1, slot 1 (the page's
        // FileListViewModel) 0x2, slot 2 (currentPage) 0x4, slot 3 (selectedIndex) 0x8 and slot 4
        // (selectedItems) 0x10.
        switch (localFieldId) {
        case 0 :
            return onChangeSelectionFlag(fieldId);
        case 1 :
            return onChangeTabsFlag(fieldId);
        case 2 :
            return onChangeToolbarFlag(fieldId);
        case 3 :
            return onChangeArchiveFlag(fieldId);
        case 4 :
            return onChangePermissionsFlag(fieldId);
        default:
            return false;
        }
    }
    private boolean onChangeSelectionFlag(int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeTabsFlag(int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x2L;
                }
                return true;
            }
            // Property 13 on the page view model sets 0x40, which only refreshes the tabs and
            // toolbar titles (mask 0xe6) and leaves both menus alone.
            case 13: {
                synchronized(this) {
                        mDirtyFlags |= 0x40L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeToolbarFlag(int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x4L;
                }
                return true;
            }
            // Property 13 on currentPage takes the same bit, 0x40, as it does on the page view
            // model.
            case 13: {
                synchronized(this) {
                        mDirtyFlags |= 0x40L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeArchiveFlag(int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x8L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangePermissionsFlag(int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x10L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public final void setViewModel(BrowserViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // 0x20 is in every section mask, so a new view model makes the next pass re-read and
            // re-register every observed field; the view model itself is not registered for
            // changes.
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(85);
        super.requestRebind();
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            // Takes and clears the bits in one locked step, so changes made during this pass get a
            // later pass of their own.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        final BrowserViewModel viewModel = mViewModel;
        ObservableList<PathItem> viewModelSelectedPaths;
        Map viewModelSelectedItems;
        int viewModelSelectedIndex;
        FileSorter currentState;
        if ((dirtyFlags & 0xffL) != 0L) {
            // 0xb7 covers the sections that read selectedPaths and selectedItems: the bottom
            // toolbar and, through 0xb6, the toolbar menu.
            long selectionDirtyFlags = dirtyFlags & 0xb7L;
            if (selectionDirtyFlags != 0L) {
                if (viewModel != null) {
                    viewModelSelectedPaths = viewModel.selectedPaths;
                } else {
                    viewModelSelectedPaths = null;
                }
                // Points slot 0 at the current list, moving the listener off any earlier one; a
                // null list leaves slot 0 unobserved.
                updateRegistration(0, viewModelSelectedPaths);
            } else {
                viewModelSelectedPaths = null;
            }
            // 0xf7 is every bit except 0x8, so a selectedIndex change on its own never re-reads
            // the current page.
            if ((dirtyFlags & 0xf7L) != 0L) {
                ObservableField<FileListViewModel> viewModelCurrentPage;
                if (viewModel != null) {
                    viewModelCurrentPage = viewModel.currentPage;
                } else {
                    viewModelCurrentPage = null;
                }
                // currentPage is registered before its value is read, so a later page switch sets
                // 0x4 and re-reads fileListVM here.
                updateRegistration(2, viewModelCurrentPage);
                FileListViewModel fileListVM;
                if (viewModelCurrentPage != null) {
                    fileListVM = viewModelCurrentPage.get();
                } else {
                    fileListVM = null;
                }
                // Observes the page view model itself, so a whole-object change (0x2) or its
                // property 13 (0x40) refreshes the views that depend on it.
                updateRegistration(1, fileListVM);
                // currentState is read only for the tab and toolbar-title section (0xe6).
                if ((dirtyFlags & 0xe6L) != 0L && fileListVM != null) {
                    currentState = fileListVM.getCurrentState();
                } else {
                    currentState = null;
                }
                if (selectionDirtyFlags != 0L) {
                    if (fileListVM != null) {
                        viewModelSelectedItems = fileListVM.selectedItems;
                    } else {
                        viewModelSelectedItems = null;
                    }
                    // selectedItems belongs to the page view model, so switching pages
                    // re-registers slot 4 onto the new page's map.
                    updateRegistration(4, (ObservableMap) viewModelSelectedItems);
                } else {
                    viewModelSelectedItems = null;
                }
            } else {
                viewModelSelectedItems = null;
                currentState = null;
            }
            if ((dirtyFlags & 0xa8L) != 0L) {
                ObservableInt viewModelSelectedIndexField;
                if (viewModel != null) {
                    viewModelSelectedIndexField = viewModel.selectedIndex;
                } else {
                    viewModelSelectedIndexField = null;
                }
                updateRegistration(3, viewModelSelectedIndexField);
                // A missing selectedIndex field counts as page 0.
                if (viewModelSelectedIndexField != null) {
                    viewModelSelectedIndex = viewModelSelectedIndexField.get();
                } else {
                    viewModelSelectedIndex = 0;
                }
            } else {
                viewModelSelectedIndex = 0;
            }
        } else {
            currentState = null;
            viewModelSelectedPaths = null;
            viewModelSelectedItems = null;
            viewModelSelectedIndex = 0;
        }

        // Three cases in order: selected items show the selection menu, otherwise paths waiting
        // for paste show the paste menu, otherwise the bar slides away.
        if ((dirtyFlags & 0xb7L) != 0L) {
            BottomToolbar bottomToolbar = this.bottomToolbar;
            if (viewModelSelectedItems != null && !viewModelSelectedItems.isEmpty()) {
                Menu menu = bottomToolbar.getMenu();
                menu.clear();
                bottomToolbar.inflateMenu(R.menu.bottom_action_menu_selection);
                // A single selected item keeps open-with, and keeps unarchive only when its path
                // is an archive; two or more items lose both actions, so selecting three files
                // leaves neither.
                if (viewModelSelectedItems.size() == 1) {
                    Iterator iterator = viewModelSelectedItems.values().iterator();
                    if (iterator.hasNext() && !ApkUtils.isArchive(((FileEntry) iterator.next()).path)) {
                        menu.removeItem(R.id.bottom_action_unarchive);
                    }
                } else {
                    menu.removeItem(R.id.bottom_action_open_with);
                    menu.removeItem(R.id.bottom_action_unarchive);
                }
                // Only the first selected entry is checked: the permissions action stays only when
                // that entry has a non-null stat.
                Iterator iterator = viewModelSelectedItems.values().iterator();
                if (!(iterator.hasNext() && ((FileEntry) iterator.next()).stat != null)) {
                    menu.removeItem(R.id.bottom_action_permissions);
                }
                bottomToolbar.animateIn();
            } else if (viewModelSelectedPaths != null && !viewModelSelectedPaths.isEmpty()) {
                bottomToolbar.getMenu().clear();
                bottomToolbar.inflateMenu(R.menu.bottom_action_menu_paste);
                bottomToolbar.animateIn();
            } else {
                // nothing to act on: slide the bar down by its height plus bottom margin
                // Stops a running show or hide first, so two animations never fight over the bar.
                ViewCompat.animate(bottomToolbar).cancel();
                HideOnAnimationEnd hideListener = new HideOnAnimationEnd();
                ViewPropertyAnimatorCompat animator = ViewCompat.animate(bottomToolbar);
                int height = bottomToolbar.getHeight();
                ViewGroup.LayoutParams layoutParams = bottomToolbar.getLayoutParams();
                // For example, a height of 56 px and a bottomMargin of 8 px slide the bar down 64
                // px, clear of its resting place; layout params without margins count as a margin
                // of zero.
                animator.translationY((float) (height + (layoutParams instanceof ViewGroup.MarginLayoutParams
                        ? ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin : 0))).setInterpolator(BottomToolbar.interpolator).withLayer().setListener(hideListener)
                        .start();
            }
        }
        // The pager follows selectedIndex for its own bit 0x8, for a new view model or for a full
        // rebind.
        if ((dirtyFlags & 0xa8L) != 0L) {
            this.viewPager.setCurrentItem(viewModelSelectedIndex);
        }
        if ((dirtyFlags & 0xe6L) != 0L) {
            ScrollTabLayout tabLayout = this.tabLayout;
            // The labeled blocks let a matching tab found in the loop skip the rebuild entirely.
            updateTabs: {
                if (currentState != null) {
                    VfsPath tabPath = currentState.rootFolder;
                    VfsPath currentPath = currentState.file;
                    // same root: only move the indicator if the current path already has a tab
                    if (tabPath.equals(tabLayout.getTag())) {
                        int index;
                        findTab: {
                            if (tabLayout.tabs != null) {
                                for (index = 0; index < tabLayout.tabs.size(); index++) {
                                    // Compares against each tab's tag, which the rebuild below
                                    // sets to the path that tab stands for.
                                    if (currentPath.equals(tabLayout.tabs.get(index).tag)) {
                                        break findTab;
                                    }
                                }
                            }
                            // Reached only when tabs is null or no tab matches.
                            index = -1;
                        }
                        if (index != -1) {
                            tabLayout.setIndicatorItem(index);
                            break updateTabs;
                        }
                    }
                    // Rebuilds when the root differs or the path has no tab yet; the layout's tag
                    // starts null, so the first pass rebuilds.
                    if (tabLayout.tabs != null) {
                        tabLayout.tabs.clear();
                    }
                    tabLayout.container.removeAllViews();
                    tabLayout.setTag(tabPath);
                    ScrollTabLayout.TabItem rootTab = tabLayout.createTab();
                    rootTab.setTitle(BaseApp.getDisplayName(currentState.rootFolder));
                    rootTab.tag = tabPath;
                    tabLayout.addTab(rootTab);
                    // Each segment extends the previous tab's path by one resolve step: if the
                    // segments are "a" and "b" under root R, the tags become R, R resolved with a,
                    // and that resolved with b.
                    List<String> segments = PathUtils.getRelativePaths(tabPath, currentPath);
                    for (String segment : segments) {
                        ScrollTabLayout.TabItem tab = tabLayout.createTab();
                        tab.setTitle(segment);
                        tabPath = tabPath.resolve(segment);
                        tab.tag = tabPath;
                        tabLayout.addTab(tab);
                    }
                    // The root tab sits at index 0, so segments.size() is the index of the last
                    // tab; with two segments the indicator goes to index 2 once layout is done.
                    tabLayout.setIndicatorItemOnGlobalLayout(segments.size());
                }
            }
            // Titles are written only when there is a current state; otherwise the previous title
            // and subtitle stay.
            Toolbar toolbar = this.toolbar;
            if (currentState != null) {
                ToolbarBinding.ToolbarViews titleViews = ToolbarBinding.getToolbarViews(toolbar);
                titleViews.titleView.setText(BaseApp.getDisplayName(currentState.rootFolder));
                Context context = toolbar.getContext();
                // The subtitle is formatted from folderCount first and then fileCount.
                titleViews.subtitleView.setText(context.getString(R.string.toolbar_subtitle, Integer.valueOf(currentState.folderCount), Integer.valueOf(currentState.fileCount)));
            }
        }
        // 0xb6 is 0xb7 without 0x1, so the toolbar menu reacts to selected items but not to
        // changes in the paste paths.
        if ((dirtyFlags & 0xb6L) != 0L) {
            Toolbar toolbar = this.toolbar;
            ToolbarBinding.ToolbarViews titleViews = ToolbarBinding.getToolbarViews(toolbar);
            if (viewModelSelectedItems != null && !viewModelSelectedItems.isEmpty()) {
                toolbar.getMenu().clear();
                // 8 is GONE: the title content is hidden while the selection count is shown as the
                // toolbar title.
                titleViews.contentView.setVisibility(8);
                toolbar.inflateMenu(R.menu.toolbar_action_menu_selection);
                ToolbarBinding.setNavigationProgress(toolbar, MaterialMenuDrawable.IconState.CHECK);
                toolbar.setTitle(toolbar.getContext().getString(R.string.toolbar_selected_title, Integer.valueOf(viewModelSelectedItems.size())));
            } else {
                // Restores the burger icon and the default menu, and shows the title content again
                // (0 is VISIBLE).
                ToolbarBinding.setNavigationProgress(toolbar, MaterialMenuDrawable.IconState.BURGER);
                // The count shown while selecting goes with the selection.
                toolbar.setTitle(null);
                toolbar.getMenu().clear();
                toolbar.inflateMenu(R.menu.toolbar_action_menu);
                titleViews.contentView.setVisibility(0);
            }
        }
    }
}
