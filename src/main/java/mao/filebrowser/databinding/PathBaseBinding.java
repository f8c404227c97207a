/*
 * Holds the views of a path entry (a root layout plus name and path text views) and the TitleModel
 * they show; a subclass implements setItem to store the model and schedule a rebind.
 */
package mao.filebrowser.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import mao.filebrowser.ui.search.TitleModel;

public abstract class PathBaseBinding extends ViewDataBinding {
    // field views
    public final TextView nameText;

    public final TextView pathText;

    protected PathBaseBinding(final Object bindingComponent, final View root, final LinearLayout rootLayout, final TextView nameText, final TextView pathText) {
        // Reserves one observed-object slot, which PathItemBinding fills with its TitleModel.
        super(bindingComponent, root, 1);
        // initialize fields
        this.rootLayout = rootLayout;
        this.nameText = nameText;
        this.pathText = pathText;
    }

    // variables
    protected TitleModel item;
    public final LinearLayout rootLayout;

    public abstract void setItem(final TitleModel model);
}
