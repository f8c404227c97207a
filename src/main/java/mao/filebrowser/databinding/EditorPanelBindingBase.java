/*
 * Abstract binding for the editor panel layout. It holds every view the panel's code reaches as
 * public fields, together with an editor view and a TabsViewModel that a concrete binding fills
 * through the two abstract setters. The concrete binding maps the views, observes the model and
 * keeps the views in step with it.
 */
package mao.filebrowser.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import mao.common.view.AllowChildInterceptTouchEventDrawerLayout;
import mao.common.view.SymbolGridView;
import mao.common.view.VerticalHorizontalScrollView;
import commons.text.EditText;
import commons.text.TextView;
import mao.filebrowser.plugin.editor.tabs.TabsViewModel;

public abstract class EditorPanelBindingBase extends ViewDataBinding {
    public final ImageButton arrowDownButton;
    public final Button replaceAllButton;
    public final Button replaceButton;
    public final ImageButton prevButton;
    public final ImageButton nextButton;
    public final ImageButton settingsButton;
    public final AllowChildInterceptTouchEventDrawerLayout drawerLayout;
    public final EditText editor;
    public final android.widget.EditText findInput;
    public final android.widget.EditText replaceInput;
    public final View header;
    public final VerticalHorizontalScrollView horizontalScroll;
    public final LinearLayout replaceBar;
    public final LinearLayout searchBar;
    public final ProgressBar progress;
    public final RelativeLayout searchReplaceLayout;
    public final SymbolGridView symbolGrid;
    public final Toolbar toolbar;
    public final RelativeLayout toolbarContent;
    public final RecyclerView tree;
    /**
     * The editor view that search and replace act on, which stays null until setEditorView is
     * called.
     */
    protected TextView editorView;
    /**
     * The current model, null until setViewModel is called.
     */
    protected TabsViewModel viewModel;
    public final android.widget.TextView secondaryText;
    public final android.widget.TextView primaryText;
    public final android.widget.TextView tertiaryText;

    protected EditorPanelBindingBase(Object bindingComponent, View root, ImageButton arrowDownButton, ImageButton prevButton, ImageButton nextButton, Button replaceButton, Button replaceAllButton, ImageButton settingsButton, AllowChildInterceptTouchEventDrawerLayout drawerLayout, EditText editor, android.widget.EditText findInput, android.widget.EditText replaceInput, View header, VerticalHorizontalScrollView horizontalScroll, LinearLayout replaceBar, LinearLayout searchBar, ProgressBar progress, RelativeLayout searchReplaceLayout, SymbolGridView symbolGrid, Toolbar toolbar, RelativeLayout toolbarContent, RecyclerView tree, android.widget.TextView secondaryText, android.widget.TextView primaryText, android.widget.TextView tertiaryText) {
        // The 4 is the number of observable slots, matching slots 0 to 3 that the panel binding
        // registers.
        super(bindingComponent, root, 4);
        this.arrowDownButton = arrowDownButton;
        this.prevButton = prevButton;
        this.nextButton = nextButton;
        this.replaceButton = replaceButton;
        this.replaceAllButton = replaceAllButton;
        this.settingsButton = settingsButton;
        this.drawerLayout = drawerLayout;
        this.editor = editor;
        this.findInput = findInput;
        this.replaceInput = replaceInput;
        this.header = header;
        this.horizontalScroll = horizontalScroll;
        this.replaceBar = replaceBar;
        this.searchBar = searchBar;
        this.progress = progress;
        this.searchReplaceLayout = searchReplaceLayout;
        this.symbolGrid = symbolGrid;
        this.toolbar = toolbar;
        this.toolbarContent = toolbarContent;
        this.tree = tree;
        this.secondaryText = secondaryText;
        this.primaryText = primaryText;
        this.tertiaryText = tertiaryText;
    }

    /**
     * The panel binding stores the view and requests a rebind, but no bound view depends on it.
     */
    public abstract void setEditorView(TextView editorView);

    /**
     * Replacing the model makes the next bind re-read and re-observe everything taken from it.
     */
    public abstract void setViewModel(TabsViewModel viewModel);
}
