package mao.filebrowser.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;

import mao.common.view.BottomSheetDialog;
import mao.filebrowser.R;
import mao.filebrowser.databinding.ProgressButtonBinding;
import mao.filebrowser.operations.Operation;
import mao.filebrowser.operations.OperationService;

/**
 * Bottom sheet with a progress ring for an archive being created or extracted, found by id, and a
 * button that cancels it.
 */
public final class CircleProgressDialog extends OperationFragment {

    private Operation operation;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new BottomSheetDialog(getActivity(), getTheme());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the operation has already ended; the cancel handler checks before using it.
        operation = OperationService.findOperation(operationId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ProgressButtonBinding binding =
                DataBindingUtil.inflate(inflater, R.layout.bottom_circle_progress, container, false);
        binding.setViewModel(operation);
        binding.button.setOnClickListener(this::onCancelClick);
        return binding.getRoot();
    }

    private void onCancelClick(View view) {
        Operation operation = this.operation;
        if (operation != null) {
            operation.cancel();
        }
    }
}
