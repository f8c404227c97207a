/*
 * Declares the views of an editor header layout and a protected TreeNode slot, leaving setHeader
 * to subclasses that bind the node into those views.
 */
package mao.filebrowser.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import mao.filebrowser.plugin.editor.tree.TreeNode;

public abstract class EditorHeaderBinding extends ViewDataBinding {

    public final ImageView iconView;
    public final ImageView closeView;
    public final TextView titleView;
    protected TreeNode data;

    protected EditorHeaderBinding(Object _bindingComponent, View _root, ImageView iconView
        , ImageView closeView
        , TextView titleView
    ) {
        // The 1 is the count of observable slots this binding can register with
        // updateRegistration.
        super(_bindingComponent, _root, 1);
        this.iconView = iconView;
        this.closeView = closeView;
        this.titleView = titleView;
    }

    public abstract void setHeader(TreeNode Header);

}
