package mao.filebrowser.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import mao.common.view.BottomSheetDialog;
import mao.filebrowser.R;
import mao.filebrowser.databinding.BaseOperationButtonBinding;
import mao.filebrowser.operations.Operation;
import mao.filebrowser.operations.OperationService;

/**
 * Bottom sheet that shows the progress of an operation found by id and offers to cancel it.
 */
public class ProgressSheet extends OperationFragment {

  private Operation operation;

  @Override
  public final Dialog c() {
    return new BottomSheetDialog(m(), b);
  }

  @Override
  public final void a(Bundle state) {
    super.a(state);

    // The lookup can give null, so the cancel handler checks before using it.
    operation = OperationService.findOperation(operationId);
  }

  @Override
  public final View a(LayoutInflater inflater, ViewGroup container) {
    ViewDataBinding binder =
        DataBindingUtil.a(inflater, R.layout.bottom_text_progress, container);
    BaseOperationButtonBinding binding = (BaseOperationButtonBinding) binder;

    binding.setOperation(operation);

    binding.actionButton.setOnClickListener(this::onCancelClick);

    return binding.c;
  }

  private void onCancelClick(View view) {
    // Reads the field once into a local, so the null check and the call use the same value.
    Operation operation = this.operation;
    if (operation != null) {
      operation.cancel();
    }
  }
}
