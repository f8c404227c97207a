package mao.common.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.c_2;
import androidx.fragment.app.i;
import androidx.fragment.app.o;

public class BaseDialogFragment extends c_2 {
    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        /* Mark the fragment as retained. */
        J = true;
        if (A != null) {
            A.b(this);
            return;
        }
        K = true;
    }
    
    @Override
    public void h() {
        /* Keep a retained dialog from being dismissed along with the view. */
        Dialog dialog = f_3;
        // Only a non-null dialog with J set has its dismiss message cleared before super.h().
        if (dialog != null && J) {
            dialog.setDismissMessage(null);
        }
        super.h();
    }
    
    /**
     * Any exception from super.a is swallowed and the fragment is committed through manager.a()
     * under the same tag, so callers never see that exception.
     */
    @Override
    public final void a(i manager, String tag) {
        try {
            super.a(manager, tag);
        } catch (Exception ex) {
            /* Fall back to adding the fragment through a transaction. */
            o trans = manager.a();
            trans.a(this, tag);
            trans.c();
        }
    }
}
