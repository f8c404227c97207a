/*
 * Holds the button and the title and summary texts of an operation row, plus the Operation that
 * the concrete binding gets through setOperation.
 */
package mao.filebrowser.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.ViewDataBinding;

import mao.filebrowser.operations.Operation;

public abstract class BaseOperationButtonBinding extends ViewDataBinding {
  public final AppCompatButton actionButton;

  public final TextView titleText;

  public final TextView summaryText;

  /**
   * Assigned through setOperation and read on each rebind.
   */
  protected Operation mViewModel;

  protected BaseOperationButtonBinding(Object _bindingComponent, View _root,
      AppCompatButton actionButton, TextView titleText, TextView summaryText) {
    // Reserves one observable slot, into which the concrete binding registers the operation.
    super(_bindingComponent, _root, 1);
    this.actionButton = actionButton;
    this.titleText = titleText;
    this.summaryText = summaryText;
  }

  public abstract void setOperation(Operation operation);
}
