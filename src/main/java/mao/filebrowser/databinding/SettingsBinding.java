/*
 * Holds the views of a settings form as public final fields, each assigned once by the
 * constructor, and keeps the bound PermissionOptions in mViewModel. setViewModel is abstract, so
 * how the model reaches the twelve check boxes, the path field and the summary text is left to a
 * subclass. The 1 passed to the superclass reserves one observable slot for that model.
 */
package mao.filebrowser.databinding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import mao.filebrowser.ui.search.PermissionOptions;

public abstract class SettingsBinding extends ViewDataBinding {
  public final CheckBox showHiddenCheckBox;

  public final CheckBox sortAscCheckBox;

  public final CheckBox sortDescCheckBox;

  public final CheckBox foldersFirstCheckBox;

  public final CheckBox confirmDeleteCheckBox;

  public final CheckBox keepOpenCheckBox;

  public final CheckBox followLinksCheckBox;

  public final CheckBox wrapTextCheckBox;

  public final CheckBox showSizeCheckBox;

  public final CheckBox showDateCheckBox;

  public final CheckBox useDarkCheckBox;

  public final CheckBox compactCheckBox;

  public final EditText pathEditText;

  public final TextView summaryTextView;

  /**
   * Starts null; nothing in this class assigns it.
   */
  protected PermissionOptions mViewModel;

  /**
   * Arguments are positional and twelve of them share the CheckBox type, so reordering them still
   * compiles but attaches the wrong box to a field.
   */
  protected SettingsBinding(Object _bindingComponent, View _root,
      CheckBox showHiddenCheckBox, CheckBox sortAscCheckBox, CheckBox sortDescCheckBox,
      CheckBox foldersFirstCheckBox, CheckBox confirmDeleteCheckBox, CheckBox keepOpenCheckBox,
      CheckBox followLinksCheckBox, CheckBox wrapTextCheckBox, CheckBox showSizeCheckBox,
      CheckBox showDateCheckBox, CheckBox useDarkCheckBox, CheckBox compactCheckBox,
      EditText pathEditText, TextView summaryTextView) {
    super(_bindingComponent, _root, 1);
    this.showHiddenCheckBox = showHiddenCheckBox;
    this.sortAscCheckBox = sortAscCheckBox;
    this.sortDescCheckBox = sortDescCheckBox;
    this.foldersFirstCheckBox = foldersFirstCheckBox;
    this.confirmDeleteCheckBox = confirmDeleteCheckBox;
    this.keepOpenCheckBox = keepOpenCheckBox;
    this.followLinksCheckBox = followLinksCheckBox;
    this.wrapTextCheckBox = wrapTextCheckBox;
    this.showSizeCheckBox = showSizeCheckBox;
    this.showDateCheckBox = showDateCheckBox;
    this.useDarkCheckBox = useDarkCheckBox;
    this.compactCheckBox = compactCheckBox;
    this.pathEditText = pathEditText;
    this.summaryTextView = summaryTextView;
  }

  public abstract void setViewModel(PermissionOptions viewModel);
}
