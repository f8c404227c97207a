/*
 * Base binding for a search result row that holds four text views and the bound PropertiesJob; a
 * concrete subclass supplies setItem and decides how the job fills the views.
 */
package mao.filebrowser.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import mao.filebrowser.operations.item.PropertiesJob;

public abstract class SearchItemBinding extends ViewDataBinding {
    protected SearchItemBinding(Object bindingComponent, View root
        , TextView titleView
        , TextView subtitleView
        , TextView detailView
        , TextView statusView
    ) {
        // The 1 is the count of observed local fields that the subclass may register.
        super(bindingComponent, root, 1);
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.detailView = detailView;
        this.statusView = statusView;
    }

    public final TextView titleView;

    public final TextView subtitleView;

    public final TextView detailView;

    public abstract void setItem(PropertiesJob item);
    public final TextView statusView;

    protected PropertiesJob item;
}
