/*
 * Shows one queued operation in a bottom sheet, bound through data binding, with a button that
 * cancels it. onCreate looks the operation up by the inherited operationId before onCreateView
 * binds it.
 */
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

public class ProgressSheet extends OperationFragment {

  private Operation operation;

  @Override
  public final Dialog onCreateDialog(Bundle savedInstanceState) {
    return new BottomSheetDialog(getActivity(), getTheme());
  }

  @Override
  public final void onCreate(Bundle state) {
    super.onCreate(state);

    // The lookup may find nothing; onCancelClick checks for null, and the binding then receives
    // null.
    operation = OperationService.findOperation(operationId);
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    ViewDataBinding binder =
        DataBindingUtil.inflate(inflater, R.layout.bottom_text_progress, container, false);
    // The cast only succeeds if the inflated layout generates this binding class.
    BaseOperationButtonBinding binding = (BaseOperationButtonBinding) binder;

    binding.setOperation(operation);

    binding.actionButton.setOnClickListener(this::onCancelClick);

    return binding.getRoot();
  }

  private void onCancelClick(View view) {
    // With no operation found, a click does nothing.
    Operation operation = this.operation;
    if (operation != null) {
      operation.cancel();
    }
  }
}
