package mao.filebrowser.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import mao.common.dialog.BaseDialogFragment;
import mao.filebrowser.R;
import mao.fileutils.Preconditions;

/**
 * Asks for the password of an archive and whether to keep it for the next entries. The asking
 * thread waits for callback, which gets exactly one answer per dialog: OK gives the typed text,
 * Cancel or closing the dialog gives a null password.
 */
public final class PasswordInputDialog extends BaseDialogFragment {

    public interface Callback {
        void onPassword(String password, boolean remember);
    }

    public Callback callback;
    private EditText passwordField;
    private CheckBox rememberBox;
    private boolean answered;

    public static PasswordInputDialog newInstance() {
        Bundle args = new Bundle();

        PasswordInputDialog fragment = new PasswordInputDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity context = getActivity();
        Preconditions.checkNotNull(context);

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_password_input, null);
        passwordField = view.findViewById(R.id.et_password);
        rememberBox = view.findViewById(R.id.cb_remember);

        return new AlertDialog.Builder(context)
                .setTitle(R.string.archive_password)
                .setView(view)
                .setPositiveButton(R.string.ok, this::onOk)
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    private void onOk(DialogInterface dialog, int which) {
        answer(passwordField.getText().toString(), rememberBox.isChecked());
    }

    private void answer(String password, boolean remember) {
        answered = true;
        callback.onPassword(password, remember);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // OK has answered already; otherwise the waiting thread gets no password.
        if (!answered) {
            answer(null, false);
        }
    }
}
