package mao.filebrowser.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import mao.common.dialog.BaseDialogFragment;
import mao.filebrowser.R;
import mao.fileutils.Preconditions;
import org.tallafen.node.VfsPath;

/**
 * Asks whether a file that already exists at the copy target is replaced or skipped, and whether
 * that answer holds for the later conflicts too. The copying thread waits for callback, which
 * gets exactly one answer per dialog; closing the dialog without a button answers "skip, ask
 * again".
 */
public final class OverwriteConfirmDialog extends BaseDialogFragment {

    public interface Callback {
        void onAnswer(boolean overwrite, boolean applyToAll);
    }

    public Callback callback;
    private CheckBox applyToAllBox;
    private boolean answered;

    public static OverwriteConfirmDialog newInstance(VfsPath file) {
        Bundle args = new Bundle();
        args.putString("file_name", String.valueOf(file.name));

        OverwriteConfirmDialog fragment = new OverwriteConfirmDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity context = getActivity();
        Preconditions.checkNotNull(context);

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_overwrite_confirm, null);
        applyToAllBox = view.findViewById(R.id.cb_apply_to_all);

        return new AlertDialog.Builder(context)
                .setTitle(R.string.overwrite_title)
                .setMessage(getString(R.string.overwrite_message, getArguments().getString("file_name")))
                .setView(view)
                .setPositiveButton(R.string.overwrite, (d, w) -> answer(true, applyToAllBox.isChecked()))
                .setNegativeButton(R.string.skip, (d, w) -> answer(false, applyToAllBox.isChecked()))
                .create();
    }

    private void answer(boolean overwrite, boolean applyToAll) {
        answered = true;
        // Null after the system recreated the dialog: no copy waits for this answer any more.
        if (callback != null) {
            callback.onAnswer(overwrite, applyToAll);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // A button has answered already; otherwise the copy must not wait forever.
        if (!answered) {
            answer(false, false);
        }
    }
}
