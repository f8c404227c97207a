/*
 * Asks where and with which charset to extract an archive, then calls viewModel.startMove with the
 * archive, the target path and the charset. A TitleModel holds the target path as its title, the
 * charset as its subtitle (UTF-8 at first) and the folder name as its tag. Tapping the path opens
 * a folder chooser, and tapping the name field opens a charset list. The positive button's
 * listener is replaced after the dialog shows, so the dialog closes only through onClick.
 */
package mao.filebrowser.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import mao.common.dialog.BaseDialogFragment;
import mao.common.dialog.SingleChoiceDialog;
import mao.common.path.FileNames;
import commons.text.StringArrays;
import mao.filebrowser.R;
import mao.filebrowser.databinding.PathBaseBinding;
import mao.filebrowser.ui.chooser.ChooserDialogFragment;
import mao.filebrowser.ui.search.BrowserViewModel;
import mao.filebrowser.ui.search.TitleModel;
import mao.filebrowser.viewmodel.ViewModels;
import mao.fileutils.ErrorDialogs;
import mao.fileutils.Preconditions;
import org.tallafen.node.VfsPath;
import org.tallafen.node.Cancellation;

public class UnarchiveDialog extends BaseDialogFragment implements View.OnClickListener {

  private BrowserViewModel viewModel;

  private TitleModel state;

  private VfsPath file;

  public static UnarchiveDialog newInstance(VfsPath file) {

    Bundle args = new Bundle();
    args.putParcelable("file", file);

    UnarchiveDialog fragment = new UnarchiveDialog();
    fragment.setArguments(args);

    return fragment;
  }

  @Override
  public final void onAttach(Context context) {
    super.onAttach(context);

    viewModel = ViewModels.obtainBrowserViewModel((FragmentActivity) context);
    file = getArguments().getParcelable("file");

    // For example, "photos.7z.001" is 13 characters, and removing the last 7 leaves "photos".
    String name = file.name;
    // Split 7z archives keep the name without ".7z.001".
    String base =
        name.endsWith(".7z.001") ? name.substring(0, name.length() - 7) : FileNames.getBaseName(name);
    // The default target is a folder named after the archive, next to the archive.
    VfsPath path = file.parent.resolve(base);
    this.state = new TitleModel(path.getPath(), "UTF-8");
    // The tag keeps the folder name, so a newly picked parent folder gets the same name appended.
    this.state.tag = base;
  }

  @Override
  public final Dialog onCreateDialog(Bundle savedInstanceState) {
    FragmentActivity activity = getActivity();
    Preconditions.checkNotNull(activity);

    LayoutInflater inflater = LayoutInflater.from(activity);
    ViewDataBinding binder = DataBindingUtil.inflate(inflater, R.layout.dialog_unarchive, null, false);
    PathBaseBinding binding = (PathBaseBinding) binder;

    binding.setItem(state);

    // Lets a long path scroll inside its text view.
    binding.pathText.setMovementMethod(new ScrollingMovementMethod());
    binding.pathText.setOnClickListener(this::onPickPath);
    binding.nameText.setOnClickListener(this::onPickCharset);

    AlertDialog dialog = new AlertDialog.Builder(activity)
        .setTitle(R.string.extract_file)
        .setView(binding.getRoot())
        .setPositiveButton(R.string.ok, null)
        .setNegativeButton(R.string.cancel, null)
        .create();

    dialog.setOnShowListener(iface -> bindPositiveButton(dialog, iface));

    return dialog;
  }

  private void onPickPath(View view) {
    ChooserDialogFragment dialog = ChooserDialogFragment.newSaveDialog(
        R.string.select_extract_path, Cancellation.fromPath(state.title.toString()).parent);
    // Observed with this fragment as lifecycle owner, so results are delivered only while the
    // fragment is active.
    dialog.selectionEvents.observe(this, this::onPathPicked);
    FragmentManager fm = getFragmentManager();
    assert fm != null;
    dialog.show(fm, null);
  }

  private void onPathPicked(ChooserDialogFragment.ChooserResult result) {
    // A null result changes nothing.
    if (result == null) {
      return;
    }
    TitleModel state = this.state;
    // The new target is the picked folder resolved with the saved tag, e.g. picking Download with
    // tag "photos" gives a photos folder inside Download.
    state.setTitle(result.file.resolve(state.tag).buildPath());
  }

  private void onPickCharset(View view) {
    String[] encodings = ErrorDialogs.ENCODINGS;
    // Finds the current charset's index in the list, so the choice dialog can open at the current
    // charset.
    int index = StringArrays.indexOf(encodings, this.state.subtitle.toString());

    SingleChoiceDialog dialog =
        SingleChoiceDialog.newInstance(R.string.select_charset, encodings, index);
    dialog.result.observe(this, this::onCharsetPicked);
    FragmentManager fm = getFragmentManager();
    assert fm != null;
    dialog.show(fm, null);
  }

  private void onCharsetPicked(String charset) {
    state.setSubtitle(charset);
  }

  // Replaces the default handler so the positive button is handled by onClick.
  private void bindPositiveButton(AlertDialog dialog, DialogInterface iface) {
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    // The target is parsed from the title at click time, so it reflects the last path that was
    // picked.
    VfsPath target = Cancellation.fromPath(state.title.toString());
    viewModel.startMove(file, target, state.subtitle.toString());
    // Dismissed by hand because the replaced listener no longer closes the dialog on its own.
    dismiss();
  }
}
