/*
 * Declares the four check boxes and two text views of an editor options layout plus a protected
 * TabsViewModel slot. The implementation's setEditor stores the model there and schedules a rebind
 * that reads the model's counter.
 */
package mao.filebrowser.databinding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import mao.filebrowser.plugin.editor.tabs.TabsViewModel;

public abstract class EditorOptionsBinding extends ViewDataBinding {

    public final CheckBox lineNumbersBox;
    public final CheckBox wrapBox;
    public final CheckBox highlightBox;
    public final CheckBox autoIndentBox;
    public final TextView titleView;
    public final TextView summaryView;
    protected TabsViewModel data;

    protected EditorOptionsBinding(Object _bindingComponent, View _root, CheckBox lineNumbersBox
        , CheckBox wrapBox
        , CheckBox highlightBox
        , CheckBox autoIndentBox
        , TextView titleView
        , TextView summaryView
    ) {
        // The 1 reserves one observable slot, which the implementation uses for the model's
        // counter, not for the model itself.
        super(_bindingComponent, _root, 1);
        this.lineNumbersBox = lineNumbersBox;
        this.wrapBox = wrapBox;
        this.highlightBox = highlightBox;
        this.autoIndentBox = autoIndentBox;
        this.titleView = titleView;
        this.summaryView = summaryView;
    }

    public abstract void setEditor(TabsViewModel Editor);

}
