/*
 * Base binding for a shortcut row that holds its action button, icon, title and subtitle views and
 * the bound FileItem; a concrete subclass supplies setItem and the rebinding that fills these
 * views.
 */
package mao.filebrowser.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import mao.filebrowser.ui.location.item.FileItem;

public abstract class ShortcutItemBinding extends ViewDataBinding {
    protected ShortcutItemBinding(Object bindingComponent, View root
        , ImageButton actionButton
        , ImageView iconView
        , TextView titleView
        , TextView subtitleView
    ) {
        // The 1 is the count of observed local fields, matching the single local id 0 the subclass
        // uses for the item.
        super(bindingComponent, root, 1);
        this.actionButton = actionButton;
        this.iconView = iconView;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
    }

    public final ImageButton actionButton;

    public final ImageView iconView;

    public final TextView titleView;

    public final TextView subtitleView;

    protected FileItem item;

    public abstract void setItem(FileItem item);
}
