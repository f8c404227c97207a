package mao.common.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class BaseDialogFragment extends DialogFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /* Mark the fragment as retained. */
        setRetainInstance(true);
    }
    
    @Override
    public void onDestroyView() {
        /* Keep a retained dialog from being dismissed along with the view. */
        Dialog dialog = getDialog();
        // Only a non-null dialog of a retained fragment has its dismiss message cleared before
        // super.onDestroyView().
        if (dialog != null && getRetainInstance()) {
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }
    
    /**
     * Any exception from super.show is swallowed and the fragment is added through a transaction
     * of the manager under the same tag, so callers never see that exception.
     */
    @Override
    public final void show(FragmentManager manager, String tag) {
        try {
            super.show(manager, tag);
        } catch (Exception ex) {
            /* Fall back to adding the fragment through a transaction. */
            FragmentTransaction trans = manager.beginTransaction();
            trans.add(this, tag);
            trans.commitAllowingStateLoss();
        }
    }
}
