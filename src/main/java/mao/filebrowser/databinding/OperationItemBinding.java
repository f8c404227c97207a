/*
 * Abstract binding for an operation row: it exposes the row's summary TextView and keeps the bound
 * Operation in mViewModel, leaving setViewModel and the binding pass to a subclass.
 */
package mao.filebrowser.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import mao.filebrowser.operations.Operation;

public abstract class OperationItemBinding extends ViewDataBinding {
  public final TextView summaryTextView;

  protected Operation mViewModel;

  protected OperationItemBinding(Object _bindingComponent, View _root,
      TextView summaryTextView) {
    super(_bindingComponent, _root, 1);
    this.summaryTextView = summaryTextView;
  }

  public abstract void setViewModel(Operation viewModel);
}
