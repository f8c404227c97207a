package mao.filebrowser.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.appcompat.app.AlertDialog;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentActivity;

import mao.filebrowser.R;
import mao.filebrowser.databinding.OperationProgressBinding;
import mao.filebrowser.operations.OperationService;
import mao.filebrowser.operations.item.FileOperation;
import mao.fileutils.Preconditions;

/**
 * Shows the progress of a running copy or move found by id. Cancel stops the operation; closing
 * the dialog otherwise leaves it running, and its drawer entry opens the dialog again.
 */
public final class CopyProgressDialog extends OperationFragment {

    private FileOperation operation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the operation has already ended; the layout is then bound to null.
        operation = OperationService.findOperation(operationId);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity context = getActivity();
        Preconditions.checkNotNull(context);

        OperationProgressBinding binding = DataBindingUtil.inflate(LayoutInflater.from(context),
                R.layout.dialog_copy_progress, null, false);
        binding.setViewModel(operation);

        return new AlertDialog.Builder(context)
                .setView(binding.getRoot())
                .setNegativeButton(R.string.cancel, this::onCancelClick)
                .create();
    }

    private void onCancelClick(DialogInterface dialog, int which) {
        FileOperation operation = this.operation;
        if (operation != null) {
            operation.cancel();
        }
    }
}
