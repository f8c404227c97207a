/*
 * Holds the views of an input dialog layout (an input field inside a TextInputLayout, three rows,
 * and a label and a value text) together with the FilterViewModel that a subclass receives through
 * setItem.
 */
package mao.filebrowser.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import com.google.android.material.textfield.TextInputLayout;

import mao.common.widget.FixedMZTextInputEditText;
import mao.filebrowser.ui.search.FilterViewModel;

public abstract class BaseInputDialogBinding extends ViewDataBinding {
  public final FixedMZTextInputEditText inputField;

  public final LinearLayout firstRow;

  public final LinearLayout secondRow;

  public final LinearLayout thirdRow;

  public final TextInputLayout inputLayout;

  public final TextView labelText;

  public final TextView valueText;

  /**
   * Stays null until a subclass assigns it.
   */
  protected FilterViewModel mViewModel;

  protected BaseInputDialogBinding(Object _bindingComponent, View _root,
      FixedMZTextInputEditText inputField, LinearLayout firstRow, LinearLayout secondRow,
      LinearLayout thirdRow, com.google.android.material.textfield.TextInputLayout inputLayout,
      TextView labelText, TextView valueText) {
    // Reserves a single observable slot for one registered model.
    super(_bindingComponent, _root, 1);
    this.inputField = inputField;
    this.firstRow = firstRow;
    this.secondRow = secondRow;
    this.thirdRow = thirdRow;
    this.inputLayout = inputLayout;
    this.labelText = labelText;
    this.valueText = valueText;
  }

  public abstract void setItem(FilterViewModel item);
}
