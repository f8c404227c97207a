/*
 * Declares the views of a progress button (the button, its title text and a circular progress
 * view) and the Operation slot that ProgressButtonBindingImpl binds them to.
 */
package mao.filebrowser.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.ViewDataBinding;

import at.grabner.circleprogress.CircleProgressView;

import mao.filebrowser.operations.Operation;

public abstract class ProgressButtonBinding extends ViewDataBinding {
    public final AppCompatButton button;
    public final TextView titleText;
    public final CircleProgressView progressView;

    /**
     * Written by setViewModel in the subclass.
     */
    protected Operation mViewModel;

    protected ProgressButtonBinding(Object bindingComponent, View root, AppCompatButton button, TextView titleText, CircleProgressView progressView) {
        // Reserves one observable slot, slot 0, for the Operation.
        super(bindingComponent, root, 1);
        this.button = button;
        this.titleText = titleText;
        this.progressView = progressView;
    }

    public abstract void setViewModel(Operation viewModel);

}
