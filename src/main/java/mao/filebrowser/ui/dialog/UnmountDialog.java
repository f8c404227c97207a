package mao.filebrowser.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.q;

import mao.common.dialog.BaseDialogFragment;
import mao.filebrowser.R;
import mao.fileutils.Preconditions;
import org.tallafen.node.VfsPath;

public final class UnmountDialog extends BaseDialogFragment {

  private VfsPath file;

  /**
   * Receives exactly one UnmountChoice per dialog, from a button or from dismissal.
   */
  public final q<UnmountChoice> result = new q<>();

  public static UnmountDialog newInstance(VfsPath file) {

    Bundle args = new Bundle();

    UnmountDialog fragment = new UnmountDialog();
    fragment.file = file;
    fragment.f(args);

    return fragment;
  }

  @Override
  public final Dialog c() {
    FragmentActivity context = m();
    Preconditions.checkNotNull(context);

    return new AlertDialog.Builder(context)
        .a(R.string.umount)
        .b(a(R.string.umount_message, new Object[] {file.name}))
        .a(R.string.save, this::onSave)
        .b(R.string.discard, this::onDiscard)
        .c(R.string.cancel, this::onCancel)
        .a();
  }

  private void onSave(DialogInterface dialog, int which) {
    // Save: unmount and keep changes.
    result.b(new UnmountChoice(true, false));
  }

  private void onDiscard(DialogInterface dialog, int which) {
    // Discard: unmount and drop changes.
    result.b(new UnmountChoice(true, true));
  }

  private void onCancel(DialogInterface dialog, int which) {
    result.b(new UnmountChoice(false, false));
  }

  @Override
  public final void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);
    // Dismissing without a choice counts as cancel.
    if (result.a() == null) {
      // The null check keeps a choice already made by a button from being replaced.
      result.b(new UnmountChoice(false, false));
    }
  }

  /**
   * Only three pairs are produced: (true, false) save, (true, true) discard, (false, false)
   * cancel.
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
