/*
 * Abstract binding for one app row. It holds the icon and label views handed in by its subclass,
 * plus the ResolvedApp they show, which arrives only through setViewModel.
 */
package mao.filebrowser.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import mao.filebrowser.intent.ResolvedApp;

/**
 * Views of one resolved-app row, with one observable slot for the ResolvedApp.
 */
public abstract class BottomSheetListItemBinding extends ViewDataBinding {
    public final ImageView icon;
    public final TextView name;

    protected ResolvedApp mViewModel;

    protected BottomSheetListItemBinding(Object bindingComponent, View root, ImageView icon, TextView name) {
        // The count 1 reserves one observable slot; the subclass registers the app under local id
        // 0.
        super(bindingComponent, root, 1);
        this.icon = icon;
        this.name = name;
    }

    public abstract void setViewModel(ResolvedApp viewModel);

}
