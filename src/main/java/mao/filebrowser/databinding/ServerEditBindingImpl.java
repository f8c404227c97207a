/*
 * Keeps a server-edit form and a ConnectionViewModel in sync in both directions. From model to
 * view, change notices arrive through slot 0 in onFieldChange, and onChangeViewModel turns each
 * field id into one bit of mDirtyFlags. executeBindings then re-reads only the model fields whose
 * bits are set and writes them to the inputs, check boxes, hint and visibilities. From view to
 * model, the InverseBindingListener fields are attached during a full pass. They copy edited text
 * or check state back into the model and notify, which feeds the same bit path. All flag reads and
 * writes happen under the object lock.
 */
package mao.filebrowser.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ScrollView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;

import mao.filebrowser.R;
import mao.filebrowser.ui.BaseApp;
import mao.filebrowser.ui.search.ConnectionViewModel;

public final class ServerEditBindingImpl extends ServerEditBinding  {

  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Views found by resource id instead of by binding tag, mapped to slots 13 to 16 of the array
   * mapBindings fills; the constructor casts these slots to the layouts and the chooser button.
   */
  private static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.tl_username, 13);
    sViewsWithIds.put(R.id.tl_display_name, 14);
    sViewsWithIds.put(R.id.tl_key_path, 15);
    sViewsWithIds.put(R.id.btn_chooser_key, 16);
  }
  /**
   * Root view at slot 0, kept only so its tag can be cleared.
   */
  private final ScrollView scrollView;
  /**
   * Writes the check box state back to compressed and notifies 52, which onChangeViewModel maps to
   * bit 0x40. The inequality test stops that rebind from writing the same value back again.
   */
  private InverseBindingListener keyCheckBoxListener = new InverseBindingListener() {
    @Override
    public void onChange() {
      // Inverse of viewModel.compressed
      boolean isEnabledKeyViewModel = keyCheckBox.isChecked();
      // viewModel != null
      boolean viewModelJavaLangObjectNull = false;
      // viewModel
      ConnectionViewModel viewModel = mViewModel;

      viewModelJavaLangObjectNull = (viewModel) != (null);
      if (viewModelJavaLangObjectNull && viewModel.compressed != isEnabledKeyViewModel) {
        viewModel.compressed = isEnabledKeyViewModel;
        viewModel.notifyPropertyChanged(52);
      }
    }
  };
  /**
   * Copies the username field into the model. The equals test skips unchanged text, so when
   * executeBindings writes username into the field and the watcher fires, no second notice (61,
   * bit 0x20) follows.
   */
  private InverseBindingListener usernameandroidTextAttrChanged = new InverseBindingListener() {
    @Override
    public void onChange() {
      // Inverse of viewModel.username
      String userNameViewModel = TextViewBindingAdapter.getTextString(usernameInput);
      // viewModel != null
      boolean viewModelJavaLangObjectNull = false;
      // viewModel.username != userNameViewModel
      boolean viewModelUserNameJavaLangObjectNullUserNameViewModel = false;
      // viewModel
      ConnectionViewModel viewModel = mViewModel;

      viewModelJavaLangObjectNull = (viewModel) != (null);
      if (viewModelJavaLangObjectNull) {
        viewModelUserNameJavaLangObjectNullUserNameViewModel = !(userNameViewModel).equals(viewModel.username);
        if (viewModelUserNameJavaLangObjectNullUserNameViewModel) {
          viewModel.username = userNameViewModel;
          viewModel.notifyPropertyChanged(61);
        }
      }
    }
  };
  /**
   * Copies displayNameInput's text into the model's passphrase and notifies 48, which sets bit
   * 0x100, the bit that writes passphrase back into this same field.
   */
  private InverseBindingListener displayNameandroidTextAttrChanged = new InverseBindingListener() {
    @Override
    public void onChange() {
      // Inverse of viewModel.passphrase
      String displayNameViewModel = TextViewBindingAdapter.getTextString(displayNameInput);
      // viewModel != null
      boolean viewModelJavaLangObjectNull = false;
      // viewModel.passphrase != displayNameViewModel
      boolean viewModelDisplayNameJavaLangObjectNullDisplayNameViewModel = false;
      // viewModel
      ConnectionViewModel viewModel = mViewModel;

      viewModelJavaLangObjectNull = (viewModel) != (null);
      if (viewModelJavaLangObjectNull) {
        viewModelDisplayNameJavaLangObjectNullDisplayNameViewModel = !(displayNameViewModel).equals(viewModel.passphrase);
        if (viewModelDisplayNameJavaLangObjectNullDisplayNameViewModel) {
          viewModel.passphrase = displayNameViewModel;
          viewModel.notifyPropertyChanged(48);
        }
      }
    }
  };
  /**
   * Any rebind of this field depends on what setPrivateKey does; field id 87 sets bit 0x80, which
   * is the bit executeBindings uses to re-read privateKey into keyPathInput.
   */
  private InverseBindingListener keyPathandroidTextAttrChanged = new InverseBindingListener() {
    @Override
    public void onChange() {
      // Inverse of viewModel.privateKey
      String keyPathViewModel = TextViewBindingAdapter.getTextString(keyPathInput);
      // viewModel != null
      boolean viewModelJavaLangObjectNull = false;
      // viewModel
      ConnectionViewModel viewModel = mViewModel;

      viewModelJavaLangObjectNull = (viewModel) != (null);
      if (viewModelJavaLangObjectNull) {
        // This has no equality check and no notifyPropertyChanged. The text goes straight to
        // setPrivateKey.
        viewModel.setPrivateKey(((String) (keyPathViewModel)));
      }
    }
  };
  /**
   * Copies addressInput's text into the model's password; notice 17 maps to bit 0x10, which
   * re-reads password into addressInput.
   */
  private InverseBindingListener addressandroidTextAttrChanged = new InverseBindingListener() {
    @Override
    public void onChange() {
      // Inverse of viewModel.password
      String addressViewModel = TextViewBindingAdapter.getTextString(addressInput);
      // viewModel != null
      boolean viewModelJavaLangObjectNull = false;
      // viewModel.password != addressViewModel
      boolean viewModelAddressJavaLangObjectNullAddressViewModel = false;
      // viewModel
      ConnectionViewModel viewModel = mViewModel;

      viewModelJavaLangObjectNull = (viewModel) != (null);
      if (viewModelJavaLangObjectNull) {
        viewModelAddressJavaLangObjectNullAddressViewModel = !(addressViewModel).equals(viewModel.password);
        if (viewModelAddressJavaLangObjectNullAddressViewModel) {
          viewModel.password = addressViewModel;
          viewModel.notifyPropertyChanged(17);
        }
      }
    }
  };
  /**
   * A rebind of this field comes through field id 84 and bit 0x2, which executeBindings uses to
   * write uri back into uriInput.
   */
  private InverseBindingListener uriandroidTextAttrChanged = new InverseBindingListener() {
    @Override
    public void onChange() {
      // Inverse of viewModel.uri
      String uriViewModel = TextViewBindingAdapter.getTextString(uriInput);
      // viewModel != null
      boolean viewModelJavaLangObjectNull = false;
      // viewModel
      ConnectionViewModel viewModel = mViewModel;

      viewModelJavaLangObjectNull = (viewModel) != (null);
      if (viewModelJavaLangObjectNull) {
        // As with privateKey, the text goes straight to setUri without a comparison.
        viewModel.setUri(((String) (uriViewModel)));
      }
    }
  };
  /**
   * Copies portInput's text into the model's path; notice 93 maps to bit 0x4, which writes path
   * back into portInput.
   */
  private InverseBindingListener portandroidTextAttrChanged = new InverseBindingListener() {
    @Override
    public void onChange() {
      // Inverse of viewModel.path
      String portViewModel = TextViewBindingAdapter.getTextString(portInput);
      // viewModel != null
      boolean viewModelJavaLangObjectNull = false;
      // viewModel.path != portViewModel
      boolean viewModelPortJavaLangObjectNullPortViewModel = false;
      // viewModel
      ConnectionViewModel viewModel = mViewModel;

      viewModelJavaLangObjectNull = (viewModel) != (null);
      if (viewModelJavaLangObjectNull) {
        viewModelPortJavaLangObjectNullPortViewModel = !(portViewModel).equals(viewModel.path);
        if (viewModelPortJavaLangObjectNullPortViewModel) {
          viewModel.path = portViewModel;
          viewModel.notifyPropertyChanged(93);
        }
      }
    }
  };
  /**
   * Copies the sftp check box into hasPrivateKey and notifies 6 (bit 0x8). That bit re-runs each
   * visibility that depends on hasPrivateKey. For example, checking it while sftp is true hides
   * usernameLayout and shows sftpOptionsLayout and displayNameLayout.
   */
  private InverseBindingListener sftpCheckBoxListener = new InverseBindingListener() {
    @Override
    public void onChange() {
      // Inverse of viewModel.hasPrivateKey
      boolean sftpViewModel = sftpCheckBox.isChecked();
      // viewModel != null
      boolean viewModelJavaLangObjectNull = false;
      // viewModel.hasPrivateKey != sftpViewModel
      boolean viewModelSftpBoolsftpViewModel = false;
      // viewModel
      ConnectionViewModel viewModel = mViewModel;

      viewModelJavaLangObjectNull = (viewModel) != (null);
      if (viewModelJavaLangObjectNull) {
        viewModelSftpBoolsftpViewModel = (sftpViewModel) != (viewModel.hasPrivateKey);
        if (viewModelSftpBoolsftpViewModel) {
          viewModel.hasPrivateKey = sftpViewModel;
          viewModel.notifyPropertyChanged(6);
        }
      }
    }
  };

  /**
   * Bits 0x1 to 0x100 mark model fields that changed, with 0x1 also meaning the whole model; 0x200
   * forces a full pass that also attaches the listeners. Starting at -1 keeps hasPendingBindings
   * true until the constructor's invalidateAll runs.
   */
  private long mDirtyFlags = -1L;

  public ServerEditBindingImpl(DataBindingComponent bindingComponent, View root) {
    // mapBindings fills 17 slots: slots 13 to 16 come through sViewsWithIds and the rest through
    // binding tags.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
  }
  private ServerEditBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root
        , (android.widget.Button) bindings[16]
        , (android.widget.CheckBox) bindings[7]
        , (mao.common.widget.FixedMZTextInputEditText) bindings[6]
        , (mao.common.widget.FixedMZTextInputEditText) bindings[12]
        , (mao.common.widget.FixedMZTextInputEditText) bindings[10]
        , (mao.common.widget.FixedMZTextInputEditText) bindings[5]
        , (mao.common.widget.FixedMZTextInputEditText) bindings[2]
        , (mao.common.widget.FixedMZTextInputEditText) bindings[3]
        , (android.widget.LinearLayout) bindings[9]
        , (com.google.android.material.textfield.TextInputLayout) bindings[14]
        , (com.google.android.material.textfield.TextInputLayout) bindings[11]
        , (com.google.android.material.textfield.TextInputLayout) bindings[15]
        , (com.google.android.material.textfield.TextInputLayout) bindings[4]
        , (com.google.android.material.textfield.TextInputLayout) bindings[1]
        , (com.google.android.material.textfield.TextInputLayout) bindings[13]
        , (android.widget.CheckBox) bindings[8]
        );
    // Clears the binding tags of the views located by tag, now that they are held in fields.
    this.keyCheckBox.setTag(null);
    this.usernameInput.setTag(null);
    this.displayNameInput.setTag(null);
    this.keyPathInput.setTag(null);
    this.addressInput.setTag(null);
    this.uriInput.setTag(null);
    this.portInput.setTag(null);
    this.sftpOptionsLayout.setTag(null);
    this.scrollView = (ScrollView) bindings[0];
    this.scrollView.setTag(null);
    this.displayNameLayout.setTag(null);
    this.usernameLayout.setTag(null);
    this.portLayout.setTag(null);
    this.sftpCheckBox.setTag(null);
    setRootTag(root);
    // Runs after every field is assigned, because the rebind it requests reads these views; the
    // 0x200 it sets makes the first executeBindings attach the listeners and write every field.
    invalidateAll();
  }

  @Override
  public final void invalidateAll() {
    synchronized(this) {
        // Assigns instead of ORing, because 0x200 is part of every mask in executeBindings, so any
        // pending bits would add nothing to a full pass.
        mDirtyFlags = 0x200L;
    }
    requestRebind();
  }

  @Override
  public final boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public final void setViewModel(ConnectionViewModel ViewModel) {
    // Slot 0 routes change notices from this model to onFieldChange(0, model, fieldId).
    this.updateRegistration(0, ViewModel);
    this.mViewModel = ViewModel;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    // Notifies 38 to listeners of this binding itself, which is separate from the model notices
    // handled in onFieldChange.
    notifyPropertyChanged(38);
    super.requestRebind();
  }

  @Override
  protected final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        return onChangeViewModel(fieldId);
    }
    return false;
  }
  /**
   * Each field id the model reports maps to one bit, for example 93 to 0x4. Returning true makes
   * the library schedule a rebind, while an unlisted id returns false and changes nothing. Id 0
   * sets 0x1, the same bit setViewModel uses, so every model field is re-read.
   */
  private boolean onChangeViewModel(int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
        mDirtyFlags |= 0x1L;
      }
      return true;
    }
    else if (fieldId == 84) {
      synchronized(this) {
        mDirtyFlags |= 0x2L;
      }
      return true;
    }
    else if (fieldId == 93) {
      synchronized(this) {
        mDirtyFlags |= 0x4L;
      }
      return true;
    }
    else if (fieldId == 6) {
      synchronized(this) {
        mDirtyFlags |= 0x8L;
      }
      return true;
    }
    else if (fieldId == 17) {
      synchronized(this) {
        mDirtyFlags |= 0x10L;
      }
      return true;
    }
    else if (fieldId == 61) {
      synchronized(this) {
        mDirtyFlags |= 0x20L;
      }
      return true;
    }
    else if (fieldId == 52) {
      synchronized(this) {
        mDirtyFlags |= 0x40L;
      }
      return true;
    }
    else if (fieldId == 87) {
      synchronized(this) {
        mDirtyFlags |= 0x80L;
      }
      return true;
    }
    else if (fieldId == 48) {
      synchronized(this) {
        mDirtyFlags |= 0x100L;
      }
      return true;
    }
    return false;
  }

  @Override
  public final void executeBindings() {
    long dirtyFlags = 0;
    // Takes a snapshot and clears it under the lock, so a notice that lands during this pass sets
    // fresh bits and gets its own rebind instead of being lost.
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    // viewModel
    ConnectionViewModel viewModel = mViewModel;
    // These defaults stand when the model is null: empty texts, unchecked boxes, a null hint,
    // usernameLayout visible, sftpOptionsLayout hidden and, on a full pass, both check boxes gone.
    boolean enabledKey = false;
    CharSequence keyPath = null;
    CharSequence displayName = null;
    CharSequence uri = null;
    java.lang.String title = null;
    CharSequence port = null;
    boolean sftp = false;
    boolean sftpProtocol = false;
    int usernameLayoutVisibility = 0;
    int checkBoxVisibility = 0;
    CharSequence userName = null;
    CharSequence address = null;

    // 0x3ff covers every bit onChangeViewModel or invalidateAll can set. Each inner test adds 0x1
    // and 0x200 to a field's own bit, so a model swap or a full pass re-reads that field too.
    if ((dirtyFlags & 0x3ffL) != 0) {

      if ((dirtyFlags & 0x241L) != 0) {

          if (viewModel != null) {
            // read viewModel.compressed
            enabledKey = viewModel.compressed;
          }
      }
      if ((dirtyFlags & 0x281L) != 0) {

          if (viewModel != null) {
            // read viewModel.privateKey
            keyPath = viewModel.privateKey;
          }
      }
      if ((dirtyFlags & 0x301L) != 0) {

          if (viewModel != null) {
            // read viewModel.passphrase
            displayName = viewModel.passphrase;
          }
      }
      if ((dirtyFlags & 0x203L) != 0) {

          if (viewModel != null) {
            // read viewModel.uri
            uri = viewModel.uri;
          }
      }
      // viewModel.sftp has no bit of its own, so the hint follows it only when the whole model is
      // replaced or invalidated.
      if ((dirtyFlags & 0x201L) != 0) {

          if (viewModel != null) {
            // read viewModel.sftp ? @string/uri_address_sftp : @string/uri_address
            title = viewModel.sftp ? (BaseApp.getAppResources().getString(R.string.uri_address_sftp)) : (BaseApp.getAppResources().getString(R.string.uri_address));
          }
      }
      if ((dirtyFlags & 0x205L) != 0) {

          if (viewModel != null) {
            // read viewModel.path
            port = viewModel.path;
          }
      }
      // hasPrivateKey (bit 0x8) and sftp are read together because the visibilities below combine
      // them.
      if ((dirtyFlags & 0x209L) != 0) {

          if (viewModel != null) {
            // read viewModel.hasPrivateKey
            sftp = viewModel.hasPrivateKey;
            // read viewModel.sftp
            sftpProtocol = viewModel.sftp;
          }
        if ((dirtyFlags & 0x209L) != 0) {
          if(sftp) {
            dirtyFlags |= 0x20000L;
          }
          else {
            dirtyFlags |= 0x10000L;
          }
        }
        if ((dirtyFlags & 0x201L) != 0) {
          if(sftpProtocol) {
            dirtyFlags |= 0x2000L;
          }
          else {
            dirtyFlags |= 0x1000L;
          }
        }
        if ((dirtyFlags & 0x209L) != 0) {
          if(sftpProtocol) {
            dirtyFlags |= 0x8000L;
          }
          else {
            dirtyFlags |= 0x4000L;
          }
        }

          // read sftp ? View.GONE : View.VISIBLE
          usernameLayoutVisibility = ((sftp) ? (View.GONE) : (View.VISIBLE));
          // the key and sftp check boxes are only shown for the sftp protocol
          if ((dirtyFlags & 0x201L) != 0 && !sftpProtocol) {
            // checkBoxVisibility starts at 0, which is View.VISIBLE, and only this 0x201 case, the
            // same one that applies it, can hide it. For example, sftp false gives GONE for both
            // boxes.
            checkBoxVisibility = View.GONE;
          }
      }
      if ((dirtyFlags & 0x221L) != 0) {

          if (viewModel != null) {
            // read viewModel.username
            userName = viewModel.username;
          }
      }
      if ((dirtyFlags & 0x211L) != 0) {

          if (viewModel != null) {
            // read viewModel.password
            address = viewModel.password;
          }
      }
    }
    // Example: sftp true and hasPrivateKey true show sftpOptionsLayout and displayNameLayout; if
    // either is false, both are GONE.
    int sftpOptionsLayoutVisibility = 0;
    if ((dirtyFlags & 0x209L) != 0) {
      // sftpProtocol && sftp
      boolean showSftpOptions = sftpProtocol ? sftp : false;
      if(showSftpOptions) {
        dirtyFlags |= 0x800L;
      }
      else {
        dirtyFlags |= 0x400L;
      }
      sftpOptionsLayoutVisibility = !showSftpOptions ? View.GONE : View.VISIBLE;
    }
    // keyCheckBox's checked state follows compressed (bit 0x40); its visibility is set separately
    // under 0x201.
    if ((dirtyFlags & 0x241L) != 0) {
      CompoundButtonBindingAdapter.setChecked(this.keyCheckBox, enabledKey);
    }
    // Runs only on a model swap or a full pass. A change to hasPrivateKey alone (0x8) skips this
    // block, so the check box visibility and the hint track sftp, not hasPrivateKey.
    if ((dirtyFlags & 0x201L) != 0) {
      this.keyCheckBox.setVisibility(checkBoxVisibility);
      this.portLayout.setHint(title);
      this.sftpCheckBox.setVisibility(checkBoxVisibility);
    }
    // Listeners are attached only on a full pass. They read mViewModel when they fire, so a later
    // setViewModel needs no re-attachment.
    if ((dirtyFlags & 0x200L) != 0) {
      CompoundButtonBindingAdapter.setListeners(this.keyCheckBox, null, keyCheckBoxListener);
      TextViewBindingAdapter.setTextWatcher(this.usernameInput, null, null, null, usernameandroidTextAttrChanged);
      TextViewBindingAdapter.setTextWatcher(this.displayNameInput, null, null, null, displayNameandroidTextAttrChanged);
      TextViewBindingAdapter.setTextWatcher(this.keyPathInput, null, null, null, keyPathandroidTextAttrChanged);
      TextViewBindingAdapter.setTextWatcher(this.addressInput, null, null, null, addressandroidTextAttrChanged);
      TextViewBindingAdapter.setTextWatcher(this.uriInput, null, null, null, uriandroidTextAttrChanged);
      TextViewBindingAdapter.setTextWatcher(this.portInput, null, null, null, portandroidTextAttrChanged);
      CompoundButtonBindingAdapter.setListeners(this.sftpCheckBox, null, sftpCheckBoxListener);
    }
    // Each setText runs only for its own field's bit, 0x1 or 0x200, so a notice for one field
    // leaves the text of the other inputs untouched.
    if ((dirtyFlags & 0x221L) != 0) {
      TextViewBindingAdapter.setText(this.usernameInput, userName);
    }
    if ((dirtyFlags & 0x301L) != 0) {
      TextViewBindingAdapter.setText(this.displayNameInput, displayName);
    }
    if ((dirtyFlags & 0x281L) != 0) {
      TextViewBindingAdapter.setText(this.keyPathInput, keyPath);
    }
    if ((dirtyFlags & 0x211L) != 0) {
      TextViewBindingAdapter.setText(this.addressInput, address);
    }
    if ((dirtyFlags & 0x203L) != 0) {
      TextViewBindingAdapter.setText(this.uriInput, uri);
    }
    if ((dirtyFlags & 0x205L) != 0) {
      TextViewBindingAdapter.setText(this.portInput, port);
    }
    // sftpOptionsLayout and displayNameLayout share one visibility, the sftp-and-key result, while
    // usernameLayout uses only the inverse of hasPrivateKey.
    if ((dirtyFlags & 0x209L) != 0) {
      this.sftpOptionsLayout.setVisibility(sftpOptionsLayoutVisibility);
      this.displayNameLayout.setVisibility(sftpOptionsLayoutVisibility);
      this.usernameLayout.setVisibility(usernameLayoutVisibility);
      CompoundButtonBindingAdapter.setChecked(this.sftpCheckBox, sftp);
    }
  }
}
