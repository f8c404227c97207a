/*
 * Holds the four views of a bookmark row (an overflow button, an icon and two text lines) and the
 * BookmarkItem they show. A concrete subclass fills these from the inflated layout and implements
 * setItem to store the item and schedule a rebind.
 */
package mao.filebrowser.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import mao.filebrowser.ui.location.item.BookmarkItem;

public abstract class ActionItemBaseBinding extends ViewDataBinding {
    // field views
    public final ImageButton overflowButton;

    public final ImageView iconView;

    public final TextView titleView;

    public final TextView subtitleView;

    protected ActionItemBaseBinding(final Object bindingComponent, final View root, final ImageButton overflowButton, final ImageView iconView, final TextView titleView, final TextView subtitleView) {
        // The 1 reserves a single observed-object slot, which ActionItemBinding fills with its
        // item in slot 0.
        super(bindingComponent, root, 1);
        // initialize fields
        this.overflowButton = overflowButton;
        this.iconView = iconView;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
    }

    // variables
    protected BookmarkItem item;

    public abstract void setItem(final BookmarkItem model);
}
