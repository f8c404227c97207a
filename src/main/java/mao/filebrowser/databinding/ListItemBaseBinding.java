/*
 * Exposes the four views of a plain list row (an overflow button, an icon, a title and a subtitle)
 * for a concrete layout binding to fill; unlike ActionItemBaseBinding it holds no model.
 */
package mao.filebrowser.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class ListItemBaseBinding extends ViewDataBinding {
    // field views
    public final ImageButton overflowButton;

    public final ImageView iconView;

    public final TextView titleView;

    public final TextView subtitleView;

    protected ListItemBaseBinding(final Object bindingComponent, final View root, final ImageButton overflowButton, final ImageView iconView, final TextView titleView, final TextView subtitleView) {
        // The 1 is the number of observed-object slots; ListItemBinding only ever checks slot 0.
        super(bindingComponent, root, 1);
        // initialize fields
        this.overflowButton = overflowButton;
        this.iconView = iconView;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
    }
}
