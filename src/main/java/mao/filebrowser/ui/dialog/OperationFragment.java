/*
 * Base for dialogs tied to an operation id. create builds the given subclass by reflection and
 * stores the id in its arguments, and onAttach reads it back into operationId, or -1 if the key is
 * missing.
 */
package mao.filebrowser.ui.dialog;

import android.content.Context;
import android.os.Bundle;

import mao.common.dialog.BaseDialogFragment;
import mao.fileutils.Preconditions;

public abstract class OperationFragment extends BaseDialogFragment {

    /**
     * Package-private; valid only after onAttach, which is final so subclasses cannot skip it.
     */
    int operationId;

    public static <T extends OperationFragment> T create(int operation, Class<T> clazz) {
        T fragment = null;
        try {
            // Needs a public no-argument constructor; failures are swallowed and then caught by
            // checkNotNull.
            fragment = clazz.newInstance();
        } catch (java.lang.InstantiationException | IllegalAccessException ignored) {
        }
        Preconditions.checkNotNull(fragment);
        Bundle args = new Bundle();
        args.putInt("operation_id", operation);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        Bundle args = getArguments();
        Preconditions.checkNotNull(args);
        operationId = args.getInt("operation_id", -1);
    }
}
