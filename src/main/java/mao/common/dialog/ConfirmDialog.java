package mao.common.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.lifecycle.MutableLiveData;

import mao.fileutils.Preconditions;
import mao.filebrowser.R;

/**
 * Yes/no dialog; result gets true from OK, false from Cancel, and false on dismissal when
 * result.getValue() is still null.
 */
public final class ConfirmDialog extends BaseDialogFragment {
    public MutableLiveData<Boolean> result;
    private String title;
    private String message;
    
    public ConfirmDialog() {
        result = new MutableLiveData<>();
    }
    
    /**
     * The Bundle stays empty; title and message live only in instance fields set here.
     */
    public static ConfirmDialog newInstance(String title, String message) {
        Bundle arguments = new Bundle();
        ConfirmDialog instance = new ConfirmDialog();
        instance.title = title;
        instance.message = message;
        instance.setArguments(arguments);
        return instance;
    }
    
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        androidx.fragment.app.FragmentActivity activity = getActivity();
        Preconditions.checkNotNull(activity);
        return new androidx.appcompat.app.AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, (d, w) -> onPositiveClick(d, w))
                .setNegativeButton(R.string.cancel, (d, w) -> onNegativeClick(d, w))
                .create();
    }
    
    private void onPositiveClick(DialogInterface d, int w) {
        result.setValue(true);
    }
    
    private void onNegativeClick(DialogInterface d, int w) {
        result.setValue(false);
    }
    
    /**
     * Dismissal without a button reports false, but only while result.getValue() is null, so an
     * earlier answer is not overwritten.
     */
    @Override
    public final void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (result.getValue() == null) {
            result.setValue(false);
        }
    }
}
