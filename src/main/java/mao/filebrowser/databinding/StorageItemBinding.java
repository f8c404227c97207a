/*
 * Base binding for a storage row that holds a text view used as the action button, an icon, a
 * NumberProgressBar, title and subtitle views, and the bound StorageItem; a concrete subclass
 * supplies setItem and the rebinding.
 */
package mao.filebrowser.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.daimajia.numberprogressbar.NumberProgressBar;

import mao.filebrowser.ui.location.item.StorageItem;

public abstract class StorageItemBinding extends ViewDataBinding {
    protected StorageItemBinding(Object bindingComponent, View root
        , TextView actionButton
        , ImageView iconView
        , NumberProgressBar progressBar
        , TextView titleView
        , TextView subtitleView
    ) {
        // The 1 is the count of observed local fields, matching the single local id 0 the subclass
        // uses for the item.
        super(bindingComponent, root, 1);
        this.actionButton = actionButton;
        this.iconView = iconView;
        this.progressBar = progressBar;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
    }

    public final TextView actionButton;

    public final ImageView iconView;

    public final NumberProgressBar progressBar;

    public final TextView titleView;

    public final TextView subtitleView;

    protected StorageItem item;

    public abstract void setItem(StorageItem item);
}
