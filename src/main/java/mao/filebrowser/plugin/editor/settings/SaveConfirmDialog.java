package mao.filebrowser.plugin.editor.settings;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.d;
import androidx.lifecycle.q;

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
    public final q<Boolean> decision = new q<>();

    /**
     * The path is stored in a Bundle under "file_key" and read back in c().
     */
    public static SaveConfirmDialog newInstance(VfsPath file) {

        Bundle args = new Bundle();
        args.putParcelable("file_key", file);

        SaveConfirmDialog fragment = new SaveConfirmDialog();
        fragment.f(args);
        return fragment;
    }

    @Override
    public Dialog c() {
        d activity = m();
        Preconditions.checkNotNull(activity);
        Bundle args = p_2;
        Preconditions.checkNotNull(args);
        // A missing path shows an empty name in the message instead of failing.
        VfsPath file = args.getParcelable("file_key");
        return new androidx.appcompat.app.d.a_2(activity)
            .a(R.string.save, this)
            .b(R.string.dont_save, this)
            .c(R.string.cancel, null)
            .a(R.string.save)
            .b(a(R.string.save_confirm_message,
                new Object[]{file != null ? file.name : ""}))
            .a();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only Save yields true and Don't save yields false. Cancel has no listener, so decision
        // is not set.
        decision.b(which == DialogInterface.BUTTON_POSITIVE);
    }
}
