/*
 * Asks whether to save changes to one file and reports the answer through the decision LiveData.
 * newInstance stores the path in the fragment arguments, and onCreateDialog reads it back to name
 * the file in the message. Save posts true and Don't save posts false; Cancel has no listener, so
 * it closes the dialog without posting anything.
 */
package mao.filebrowser.plugin.editor.settings;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;

import mao.common.dialog.BaseDialogFragment;
import mao.filebrowser.R;
import mao.fileutils.Preconditions;

import org.tallafen.node.VfsPath;

/**
 * Confirm dialog for save changes.
 */
public final class SaveConfirmDialog extends BaseDialogFragment
    implements DialogInterface.OnClickListener {

    /**
     * Save or don't save changes. Yields {@code true} if save changes.
     */
    public final MutableLiveData<Boolean> decision = new MutableLiveData<>();

    /**
     * The path is stored in a Bundle under "file_key" and read back in onCreateDialog.
     */
    public static SaveConfirmDialog newInstance(VfsPath file) {

        Bundle args = new Bundle();
        // The key must match the one read back in onCreateDialog.
        args.putParcelable("file_key", file);

        SaveConfirmDialog fragment = new SaveConfirmDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        Preconditions.checkNotNull(activity);
        Bundle args = getArguments();
        Preconditions.checkNotNull(args);
        // A missing path leaves the file name in the message empty rather than failing.
        VfsPath file = args.getParcelable("file_key");
        return new AlertDialog.Builder(activity)
            .setPositiveButton(R.string.save, this)
            .setNegativeButton(R.string.dont_save, this)
            .setNeutralButton(R.string.cancel, null)
            .setTitle(R.string.save)
            .setMessage(getString(R.string.save_confirm_message,
                file != null ? file.name : ""))
            .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the Save and Don't save buttons reach here. LiveData setValue must run on the main
        // thread, which is where click callbacks run.
        decision.setValue(which == DialogInterface.BUTTON_POSITIVE);
    }
}
