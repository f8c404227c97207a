/*
 * Base for a data binding over a file-list row with an action button, an icon, a name text and a
 * path text, keeping the list view model and the browser view model that a subclass such as
 * PopupFileListItemBinding sets and reads.
 */
package mao.filebrowser.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import mao.filebrowser.ui.search.BrowserViewModel;
import mao.filebrowser.ui.search.FileListViewModel;

public abstract class AbstractFileItemBinding extends ViewDataBinding {
    public final TextView actionButton;
    public final ImageView iconView;
    public final TextView nameText;
    public final TextView pathText;
    /**
     * Set through setViewModel, which in PopupFileListItemBinding also observes it under local id
     * 2.
     */
    protected FileListViewModel viewModel;
    /**
     * Set through setManager, which only stores it; rebinding then reads its pages and
     * currentPage.
     */
    protected BrowserViewModel pageManager;

    protected AbstractFileItemBinding(Object bindingComponent, View root, TextView actionButton, ImageView iconView, TextView nameText, TextView pathText) {
        // 4 is the number of observed local fields, matching ids 0 to 3 handled in
        // PopupFileListItemBinding.onFieldChange.
        super(bindingComponent, root, 4);
        this.actionButton = actionButton;
        this.iconView = iconView;
        this.nameText = nameText;
        this.pathText = pathText;
    }
    public abstract void setViewModel(FileListViewModel viewModel);
    public abstract void setManager(BrowserViewModel manager);
}
