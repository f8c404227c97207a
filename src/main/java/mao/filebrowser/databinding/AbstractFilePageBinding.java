/*
 * Base for a data binding over a file page made of a swipe-to-refresh layout, a fast-scrolling
 * recycler view and an empty-state text, whose list view model a subclass such as FilePageBinding
 * supplies through setViewModel.
 */
package mao.filebrowser.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import mao.fastscroll.FastScrollRecyclerView;
import mao.filebrowser.ui.search.FileListViewModel;

public abstract class AbstractFilePageBinding extends ViewDataBinding {
    protected FileListViewModel viewModel;
    public final SwipeRefreshLayout refreshLayout;
    public final FastScrollRecyclerView recyclerView;
    public final TextView emptyText;

    protected AbstractFilePageBinding(Object bindingComponent, View root, SwipeRefreshLayout refreshLayout, FastScrollRecyclerView recyclerView, TextView emptyText) {
        // One observable slot is reserved; FilePageBinding registers the view model in slot 0.
        super(bindingComponent, root, 1);
        this.refreshLayout = refreshLayout;
        this.recyclerView = recyclerView;
        this.emptyText = emptyText;
    }
    public abstract void setViewModel(FileListViewModel viewModel);
}
