/*
 * Declares the views and the bound `FileEntry` shared by list-row bindings that show an icon, a
 * name and a size. Subclasses supply the property observing and refresh logic behind `setItem`.
 */
package mao.filebrowser.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import mao.filebrowser.ui.search.FileEntry;

public abstract class FileItemBinding extends ViewDataBinding {

    public final TextView nameView;
    public final ImageView iconView;
    public final TextView sizeView;
    protected FileEntry item;

protected FileItemBinding(Object _bindingComponent, View _root, ImageView iconView
, TextView nameView
, TextView sizeView
) {
    // Reserves one observable slot, which subclasses use for the entry.
    super(_bindingComponent, _root, 1);
            this.iconView = iconView;
            this.nameView = nameView;
            this.sizeView = sizeView;
}
    /**
     * Implementations store the entry, observe it in slot 0 and schedule a rebind.
     */
    public abstract void setItem(FileEntry Item);

}
