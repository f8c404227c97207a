/*
 * Base binding for a task row that holds an icon, a NumberProgressBar and four text views for
 * name, size, state and status, plus the bound Operation; a concrete subclass supplies setItem and
 * the rebinding that fills these views.
 */
package mao.filebrowser.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.daimajia.numberprogressbar.NumberProgressBar;

import mao.filebrowser.operations.Operation;

public abstract class TaskItemBinding extends ViewDataBinding {
    protected TaskItemBinding(Object bindingComponent, View root
        , ImageView iconView
        , NumberProgressBar progressBar
        , TextView nameView
        , TextView sizeView
        , TextView stateView
        , TextView statusView
    ) {
        // The 1 is the count of observed local fields, matching the single local id 0 the subclass
        // uses for the operation.
        super(bindingComponent, root, 1);
        this.iconView = iconView;
        this.progressBar = progressBar;
        this.nameView = nameView;
        this.sizeView = sizeView;
        this.stateView = stateView;
        this.statusView = statusView;
    }

    public final ImageView iconView;

    public final NumberProgressBar progressBar;

    public final TextView nameView;

    public final TextView sizeView;

    public final TextView stateView;

    public abstract void setItem(Operation item);
    public final TextView statusView;

    protected Operation item;
}
