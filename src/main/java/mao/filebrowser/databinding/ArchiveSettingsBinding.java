/*
 * Declares the data binding for the archive settings screen. It has final fields for the name and
 * path edits, the password container and layout, the select-path button and the type, algorithm
 * and level spinners, plus the ArchiveViewModel held in mViewModel. ArchiveSettingsBindingImpl
 * supplies the views in its constructor and implements setViewModel and the binding logic.
 */
package mao.filebrowser.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputLayout;

import mao.common.widget.FixedMZTextInputEditText;
import mao.filebrowser.ui.search.ArchiveViewModel;

public abstract class ArchiveSettingsBinding extends ViewDataBinding {
  public final LinearLayout passwordContainer;

  public final FixedMZTextInputEditText nameEdit;

  public final Button selectPathButton;

  public final FixedMZTextInputEditText pathEdit;

  public final TextInputLayout passwordLayout;

  public final AppCompatSpinner algorithmSpinner;

  public final AppCompatSpinner levelSpinner;

  public final AppCompatSpinner typeSpinner;

  protected ArchiveViewModel mViewModel;

  protected ArchiveSettingsBinding(Object _bindingComponent, View _root,
      Button selectPathButton, FixedMZTextInputEditText nameEdit, FixedMZTextInputEditText pathEdit,
      LinearLayout passwordContainer, AppCompatSpinner typeSpinner,
      AppCompatSpinner algorithmSpinner, AppCompatSpinner levelSpinner,
      TextInputLayout passwordLayout) {
    // 4 is the number of local observable fields this binding tracks; the subclass registers them
    // as ids 0 to 3.
    super(_bindingComponent, _root, 4);
    this.selectPathButton = selectPathButton;
    this.nameEdit = nameEdit;
    this.pathEdit = pathEdit;
    this.passwordContainer = passwordContainer;
    this.typeSpinner = typeSpinner;
    this.algorithmSpinner = algorithmSpinner;
    this.levelSpinner = levelSpinner;
    this.passwordLayout = passwordLayout;
  }

  public abstract void setViewModel(ArchiveViewModel viewModel);
}
