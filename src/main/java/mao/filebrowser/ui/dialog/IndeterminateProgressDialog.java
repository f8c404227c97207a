package mao.filebrowser.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import mao.common.dialog.BaseDialogFragment;
import mao.common.view.BottomSheetDialog;
import mao.filebrowser.R;

/**
 * Bottom sheet with a spinner and a message, shown while an operation of unknown length (mount,
 * unmount) runs; whoever showed it dismisses it by its tag.
 */
public final class IndeterminateProgressDialog extends BaseDialogFragment {

    public static IndeterminateProgressDialog newInstance(int messageRes) {
        Bundle args = new Bundle();
        args.putInt("message_res", messageRes);

        IndeterminateProgressDialog fragment = new IndeterminateProgressDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new BottomSheetDialog(getActivity(), getTheme());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_indeterminate_progress, container, false);
        TextView message = view.findViewById(R.id.tv_message);
        message.setText(requireArguments().getInt("message_res"));
        return view;
    }
}
