/*
 * Declares the abstract binding base that holds six view references and a FileSearchOptions view
 * model, leaving setViewModel to subclasses. The constructor copies each view argument into a
 * final field and tells ViewDataBinding how many observable objects a subclass may register.
 */
package mao.filebrowser.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputLayout;

import mao.common.widget.FixedMZTextInputEditText;
import mao.filebrowser.ui.search.FileSearchOptions;

public abstract class PermissionDialogBinding extends ViewDataBinding {

    public final FixedMZTextInputEditText groupReadCheckBox;
    public final LinearLayout otherReadCheckBox;
    public final LinearLayout ownerReadCheckBox;
    public final LinearLayout setgidCheckBox;
    public final LinearLayout setuidCheckBox;
    public final TextInputLayout stickyCheckBox;
    protected FileSearchOptions viewModel;

    protected PermissionDialogBinding(Object bindingComponent, View root,
                                      FixedMZTextInputEditText groupReadCheckBox, LinearLayout otherReadCheckBox,
                                      LinearLayout ownerReadCheckBox, LinearLayout setgidCheckBox,
                                      LinearLayout setuidCheckBox, TextInputLayout stickyCheckBox) {
        // The third argument is ViewDataBinding's local field count: one registration slot for
        // observing a single object.
        super(bindingComponent, root, 1);
        this.groupReadCheckBox = groupReadCheckBox;
        this.otherReadCheckBox = otherReadCheckBox;
        this.ownerReadCheckBox = ownerReadCheckBox;
        this.setgidCheckBox = setgidCheckBox;
        this.setuidCheckBox = setuidCheckBox;
        this.stickyCheckBox = stickyCheckBox;
    }

    /**
     * Abstract, so each concrete binding decides how a new model is observed and when its views
     * refresh.
     */
    public abstract void setViewModel(FileSearchOptions viewModel);
}
