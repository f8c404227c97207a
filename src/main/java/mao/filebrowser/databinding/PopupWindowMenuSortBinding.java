/*
 * Abstract binding for the sort-options popup, holding the two check boxes and four checkable
 * option buttons that the subclass maps from the layout. The views are final and set once in the
 * constructor, while data is replaced only through setOptions. The subclass reads data when
 * refreshing the views and writes user checks back into it.
 */
package mao.filebrowser.databinding;

import android.view.View;
import android.widget.CheckBox;

import androidx.databinding.ViewDataBinding;

import mao.common.view.CheckableImageButton;
import mao.filebrowser.ui.search.SortOptions;

/**
 * Holds the search options views and the SortOptions they show. The subclass passes in the six
 * views and keeps data in step with setOptions.
 */
public abstract class PopupWindowMenuSortBinding extends ViewDataBinding {

    public final CheckBox matchCaseBox;
    public final CheckBox wordBox;
    public final CheckableImageButton option1Button;
    public final CheckableImageButton option2Button;
    public final CheckableImageButton option3Button;
    public final CheckableImageButton option4Button;
    protected SortOptions data;

    protected PopupWindowMenuSortBinding(Object _bindingComponent, View _root, CheckBox matchCaseBox
        , CheckBox wordBox
        , CheckableImageButton option1Button
        , CheckableImageButton option2Button
        , CheckableImageButton option3Button
        , CheckableImageButton option4Button
    ) {
        // One observable slot is reserved, which the subclass uses for the SortOptions under local
        // id 0.
        super(_bindingComponent, _root, 1);
        this.matchCaseBox = matchCaseBox;
        this.wordBox = wordBox;
        this.option1Button = option1Button;
        this.option2Button = option2Button;
        this.option3Button = option3Button;
        this.option4Button = option4Button;
    }

    /**
     * The implementation registers the options for change tracking before storing them in data and
     * scheduling a rebind.
     */
    public abstract void setOptions(SortOptions Options);

}
