/*
 * Abstract binding for a server-connection form. The constructor stores each view it is handed in
 * a public final field, and mViewModel holds the ConnectionViewModel that a subclass's
 * setViewModel installs and binds. The 1 passed to the superclass reserves one observable slot for
 * that model.
 */
package mao.filebrowser.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputLayout;

import mao.common.widget.FixedMZTextInputEditText;
import mao.filebrowser.ui.search.ConnectionViewModel;

public abstract class ServerEditBinding extends ViewDataBinding {
  public final Button chooserButton;

  /**
   * ServerEditBindingImpl ties this box to the model's compressed flag, and sftpCheckBox to
   * hasPrivateKey.
   */
  public final CheckBox keyCheckBox;

  public final FixedMZTextInputEditText usernameInput;

  public final FixedMZTextInputEditText displayNameInput;

  public final FixedMZTextInputEditText keyPathInput;

  public final FixedMZTextInputEditText addressInput;

  public final FixedMZTextInputEditText uriInput;

  public final FixedMZTextInputEditText portInput;

  /**
   * Shown only when the model has both sftp and hasPrivateKey set.
   */
  public final LinearLayout sftpOptionsLayout;

  public final TextInputLayout keyPathLayout;

  public final TextInputLayout displayNameLayout;

  public final TextInputLayout addressLayout;

  public final TextInputLayout usernameLayout;

  public final TextInputLayout portLayout;

  public final TextInputLayout passwordLayout;

  public final CheckBox sftpCheckBox;

  /**
   * Starts null; ServerEditBindingImpl reads it on each pass, so the form shows empty values until
   * a model is set.
   */
  protected ConnectionViewModel mViewModel;

  /**
   * Views arrive by position, and six inputs share FixedMZTextInputEditText while six layouts
   * share TextInputLayout, so swapping two arguments of the same type still compiles but wires the
   * wrong view to a field.
   */
  protected ServerEditBinding(Object _bindingComponent, View _root,
      Button chooserButton, CheckBox keyCheckBox, FixedMZTextInputEditText usernameInput,
      FixedMZTextInputEditText displayNameInput, FixedMZTextInputEditText keyPathInput,
      FixedMZTextInputEditText addressInput, FixedMZTextInputEditText uriInput,
      FixedMZTextInputEditText portInput, LinearLayout sftpOptionsLayout,
      TextInputLayout keyPathLayout, TextInputLayout displayNameLayout,
      TextInputLayout addressLayout, TextInputLayout usernameLayout, TextInputLayout portLayout,
      TextInputLayout passwordLayout, CheckBox sftpCheckBox) {
    super(_bindingComponent, _root, 1);
    this.chooserButton = chooserButton;
    this.keyCheckBox = keyCheckBox;
    this.usernameInput = usernameInput;
    this.displayNameInput = displayNameInput;
    this.keyPathInput = keyPathInput;
    this.addressInput = addressInput;
    this.uriInput = uriInput;
    this.portInput = portInput;
    this.sftpOptionsLayout = sftpOptionsLayout;
    this.keyPathLayout = keyPathLayout;
    this.displayNameLayout = displayNameLayout;
    this.addressLayout = addressLayout;
    this.usernameLayout = usernameLayout;
    this.portLayout = portLayout;
    this.passwordLayout = passwordLayout;
    this.sftpCheckBox = sftpCheckBox;
  }

  public abstract void setViewModel(ConnectionViewModel viewModel);
}
