/*
 * Declares the views and the bound `FileEntry` for detailed list rows that add a detail line to
 * the icon, name and size.
 */
package mao.filebrowser.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import mao.filebrowser.ui.search.FileEntry;

public abstract class FileItemDetailBinding extends ViewDataBinding {

    public final TextView nameView;
    public final TextView detailView;
    public final ImageView iconView;
    public final TextView sizeView;
    protected FileEntry item;

protected FileItemDetailBinding(Object _bindingComponent, View _root, ImageView iconView
, TextView nameView
, TextView detailView
, TextView sizeView
) {
    // One observable slot is reserved, and subclasses fill it with the entry passed to `setItem`.
    super(_bindingComponent, _root, 1);
            this.iconView = iconView;
            this.nameView = nameView;
            this.detailView = detailView;
            this.sizeView = sizeView;
}
    /**
     * Implementations keep the entry in `item`, observe it and request a rebind, so every view
     * refreshes.
     */
    public abstract void setItem(FileEntry Item);

}
