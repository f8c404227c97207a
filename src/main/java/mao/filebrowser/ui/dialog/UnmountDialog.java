/*
 * Asks whether to unmount a file with three buttons and reports the answer on a LiveData. Save
 * gives (unmount, keep), discard gives (unmount, discard), and cancel gives (stay mounted).
 * Closing the dialog without pressing a button also counts as cancel. Only the file's name goes
 * into the arguments, for the message.
 */
package mao.filebrowser.ui.dialog;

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

public final class UnmountDialog extends BaseDialogFragment {


  /**
   * Observers get one UnmountChoice per dialog; the field is not saved, so a recreated dialog
   * starts with no value.
   */
  public final MutableLiveData<UnmountChoice> result = new MutableLiveData<>();

  public static UnmountDialog newInstance(VfsPath file) {

    Bundle args = new Bundle();
    // String.valueOf turns a null name into the text "null" rather than failing.
    args.putString("file_name", String.valueOf(file.name));

    UnmountDialog fragment = new UnmountDialog();
    fragment.setArguments(args);

    return fragment;
  }

  @Override
  public final Dialog onCreateDialog(Bundle savedInstanceState) {
    FragmentActivity context = getActivity();
    Preconditions.checkNotNull(context);

    return new AlertDialog.Builder(context)
        .setTitle(R.string.umount)
        .setMessage(getString(R.string.umount_message, getArguments().getString("file_name")))
        .setPositiveButton(R.string.save, this::onSave)
        .setNegativeButton(R.string.discard, this::onDiscard)
        .setNeutralButton(R.string.cancel, this::onCancel)
        .create();
  }

  private void onSave(DialogInterface dialog, int which) {
    result.setValue(new UnmountChoice(true, false));
  }

  private void onDiscard(DialogInterface dialog, int which) {
    result.setValue(new UnmountChoice(true, true));
  }

  private void onCancel(DialogInterface dialog, int which) {
    result.setValue(new UnmountChoice(false, false));
  }

  @Override
  public final void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);
    // Dismissing without a choice counts as cancel.
    if (result.getValue() == null) {
      result.setValue(new UnmountChoice(false, false));
    }
  }

  /**
   * Only three combinations are produced: unmount with discard false, unmount with discard true,
   * and no unmount with discard false.
   */
  public static final class UnmountChoice {

    public final boolean unmount;
    public final boolean discard;

    UnmountChoice(boolean unmount, boolean discard) {
      this.unmount = unmount;
      this.discard = discard;
    }
  }
}
