package mao.filebrowser.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentActivity;

import mao.filebrowser.R;
import mao.filebrowser.databinding.OperationItemBinding;
import mao.filebrowser.operations.OperationService;
import mao.filebrowser.operations.item.DeleteOperation;
import mao.fileutils.Preconditions;

/**
 * Asks whether the running DeleteOperation may go ahead. The operation's title first shows what
 * its scan counted, then the entry being deleted; the dialog stays open after Delete and is
 * dismissed by DeleteCallback when the operation ends.
 */
public final class DeleteConfirmDialog extends OperationFragment {

    private DeleteOperation operation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the operation has already ended; the buttons then do nothing.
        operation = OperationService.findOperation(operationId);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity context = getActivity();
        Preconditions.checkNotNull(context);

        OperationItemBinding binding = DataBindingUtil.inflate(LayoutInflater.from(context),
                R.layout.dialog_delete_confirm, null, false);
        binding.setViewModel(operation);

        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.delete_confirm)
                .setView(binding.getRoot())
                .setPositiveButton(R.string.delete_confirm, null)
                .setNegativeButton(R.string.cancel, this::onCancelClick)
                .create();
        // Wired when shown, so that Delete does not close the dialog.
        dialog.setOnShowListener(iface -> dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setOnClickListener(this::onDeleteClick));
        return dialog;
    }

    private void onDeleteClick(View v) {
        DeleteOperation operation = this.operation;
        if (operation != null) {
            operation.answerPrompt(true);
        }
    }

    private void onCancelClick(DialogInterface dialog, int which) {
        DeleteOperation operation = this.operation;
        if (operation != null) {
            operation.answerPrompt(false);
        }
    }

    /**
     * Back or a tap outside cancels the operation, whether or not the prompt was answered.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        DeleteOperation operation = this.operation;
        if (operation != null) {
            operation.cancel();
        }
    }
}
