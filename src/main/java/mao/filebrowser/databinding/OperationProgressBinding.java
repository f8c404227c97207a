/*
 * Declares the data binding for an operation progress row: a progress bar and five text views for
 * name, path, size, speed and status, plus the FileOperation held in mViewModel.
 * OperationProgressBindingImpl fills the fields and implements setViewModel.
 */
package mao.filebrowser.databinding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import mao.filebrowser.operations.item.FileOperation;

public abstract class OperationProgressBinding extends ViewDataBinding {
  public final TextView nameView;

  public final TextView pathView;

  public final ProgressBar progressBar;

  public final TextView sizeView;

  public final TextView speedView;

  public final TextView statusView;

  protected FileOperation mViewModel;

  protected OperationProgressBinding(Object _bindingComponent, View _root,
      ProgressBar progressBar, TextView nameView, TextView statusView, TextView sizeView,
      TextView pathView, TextView speedView) {
    // One local observable field is reserved, for the FileOperation that the subclass registers.
    super(_bindingComponent, _root, 1);
    this.progressBar = progressBar;
    this.nameView = nameView;
    this.statusView = statusView;
    this.sizeView = sizeView;
    this.pathView = pathView;
    this.speedView = speedView;
  }

  public abstract void setViewModel(FileOperation viewModel);
}
