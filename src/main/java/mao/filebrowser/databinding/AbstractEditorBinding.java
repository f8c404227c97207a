/*
 * Base for a data binding over a layout with an action button and a title text, holding the editor
 * tab document and the tab view model that concrete subclasses assign through the two abstract
 * setters.
 */
package mao.filebrowser.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import mao.filebrowser.plugin.editor.tabs.EditorDocument;
import mao.filebrowser.plugin.editor.tabs.TabsViewModel;

public abstract class AbstractEditorBinding extends ViewDataBinding {
    public final ImageButton actionButton;
    public final TextView titleText;
    protected TabsViewModel editorViewModel;
    protected EditorDocument editorItem;

    protected AbstractEditorBinding(Object bindingComponent, View root, ImageButton actionButton, TextView titleText) {
        // The 1 reserves one slot for an observed local field in ViewDataBinding.
        super(bindingComponent, root, 1);
        this.actionButton = actionButton;
        this.titleText = titleText;
    }
    public abstract void setEditorItem(EditorDocument editorItem);
    public abstract void setEditorViewModel(TabsViewModel editorViewModel);
}
