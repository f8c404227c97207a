/*
 * Declares the views and the bound `RenameTemplate` for a rename form made of search, replace and
 * format fields, their input layouts, a format helper grid and a checkbox. Subclasses such as
 * `FindReplaceBinding` implement `setOperation` to store, observe and bind the template.
 */
package mao.filebrowser.databinding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;
import androidx.gridlayout.widget.GridLayout;

import com.google.android.material.textfield.TextInputLayout;

import mao.common.widget.FixedMZTextInputEditText;
import mao.filebrowser.operations.rename.RenameTemplate;

public abstract class OperationFormBinding extends ViewDataBinding {

    public final FixedMZTextInputEditText replaceText;
    public final LinearLayout searchLayoutContainer;
    public final TextInputLayout replaceLayout;
    public final CheckBox showCheckBox;
    public final FixedMZTextInputEditText searchText;
    public final GridLayout formatHelperGrid;
    public final TextInputLayout formatLayout;
    public final FixedMZTextInputEditText formatText;
    public final TextInputLayout searchLayout;
    protected RenameTemplate operation;

protected OperationFormBinding(Object _bindingComponent, View _root, CheckBox showCheckBox
, FixedMZTextInputEditText searchText
, FixedMZTextInputEditText formatText
, FixedMZTextInputEditText replaceText
, GridLayout formatHelperGrid
, LinearLayout searchLayoutContainer
, TextInputLayout formatLayout
, TextInputLayout replaceLayout
, TextInputLayout searchLayout
) {
    // Reserves one observable slot, which subclasses use for the template set through
    // `setOperation`.
    super(_bindingComponent, _root, 1);
            this.showCheckBox = showCheckBox;
            this.searchText = searchText;
            this.formatText = formatText;
            this.replaceText = replaceText;
            this.formatHelperGrid = formatHelperGrid;
            this.searchLayoutContainer = searchLayoutContainer;
            this.formatLayout = formatLayout;
            this.searchLayout = searchLayout;
            this.replaceLayout = replaceLayout;
}
    /**
     * Implementations store the template in `operation`, observe it in slot 0 and request a
     * rebind, so every field and the checkbox reflect it.
     */
    public abstract void setOperation(RenameTemplate Operation);

}
