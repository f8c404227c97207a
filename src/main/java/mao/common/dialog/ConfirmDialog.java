package mao.common.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.lifecycle.q;

import mao.fileutils.Preconditions;
import mao.filebrowser.R;

/**
 * Yes/no dialog; result.b gets true from OK, false from Cancel, and false on dismissal when
 * result.a() is still null.
 */
public final class ConfirmDialog extends BaseDialogFragment {
    public q<Boolean> result;
    private String title;
    private String message;
    
    public ConfirmDialog() {
        result = new q<>();
    }
    
    /**
     * The Bundle stays empty; title and message live only in instance fields set here.
     */
    public static ConfirmDialog newInstance(String title, String message) {
        Bundle arguments = new Bundle();
        ConfirmDialog instance = new ConfirmDialog();
        instance.title = title;
        instance.message = message;
        instance.f(arguments);
        return instance;
    }
    
    @Override
    public final Dialog c() {
        androidx.fragment.app.d activity = m();
        Preconditions.checkNotNull(activity);
        return new androidx.appcompat.app.d.a_2(activity)
                .a(title)
                .b(message)
                .a(R.string.ok, (d, w) -> onPositiveClick(d, w))
                .b(R.string.cancel, (d, w) -> onNegativeClick(d, w))
                .a();
    }
    
    private void onPositiveClick(DialogInterface d, int w) {
        result.b(true);
    }
    
    private void onNegativeClick(DialogInterface d, int w) {
        result.b(false);
    }
    
    /**
     * Dismissal without a button reports false, but only while result.a() is null, so an earlier
     * answer is not overwritten.
     */
    @Override
    public final void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (result.a() == null) {
            result.b(false);
        }
    }
}
