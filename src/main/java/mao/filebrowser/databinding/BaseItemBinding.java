/*
 * Holds the icon and title views of a file row and the FileItem that the concrete binding receives
 * through setItem.
 */
package mao.filebrowser.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import mao.filebrowser.ui.chooser.FileItem;

public abstract class BaseItemBinding extends ViewDataBinding {
  public final ImageView iconView;

  public final TextView titleText;

  /**
   * Assigned through setItem; ItemBindingImpl reads it on each rebind.
   */
  protected FileItem mViewModel;

  protected BaseItemBinding(Object _bindingComponent, View _root,
      ImageView iconView, TextView titleText) {
    // One observable slot is reserved for the item.
    super(_bindingComponent, _root, 1);
    this.iconView = iconView;
    this.titleText = titleText;
  }

  public abstract void setItem(FileItem item);
}
