/*
 * Holds the views of a browsing list screen: a toolbar with titles and a search field, a
 * refreshable fast-scroll list, an empty-state panel and a status line. It also holds the
 * `ChooserViewModel` they are bound to. Subclasses implement `setPresenter` to store and bind that
 * model.
 */
package mao.filebrowser.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import mao.fastscroll.FastScrollRecyclerView;
import mao.filebrowser.ui.chooser.ChooserViewModel;

public abstract class FileListBinding extends ViewDataBinding {

    public final LinearLayout toolbarContainer;
    public final FastScrollRecyclerView recyclerView;
    public final EditText searchInput;
    public final TextView subtitleView;
    public final TextView titleView;
    public final RelativeLayout emptyContainer;
    public final SwipeRefreshLayout refreshLayout;
    public final TextView emptyText;
    public final TextView statusText;
    protected ChooserViewModel presenter;

protected FileListBinding(Object _bindingComponent, View _root, EditText searchInput
, TextView titleView
, TextView subtitleView
, LinearLayout toolbarContainer
, SwipeRefreshLayout refreshLayout
, RelativeLayout emptyContainer
, FastScrollRecyclerView recyclerView
, TextView emptyText
, TextView statusText
) {
    // Reserves five observable slots, so a subclass can track up to five observable sources behind
    // `presenter` through `updateRegistration`.
    super(_bindingComponent, _root, 5);
            this.searchInput = searchInput;
            this.titleView = titleView;
            this.subtitleView = subtitleView;
            this.toolbarContainer = toolbarContainer;
            this.refreshLayout = refreshLayout;
            this.emptyContainer = emptyContainer;
            this.recyclerView = recyclerView;
            this.emptyText = emptyText;
            this.statusText = statusText;
}
    /**
     * Implementations store the model in `presenter` and refresh the views that depend on it.
     */
    public abstract void setPresenter(ChooserViewModel Presenter);

}
