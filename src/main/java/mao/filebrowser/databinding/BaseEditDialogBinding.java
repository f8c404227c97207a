/*
 * Holds the views of the edit dialog layout (an input field, four rows and the texts for the
 * changed, charset and read-only values) along with the EncodingViewModel given through setItem.
 * EditDialogBindingImpl fills these fields from its mapped views and writes the model's values
 * into them.
 */
package mao.filebrowser.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import mao.common.widget.FixedMZTextInputEditText;
import mao.filebrowser.ui.search.EncodingViewModel;

public abstract class BaseEditDialogBinding extends ViewDataBinding {
  public final FixedMZTextInputEditText inputField;

  public final LinearLayout changedRow;

  public final LinearLayout charsetRow;

  public final LinearLayout defaultPasswordRow;

  public final LinearLayout readonlyRow;

  public final TextView changedValue;

  public final TextView charsetValue;

  public final TextView readonlyValue;

  /**
   * Named mViewModel but assigned through setItem. The concrete binding reads it on every rebind
   * and from its two text watchers.
   */
  protected EncodingViewModel mViewModel;

  protected BaseEditDialogBinding(Object _bindingComponent, View _root,
      FixedMZTextInputEditText inputField, LinearLayout changedRow, LinearLayout charsetRow,
      LinearLayout defaultPasswordRow, LinearLayout readonlyRow, TextView changedValue,
      TextView charsetValue, TextView readonlyValue) {
    // Reserves one observable slot; the concrete binding registers the item itself into it.
    super(_bindingComponent, _root, 1);
    this.inputField = inputField;
    this.changedRow = changedRow;
    this.charsetRow = charsetRow;
    this.defaultPasswordRow = defaultPasswordRow;
    this.readonlyRow = readonlyRow;
    this.changedValue = changedValue;
    this.charsetValue = charsetValue;
    this.readonlyValue = readonlyValue;
  }

  public abstract void setItem(EncodingViewModel item);
}
